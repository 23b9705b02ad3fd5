/*
 * Shows the chosen band and takes its password. Connect posts a BlueStatusChange carrying the
 * device and password on the EventBus and shows a progress dialog. A ConnectSuccess event
 * dismisses the dialog and either closes the screen or asks for the password again.
 */
package com.cyvaza.bbcat.BluetoothBle;

import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.fragment.FragmentBracelet;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * The band chosen in the search (extra "0"): its password is entered and the band tab connects
 * it; the band's answer to the password (ConnectSuccess) closes this screen or says it was wrong.
 */
public class SearchBluetoothResultActivity extends SimpleActivity {

    @ViewInject(R.id.tv_device_name)
    private TextView tv_device_name;
    @ViewInject(R.id.et_password)
    private EditText et_password;

    private BluetoothDevice device;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_search_bluetooth_result;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).back().setTitle("连接手环");
        EventBus.getDefault().register(this);
        // The device handed over by the search list; the name shown comes from it.
        device = (BluetoothDevice) getVo("0");
        tv_device_name.setText(device.getName());
    }

    @OnClick(R.id.btn_connect)
    void connect(View view) {
        String password = et_password.getText().toString().trim();
        // An empty password, after trimming, is refused before anything is posted.
        if (password.isEmpty()) {
            toast("请输入手环密码");
            return;
        }
        FragmentBracelet.BlueStatusChange change = new FragmentBracelet.BlueStatusChange();
        change.setStatus("删除手环");
        change.device = device;
        change.passWord = password;
        showDialogforTxt("正在连接" + device.getName());
        // Receivers of this event, on the EventBus, handle the connecting.
        EventBus.getDefault().post(change);
    }

    public void onEventMainThread(ConnectSuccess event) {
        // The dialog closes on either answer.
        dismissDialog();
        if (event.passRight) {
            toast("连接成功");
            finish();
        } else {
            toast("密码错误，请重新输入");
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in initBusiness.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The band's answer to the password. */
    public static class ConnectSuccess {
        public boolean passRight;
    }
}
