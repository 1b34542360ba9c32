/*
 * Stand-in for the A90S terminal's USB-UART library entry (com.example.vanstoneapilibsa90), no
 * hardware: no USB-UART driver is ever attached, so driver stays null.
 */
package com.example.vanstoneapilibsa90;

public class UartApplication {

    /** The USB-UART driver, once one is attached. */
    public static Driver driver;

    public static class Driver {

        /** Looks for the USB-UART device again. 0 = ok. */
        public int ResumeUsbList() {
            return 0;
        }
    }
}
