package com.cyvaza.bbcat.bean;

/**
 * The EZVIZ token of the account's cameras that the server hands out (api/yingshi/getAccountToken).
 */
public class SubTokenVo {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
