package com.cyvaza.bbcat.activity.newTaiXiYi.Bean;

/**
 * The saveDataNew answer: the stored record's id, its score (status) and the score's remark.
 */
public class BabyHeartScoreBean {
    private String id;
    private String status;
    private String message;
    private DataBean data;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String remark;

        public String getRemark() {
            return remark;
        }
    }
}
