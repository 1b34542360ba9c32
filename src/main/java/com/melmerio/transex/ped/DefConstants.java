/*
 * Integer codes for PIN entry outcomes, success, error, cancel, key click and timeout, and for
 * half- or full-screen keyboard modes.
 */
package com.melmerio.transex.ped;

public class DefConstants {
    public static final int PIN_ONSUCCESS=5;
    public static final int PIN_ONERROR=6;
    public static final int PIN_ONCANCEL=7;
    public static final int PIN_ONKEYCLICK=8;
    public static final int PIN_TIMEOUT=9;
    public static final int PINBOARD_HALFSREEN=1;
    public static final int PINBOARD_FULLSREEN=2;

}
