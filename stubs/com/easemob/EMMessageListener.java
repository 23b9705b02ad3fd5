/*
 * Stand-in for the EaseMob chat SDK 2.x (a chat cloud, not served): told of each message sent
 * within the app to a chat room, or to the logged-in user.
 */
package com.easemob;

import com.easemob.chat.EMMessage;

public interface EMMessageListener {
    void onMessageReceived(EMMessage message);
}
