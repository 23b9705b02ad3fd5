/*
 * Stand-in for the EaseMob chat SDK 2.x (a chat cloud, not served): told when the chat connection
 * comes up or goes down (error -1023 / -1014: the account was removed or logged in elsewhere).
 */
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
