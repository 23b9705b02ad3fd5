/*
 * Form for adding one measurement record: a date that defaults to today and three numeric values
 * picked on bottom popup rulers, then posted to the server. The four string fields date, height,
 * weight and head hold what will be sent; the date dialog and each ruler's save button write into
 * them and into the matching label. Saving any ruler value enables and recolours the commit
 * button, and commitData posts all four fields as they stand, empty ones included. On success the
 * screen opens PhysicalActivity and closes; otherwise it shows the server message or a failure
 * toast and keeps the entries.
 */
package com.cyvaza.bbcat.activity.tools;

import android.app.DatePickerDialog;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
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

public class AddBabyDataActivity extends SimpleActivity implements OnClickListener {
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
    @ViewInject(R.id.btn_commit)
    private Button btn_commit;
    /**
     * Stored as year-month-day with a 1-based month and no zero padding, so the sixth day of March
     * ends in -3-6; this is the value posted as day.
     */
    private String date = "";
    /**
     * Height, weight and head stay empty until the matching ruler popup is saved, and are posted
     * empty if never saved.
     */
    private String height = "";
    private String weight = "";
    private String head = "";
    /**
     * Each popup is replaced by a new one whenever its row is tapped while it is not showing.
     */
    private PopupWindow heightWindow;
    private PopupWindow weightWindow;
    private PopupWindow headWindow;

