// Stand-in for the Alipay SDK's PayTask. The served SDK (alipaysdk-android) talks to Alipay's
// servers and waits on its own H5 pay page, which cannot run under Robolectric. A plain payment
// stand-in: no payment can be made, so every call answers unpaid (resultStatus 4000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "支付宝不可用");
        return result;
    }
}
