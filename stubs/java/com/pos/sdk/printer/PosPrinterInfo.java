/*
 * Stand-in for PosPrinterInfo of the A90S terminal's SDK (com.pos.sdk), no hardware: what
 * PosPrinter.getPrinterInfo reports.
 */
package com.pos.sdk.printer;

public class PosPrinterInfo {

    /** 0 = no paper. */
    public int mHavePaper;

    public PosPrinterInfo() {
    }
}
