/*
 * Switches LEDs for the second model through the accessory manager, translating a LcdApi mask into
 * that manager's LED bits.
 */
package com.melmerio.trans.api;

import com.pos.sdk.accessory.PosAccessoryManager;

class LcdApiSB {



    public static int LedLightOn_Api(int nledmask){
        PosAccessoryManager posAccessoryManager = PosAccessoryManager.getDefault();
        if (posAccessoryManager == null)
            return -1;
        int ledBits;
        // Only a single colour (1, 2, 4, 8) or all four (15) is accepted; 15 maps to 240, the sum
        // of 16, 64, 32 and 128. Combinations such as 3 return -1, as a missing manager does.
        switch (nledmask) {
            case 1:
                ledBits = 16;
                break;
            case 2:
                ledBits = 64;
                break;
            case 4:
                ledBits = 32;
                break;
            case 8:
                ledBits = 128;
                break;
            case 15:
                ledBits = 240;
                break;
            default:
                return -1;
        }
        posAccessoryManager.setLed(ledBits, true);
        return 0;
    }


    public static int LedLightOff_Api(int nledmask) {
        PosAccessoryManager posAccessoryManager = PosAccessoryManager.getDefault();
        if (posAccessoryManager == null)
            return -1;
        int ledBits;
        // Uses the same mask mapping as LedLightOn_Api, with setLed told false.
        switch (nledmask) {
            case 1:
                ledBits = 16;
                break;
            case 2:
                ledBits = 64;
                break;
            case 4:
                ledBits = 32;
                break;
            case 8:
                ledBits = 128;
                break;
            case 15:
                ledBits = 240;
                break;
            default:
                return -1;
        }
        posAccessoryManager.setLed(ledBits, false);
        return 0;
    }

}