    /**
     * Shows today's date and makes it the default submit value, then wires the four rows and the
     * commit button to onClick.
     */
    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("添加数据").back();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, hence the +1: January is 0 and is written as 1. The local
        // date shadows the field, so the field is written through this.date.
        String strDate = year + "年" + (month + 1) + "月" + date + "日";
        this.date = year + "-" + (month + 1) + "-" + date;
        tv_date.setText(strDate);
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
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int date = c.get(Calendar.DAY_OF_MONTH);
                // The dialog always opens on today, not on an earlier pick, because it reads a
                // fresh Calendar; setMaxDate below blocks choosing a future day.
                DatePickerDialog dialog = new DatePickerDialog(activity, DatePickerDialog.THEME_HOLO_LIGHT, new MyOnDateSetListener(), year, month, date);
                DatePicker datePicker = dialog.getDatePicker();
                datePicker.setMaxDate(new Date().getTime());
                dialog.setTitle("请选择测量日期");
                dialog.show();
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
        }
    }

    /**
     * 设置测量日期
     */
    class MyOnDateSetListener implements DatePickerDialog.OnDateSetListener {

        /**
         * Updates both the displayed label and the posted date string, with the same +1 on the
         * 0-based month.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String strDate = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
            date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            tv_date.setText(strDate);
        }
    }


    private void showHeightRuler() {
        // A new popup is built only if none exists or the previous one is closed, so a tap while
        // it is showing does nothing.
        if (heightWindow == null || !heightWindow.isShowing()) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_add_height_ruler, null);
            heightWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            final HorizontalRulerView mHorizontalRulerView = (HorizontalRulerView) view.findViewById(R.id.ruler_height);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
            final TextView tv_height = (TextView) view.findViewById(R.id.tv_height);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
            mHorizontalRulerView.setOnScrollListener(new HorizontalRulerView.onScrollListener() {
                @Override
                public void onScroll(int factValue) {
                    // The ruler reports tenths as an integer, so 755 becomes 75.5 and 750 becomes
                    // 75.0 in the popup's label.
                    tv_height.setText(factValue / 10f + "");
                }
            });
            tv_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    heightWindow.dismiss();
                }
            });
            tv_save.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    heightWindow.dismiss();
                    // The saved value is the popup label's text, so saving before any scroll keeps
                    // whatever text the label started with.
                    height = tv_height.getText().toString().trim();
                    // The local tv_height shadows the field, so the page label is reached through
                    // AddBabyDataActivity.this.
                    AddBabyDataActivity.this.tv_height.setText(tv_height.getText() + " cm");
                    // Any single saved value is enough to enable commit; the other fields may
                    // still be empty.
                    btn_commit.setEnabled(true);
                    btn_commit.setBackgroundResource(R.drawable.shape_corner_solid_new_red);
                }
            });
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The ruler is laid out for the full screen width in pixels, matching the popup's
            // MATCH_PARENT width.
            mHorizontalRulerView.initView(displayMetrics.widthPixels);
            heightWindow.setFocusable(true);
            // A non-null background with setFocusable(true) lets the popup take key events and
            // close on a touch outside it.
            heightWindow.setBackgroundDrawable(new BitmapDrawable());
            heightWindow.update();
            // Shown at the bottom of the activity's decor view with no offset.
            heightWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Same flow as the height ruler, for the weight popup; the label gets a kg suffix.
     */
    private void showWeightRuler() {
        if (weightWindow == null || !weightWindow.isShowing()) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_add_weight_ruler, null);
            weightWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            final HorizontalRulerView mHorizontalRulerView = (HorizontalRulerView) view.findViewById(R.id.ruler_weight);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
            final TextView tv_weight = (TextView) view.findViewById(R.id.tv_weight);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
            mHorizontalRulerView.setOnScrollListener(new HorizontalRulerView.onScrollListener() {
                @Override
                public void onScroll(int factValue) {
                    tv_weight.setText(factValue / 10f + "");
                }
            });
            tv_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    weightWindow.dismiss();
                }
            });
            tv_save.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    weightWindow.dismiss();
                    weight = tv_weight.getText().toString().trim();
                    // Here the suffix is added to the trimmed stored value, not to the popup's raw
                    // text.
                    AddBabyDataActivity.this.tv_weight.setText(weight + " kg");
                    btn_commit.setEnabled(true);
                    btn_commit.setBackgroundResource(R.drawable.shape_corner_solid_new_red);
                }
            });
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            mHorizontalRulerView.initView(displayMetrics.widthPixels);
            weightWindow.setFocusable(true);
            weightWindow.setBackgroundDrawable(new BitmapDrawable());
            weightWindow.update();
            weightWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Same flow again for the head popup, saved with a cm suffix.
     */
    private void showHeadRuler() {
        if (headWindow == null || !headWindow.isShowing()) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_add_head_ruler, null);
            headWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            final HorizontalRulerView mHorizontalRulerView = (HorizontalRulerView) view.findViewById(R.id.ruler_head);
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout);
            final TextView tv_head = (TextView) view.findViewById(R.id.tv_head);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
            mHorizontalRulerView.setOnScrollListener(new HorizontalRulerView.onScrollListener() {
                @Override
                public void onScroll(int factValue) {
                    tv_head.setText(factValue / 10f + "");
                }
            });
            tv_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    headWindow.dismiss();
                }
            });
            tv_save.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    headWindow.dismiss();
                    head = tv_head.getText().toString().trim();
                    AddBabyDataActivity.this.tv_head.setText(head + " cm");
                    btn_commit.setEnabled(true);
                    btn_commit.setBackgroundResource(R.drawable.shape_corner_solid_new_red);
                }
            });
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            mHorizontalRulerView.initView(displayMetrics.widthPixels);
            headWindow.setFocusable(true);
            headWindow.setBackgroundDrawable(new BitmapDrawable());
            headWindow.update();
            headWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Shows the loading dialog and posts the four fields; the listener below closes it on both
     * success and failure.
     */
    private void commitData() {
        showDialog();
        PostParams params = new PostParams();
        // Keys day, height, weight and head carry the raw strings, so unsaved values go out as
        // empty strings.
        params.put("day", date);
        params.put("height", height);
        params.put("weight", weight);
        params.put("head", head);
        HttpUtils.postJSONObject(activity, "http://v2.app.example/api/Band/babyBodyLog", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject o) {
                dismissDialog();
                // On success PhysicalActivity opens and this form finishes, so back does not
                // return to it; on a rejection the server message is toasted and the entries stay
                // for another try.
                RespVo vo = GsonTools.getVo(o.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    activity.skip(PhysicalActivity.class);
                    finish();
                } else {
                    activity.toast(vo.getMessage());
                }
            }

            // A failed request keeps the form as is, so the user can submit again.
            @Override
            public void doFailed() {
                toast("提交资料失败");
                dismissDialog();
            }
        });
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_add_baby_data;
    }
}
