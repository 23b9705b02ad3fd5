// Stand-in for the WeChat OpenSDK's BaseReq (the served SDK fails bytecode verification under
// Robolectric): a request to the WeChat app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
