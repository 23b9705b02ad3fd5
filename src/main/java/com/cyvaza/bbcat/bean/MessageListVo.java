package com.cyvaza.bbcat.bean;

import java.util.List;

/**
 * A page of the user's messages.
 */
public class MessageListVo {

    private List<MessageVo> list;

    public List<MessageVo> getList() {
        return list;
    }
}
