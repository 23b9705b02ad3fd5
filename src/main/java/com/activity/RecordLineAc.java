/*
 * Shows one monitoring record: a header with start, end and duration built from the "time" extra,
 * a RecordWaveformView placed in a container, and buttons to play the waveform, stop it, request
 * analysis or quit. Every request goes through a WebServiceClient that posts to the shared
 * handler, which routes each reply by msg.what. The analysis button calls loadMonitorInfo.
 * Depending on that reply, the handler calls requestDetail or requestAnalysis, caches the returned
 * list in results and shows it with showAnalysis. A status reply can poll again, show the cached
 * results, or start a report: loadReport leads to a WebViewActivity, or MyAnylyReport opens
 * directly. Playback disables the analysis button and the stop button enables it again.
 */
package com.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dialog.AnalysisDialog;
import com.dialog.MyTipDialog;
import com.example.maodu.R;
import com.evbebex.MdCommands;
import com.evbebex.MyTool;
import com.evbebex.WebServiceClient;
import com.report.MyAnylyReport;
import com.view.RecordWaveformView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 查看历史记录详情
 */
public class RecordLineAc extends Activity implements View.OnClickListener {
    /**
     * Both are set to this activity in onCreate: hostContext for dialogs and intents,
     * activityContext for playback.
     */
    private Context activityContext, hostContext;
    private String monitorId;
    /**
     * Read from the "isShare" extra; it decides whether the play, stop and analysis buttons get
     * listeners or are hidden.
     */
    private String isShare;
    private String tag = "RecordLineAc";
    private TextView infoText;
    private Button normalButton, anylyButton, playButton, quitButton;
    /**
     * Cached analysis lines. Index 0 is the score, 1 is a comma-separated field list and 2 is a
     * text field. It stays null until a detail or analysis reply arrives.
     */
    private List<String> results;
    private RecordWaveformView chartView;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Declared once and shared by the two branches that start another activity.
            Intent intent;
            switch (msg.what) {
                case R.id.toastmsg:
                    MyTool.dismissProgress();
                    MyTool.showTipDialog(RecordLineAc.this);
                    break;
                case R.id.recordQueryStatus:
                    String s = msg.obj.toString();
                    // The reply is split on "|"; the first field is checked first, then the
                    // second.
                    String[] strs = s.split("\\|");
                    MyTool.dismissProgress();

                    // With a first field of "0", the status is requested again if no results are
                    // cached; otherwise the cached results are shown.
                    if (strs[0].equals("0")) {
                        if (results == null) {
                            queryStatus();
                        } else {
                            showAnalysis();
                        }
                        return;
                    }

                    // Otherwise the second field chooses: "0" fetches a report file path, "1"
                    // opens MyAnylyReport for this monitor, and any other value does nothing.
                    if (strs[1].equals("0")) {
                        // 获取报告
                        loadReport();
                    } else if (strs[1].equals("1")) {
                        intent = new Intent();
                        intent.setClass(hostContext, MyAnylyReport.class);
                        intent.putExtra("monitorid", monitorId);
                        startActivity(intent);
                    }
                    break;
                case R.id.recordshowanalysis:
                    MyTool.dismissProgress();
                    // The unchecked cast expects msg.obj to be a List<String>. Caching it here
                    // lets a later status reply show results without asking for them again.
                    results = (List<String>) msg.obj;
                    showAnalysis();
                    break;
                case R.id.recordmonitorinfoquery:
                    s = msg.obj.toString();

                    // These literal failure texts open a tip dialog; confirming it calls
                    // queryStatus.
                    if (s == null || s.equals("null") || s.equals("Failed")
                            || s.isEmpty() || s.equals("||")) {
                        // 提示框
                        final MyTipDialog myDialog = new MyTipDialog(hostContext, "",
                                new MyTipDialog.TipCallback() {
                                    @Override
                                    public void onConfirm() {
                                        queryStatus();
                                    }
                                });
                        myDialog.show();
                        myDialog.showMessage("操作失败，请重新操作!");
                        myDialog.setSingleButtonText("确定");

                        return;
                    }
                    // Splits on "||" and keeps empty fields. For example "x||1" gives ["x","1"]: a
                    // second part of "1" requests detail, and any other value requests analysis.
                    String[] parts = s.split("\\|\\|", -1);
                    if (parts == null || parts.length == 0) {
                        queryStatus();
                        return;
                    }
                    if (parts[1].equals("1"))
                        requestDetail();
                    else
                        requestAnalysis();
                    break;
                case R.id.recordshowDetail:
                    MyTool.dismissProgress();
                    results = (List<String>) msg.obj;
                    showAnalysis();
                    break;
                case R.id.recordGetAnalysisFile:
                    MyTool.dismissProgress();
                    s = (String) msg.obj;
                    // An empty path, or the text "null" or "Null", ends with a toast and no page
                    // is opened.
                    if (s == null || s.isEmpty() || s.equals("null")
                            || s.equals("Null")) {
                        Toast.makeText(RecordLineAc.this, "获取图片失败", Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    // Backslashes in the returned path become forward slashes before the path is
                    // added to the service base for the web view.
                    s = "https://service.example/WebService.asmx/" + s.replaceAll("\\\\", "/");
                    intent = new Intent(RecordLineAc.this, WebViewActivity.class);
                    intent.putExtra("url", s);
                    intent.putExtra("title", "监护报告");
                    startActivity(intent);

                    break;
            }
        }
    };

