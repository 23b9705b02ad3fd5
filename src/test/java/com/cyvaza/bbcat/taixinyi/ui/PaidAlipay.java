/*
 * Robolectric shadow of Alipay's PayTask. payV2 returns resultStatus "9000" with the order string
 * echoed back as out_trade_no, and it stores that order in paidOrder so tests can check it.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/** Test only: Alipay's PayTask answering that the order string was paid. */
@Implements(PayTask.class)
public class PaidAlipay {
    /**
     * This is static and nothing here resets it, so it keeps the last order until another payV2
     * call overwrites it.
     */
    static String paidOrder;

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        paidOrder = orderInfo;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + orderInfo + "\"}}");
        result.put("memo", "");
        return result;
    }
}
