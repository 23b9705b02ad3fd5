/*
 * Stand-in for the Ximalaya audio SDK's request callback (the SDK is not served).
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {

    void onSuccess(T object);

    void onError(int code, String message);
}
