/*
 * Stand-in for the EaseUI 2.x chat UI kit (not served): a chat user.
 */
package com.easemob.easeui.domain;

public class EaseUser {

    private final String username;

    public EaseUser(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
