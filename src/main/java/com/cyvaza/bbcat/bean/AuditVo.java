package com.cyvaza.bbcat.bean;

import java.io.Serializable;

/**
 * One question the user paid to listen to ("旁听").
 */
public class AuditVo implements Serializable {

    private QuestionVo question;

    public QuestionVo getQuestion() {
        return question;
    }
}
