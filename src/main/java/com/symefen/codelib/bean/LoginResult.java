package com.symefen.codelib.bean;

/**
 * Reply of the licence server to auth/connect: result 0 and the session token.
 */
public class LoginResult {
    private final int result;
    private final String token;

    public LoginResult(int result, String token) {
        this.result = result;
        this.token = token;
    }

    public int getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }
}
