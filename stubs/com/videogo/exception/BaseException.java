/*
 * Stand-in for the EZVIZ open SDK's error (a camera cloud, not served): a call to the cloud failed,
 * with the cloud's error code.
 */
package com.videogo.exception;

public class BaseException extends Exception {

    private final int errorCode;

    public BaseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
