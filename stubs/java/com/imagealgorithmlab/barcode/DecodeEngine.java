package com.imagealgorithmlab.barcode;

import android.content.Context;

/**
 * Stand-in for DecodeEngine of the third-party decoder SDK (not served; its native engine is
 * absent): there is no licence, so checkSignature refuses and startDecode finds no code (an empty
 * SymbologyData); symbology switches are accepted.
 */
public class DecodeEngine {
    private static final String[] CODE_TYPES = {"EAN-13", "EAN-8", "UPC-A", "UPC-E", "C128", "C39",
            "C93", "C11", "I25", "CodaBar", "MSI", "GS1 DATABAR", "CODEBLOCK F", "MATRIX 25",
            "TRIOPTIC", "STRAIGHT 25", "TELEPEN", "NEC25", "HK25", "Postal", "PDF417", "MICROPDF",
            "QR CODE", "DATA MATRIX", "MAXICODE", "AZTEC", "HAXIN"};

    public static void init(Context context, String key) {
    }

    public static boolean checkSignature(Context context, String signature) {
        return false;
    }

    public static void setCodeTypeOnAndOff(String name, int option, int value) {
    }

    public static boolean setCodeTypeOn(String name) {
        return true;
    }

    public static void setCodeTypeOn(String[] names) {
    }

    public static boolean setCodeTypeOff(String name) {
        return true;
    }

    public static SymbologySettingItem[] GetCodeTypeList() {
        SymbologySettingItem[] items = new SymbologySettingItem[CODE_TYPES.length];
        for (int i = 0; i < items.length; i++)
            items[i] = new SymbologySettingItem(CODE_TYPES[i]);
        return items;
    }

    public static SymbologyData startDecode(byte[] data, int offset, int len) {
        return new SymbologyData();
    }
}
