/*
 * Names five modes for saving preview images, each carrying a fixed integer code from 0 to 4 that
 * getVal returns.
 */
package com.syrevio;

public enum PreviewSaveMode {
    NOTSAVE(0),
    SAVELASTBMP(1),
    SAVEDECODESUCCESSLASTBMP(2),
    SAVEALLPREVIEWBMP(3),
    SAVEALLDECODESUCCESSFULBMP(4);

    private int mVal;

    PreviewSaveMode(int val) {
        this.mVal = val;
    }

    public int getVal() {
        return this.mVal;
    }
}
