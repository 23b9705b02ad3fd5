/*
 * Lets the user record a measurement date plus a baby's height, weight and head circumference and
 * post them to the band body-log endpoint. The date starts as today and can be changed through a
 * date picker capped at today. Each measurement is picked in its own bottom popup whose horizontal
 * ruler reports an integer that is shown divided by ten. Saving a popup copies its text into a
 * field that is sent later, updates the row label with a unit and enables the commit button.
 * Commit posts all four strings, with an empty string for any measurement never saved, and closes
 * the screen only when the server reports success.
 */
package com.cyvaza.bbcat.activity.bracelet;

import android.app.DatePickerDialog;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.HorizontalRulerView;
import com.cyvaza.bbcat.widget.TitleBar;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Description: 手环--宝宝身高体重
 */

public class AddBabyDataActivity extends SimpleActivity implements View.OnClickListener {

    /**
     * The three save handlers are the only code here that enables this button and gives it the red
     * background.
     */
    @ViewInject(R.id.btn_commit)
    private Button btn_commit;
    @ViewInject(R.id.rl_date)
    private RelativeLayout rl_date;
    @ViewInject(R.id.rl_height)
    private RelativeLayout rl_height;
    @ViewInject(R.id.rl_weight)
    private RelativeLayout rl_weight;
    @ViewInject(R.id.rl_head)
    private RelativeLayout rl_head;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.tv_height)
    private TextView tv_height;
    @ViewInject(R.id.tv_weight)
    private TextView tv_weight;
    @ViewInject(R.id.tv_head)
    private TextView tv_head;

    /**
     * Each window field keeps the last popup built for that ruler; it is checked only to avoid
     * opening a second copy while one is still showing.
     */
    private PopupWindow heightWindow;//身高的尺子
    private PopupWindow weightWindow;//体重的尺子
    private PopupWindow headWindow;//头围的尺子

    /**
     * Kept as year-month-day with a 1-based month and no zero padding, e.g. month index 2 and day
     * 5 give year-3-5, while tv_date shows the same values in Chinese year/month/day form.
     */
    private String date = "";//用于向服务器上报的测量日期
    /**
     * These three hold the ruler text as saved, such as "75.5", without units; any still "" is
     * posted as an empty string.
     */
    private String height = "";
    private String weight = "";
    private String head = "";


    @Override
    public int setLayoutResID() {
        return R.layout.activity_add_baby_data;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("添加数据").back();
        Calendar cal = Calendar.getInstance();//使用日历类
        int year = cal.get(Calendar.YEAR);//得到年
        int month = cal.get(Calendar.MONTH);//得到月，因为从0开始的，所以要加1
        int day = cal.get(Calendar.DAY_OF_MONTH);//得到天

        tv_date.setText("" + year + "年" + (month + 1) + "月" + day + "日");
        date = "" + year + "-" + (month + 1) + "-" + day;
        rl_date.setOnClickListener(this);
        rl_height.setOnClickListener(this);
        rl_weight.setOnClickListener(this);
        rl_head.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_date:
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // Opens on today each time, not on the previously chosen date; the choice comes
                // back through MyOnDateSetListener.
                DatePickerDialog builder = new DatePickerDialog(activity, DatePickerDialog.THEME_HOLO_LIGHT,
                        new MyOnDateSetListener(), year, month, day);
                // Caps selection at the current moment so a future measurement date cannot be
                // picked.
                builder.getDatePicker().setMaxDate(new Date().getTime());
                builder.setTitle("请选择测量日期");
                builder.show();
                break;
            case R.id.rl_height:
                showHeightRuler();
                break;
            case R.id.rl_weight:
                showWeightRuler();
                break;
            case R.id.rl_head:
                showHeadRuler();
                break;
            case R.id.btn_commit:
                commitData();
                break;
            default:
                break;
        }
    }

    /**
     * Rewrites both the upload string and the label; monthOfYear is 0-based like Calendar.MONTH,
     * hence the +1 in both.
     */
    class MyOnDateSetListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            String mDateTime = "" + year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
            date = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            tv_date.setText(mDateTime);

        }
    }


    /**
     * 显示高度标尺
     */
    private void showHeightRuler() {
        // Builds a fresh popup and ruler on every open unless the previous popup is still showing,
        // in which case the tap does nothing; nothing passes the last saved height into the new
        // ruler.
        if (heightWindow == null || !heightWindow.isShowing()) {
            final View rulerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_add_height_ruler, null);
            heightWindow = new PopupWindow(rulerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            HorizontalRulerView ruler = (HorizontalRulerView) rulerView.findViewById(R.id.ruler_height);
            RelativeLayout layout = (RelativeLayout) rulerView.findViewById(R.id.layout);
            final TextView heightValue = (TextView) rulerView.findViewById(R.id.tv_height);
            TextView cancelTv = (TextView) rulerView.findViewById(R.id.tv_cancel);
            TextView saveTv = (TextView) rulerView.findViewById(R.id.tv_save);

            ruler.setOnScrollListener(new HorizontalRulerView.onScrollListener() {
                @Override
                public void onScroll(int value) {
                    // The ruler reports tenths as an int: 755 becomes 75.5f and is shown as
                    // "75.5", while 750 shows as "75.0".
                    heightValue.setText(value / 10f + "");
                }
            });
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    heightWindow.dismiss();
                }
            });
            saveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    heightWindow.dismiss();
                    // The popup's text, i.e. the last scrolled value, becomes the stored height;
                    // the cm unit is added only to the row label.
                    height = heightValue.getText().toString().trim();
                    tv_height.setText(heightValue.getText() + " cm");
                    //设置提交按钮可用
                    btn_commit.setEnabled(true);
                    // Saving any one measurement enables commit even if the other two are still
                    // empty.
                    btn_commit.setBackgroundResource(R.drawable.shape_corner_solid_new_red);
                }
            });
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The ruler is laid out for the full screen width in pixels, matching the MATCH_PARENT
            // popup width.
            ruler.initView(dm.widthPixels);

            // Focusable plus a background drawable lets a tap outside or the back key dismiss the
            // popup without pressing cancel.
            heightWindow.setFocusable(true);
            //这个加上 ，设置了popwindow以外的背景色，你也可以也用透明的
            heightWindow.setBackgroundDrawable(new BitmapDrawable());
            heightWindow.update();
            // Anchoring to the decor view with Gravity.BOTTOM places the ruler sheet at the bottom
            // of the window.
            heightWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 显示体重标尺
     */
    private void showWeightRuler() {
        // Same build-and-show pattern as showHeightRuler, with the weight layout and a kg label.
        if (weightWindow == null || !weightWindow.isShowing()) {
            final View rulerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_add_weight_ruler, null);
            weightWindow = new PopupWindow(rulerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            HorizontalRulerView ruler = (HorizontalRulerView) rulerView.findViewById(R.id.ruler_weight);
            RelativeLayout layout = (RelativeLayout) rulerView.findViewById(R.id.layout);
            final TextView weightValue = (TextView) rulerView.findViewById(R.id.tv_weight);
            TextView cancelTv = (TextView) rulerView.findViewById(R.id.tv_cancel);
            TextView saveTv = (TextView) rulerView.findViewById(R.id.tv_save);

            ruler.setOnScrollListener(new HorizontalRulerView.onScrollListener() {
                @Override
                public void onScroll(int value) {
                    // Also tenths: 125 is shown as "12.5".
                    weightValue.setText(value / 10f + "");
                }
            });
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weightWindow.dismiss();
                }
            });
            saveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weightWindow.dismiss();
                    weight = weightValue.getText().toString().trim();
                    tv_weight.setText(weight + " kg");
                    //设置提交按钮可用
                    btn_commit.setEnabled(true);
                    btn_commit.setBackgroundResource(R.drawable.shape_corner_solid_new_red);
                }
            });
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            ruler.initView(dm.widthPixels);

            weightWindow.setFocusable(true);
            //这个加上 ，设置了popwindow以外的背景色，你也可以也用透明的
            weightWindow.setBackgroundDrawable(new BitmapDrawable());
            weightWindow.update();
            weightWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 显示头围标尺
     */
    private void showHeadRuler() {
        // Same pattern for head circumference, labelled in cm.
        if (headWindow == null || !headWindow.isShowing()) {
            final View rulerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_add_head_ruler, null);
            headWindow = new PopupWindow(rulerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            HorizontalRulerView ruler = (HorizontalRulerView) rulerView.findViewById(R.id.ruler_head);
            RelativeLayout layout = (RelativeLayout) rulerView.findViewById(R.id.layout);
            final TextView headValue = (TextView) rulerView.findViewById(R.id.tv_head);
            TextView cancelTv = (TextView) rulerView.findViewById(R.id.tv_cancel);
            TextView saveTv = (TextView) rulerView.findViewById(R.id.tv_save);

            ruler.setOnScrollListener(new HorizontalRulerView.onScrollListener() {
                @Override
                public void onScroll(int value) {
                    headValue.setText(value / 10f + "");
                }
            });
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    headWindow.dismiss();
                }
            });
            saveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    headWindow.dismiss();
                    head = headValue.getText().toString().trim();
                    tv_head.setText(head + " cm");
                    //设置提交按钮可用
                    btn_commit.setEnabled(true);
                    btn_commit.setBackgroundResource(R.drawable.shape_corner_solid_new_red);
                }
            });
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            ruler.initView(dm.widthPixels);

            headWindow.setFocusable(true);
            //这个加上 ，设置了popwindow以外的背景色，你也可以也用透明的
            headWindow.setBackgroundDrawable(new BitmapDrawable());
            headWindow.update();
            headWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 上报数据
     */
    private void commitData() {
        // The progress dialog opened here is dismissed in both callbacks, so it does not outlive
        // the request.
        showDialog();
        PostParams params = new PostParams();
        // Example: with only height saved, the parameters are day set to the date string, height
        // "75.5", weight "" and head "".
        params.put("day", date);
        params.put("height", height);
        params.put("weight", weight);
        params.put("head", head);
        String url = "http://v2.app-backend.example/api/Band/babyBodyLog";
        HttpUtils.postJSONObject(activity, url, SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jsonObject) {
                dismissDialog();
                RespVo vo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                // On success the screen closes; otherwise the server's message is shown and the
                // entered values stay for another try.
                if (vo.isSuccess()) {
                    finish();
                } else {
                    activity.toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                // Network-level failure with no server reply to read; the screen stays open with
                // its values.
                toast("提交资料失败");
                dismissDialog();
            }
        });
    }
}
