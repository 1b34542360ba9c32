/*
 * Stand-in for PosAccessoryManager of the A90S terminal's SDK (com.pos.sdk), no hardware: beeper,
 * LEDs, RF register and version strings of the terminal. The RF register does nothing; the
 * beeper's last setting and the LEDs lit are kept in simBeep and simLeds for tests to read.
 * Versions are fixed strings.
 */
package com.pos.sdk.accessory;

public class PosAccessoryManager {

    private static final PosAccessoryManager DEFAULT = new PosAccessoryManager();

    /** LED bits now lit (setLed). */
    public static int simLeds;

    public static PosAccessoryManager getDefault() {
        return DEFAULT;
    }

    /** The last beeper setting (setBeep): on (1) or off (0), frequency, duration in ms. */
    public static int[] simBeep;

    public void setBeep(boolean on, int freq, int ms) {
        simBeep = new int[] {on ? 1 : 0, freq, ms};
    }

    public void setLed(int bits, boolean on) {
        simLeds = on ? (simLeds | bits) : (simLeds & ~bits);
    }

    public void setRFRegister(int reg, int value, int mode) {
    }

    /**
     * 1 firmware, 3 Android, 4 hardware, 6 serial number, 8 PIN-pad serial number, 9 kernel; ""
     * for any other selector.
     */
    public String getVersion(int sel) {
        switch (sel) {
            case 1:
                return "SP-1.00.0";
            case 3:
                return "15";
            case 4:
                return "HW-1.00";
            case 6:
            case 8:
                return "SN0000000001";
            case 9:
                return "4.19.0";
            default:
                return "";
        }
    }

    public String getApVersion() {
        return "AP-1.00.0";
    }

    public String getSpVersion() {
        return "SP-1.00.0";
    }
}
