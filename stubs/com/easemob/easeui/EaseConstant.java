/*
 * Stand-in for the EaseUI 2.x chat UI kit (not served): the keys of a chat screen's arguments and
 * the chat types.
 */
package com.easemob.easeui;

public class EaseConstant {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_CHATROOM = 3;
}
