package com.imagealgorithmlab.barcode;

/**
 * Stand-in for a symbology entry of the third-party decoder SDK (not served): name, on/off value
 * (1) and item type (0).
 */
public class SymbologySettingItem {
    private final String name;

    SymbologySettingItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return 1;
    }

    public int getItemType() {
        return 0;
    }
}
