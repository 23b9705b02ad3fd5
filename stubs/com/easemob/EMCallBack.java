/*
 * Stand-in for the EaseMob chat SDK 2.x (a chat cloud, not served): the callback of an
 * asynchronous chat call.
 */
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