    private void loadMonitorInfo() {
        WebServiceClient client = new WebServiceClient();
        ArrayList<String> paramsName = new ArrayList<String>();
        paramsName.add("monitorID");
        ArrayList<String> params = new ArrayList<String>();
        params.add(monitorId);
        client.setRequest(MdCommands.answerState, paramsName, params, handler);
        client.start();
    }

    private void loadReport() {
        WebServiceClient client = new WebServiceClient();
        ArrayList<String> paramsName = new ArrayList<String>();
        paramsName.add("monitorID");
        ArrayList<String> params = new ArrayList<String>();
        params.add(monitorId);
        client.setRequest(MdCommands.backgroundImageByMid, paramsName, params, handler);
        client.start();
    }

    /**
     * The current state is checked so the background is only changed when clickability actually
     * changes.
     */
    private void disableAnalysis() {
        if (anylyButton.isClickable()) {
            anylyButton.setClickable(false);
            anylyButton.setBackgroundResource(R.drawable.btn_inclickable);
        }
    }

    private void enableAnalysis() {
        if (!anylyButton.isClickable()) {
            anylyButton.setClickable(true);
            anylyButton.setBackgroundResource(R.drawable.btn_smallcorner_skin);
        }
    }

    /**
     * Sends the user id, this monitor id and a fixed para value. The reply arrives on handler.
     */
    private void requestAnalysis() {
        WebServiceClient client = new WebServiceClient();
        ArrayList<String> paramsName = new ArrayList<String>();
        paramsName.add("UserID");
        paramsName.add("MonitorID");
        paramsName.add("para");
        ArrayList<String> params = new ArrayList<String>();
        params.add(MyTool.getAddress());
        params.add(monitorId);
        params.add("0");
        client.setRequest("MD_GetAnlyseResultNew2", paramsName, params,
                handler);
        client.start();
    }

    /**
     * Asks for the record's status by its id; this is also how the handler polls again.
     */
    private void queryStatus() {
        WebServiceClient client = new WebServiceClient();
        ArrayList<String> paramsName = new ArrayList<String>();
        paramsName.add("mid");
        ArrayList<String> params = new ArrayList<String>();
        params.add(monitorId);
        client.setRequest(
                "MD_getStatusByMid", paramsName,
                params, handler);
        client.start();
    }

    private void requestDetail() {
        WebServiceClient client = new WebServiceClient();
        ArrayList<String> paramsName = new ArrayList<String>();
        paramsName.add("UserID");
        paramsName.add("MonitorID");
        ArrayList<String> params = new ArrayList<String>();
        params.add(MyTool.getAddress());
        params.add(monitorId);
        client.setRequest(MdCommands.analysisResult, paramsName, params,
                handler);
        client.start();
    }

