/*
 * Confirms a finished payment and offers two ways on. Viewing orders also closes the purchase
 * screen; the other button returns to the test screen.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.widget.TitleBar;

public class CompletePayActivity extends SimpleActivity {

    @ViewInject(R.id.view_order_btn)
    private TextView view_order_btn;

    @ViewInject(R.id.go_test_btn)
    private TextView go_test_btn;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_complete_pay;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("支付成功").back();

        view_order_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BbcatApp) getApplication()).finishAct("BuyPackageActivity");
                skip(MyOrderActivity.class);
                finish();
            }
        });

        go_test_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CompletePayActivity.this, taixinyiActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses a taixinyiActivity already in the task and
                // removes the screens above it, this one included, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                CompletePayActivity.this.startActivity(intent);
            }
        });
    }

}
