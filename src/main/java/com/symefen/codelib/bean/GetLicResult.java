package com.symefen.codelib.bean;

/**
 * Reply of the licence server to the licence download (aus/lic/getter): result 0 and the
 * Base64 licence in checkValue.
 */
public class GetLicResult {
    private final int result;
    private final String checkValue;

    public GetLicResult(int result, String checkValue) {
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
