package com.cyvaza.bbcat.activity.newTaiXiYi.Bean;

/**
 * The isRent answer: the code of the rented device, or the server's message when none is rented.
 */
public class MessageBean {
    private String device;
    private String message;

    public String getDevice() {
        return device;
    }

    public String getMessage() {
        return message;
    }
}
