/*
 * Stand-in for PosPrintStateInfo of the A90S terminal's SDK (com.pos.sdk), no hardware: what
 * PosPrinter.getPrintStateInfo reports.
 */
package com.pos.sdk.printer;

public class PosPrintStateInfo {

    /** 0-2 idle, 3 busy, 4 check paper, 5 fault. */
    public int mState;

    public PosPrintStateInfo() {
    }
}
