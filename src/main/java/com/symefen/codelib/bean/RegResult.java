package com.symefen.codelib.bean;

/**
 * Reply of the licence server to activator/validate: result 0 and the Base64 activation data
 * in checkValue, or 2 and an error text.
 */
public class RegResult {
    private final int result;
    private final String checkValue;

    public RegResult(int result, String checkValue) {
        this.result = result;
        this.checkValue = checkValue;
    }

    public int getResult() {
        return result;
    }

    public String getCheckValue() {
        return checkValue;
    }
}
