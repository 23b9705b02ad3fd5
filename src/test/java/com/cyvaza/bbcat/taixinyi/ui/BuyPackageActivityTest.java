/*
 * Checks buying a heart-monitor package. buySecondPackage opens the package list, taps the second
 * package's buy button and builds the pay screen from the started intent. It checks the prompt
 * shown when no payment method is chosen, picks Alipay and taps pay. The first test runs without a
 * payment shadow and expects a failure and an unpaid order. The second installs PaidAlipay and
 * expects the completion screen.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BuyPackageActivityTest {

    @Rule
    public Backend backend = new Backend();

    /** Opens the packages of device 2002 as taixinyiActivity does, buys the second one with Alipay. */
    private HeartPayActivity buySecondPackage() throws Exception {
        Monitor.login(backend, "2002", "2");
        Intent start = new Intent().putExtra("txy_code", "2002").putExtra("packageTimes", 0);
        BuyPackageActivity buy = Robolectric.buildActivity(BuyPackageActivity.class, start).setup().get();
        final ListView list = buy.findViewById(R.id.package_list);
        // The row is built straight from the adapter with getView, so the list needs no layout.
        Backend.await(() -> list.getAdapter().getCount() == 4);
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.bug_btn).performClick();
        Intent pay = shadowOf(buy).getNextStartedActivity();
        assertEquals(HeartPayActivity.class.getName(), pay.getComponent().getClassName());
        HeartPayActivity payScreen = Robolectric.buildActivity(HeartPayActivity.class, pay).setup().get();
        payScreen.findViewById(R.id.tv_pay).performClick();
        // Tapping pay before a method is chosen must only show a toast.
        assertEquals("请选择支付方式！", ShadowToast.getTextOfLatestToast());
        payScreen.findViewById(R.id.aipay_layout).performClick();
        payScreen.findViewById(R.id.tv_pay).performClick();
        return payScreen;
    }

    @Test
    public void buyingCreatesAnUnpaidOrderAndTheStandInLeavesItUnpaid() throws Exception {
        HeartPayActivity pay = buySecondPackage();
        Backend.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> orders = backend.server.store.where("txy_orders", "uid", "1");
        assertEquals(1, orders.size());
        assertEquals("十次套餐", orders.get(0).get("name"));
        assertEquals("0", orders.get(0).get("ordstatus"));
        assertEquals("10", orders.get(0).get("left_times"));
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    @Config(shadows = PaidAlipay.class, instrumentedPackages = "com.alipay.sdk.app")
    public void aPaidOrderLeadsToTheCompletionScreen() throws Exception {
        final HeartPayActivity pay = buySecondPackage();
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent, because getNextStartedActivity
        // removes it from the queue.
        Backend.await(() -> (next[0] = shadowOf(pay).getNextStartedActivity()) != null);
        assertEquals(CompletePayActivity.class.getName(), next[0].getComponent().getClassName());
        String orderId = (String) backend.server.store.where("txy_orders", "uid", "1").get(0).get("id");
        // The expected payment string is built from the new order's id, with the amount 79.00 and
        // the subject.
        assertEquals("out_trade_no=" + orderId + "&total_amount=79.00&subject=套餐", PaidAlipay.paidOrder);
    }
}
