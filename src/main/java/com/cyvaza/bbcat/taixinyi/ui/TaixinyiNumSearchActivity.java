/*
 * Looks up a fetal heart monitor by the number typed on its base and routes the user by the device
 * type the server returns. A button click starts a worker thread that sends a blocking form POST
 * with the stored uid, the token and the typed code. Dialog and toast updates go back to the main
 * thread through runOnUiThread and timehandler. On code "0" the device name, address, code and
 * type are saved to preferences. Type "1" posts a SaomaoEvent with the address and returns to
 * taixinyiActivity with CLEAR_TOP. Types "2" and "3" do the same only when a package or rent
 * condition holds, and otherwise open the purchase or rental screen.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.utils.StringUtils;
import com.videogo.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TaixinyiNumSearchActivity extends SimpleActivity {
    @ViewInject(R.id.searchBtn)
    private Button searchBtn;
    @ViewInject(R.id.seriesNumberEt)
    private EditText seriesNumberEt;
    /**
     * Taken from the "package" intent extra, defaulting to -1 when it is absent. Only values above
     * 0 count as having a package.
     */
    private int packageTimes = -1;
    private boolean hasPackage;
    /**
     * Written by the worker thread before message 0 is sent, then read on the main thread when the
     * toast is shown.
     */
    private String strErrorMessage = "";
    /**
     * Created while the activity is constructed on the main thread, so its messages, and the
     * toasts they produce, run there.
     */
    private Handler timehandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                toast(strErrorMessage);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_taixinyi_num_search;
    }

    @Override
    public void initBusiness() {
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setTitle("手动输入");
        mTitleBar.addBackButton(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // For example, package=3 gives hasPackage true, while 0 or a missing extra gives false.
        packageTimes = getIntent().getIntExtra("package", -1);
        if (packageTimes > 0) {
            hasPackage = true;
        } else {
            hasPackage = false;
        }
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input only shows a prompt. Otherwise the lookup runs on a new thread,
                // because searchBle blocks on the network call.
                final String code = seriesNumberEt.getText().toString();
                if (StringUtils.isNotEmpty(code)) {
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            searchBle(code);
                        }
                    });
                    t.start();
                } else {
                    toast("请输入胎儿监护仪底部编号");
                }
            }
        });

    }

    private void searchBle(String code) {
        SpUtil spUtil = new SpUtil(activity, "sp_bbcat");
        // searchBle runs off the main thread, so every dialog change is posted back with
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        });
        final OkHttpClient client = new OkHttpClient();
        // The typed code is sent with a "T" prefix, so "12345" goes as "T12345". uid and token
        // come from the "sp_bbcat" preferences.
        FormBody formBody = new FormBody.Builder()
                .add("uid", spUtil.getStringValue("bbcat_uid").toString())
                .add("token", spUtil.getStringValue("bbcat_token").toString())
                .add("code", "T" + code)
                .build();
        final Request request = new Request.Builder()
                .url(HostSetting.rewrite("http://v2.service.example/api/babyheart/bluetoothByCode"))
                .post(formBody)
                .build();
        //发送请求获取返回数据
        try {
            Response response;
            try {
                // execute blocks this worker thread until a response arrives or an IOException is
                // thrown.
                response = client.newCall(request).execute();
            } catch (IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });
                // The exception is rethrown after the dialog is dismissed, so the outer catch logs
                // it.
                throw e;
            }
            // A non-2xx status closes the response and goes to the outer catch. No message is
            // shown to the user.
            if (!response.isSuccessful()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });
                response.close();
                throw new IOException("Unexpected code " + response);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            });
            //获取返回结果
            String mresult = response.body().string();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(mresult);
                // Only "0" counts as success. For any other code, a "message" is toasted if the
                // server sent one.
                if (jsonObject.getString("code").equals("0")) {
                    JSONObject obj = jsonObject.getJSONObject("data");
                    String address = "";
                    String name = "";
                    if (obj.has("address")) {
                        address = obj.getString("address");
                    }
                    if (obj.has("name")) {
                        name = obj.getString("name");
                    }
                    // The three values are saved before the type is checked, even when "type" is
                    // absent. A missing name or address is stored as "".
                    spUtil.setValue("heartdevicename",name);
                    spUtil.setValue("heartdeviceAddress",address);
                    spUtil.setValue("taixinyi_code",code);
                    if (obj.has("type")) {
                        String type = obj.getString("type");
                        spUtil.setValue("txy_mode",type);
                        // Type "1" always connects: the event carries the address, and CLEAR_TOP
                        // returns to an existing taixinyiActivity.
                        if(type.equals("1")){
                            taixinyiActivity.SaomaoEvent saomaoEvent = new taixinyiActivity.SaomaoEvent();
                            saomaoEvent.setScanResult(address);
                            EventBus.getDefault().post(saomaoEvent);
                            Intent intent = new Intent(this,taixinyiActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }else if(type.equals("2")){
                            // Type "2" connects only when this screen was opened with a positive
                            // package count. Otherwise the code is passed to BuyPackageActivity.
                            if(hasPackage){
                                taixinyiActivity.SaomaoEvent saomaoEvent = new taixinyiActivity.SaomaoEvent();
                                saomaoEvent.setScanResult(address);
                                EventBus.getDefault().post(saomaoEvent);
                                Intent intent = new Intent(this,taixinyiActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }else{
                                startActivity(new Intent(this,BuyPackageActivity.class).putExtra("txy_code", code));
                            }
                        }else if(type.equals("3")){
                            // Type "3" connects only when "rent_expire" is "1"; any other value
                            // opens HospitalRentActivity. A missing key throws and is caught
                            // below.
                            if(obj.getString("rent_expire").equals("1")){
                                taixinyiActivity.SaomaoEvent saomaoEvent = new taixinyiActivity.SaomaoEvent();
                                saomaoEvent.setScanResult(address);
                                EventBus.getDefault().post(saomaoEvent);
                                Intent intent = new Intent(this,taixinyiActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }else{
                                startActivity(new Intent(this,HospitalRentActivity.class));
                            }
                        }
                    }
                } else {
                    if (jsonObject.has("message")) {
                        strErrorMessage = jsonObject.getString("message");
                        timehandler.sendEmptyMessage(0);
                    }
                }

            } catch (JSONException e) {
                // A malformed body or a missing "code" or "data" key is only logged. The dialog
                // has already been dismissed at this point.
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
