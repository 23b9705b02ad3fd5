/*
 * Shows the current fever threshold and saves a new one, as a float, to "sp_bbcat" under
 * self_notify_temp.
 */
package com.cyvaza.bbcat.BluetoothBle;

import android.view.View;
import android.widget.EditText;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;

/**
 * The fever threshold (extra "0": the one shown now); saved under self_notify_temp.
 */
public class TemperSettingActivity extends SimpleActivity {

    @ViewInject(R.id.et_temper)
    private EditText et_temper;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_temper_setting;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).back().setTitle("发烧温度");
        Object shown = getVo("0");
        if (shown != null) {
            // The extra is cast to String, so it must be passed as text.
            et_temper.setText((String) shown);
        }
    }

    @OnClick(R.id.btn_save)
    void save(View view) {
        float temper;
        try {
            // Example: "37.5" is saved as 37.5f; empty or non-numeric text shows the toast and
            // stores nothing.
            temper = Float.parseFloat(et_temper.getText().toString().trim());
        } catch (NumberFormatException e) {
            toast("请输入温度");
            return;
        }
        new SpUtil(activity, "sp_bbcat").setValue("self_notify_temp", temper);
        finish();
    }
}
