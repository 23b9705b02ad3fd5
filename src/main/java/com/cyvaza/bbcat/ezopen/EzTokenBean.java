package com.cyvaza.bbcat.ezopen;

/**
 * The EZVIZ access token the server hands out.
 */
public class EzTokenBean {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
