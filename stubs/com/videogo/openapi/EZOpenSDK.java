/*
 * Stand-in for the EZVIZ open SDK (a camera cloud, not served): a plain SDK object that keeps the
 * access token it is given.
 */
package com.videogo.openapi;

public class EZOpenSDK {

    private static final EZOpenSDK INSTANCE = new EZOpenSDK();

    private String accessToken;

    public static EZOpenSDK getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