    private void showAnalysis() {
        // size and results are read without a null check, so results must be set before this runs.
        int size = results.size();
        AnalysisDialog dialog = new AnalysisDialog(this);
        for (int i = 0; i < size; i++) {
            String content = results.get(i);
            // A first entry of "anyType{}" means there is no result: a toast is shown and no
            // dialog opens.
            if (i == 0 && content.equals("anyType{}")) {
                Toast.makeText(hostContext, "暂无分析结果", Toast.LENGTH_LONG).show();
                return;
            }
            // Any entry equal to "分析失败" stops filling and shows a tip dialog whose confirm button
            // does nothing.
            if (content.equals("分析失败")) {
                final MyTipDialog myDialog = new MyTipDialog(hostContext, "",
                        new MyTipDialog.TipCallback() {
                            @Override
                            public void onConfirm() {
                            }
                        });
                myDialog.show();
                myDialog.showMessage("分析失败！！");
                myDialog.setSingleButtonText("知道了");
                return;
            }
            if (i == 0 && !content.equals("null")) {
                // This message is shown alone in its own dialog, and the score fields are left
                // unfilled.
                if (content.equals("监护时间不足十分钟,无法得到确切分析结果")) {
                    AnalysisDialog d1 = new AnalysisDialog(this);
                    d1.show();
                    d1.setMessage(content);
                    return;
                }
                // The dialog is shown, then cleared, and only then filled with fields.
                dialog.show();
                dialog.clearFields();
                // Text after the first "#" (the "#" included) sets the score colour, and the text
                // before it is the score. For example "85#abc" gives the score "85" and the colour
                // input "#abc".
                if (content.indexOf("#") >= 0) {
                    String first = content.substring(0, content.indexOf("#"));
                    String motion = content.substring(content.indexOf("#"),
                            content.length());

                    dialog.setScoreColor(motion);

                    dialog.setScore(first);
                } else
                    dialog.setScore(content);
            }
            if (i == 1 && !content.equals("null")) {
                // At least 17 comma-separated fields are required, because index 16 is read.
                String ds[] = content.split(",", -1);
                dialog.setJx(ds[0]);
                dialog.setXby(ds[1]);
                dialog.setBmxjs(ds[3]);
                dialog.setJs(ds[6]);
                dialog.setJians(ds[7]);
                dialog.setGqgs(ds[15]);
                dialog.setGrgs(ds[16]);
                dialog.setGsbx(ds[14]);
                dialog.setZcgs(ds[13]);
            }
            if (i == 2 && !content.equals("null")) {
                dialog.setJl(content);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recordline_normalbtn:
                // Stopping playback makes the analysis button clickable again.
                enableAnalysis();
                chartView.stopPlayback();
                break;
            case R.id.recordline_anylybtn:
                loadMonitorInfo();
                break;
            case R.id.recordline_playbtn:
                disableAnalysis();
                // Playback turns the analysis button off until the stop button is pressed.
                chartView.startPlayback(activityContext);
                break;
            case R.id.recordline_quitbtn:
                // The chart's resources are released before finishing; onDestroy releases them
                // again.
                chartView.releaseResources();
                finish();
                break;
            default:
                break;
        }
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_recordline);
        hostContext = this;
        Intent intent = getIntent();
        // time: yyyy-MM-dd HH:mm:ss;时长秒
        String str = intent.getStringExtra("time");
        String strs[] = str.split(";", -1);

        // 共享
        isShare = intent.getStringExtra("isShare");

        monitorId = intent.getStringExtra("moninorId");

        String startTime = strs[0];
        // The end time is the start plus the duration; for example a start at 12:00:00 plus 3725
        // seconds gives 13:02:05.
        long l = MyTool.parseDate(startTime).getTime()
                + Integer.valueOf(strs[1]) * 1000;
        Date d = new Date(l);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String s = sdf.format(d);

        infoText = findViewById(R.id.recordline_datainfo);

        String split = "-";
        // 2014-12-5 12:5:10 --> 12月5日 12:5:10
        String[] sde = startTime.split(" ");
        // The start is split on "-" by default and re-split on "/" when that separator appears.
        String[] dates = sde[0].split(split);

        if (sde[0].indexOf('/') >= 0) {
            dates = sde[0].split("/");
        }

        str = Integer.parseInt(dates[1]) + "月" + Integer.parseInt(dates[2])
                + "日 " + sde[1];

        // The end comes from sdf, so its date part uses "-" and it is formatted the same way as
        // the start label.
        String[] sdes = s.split(" ");
        String[] datee = sdes[0].split(split);

        if (sdes[0].indexOf('/') >= 0) {
            datee = sdes[0].split("/");
        }

        str += " 至 " + Integer.parseInt(datee[1]) + "月"
                + Integer.parseInt(datee[2]) + "日 " + sdes[1];

        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
        // Formatting in UTC turns the seconds into hours, minutes and seconds without a local
        // offset; zero parts are left out below.
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        s = sdf1.format(Long.valueOf(Long.valueOf(strs[1]) * 1000));
        strs = s.split(":", -1);
        int h = Integer.parseInt(strs[0]);
        int m = Integer.parseInt(strs[1]);
        int sd = Integer.parseInt(strs[2]);
        s = "";
        if (h != 0) {
            s = h + "时";
        }
        if (m != 0) {
            s = s + m + "分";
        }
        if (sd != 0) {
            s = s + sd + "秒";
        }
        str += "      监护时长：" + s;
        infoText.setText("监护时间:" + str);

        final LinearLayout container = findViewById(R.id.recordline_linecontor);
        normalButton = findViewById(R.id.recordline_normalbtn);
        anylyButton = findViewById(R.id.recordline_anylybtn);
        // 播放按钮
        playButton = findViewById(R.id.recordline_playbtn);

        // 是否分享的监护报告，如果是部分按钮不显示
        if (isShare == null) {
            normalButton.setOnClickListener(this);
            anylyButton.setOnClickListener(this);
            playButton.setOnClickListener(this);
        } else if (isShare.equals("true")) {
            normalButton.setVisibility(View.GONE);
            anylyButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }

        quitButton = findViewById(R.id.recordline_quitbtn);
        // The quit button gets its listener in every case.
        quitButton.setOnClickListener(this);

        activityContext = RecordLineAc.this;

        // The chart is built in code from the monitor id and the raw start string, then added to
        // the container at the end of onCreate.
        chartView = new RecordWaveformView(container.getContext(), monitorId, startTime);

        // 监听容器
        ViewTreeObserver vto = container.getViewTreeObserver();
        // Runs before every draw, passing the container's current measured size to the chart;
        // returning true lets the draw go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int width = container.getMeasuredWidth();
                int height = container.getMeasuredHeight();
                chartView.setLayoutSize(width, height);
                return true;
            }
        });

        container.addView(chartView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the chart's resources when the activity is destroyed, including when it is closed
        // by the system rather than by the quit button.
        chartView.releaseResources();
    }
}
