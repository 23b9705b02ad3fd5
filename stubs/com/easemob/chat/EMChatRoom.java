/*
 * Stand-in for the EaseMob chat SDK 2.x (a chat cloud, not served): a chat room kept in the app,
 * with the users who joined it.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatRoom {

    private final String id;
    final List<String> members = new ArrayList<>();

    EMChatRoom(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getMemberCount() {
        return members.size();
    }
}
