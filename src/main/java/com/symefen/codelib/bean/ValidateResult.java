package com.symefen.codelib.bean;

/**
 * Reply of the licence server to activator/request: result 0 with the sign value and the days
 * left, or 1/2 with a message in signValue.
 */
public class ValidateResult {
    private final int result;
    private final String signValue;
    private final String remainValue;

    public ValidateResult(int result, String signValue, String remainValue) {
        this.result = result;
        this.signValue = signValue;
        this.remainValue = remainValue;
    }

    public int getResult() {
        return result;
    }

    public String getSignValue() {
        return signValue;
    }

    public String getRemainValue() {
        return remainValue;
    }
}
