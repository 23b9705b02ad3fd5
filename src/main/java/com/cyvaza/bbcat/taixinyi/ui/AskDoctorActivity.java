/*
 * Lets the user send a fetal heart recording to a chosen doctor, together with their age, the
 * pregnancy week and day, and a free-text question. initBusiness builds the screen and starts the
 * hospital request. Picking a hospital in a popup triggers the doctor request for that hospital,
 * and picking a doctor sets doctor_id. The chart starts with the recording passed in by the caller
 * and can be replaced by one picked in TestHistoryActivity, which comes back through
 * onActivityResult. CommitQuestion checks the shared fields in a fixed order, posts everything to
 * the ask endpoint and closes the screen once the server reports success.
 */
package com.cyvaza.bbcat.taixinyi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.taixinyi.Method.TaixinChartManager;
import com.cyvaza.bbcat.taixinyi.bean.EditorVo;
import com.cyvaza.bbcat.taixinyi.bean.HeartHistoryVo;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.widget.CustomPopupWindow;
import com.cyvaza.bbcat.widget.TitleBar;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AskDoctorActivity extends SimpleActivity {
    /**
     * Filled by getHospticallist and handed to the hospital popup. It stays empty if the request
     * fails or has not yet returned, so the popup then has nothing to offer.
     */
    private List<EditorVo> hospitalList = new ArrayList<>();
    /**
     * Options for the doctor popup, belonging to the last hospital picked. The list is cleared on
     * every hospital change and is refilled only by a successful getDoctorlist response.
     */
    private List<EditorVo> doctorList = new ArrayList<>();
    private TaixinChartManager taixinChartManager;

    /**
     * Heart-rate values plotted on the chart, taken from heartHistoryVo each time initChart draws
     * a recording.
     */
    private List<Integer> dataset;
    /**
     * The recording being asked about; its data feeds both the chart and the request built in
     * CommitQuestion.
     */
    private HeartHistoryVo heartHistoryVo;
    /**
     * Id of the chosen doctor. It is reset to an empty string whenever a new hospital is picked,
     * and CommitQuestion treats that as no doctor chosen.
     */
    private String doctor_id;
    /**
     * Remaining consultations, read once in initUi and used only for the tip text.
     */
    private int packageTimes = 0;

    @ViewInject(R.id.doctor_layout)
    private RelativeLayout doctor_layout;

    @ViewInject(R.id.hospital_layout)
    private RelativeLayout hospital_layout;

    @ViewInject(R.id.editor_layout)
    private View editor_layout;

    @ViewInject(R.id.hospital_name)
    private TextView hospital_name;

    @ViewInject(R.id.doctor_name)
    private TextView doctor_name;

    @ViewInject(R.id.heart_chart)
    private LineChart heart_chart;

    @ViewInject(R.id.date_txt)
    private TextView date_txt;

    @ViewInject(R.id.time_txt)
    private TextView time_txt;

    @ViewInject(R.id.age_txt)
    private EditText age_txt;
    @ViewInject(R.id.week_txt)
    private EditText week_txt;
    @ViewInject(R.id.day_txt)
    private EditText day_txt;

    @ViewInject(R.id.question_edt)
    private EditText question_edt;

    @ViewInject(R.id.commit_question_btn)
    private TextView commit_question_btn;

    @ViewInject(R.id.package_times_tip)
    private TextView package_times_tip;

    @ViewInject(R.id.select_chart)
    private TextView select_chart;

    @ViewInject(R.id.test_date)
    private TextView test_date;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_ask_doctor;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initBusiness() {
        // initUi runs first so the lists, chart and listeners exist before the hospital response
        // can arrive.
        initUi();
        getHospticallist();
    }

    public void initUi() {
        new TitleBar(activity).setTitle("问题描述").back();
        // The caller supplies the recording under key "0" and the remaining count under key "1".
        // The (int) cast unboxes the second value, so it must be an Integer.
        heartHistoryVo = (HeartHistoryVo) getVo("0");
        packageTimes = (int) getVo("1");
        package_times_tip.setText("咨询次数还有" + packageTimes + "次呦！");
        final Date time = new Date();
        // Shows the moment the screen opened as year, month, day and 24-hour time; the label is
        // not refreshed later.
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm ");
        String nowTimeString = format1.format(time);
        date_txt.setText(nowTimeString);
        // Draws the passed-in recording, or only sets up an empty chart when there is none.
        initChart(heartHistoryVo);
        hospital_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before the hospital request succeeds opens the popup with whatever
                // hospitalList holds at that moment, possibly nothing.
                CustomPopupWindow customPopupWindow = new CustomPopupWindow(activity, hospitalList, editor_layout, new CustomPopupWindow.OnItemClickListern() {
                    @Override
                    public void OnItemClick(EditorVo vo) {
                        hospital_name.setText(vo.getName());
                        // The doctor request is asynchronous. doctorList stays empty until a
                        // successful response fills it.
                        doctorList.clear();
                        getDoctorlist(vo.getId());
                        // CommitQuestion compares the label against this exact placeholder text,
                        // so the two strings must stay identical.
                        doctor_name.setText("请选择医生！");
                        doctor_id = "";
                    }
                });
                customPopupWindow.show();
            }
        });

        doctor_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doctorList is empty until a hospital is picked and its doctor request succeeds,
                // so the toast asks the user to pick a hospital first.
                if (doctorList == null || doctorList.size() == 0) {
                    toast("当前医院还未有医生，请选择医院！");
                } else {
                    CustomPopupWindow customPopupWindow = new CustomPopupWindow(activity, doctorList, editor_layout, new CustomPopupWindow.OnItemClickListern() {
                        @Override
                        public void OnItemClick(EditorVo vo) {
                            doctor_name.setText(vo.getName());
                            doctor_id = vo.getId();
                        }
                    });
                    customPopupWindow.show();
                }
            }
        });

        commit_question_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommitQuestion();
            }
        });

        select_chart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10 is the one matched in onActivityResult, and the extra "type"
                // with value 2 is passed on to TestHistoryActivity.
                Intent Intent1 = new Intent(AskDoctorActivity.this, TestHistoryActivity.class);
                Intent1.putExtra("type", 2);
                startActivityForResult(Intent1, 10);
            }
        });

        day_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text containing 7, 8 or 9 clears the whole field, so only the digits 0 to 6
                // survive. For example, typing "17" empties the field rather than removing just
                // the 7. The setText call fires this watcher again with empty text, which passes
                // the check and stops the loop.
                if (s.toString().contains("7") || s.toString().contains("8") || s.toString().contains("9")) {
                    toast("请输入6以内的天数哦！");
                    day_txt.setText("");
                }
            }
        });

    }

    public void initChart(HeartHistoryVo heartHistoryVo) {
        // A fresh manager is built on every call, including after a return from
        // TestHistoryActivity, so the chart is set up again before the new recording is added.
        taixinChartManager = new TaixinChartManager(heart_chart, "heart", R.color.white);

        // With no recording or no values, the chart is left empty and the time and date labels
        // keep their previous text.
        if (heartHistoryVo == null || heartHistoryVo.getData().getLineChartDataSet() == null) {

        } else {
            // Duration is treated as seconds. For example, 125 gives 125 % 3600 / 60 = 2 and 125 %
            // 60 = 5, shown as "02:05". Whole hours are dropped, so 3725 also shows "02:05". A
            // non-numeric string throws NumberFormatException here.
            int duration = Integer.parseInt(heartHistoryVo.getData().getDuration());
            String minute = new DecimalFormat("00").format(duration % 3600 / 60);
            String second = new DecimalFormat("00").format(duration % 60);
            time_txt.setText(minute + ":" + second);
            // A creation time equal to the literal text "null" is shown as a blank.
            if (heartHistoryVo.getCreate_time().equals("null")) {
                test_date.setText(" ");
            } else {
                test_date.setText(heartHistoryVo.getCreate_time());
            }

            dataset = heartHistoryVo.getData().getLineChartDataSet();

            // The x axis and the data set are both sized to the number of samples before any entry
            // is added.
            taixinChartManager.initXLineChart(dataset.size());
            taixinChartManager.initXLineDataSet("", dataset.size());

            taixinChartManager.setYAxis(200, 60, 8, 8);
            taixinChartManager.setDescription("");
            // Reference lines are drawn at 160 (upper) and 110 (lower), in the same colour and
            // width.
            taixinChartManager.setHightLimitLine(160, "", getResources().getColor(R.color.limit_line_color), 0.5f);
            taixinChartManager.setLowLimitLine(110, "", getResources().getColor(R.color.limit_line_color), 0.5f);

            //设置数据
            for (int i = 0; i < dataset.size(); i++) {
                // Each sample becomes a point with its index as x and its value as y.
                taixinChartManager.addXEntry(i, dataset.get(i));
            }

        }

    }


    /**
     * Fetches the hospital choices. The request carries only what SimpleUtils.buildUrl adds to an
     * empty parameter set.
     */
    public void getHospticallist() {
        String url1 = "https://v2.app.example/api/babyheart/hospital";
        PostParams params = new PostParams();

        PostParams httpurl = SimpleUtils.buildUrl(activity, params);
        HttpUtils.postJSONObject(activity, url1, httpurl,
                new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject resp) {
                        dismissDialog();
                        RespVo respVo = GsonTools.getVo(resp.toString(),
                                RespVo.class);
                        // An unsuccessful reply changes nothing and shows no message.
                        if (respVo.isSuccess()) {
                            try {
                                List<EditorVo> list = GsonTools.getList(resp.getJSONArray("data"), EditorVo.class);

                                // A null list keeps the previous hospitals and shows a toast. A
                                // malformed "data" field is only logged in the catch below.
                                if (list == null) {
                                    toast("当前还没有医院喲！");
                                    return;
                                }
                                hospitalList.clear();
                                hospitalList.addAll(list);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void doFailed() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Fetches the doctors of the given hospital. A successful reply replaces doctorList, which the
     * doctor popup then offers.
     */
    public void getDoctorlist(String hospital_id) {
        String url1 = "https://v2.app.example/api/babyheart/doctor";
        PostParams params = new PostParams();
        params.put("hospital_id", hospital_id);

        PostParams httpurl = SimpleUtils.buildUrl(activity, params);
        HttpUtils.postJSONObject(activity, url1, httpurl,
                new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject resp) {
                        dismissDialog();
                        RespVo respVo = GsonTools.getVo(resp.toString(),
                                RespVo.class);
                        if (respVo.isSuccess()) {
                            try {
                                List<EditorVo> list = GsonTools.getList(resp.getJSONArray("data"), EditorVo.class);

                                // A null list leaves doctorList as the hospital click cleared it,
                                // so the doctor popup stays blocked.
                                if (list == null) {
                                    toast("当前医院还未有医生喲！");
                                    return;
                                }
                                doctorList.clear();
                                doctorList.addAll(list);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void doFailed() {
                        dismissDialog();
                    }
                });
    }


    /**
     * The checks run in this order and stop at the first failure with a toast: recording present,
     * doctor chosen, age, week and day filled, then age and week exactly two characters long. The
     * question text itself is not checked and may be empty.
     */
    public void CommitQuestion() {
        if (heartHistoryVo == null || heartHistoryVo.getData().getLineChartDataSet().size() == 0) {
            toast("还没有测量数据哟！");
            return;
        }
        // Both an empty id and the placeholder label count as no doctor, which covers the reset
        // done on a hospital change.
        if (!StringUtils.isNotEmpty(doctor_id) || doctor_name.getText().toString().equals("请选择医生！")) {
            toast("还没有选择医生哟！");
            return;
        }

        // Emptiness is checked before length, so an empty age field gets the "not entered" message
        // rather than the length message.
        if (age_txt.getText().length() == 0) {
            toast("还没有输入年龄哟！");
            return;
        }
        if (week_txt.getText().length() == 0) {
            toast("还没有输入孕龄哟！");
            return;
        }
        if (day_txt.getText().length() == 0) {
            toast("还没有输入孕龄哟！");
            return;
        }
        // Exactly two characters are required. For example, "28" passes while "5" and "105" are
        // refused; digits are not checked here.
        if (age_txt.getText().length() != 2) {
            toast("您输入的年龄有误！(仅限输入两位数)");
            return;
        }
        if (week_txt.getText().length() != 2) {
            toast("您输入的孕龄有误！(至少10周)");
            return;
        }

        String url1 = "https://v2.app.example/api/babyheart/ask";
        PostParams params = new PostParams();
        params.put("doctor_id", doctor_id);
        params.put("description", question_edt.getText().toString());

        Gson gson = new Gson();
        // For example, samples 120, 135 and 140 serialise to "[120,135,140]" and are sent as
        // "120,135,140".
        String json = gson.toJson((heartHistoryVo.getData().getLineChartDataSet()));
        // send the values without the surrounding brackets
        if (json.contains("[")) {
            json = json.substring(1, json.length() - 1);
        }
        params.put("data", json);

        params.put("week", week_txt.getText().toString());
        params.put("day", day_txt.getText().toString());
        params.put("age", age_txt.getText().toString());
        // avg, duration, time and code are copied from the recording; time becomes a string
        // through concatenation.
        params.put("avg", heartHistoryVo.getData().getAvg());
        params.put("duration", heartHistoryVo.getData().getDuration());
        params.put("time", heartHistoryVo.getData().getTime() + "");
        params.put("code", heartHistoryVo.getData().getCode());

        final PostParams httpurl = SimpleUtils.buildUrl(activity, params);
        HttpUtils.postJSONObject(activity, url1, httpurl,
                new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject resp) {
                        dismissDialog();
                        RespVo respVo = GsonTools.getVo(resp.toString(),
                                RespVo.class);
                        // On success the screen closes. Otherwise the server's message is shown
                        // and the form stays as the user filled it.
                        if (respVo.isSuccess()) {
                            toast("问题已提交");
                            finish();
                        } else {
                            toast(respVo.getMessage());
                        }
                    }

                    @Override
                    public void doFailed() {
                        dismissDialog();
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful pick from the history screen (request code 10) replaces the recording;
        // cancelling leaves the current chart as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 10) {
                // The returned recording arrives as a Serializable extra named "HistoryVo".
                heartHistoryVo = (HeartHistoryVo) intent.getSerializableExtra("HistoryVo");
                initChart(heartHistoryVo);
            }
        }
    }

}
