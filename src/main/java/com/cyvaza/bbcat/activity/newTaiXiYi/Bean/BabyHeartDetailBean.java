package com.cyvaza.bbcat.activity.newTaiXiYi.Bean;

/**
 * The dataDetail answer: the score, its remark and the recording as JSON text.
 */
public class BabyHeartDetailBean {
    private String score;
    private String msg;
    private String data;

    public String getScore() {
        return score;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
