/*
 * Maps each configuration kind to a fixed integer code, 1 or 2, read through getCodeType.
 */
package com.raldemex;

public enum  CodeType {
    SymbologyONOFF(1),
    SymbologyChecksum(2);

    private int codeType;

    private CodeType(int codeType) {
        this.codeType = codeType;
    }

    public int getCodeType() {
        return this.codeType;
    }
}
