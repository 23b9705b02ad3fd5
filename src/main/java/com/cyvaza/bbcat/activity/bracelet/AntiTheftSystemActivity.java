/*
 * Collects the details that bind a bracelet to a mother and baby: city, hospital, name, bracelet
 * number, bed number, birth date and time, and sex. The form is filled in one of two ways. If
 * values come from getVo under keys "0" to "12", they fill the form. Otherwise a Baidu location
 * fix supplies the city, and a nearest-hospital request supplies the hospital. The status string
 * locks the form: "0" adds an edit action, and "1" turns the commit button into an unbind request.
 * City and hospital picks return through EventBus AreaEvent and HospitalEvent. A valid commit
 * saves fields to SpUtil, posts a ConnectBleEvent and finishes.
 */
package com.cyvaza.bbcat.activity.bracelet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.AreaVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.WebHospitalVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.fragment.FragmentBracelet;
import com.cyvaza.bbcat.widget.CustomSexDialogFromBottom;
import com.cyvaza.bbcat.widget.CustomTimesTipDialog;
import com.cyvaza.bbcat.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class AntiTheftSystemActivity extends SimpleActivity {
    @ViewInject(R.id.tv_city)
    private TextView tv_city;
    @ViewInject(R.id.ll_city)
    private LinearLayout ll_city;
    @ViewInject(R.id.tv_his)
    private TextView tv_his;
    @ViewInject(R.id.ll_his)
    private LinearLayout ll_his;
    @ViewInject(R.id.btn_commit)
    private Button btn_commit;
    //性别选择
    @ViewInject(R.id.et_sex)
    private TextView et_sex;
    @ViewInject(R.id.radio_group)
    private RadioGroup radio_group;
    @ViewInject(R.id.radio_button_one)
    private RadioButton radio_button_one;
    @ViewInject(R.id.radio_button_two)
    private RadioButton radio_button_two;

    @ViewInject(R.id.et_name)
    private EditText et_name;

    //智能环编号
    @ViewInject(R.id.et_num)
    private EditText et_num;
    //床位号
    @ViewInject(R.id.et_bednum)
    private EditText et_bednum;
    //出生日期选择和出生时间选择
    @ViewInject(R.id.et_date)
    private TextView et_date;
    @ViewInject(R.id.et_time)
    private TextView et_time;
    //纬度
    private double lat;
    //经度
    private double lng;
    /**
     * Sent as the baby status in ConnectBleEvent. It is set to 0 when radio_button_one is checked
     * and to 1 when radio_button_two is checked. It starts at 1 if no radio button gets checked.
     */
    private int Baby_Status = 1;

    private CustomTimesTipDialog customTimesTipDialog;
    private CustomSexDialogFromBottom customSexDialogFromBottom;
    @ViewInject(R.id.baby_info_layout)
    private LinearLayout baby_info_layout;
    private LocationClient mLocClient;
    /**
     * Preferences file "sp_bbcat". The mother and baby fields are mirrored here on prefill and on
     * commit.
     */
    SpUtil sp;

    /**
     * All of these start as "" so the status.equals checks below work when nothing is prefilled.
     * On the location path status stays "", which leaves the form editable. id is only read by
     * removeBind.
     */
    String cityId = "";
    String hisId = "";
    String status = "";
    String birthday = "";
    String birth_time = "";
    String sex = "";
    String id = "";

    @Override
    public int setLayoutResID() {
        return R.layout.activity_anti_theft_sysytem;
    }

    @Override
    public void initBusiness() {
        // Registering before anything else lets the onEventMainThread handlers receive picks from
        // the selector screens. onDestroy removes this registration.
        EventBus.getDefault().register(this);
        sp = new SpUtil(activity, "sp_bbcat");
        TitleBar tt = new TitleBar(activity).setTitle("请输入您的信息").back();
        // initView must run before the prefill because it attaches the radio listeners. Those
        // listeners are what react to the setChecked calls at 139 and 141.
        initView();
        // A non-empty value under key "0" (the city name) means an existing record was passed in.
        // Keys 1 to 12 then supply the hospital name, name, bracelet number, bed number, cityId,
        // hisId, status, birthday, birth time, sex code, radio choice and record id.
        if (getVo("0") != null && !getVo("0").equals("")) {
            tv_city.setText((String) getVo("0"));
            tv_his.setText((String) getVo("1"));
            et_name.setText((String) getVo("2"));
            sp.setValue("bbcat_mama_name", (String) getVo("2"));
            et_num.setText((String) getVo("3"));
            et_bednum.setText((String) getVo("4"));
            sp.setValue("bbcat_baby_bed_num", (String) getVo("4"));
            cityId = (String) getVo("5");
            hisId = (String) getVo("6");
            status = (String) getVo("7");
            birthday = (String) getVo("8");
            et_date.setText(birthday);
            sp.setValue("bbcat_baby_birthday", birthday);
            birth_time = (String) getVo("9");
            sp.setValue("bbcat_baby_birth_time", birth_time);
            et_time.setText(birth_time);
            sex = (String) getVo("10");
            // A sex code of "1" displays 男 (male). Any other value, including null, displays 女
            // (female).
            et_sex.setText("1".equals(sex) ? "男" : "女");
            sp.setValue("bbcat_baby_sex", sex);

            // "1" checks the second radio button, so its listener shows the baby info layout and
            // sets Baby_Status to 1. Any other value checks the first button, which hides the
            // layout and sets Baby_Status to 0.
            if (getVo("11").equals("1")) {
                radio_button_two.setChecked(true);
            } else {
                radio_button_one.setChecked(true);
            }
            id = (String) getVo("12");
        } else {
            //定位两个信息
            startBaiduLocation();
        }
        // Statuses "0" and "1" both lock every input and grey out the commit button. Any other
        // status leaves the form as initView set it up.
        if (status.equals("0") || status.equals("1")) {
            btn_commit.setEnabled(false);
            btn_commit.setClickable(false);
            btn_commit.setBackgroundResource(R.drawable.shape_corner_solid_cccccc);
            ll_city.setEnabled(false);
            ll_his.setEnabled(false);
            et_name.setEnabled(false);
            et_num.setEnabled(false);
            et_bednum.setEnabled(false);
            et_date.setEnabled(false);
            et_time.setEnabled(false);
            et_sex.setEnabled(false);
            // The radio buttons only lose clickability. The edit action at 166 does not restore
            // it, so the prefilled baby-status choice stays fixed after editing.
            radio_button_one.setClickable(false);
            radio_button_two.setClickable(false);

        }

        if (status.equals("0")) {
            // In status "0" the title bar gets a right-hand 修改 (edit) action. It re-enables the
            // fields and restores the red commit button so the record can be changed and
            // resubmitted.
            tt.showRight("修改", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_commit.setEnabled(true);
                    btn_commit.setClickable(true);
                    btn_commit.setBackgroundResource(R.drawable.shape_corner_solid_new_red);
                    ll_city.setEnabled(true);
                    ll_his.setEnabled(true);
                    et_name.setEnabled(true);
                    // Places the cursor after the existing name text once the field becomes
                    // editable.
                    et_name.setSelection(et_name.getText().length());
                    et_num.setEnabled(true);
                    et_bednum.setEnabled(true);
                    et_date.setEnabled(true);
                    et_time.setEnabled(true);
                    et_sex.setEnabled(true);
                }
            });
        }
        // This runs after the lock above, so in status "1" only the commit button becomes active
        // again. It is relabelled 解除绑定 (unbind), and its click handler routes it to the
        // confirmation dialog instead of validation.
        if (status.equals("1")) {
            btn_commit.setEnabled(true);
            btn_commit.setClickable(true);
            btn_commit.setBackgroundResource(R.drawable.shape_corner_solid_new_red);
            btn_commit.setText("解除绑定");
        }
    }

    private void initView() {
        btn_commit.setOnClickListener(onClickListener);
        ll_city.setOnClickListener(onClickListener);
        ll_his.setOnClickListener(onClickListener);
        customTimesTipDialog = new CustomTimesTipDialog(activity);
        // Confirming the tip dialog triggers the unbind request. Cancelling does nothing beyond
        // what the dialog itself does.
        customTimesTipDialog.setOnClickListener(new CustomTimesTipDialog.OnClickListener() {
            @Override
            public void cancal() {
            }

            @Override
            public void commitclick() {
                removeBind();
            }
        });
        customSexDialogFromBottom = new CustomSexDialogFromBottom(activity);
        customSexDialogFromBottom.setOnClickListener(new CustomSexDialogFromBottom.OnClickListener() {
            @Override
            public void onClick(int sexType) {
                // The dialog is closed first. A sexType of 1 sets 男 and 2 sets 女. Any other value
                // leaves the field and preference unchanged.
                customSexDialogFromBottom.cancel();

                if (sexType == 1) {
                    et_sex.setText("男");
                    sp.setValue("bbcat_baby_sex", "男");
                } else if (sexType == 2) {
                    et_sex.setText("女");
                    sp.setValue("bbcat_baby_sex", "女");
                }
            }
        });
        et_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSexDialogFromBottom.show();
            }
        });
        et_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 通过Calendar获取系统当前时间
                Calendar calendar = Calendar.getInstance();
                // The current text is read as year-month-day. Empty text splits into one element,
                // so the current date is used instead. A part that is not a number makes
                // Integer.valueOf throw NumberFormatException.
                String curDate = et_date.getText().toString().trim();
                String[] dates = curDate.split("-");
                int mYear, mMonth, mDay;
                if (dates != null && dates.length == 3) {
                    mYear = Integer.valueOf(dates[0]);
                    mMonth = Integer.valueOf(dates[1]);
                    mDay = Integer.valueOf(dates[2]);
                } else {
                    mYear = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH is zero-based. Adding 1 matches the one-based month parsed
                    // from text, and the constructor below subtracts 1 again. For example, a
                    // parsed month of 3 becomes picker index 2.
                    mMonth = calendar.get(Calendar.MONTH) + 1;
                    mDay = calendar.get(Calendar.DAY_OF_MONTH);
                }
                // 实现DatePickerDialog的onDateSet方法
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The picker's month index is zero-based and is shifted back. No zero
                        // padding is added, so index 2 with day 5 ends in "-3-5". That is the same
                        // dash format the parser at 234 reads back.
                        et_date.setText(year + "-" + (month + 1) + "-" + day);
                    }
                }, mYear, mMonth - 1, mDay) {

                    // The empty body replaces DatePickerDialog's own onStop, so the superclass
                    // stop logic does not run when the dialog stops.
                    @Override
                    protected void onStop() {
                    }
                }.show();

            }
        });

        //时间选择
        et_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(activity, 0, et_time);
            }
        });
        radio_button_one.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Choosing the first option hides the baby info fields, relabels the button 保存
                    // (save) and sets Baby_Status to 0.
                    radio_button_one.setTextColor(getResources().getColor(R.color.main_new_color));
                    radio_button_two.setTextColor(getResources().getColor(R.color.hint_color));
                    baby_info_layout.setVisibility(View.GONE);
                    btn_commit.setText("保存");
                    Baby_Status = 0;
                }
            }
        });
        radio_button_two.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Choosing the second option shows the baby info fields, relabels the button
                    // 提交 (submit) and sets Baby_Status to 1.
                    radio_button_one.setTextColor(getResources().getColor(R.color.hint_color));
                    radio_button_two.setTextColor(getResources().getColor(R.color.main_new_color));
                    baby_info_layout.setVisibility(View.VISIBLE);
                    btn_commit.setText("提交");
                    Baby_Status = 1;
                }
            }
        });

    }

    /**
     * Opens a holo-light 24-hour picker starting at the current time, not at the text already in
     * tv. The chosen time is written as zero-padded HH:mm, so hour 9 and minute 5 give "09:05".
     */
    public static void showTimePickerDialog(Activity activity, int themeResId, final TextView tv) {
        // 创建一个TimePickerDialog实例并显示
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity,
                AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
                String hour = hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay + "";
                String minute = minuteOfHour < 10 ? ("0" + minuteOfHour) : minuteOfHour + "";
                tv.setText(hour + ":" + minute);
            }
        },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true);
        timePickerDialog.show();
    }

    /**
     * The preference values are read straight from the views. The bracelet number, sex code, hisId
     * and Baby_Status travel in a ConnectBleEvent marked as a first connection. Whatever
     * subscribes on the default EventBus handles it after this activity finishes.
     */
    private void cimmitInfo(String bedNum, String eqNum, String name, String birthday,
                            String birth_time, String sex) {

        sp.setValue("bbcat_baby_bed_num", et_bednum.getText().toString());
        sp.setValue("bbcat_mama_name", et_name.getText().toString());
        sp.setValue("bbcat_baby_birth_time", et_time.getText().toString());
        sp.setValue("bbcat_baby_birthday", et_date.getText().toString());
        // Flag recording that baby information has been entered at least once.
        sp.setValue("bbcat_is_set_baby_info", true);
        FragmentBracelet.ConnectBleEvent connectBleEvent = new FragmentBracelet.ConnectBleEvent();
        connectBleEvent.setBleNum(eqNum);
        connectBleEvent.setSex(sex);
        connectBleEvent.setHisId(hisId);
        connectBleEvent.setFirstFlag(true);
        connectBleEvent.setBaby_staus(Baby_Status);
        EventBus.getDefault().post(connectBleEvent);
        finish();
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_commit:
                    // Status "1" (bound) only asks for confirmation, and the actual unbind happens
                    // in removeBind via commitclick. Every other status validates the form.
                    if (status.equals("1")) {
                        //解绑
                        customTimesTipDialog.ShowMessage("监控中，请确认解绑！", "确认", "取消");
                    } else {
                        //判断
                        String num = tv_his.getText().toString();
                        String name = et_name.getText().toString();
                        String bed = et_num.getText().toString();
                        String bednum = et_bednum.getText().toString();
                        String birthday = et_date.getText().toString();
                        String birth_time = et_time.getText().toString();
                        String sex = et_sex.getText().toString();
                        // The checks run in order and stop at the first failure. First, the
                        // hospital text must not still be the 医院 placeholder. Next, name, bracelet
                        // number and bed number must be non-empty. Last, the bracelet number must
                        // be exactly four characters, so "123" and "12345" fail and "1234" passes.
                        if ("医院".equals(num)) {
                            activity.toast("请选择医院");
                        } else if ("".equals(name) || "".equals(bed) || "".equals(bednum)) {
                            activity.toast("请输入完整信息");
                        } else if (bed.length() != 4) {
                            activity.toast("请输入四位数的智能环编号");
                        } else {
                            // The displayed sex is turned into a code: 男 gives "1", and anything
                            // else, including an unchosen field, gives "2".
                            cimmitInfo(bednum, bed, name, birthday, birth_time, "男".equals(sex) ? "1" : "2");
                        }
                    }
                    break;
                case R.id.ll_city:
                    // The chosen area comes back through onEventMainThread(AreaEvent), which sets
                    // cityId.
                    skip(SelectWebAreaActivity.class);
                    break;
                case R.id.ll_his:
                    // The 省市 placeholder means no city has been set yet. Otherwise the hospital
                    // picker receives cityId plus lat and lng, which stay 0.0 unless a location
                    // fix arrived.
                    if ("省市".equals(tv_city.getText().toString())) {
                        activity.toast("请先选择省市");
                    } else {
                        activity.skip(SelectWebHospitalActivity.class, cityId, lat, lng);
                    }
                    break;
            }
        }
    };


    /**
     * Sends the record id with type "3" and from "app" to the delete endpoint. The progress dialog
     * shown first is dismissed on both response and failure. Only a successful response closes the
     * screen. An unsuccessful one shows the server message, and a network failure shows nothing.
     */
    public void removeBind() {
        showDialog();
        PostParams params = new PostParams();
        params.put("id", id);
        params.put("type", "3");
        params.put("from", "app");
        final String url = "http://v2.app-backend.example/api/web/dodelete";
        HttpUtils.postJSONObject(activity, url, SimpleUtils.buildUrl(activity, params
        ), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject response) {
                dismissDialog();
                // The whole response is parsed into RespVo to read the success flag and message.
                RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    activity.toast("解绑成功");
                    finish();
                } else {
                    activity.toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });

    }

    //百度定位
    private void startBaiduLocation() {
        // 定位初始化
        mLocClient = new LocationClient(activity.getApplicationContext());
        // The listener keeps the client so it can stop it after the first usable fix.
        mLocClient.registerLocationListener(new MyLocationListener(mLocClient));

        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setScanSpan(0);
        // Address details are requested because the listener reads the city name from the fix.
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private class MyLocationListener implements BDLocationListener {
        LocationClient mLocationClient;

        public MyLocationListener(LocationClient mLocClient) {
            this.mLocationClient = mLocClient;
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only GPS, network and offline fixes are used. Any other result type returns without
            // stopping the client, which stays running until a usable fix arrives or onDestroy
            // stops it.
            if (location.getLocType() != BDLocation.TypeGpsLocation
                    && location.getLocType() != BDLocation.TypeNetWorkLocation
                    && location.getLocType() != BDLocation.TypeOffLineLocation)
                return;
            // Stopping first prevents further callbacks. The city name fills the form, and the
            // coordinates are kept for the hospital lookup and the hospital picker.
            mLocationClient.stop();
            tv_city.setText(location.getCity());
            tv_city.setId(0);
            lat = location.getLatitude();
            lng = location.getLongitude();
            LocationHospital();
        }
    }

    /**
     * Asks the server for hospitals near lat and lng, sending empty city fields. The first
     * hospital returned becomes the default, and its id becomes hisId. An empty or missing list
     * leaves the hospital placeholder in place.
     */
    private void LocationHospital() {
        showDialog();

        PostParams params = new PostParams();
        params.put("city_id", "");
        params.put("city_name", "");
        params.put("lat", lat + "");
        params.put("lng", lng + "");
        final String url = "http://v2.app-backend.example/api/web/hospitalone";
        HttpUtils.postJSONObject(activity, url, SimpleUtils.buildUrl(activity, params
        ), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject response) {
                dismissDialog();
                RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    List<WebHospitalVo> vos = vo.getListData(activity, response, WebHospitalVo.class);
                    if (vos != null && vos.size() != 0) {
                        tv_his.setText(vos.get(0).getName());
                        hisId = vos.get(0).getId();
                    }
                } else {
                    activity.toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });
    }

    /**
     * Runs on the main thread for any AreaEvent posted on the default bus. The area id becomes
     * cityId, which the hospital picker needs.
     */
    public void onEventMainThread(AreaEvent event) {
        tv_city.setText(event.getAreaVo().getName());
        cityId = event.getAreaVo().getId();
    }

    /**
     * Runs on the main thread for any HospitalEvent. The hospital id becomes hisId, which is sent
     * in ConnectBleEvent on commit.
     */
    public void onEventMainThread(HospitalEvent event) {
        tv_his.setText(event.getHospitalVo().getName());
        hisId = event.getHospitalVo().getId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the registration in initBusiness. The location client exists
        // only when startBaiduLocation ran, hence the null check.
        EventBus.getDefault().unregister(this);
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    public void zhendong() {
        //震动提醒
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        //震动模式为：等待50毫秒后震动400毫秒，再等待50毫秒后震动400毫秒
        //最后一个参数-1表示不重复
        vibrator.vibrate(new long[]{50, 400, 50, 400}, -1);
    }

    /**
     * Carries the selected area to this screen. Its handler dereferences areaVo, so it must be set
     * before posting.
     */
    public static class AreaEvent {
        private AreaVo areaVo;

        public AreaVo getAreaVo() {
            return areaVo;
        }

        public void setAreaVo(AreaVo areaVo) {
            this.areaVo = areaVo;
        }
    }

    /**
     * Carries the selected hospital. Its handler reads the name and id from hospitalVo, so it must
     * be set before posting.
     */
    public static class HospitalEvent {
        private WebHospitalVo hospitalVo;

        public WebHospitalVo getHospitalVo() {
            return hospitalVo;
        }

        public void setHospitalVo(WebHospitalVo hospitalVo) {
            this.hospitalVo = hospitalVo;
        }
    }


}
