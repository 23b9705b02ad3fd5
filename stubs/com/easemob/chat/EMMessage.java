/*
 * Stand-in for the EaseMob chat SDK 2.x (a chat cloud, not served): a text message with string
 * attributes (e.g. the sender's nickname and avatar).
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

    public enum ChatType {
        Chat, ChatRoom
    }

    private final String text;
    private final String to;
    String from;
    private ChatType chatType = ChatType.Chat;
    private final Map<String, String> attributes = new HashMap<>();

    private EMMessage(String text, String to) {
        this.text = text;
        this.to = to;
    }

    public static EMMessage createTxtSendMessage(String text, String to) {
        return new EMMessage(text, to);
    }

    public String getText() {
        return text;
    }

    public String getTo() {
        return to;
    }

    public String getFrom() {
        return from;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String fallback) {
        String value = attributes.get(key);
        return value == null ? fallback : value;
    }
}
