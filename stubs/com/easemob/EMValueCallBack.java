/*
 * Stand-in for the EaseMob chat SDK 2.x (a chat cloud, not served): the callback of an
 * asynchronous chat call that hands back a value.
 */
package com.easemob;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String message);
}
