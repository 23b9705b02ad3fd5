package com.cyvaza.bbcat.activity.newTaiXiYi.Bean;

/**
 * The delData answer, read at the top level: code 20000 means the record was deleted.
 */
public class BabyHeartDataDelBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
