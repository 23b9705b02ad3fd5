/*
 * Stand-in for the EaseMob chat SDK 2.x (a chat cloud, not served): a plain local chat manager.
 * login remembers the user (an empty name or password is refused), logout forgets it; callbacks
 * run on the calling thread.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {

    private static final EMChatManager INSTANCE = new EMChatManager();

    private String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    public void login(String username, String password, EMCallBack callback) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
            callback.onError(-1, "invalid user or password");
            return;
        }
        currentUser = username;
        callback.onSuccess();
    }

    public void logout(EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The logged-in chat user, or null. */
    public String getCurrentUser() {
        return currentUser;
    }
}
