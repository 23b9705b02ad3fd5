/*
 * Plays back a recorded fetal heart monitoring session as a timeline of 250 ms steps and lets the
 * user upload it once for scoring. When the boolean extra flag is true, initBusiness loads a
 * stored record from the server by id, hides upload and treats the record as already uploaded;
 * otherwise it takes a creation time, a raw integer array and a duration in seconds from the
 * intent. getDatas turns the raw array, ten integers per step, into TimeData entries that
 * PlaydemoView draws. The playR runnable, posted through handler, advances timeCount and refreshes
 * the clock, heart rate and toco text until duration*4 steps have passed, and dragging the view
 * seeks by turning milliseconds back into a step. Upload posts the record as JSON with OkHttp and
 * shows the returned score, while flag_play, upLoading_status and flag_upload_alreadly gate the
 * play, upload and back-key actions.
 */
package com.cyvaza.bbcat.activity.newTaiXiYi.doppler;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.newTaiXiYi.Bean.BabyHeartDataJosnBean;
import com.cyvaza.bbcat.activity.newTaiXiYi.Bean.BabyHeartDetailBean;
import com.cyvaza.bbcat.activity.newTaiXiYi.Bean.BabyHeartScoreBean;
import com.cyvaza.bbcat.activity.newTaiXiYi.util.FhrHeader;
import com.cyvaza.bbcat.activity.newTaiXiYi.util.Listener;
import com.cyvaza.bbcat.activity.newTaiXiYi.view.PlaydemoView;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.ConstantValue;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.netUtils.HttpUtil;
import com.cyvaza.bbcat.utils.TimeUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the play, back and upload buttons itself through onClick.
 */
public class PlaydemoActivity extends SimpleActivity implements View.OnClickListener {

    /**
     * Set for 2000 ms after the first back press while the data is not yet uploaded; a second back
     * press inside that window finishes the activity.
     */
    private boolean isExit;

    private ImageView iv_upload;

    /**
     * Folder of the .fhr file read by getNewDatas, which joins it with fName as fName plus ".fhr".
     */
    private File recordPath;

    private TextView tocoTv;

    private TextView rateTv;

    /**
     * Shows beatTimes, the movement count summed while the sample entries are built.
     */
    private TextView beatTimesTv;

    private int currRate;

    /**
     * Incremented by getDatas for each entry whose beatBd is 1, and by getNewDatas for each entry
     * whose beatZd is 1.
     */
    private int beatTimes;

    private PlaydemoView mPlaydemoView;

    private TextView timingTv;

    /**
     * Formatted total length, used as the right half of the elapsed/total clock text.
     */
    private String toatTimeStr = "00:00";

    private ImageView iv_back;

    private ImageView iv_play;

    /**
     * One entry per 250 ms step; null until initPlay has built it, and the play button does
     * nothing while it is null.
     */
    private Listener.TimeData[] datas;

    private String fName = null;

    /**
     * Server record id, set only when the screen opens a stored record.
     */
    String mID = "";

    private TextView tv_create_time, tv_score_mark,tv_score_result;

    private LinearLayout ll_upload;

    /**
     * 原始数据
     */
    ArrayList<Integer> array_list = new ArrayList<>();

    /**
     * Start time in milliseconds since the epoch; sent as begindate on upload and shown formatted
     * in tv_create_time.
     */
    long long_createTime = 0;

    /**
     * Placeholder texts for the remark and score views, shown until the server returns a score.
     */
    String str_mark = "尚未上传胎心数据！";

    String str_score = "尚未评分";

    private boolean flag_upload_alreadly = false;//标识是否已经上传过数据

    Boolean flag_play = false;//标识 演示是否在播放
    Boolean upLoading_status = false;//标识 上传是否在进行中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Chooses the mode from the boolean extra flag. With flag true the record arrives
     * asynchronously, so datas stays null and play does nothing until the response is handled;
     * otherwise everything needed is in the intent and the timeline is built at once. A missing
     * duration defaults to 0, which gives an empty timeline.
     */
    @Override
    public void initBusiness() {
        initView();
        Intent intent = getIntent();
        if (Boolean.valueOf(intent.getBooleanExtra("flag",false))) {
            mID = intent.getStringExtra("id");
            getBabyHeartDetail(mID);

            // The record is already saved, so upload is hidden and the back key no longer asks for
            // confirmation.
            ll_upload.setVisibility(View.GONE);

            flag_upload_alreadly = true;
        } else {
            long_createTime = intent.getLongExtra("create_time", System.currentTimeMillis());
            // Flat sample list, ten integers per step, used both by getDatas and as the data field
            // of the upload.
            array_list = intent.getIntegerArrayListExtra("array");
            tv_create_time.setText(TimeUtils.timeStampToDate(long_createTime));

            duration = intent.getIntExtra("duration", 0);
            toatTimeStr = Listener.formatTime(duration);
            timingTv.setText("00:00" + "/" + toatTimeStr);

            tv_score_mark.setText(str_mark);
            tv_score_result.setText(str_score);

            iv_upload.setVisibility(View.VISIBLE);

            // initPlay must run before setDatas, since it creates the datas array the view draws.
            initPlay();
            mPlaydemoView.setDatas(datas);
        }
    }

    /**
     * 获取详情  数据初始化
     *
     * @param bid
     */
    private void getBabyHeartDetail(String bid) {
        showDialog();
        PostParams pp = new PostParams();
        pp.put("id", bid);

        // The listener parses the response; any exception thrown while doing so, including data
        // that is not a valid JSON object, is printed, and the dialog is still dismissed after the
        // catch.
        HttpUtil.postJSONObject(this, "https://v2.app.example/api/babyheart/dataDetail", SimpleUtils.buildUrl(this, pp), new RespJSONObjectListener(this) {
            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    try {
                        BabyHeartDetailBean bean = vo.getData(activity, obj, BabyHeartDetailBean.class);
                        if (bean != null && bean.getData() != null) {
                            setUIChange(bean.getScore(), bean.getMsg());

                            // 校验数据是否为合法的JSON
                            new JSONObject(bean.getData());

                            // The data string holds the full record: tlong in seconds, begindate
                            // and the flat sample list, which stand in for the intent values the
                            // other mode uses.
                            if (bean.getData() != null && bean.getData().length() != 0) {
                                Gson gson = new Gson();
                                BabyHeartDataJosnBean dataBean = gson.fromJson(bean.getData(), BabyHeartDataJosnBean.class);
                                if (dataBean != null) {
                                    setUI_Time(dataBean.getTlong(), TimeUtils.timeStampToDate(dataBean.getBegindate()));
                                    // array_list and duration are replaced before initPlay so
                                    // getDatas sizes the timeline from the server record.
                                    array_list = (ArrayList<Integer>) dataBean.getData();
                                    duration = dataBean.getTlong();
                                    initPlay();
                                    mPlaydemoView.setDatas(datas);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    toast(vo.getMessage());

                }

                dismissDialog();
            }

            @Override
            public void doFailed() {
                toast("error");
                dismissDialog();
            }
        });
    }

    /**
     * Builds datas from array_list and duration, then shows the movement count gathered while
     * building; the listed runtime exceptions are printed and leave datas as it was.
     */
    private void initPlay() {

        try {
            datas = getDatas(duration);
            beatTimesTv.setText(Integer.toString(beatTimes));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds views and listeners before either mode fills in data, so the clock first shows
     * 00:00/00:00 and the count shows 0.
     */
    private void initView() {
        iv_upload = (ImageView) findViewById(R.id.iv_upload);
        timingTv = (TextView) findViewById(R.id.time);
        mPlaydemoView = (PlaydemoView) findViewById(R.id.playdemoView);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_play = (ImageView) findViewById(R.id.iv_play_demo);
        beatTimesTv = (TextView) findViewById(R.id.fm);
        rateTv = (TextView) findViewById(R.id.fhr);
        tocoTv = (TextView) findViewById(R.id.toco);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_score_mark = (TextView) findViewById(R.id.tv_score_mark);
        ll_upload = (LinearLayout) findViewById(R.id.ll_upload);
        tv_score_result = (TextView) findViewById(R.id.tv_score_result);

        timingTv.setText("00:00" + "/" + toatTimeStr);
        beatTimesTv.setText(Integer.toString(beatTimes));
        iv_play.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        iv_upload.setOnClickListener(this);

        // The view reports a position in milliseconds; dividing by 250 gives the step, so 3700
        // gives step 14. While playing, the pending tick is removed and reposted so the next tick
        // starts from the new step; while paused only the displayed values move.
        mPlaydemoView.setNotifycrolledListener(new PlaydemoView.notifyScrolledListener() {
            @Override
            public void notifyScrolled(int time) {
                if (flag_play) {
                    pause();
                    timeCount = time / 250;
                    play();
                } else {
                    timeCount = time / 250;
                    setRate(time);
                }
            }
        });
    }

    /**
     * On completion resets the play icon, stops the stepping runnable and shows the last entry
     * with the total time as elapsed.
     */
    private MediaPlayer.OnCompletionListener mpCompleListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            iv_play.setBackground(getResources().getDrawable(R.mipmap.icon_play));
            handler.removeCallbacks(playR);
            try {
                setRate(datas.length - 1, toatTimeStr);

            } catch (Exception e) {

            }
        }
    };

    /**
     * Record length in seconds; the timeline has duration*4 steps, so 60 s gives 240 steps of 250
     * ms.
     */
    int duration;
    /**
     * Index of the next step playR shows; kept across a pause so playback resumes where it
     * stopped.
     */
    int timeCount = 0;
    /**
     * Shows step timeCount, then either reposts itself 250 ms later or, once timeCount reaches
     * duration*4, schedules the end state 250 ms later: the full time on the clock, the play icon,
     * and flag_play false.
     */
    Runnable playR = new Runnable() {
        @Override
        public void run() {
            setRate(timeCount * 250);
            timeCount++;
            if (timeCount >= duration * 4) {
                toast("结束");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                timingTv.setText(toatTimeStr + "/" + toatTimeStr);

                                iv_play.setBackground(getResources().getDrawable(R.mipmap.icon_play));

                                flag_play = false;
                            }
                        }, 250);
                    }
                });
            } else {
                handler.postDelayed(playR, 250);
            }
        }
    };

    /**
     * Used only to post and remove playR; created while the activity is constructed, so it binds
     * to the main looper and playR runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play_demo:
                // Pausing only removes the pending tick, so timeCount keeps the position.
                if (flag_play) {
                    pause();
                    iv_play.setBackground(getResources().getDrawable(R.mipmap.icon_play));
                    flag_play = false;
                } else {
                    if (datas != null) {
                        // After a finished run timeCount equals duration*4, so the next play
                        // starts again from step 0.
                        if (timeCount >= duration * 4) {
                            timeCount = 0;
                        }
                        flag_play = true;
                        play();
                        iv_play.setBackground(getResources().getDrawable(R.mipmap.icon_tzjh));
                    }
                }
                break;

            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_upload:
                // Checks run in order: playback blocks the upload, then a request in flight, then
                // an earlier success, which sets upLoading_status and clears it again at once.
                if (flag_play) {
                    toast("请先停止演示再上传！");
                    return;
                }
                // upLoading_status blocks repeated taps while a request is in flight. It is
                // cleared when the request ends.
                if (upLoading_status) {
                    toast("正在上传，请勿多次上传");
                } else {
                    upLoading_status = true;
                    if (flag_upload_alreadly) {
                        toast("您已成功提交监护数据，请勿多次上传");
                        upLoading_status = false;
                    } else {
                        // upLoading_status stays true until the OkHttp callback or the outer catch
                        // clears it.
                        UploadHeartBeatData(array_list, duration, long_createTime);
                    }
                }
                break;
        }
    }

    /***
     * 数据上传
     * <p>
     * type 数据类型
     * <p>
     * key：解析标识，data中各字段的位置
     * <p>
     * data 数据集合  需要和key对应解析
     * <p>
     * tlong 数据时长（秒）
     * <p>
     * begindate 开始时间
     * <p>
     * token 用户token
     * <p>
     * uid 用户uid
     * <p>
     * score 评分参数
     */
    public void UploadHeartBeatData(ArrayList<Integer> data, int tlong, long begindate) {
        showDialog();
        // Only jsonObject is sent as the request body; jsonKey is nested in it under key and
        // jsonScore under score.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonKey = new JSONObject();
        JSONObject jsonScore = new JSONObject();

        try {
            SpUtil util = new SpUtil(activity, "sp_bbcat");
            // A stored gestation of 0 is replaced by 30 before it goes into the score parameters.
            int gestage = util.getIntegerValue("baby_gestation");
            if (gestage == 0) {
                gestage = 30;
            }

            jsonScore.put("uid", "test");
            jsonScore.put("pwd", "test");
            jsonScore.put("gestage", gestage);
            jsonScore.put("sctype", 3);
            jsonScore.put("selfhr", 1);
            jsonScore.put("detail", 0);
            jsonScore.put("version", "1.0");

            // key gives the server the position of each field inside every ten-integer group of
            // data; getDatas reads the same layout, with 0 as heart rate, 2 and 3 as the movement
            // and toco waves, and 5 and 6 as the movement flags.
            jsonKey.put("fhr1", 0);
            jsonKey.put("fhr2", 1);
            jsonKey.put("afm", 2);
            jsonKey.put("toco", 3);
            jsonKey.put("fhrsign", 4);
            jsonKey.put("afmcount", 5);
            jsonKey.put("fmcount", 6);
            jsonKey.put("battery", 7);
            jsonKey.put("charge", 8);
            jsonKey.put("tocoreset", 9);
            jsonObject.put("type", ConstantValue.TAIXIYI_TYPE);
            jsonObject.put("key", jsonKey);
            // Sends the samples as one flat JSON array, ten integers per 250 ms step.
            jsonObject.put("data", new JSONArray(data));
            jsonObject.put("tlong", tlong);
            jsonObject.put("begindate", begindate);
            jsonObject.put("token", util.getStringValue("bbcat_token"));
            jsonObject.put("uid", util.getStringValue("bbcat_uid"));
            jsonObject.put("score", jsonScore);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            String json = jsonObject.toString();
            FormBody.Builder formBody = new FormBody.Builder()
                    .add("type", ConstantValue.TAIXIYI_TYPE)
                    .add("key", jsonKey.toString())
                    .add("data", data.toString())
                    .add("tlong", "" + tlong)
                    .add("begindate", "" + begindate);

            MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
            // With a media type and a string, RequestBody.create encodes the JSON text as the POST
            // body.
            RequestBody body = RequestBody.create(mediaType, json);
            Request request = new Request.Builder()
                    .url(HostSetting.rewrite("https://v2.app.example/api/babyheart/saveDataNew"))
                    .post(body)
                    .build();
            OkHttpClient client = new OkHttpClient();
            //发起异步请求
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("TagMonitor", "失败");
                    upLoading_status = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toast("胎心数据上传失败！");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Cleared before parsing, so another tap is accepted again even when the body
                    // turns out to be unusable.
                    upLoading_status = false;
                    if (response.isSuccessful()) {
                        // string() reads the whole body and closes it; it can be read only once.
                        String result = response.body().string();

                        try {
                            JSONObject objResult = new JSONObject(result);

                            RespVo vo = GsonTools.getVo(result, RespVo.class);

                            if (vo != null) {
                                if (vo.isSuccess()) {
                                    // Only when the response has a success flag and a non-null
                                    // data object is the score shown, further uploads blocked and
                                    // MonitorActivity notified through EventBus.
                                    BabyHeartScoreBean bean = vo.getData(activity, objResult, BabyHeartScoreBean.class);

                                    if (bean != null && bean.getData() != null) {

                                        setToast(bean.getMessage());
                                        setUIChange(bean.getStatus(), bean.getData().getRemark());

                                        flag_upload_alreadly = true;
                                        upLoading_status = false;
                                        EventBus.getDefault().post(new MonitorActivity.EventFlag(true));

                                    }
                                } else {
                                    setToast(vo.getMessage());
                                }
                            } else {
                                setToast("服务器异常！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            setToast("数据返回异常！");
                        }
                    } else {
                        response.close();
                        setToast("服务器异常！");
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            upLoading_status = false;
        }

        dismissDialog();
    }

    /**
     * Lets background callbacks show a toast by moving it onto the UI thread.
     */
    public void setToast(final String str_toast) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(str_toast);
            }
        });
    }

    /**
     * Writes score and remark on the UI thread; called from both the detail and the upload
     * callbacks.
     */
    public void setUIChange(final String str_score, final String str_mark) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_score_result.setText(str_score);
                tv_score_mark.setText(str_mark);
            }
        });
    }

    /**
     * Takes the length in seconds, derives the total time string again and resets the clock to
     * 00:00 over that total.
     */
    public void setUI_Time(final int data, final String str_createTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toatTimeStr = Listener.formatTime(data);
                timingTv.setText("00:00" + "/" + toatTimeStr);
                tv_create_time.setText(str_createTime);
            }
        });
    }

    /**
     * The first tick comes after 100 ms; later ticks are spaced 250 ms apart by playR itself.
     */
    private void play() {
        handler.postDelayed(playR, 100);
    }

    private void pause() {
        handler.removeCallbacks(playR);
    }

    /**
     * Turns milliseconds into whole seconds for the clock and into a step index: 3700 ms passes 3
     * seconds to formatTime and selects step 14.
     */
    private void setRate(int time) {
        mPlaydemoView.setTime(time);
        String timeStr = Listener.formatTime(time / 1000);
        setRate(time / 250, timeStr);

    }

    /**
     * An index outside datas is ignored and the text stays as it was. Heart rates below 50 or
     * above 210 show the no-data string, so 45 shows it and 140 shows 140.
     */
    private void setRate(int index, String timeStr) {

        if (index >= datas.length || index < 0) {
            return;
        }
        timingTv.setText(timeStr + "/" + toatTimeStr);
        Listener.TimeData data = datas[index];
        if (data.heartRate < 50 || data.heartRate > 210) {
            rateTv.setText(getString(R.string.data_none));
        } else {
            rateTv.setText(String.valueOf(data.heartRate));
        }
        tocoTv.setText(String.valueOf(data.tocoWave));
        Log.e("toco", data.tocoWave + "");
    }

    /**
     * Reads the .fhr recording into plen/500 entries, so 60000 gives 120; entries the file does
     * not fill are padded with zero values.
     */
    private Listener.TimeData[] getNewDatas(long plen) {
        int len = (int) (plen / 500);
        Listener.TimeData[] temp = new Listener.TimeData[len];

        String recFile = new File(recordPath, fName + ".fhr").getAbsolutePath();
        FhrHeader header;
        FileInputStream in = null;
        int counter = 0;
        int status1 = 0, status2 = 0;
        boolean flag = true;
        try {
            header = new FhrHeader();
            header.readFromFile(new File(recFile));

            in = new FileInputStream(recFile);

            // A header found in the file is skipped so the loop starts at the first record.
            if (header.isHaveHead()) {
                in.skip(header.length);
            }
            byte[] buffer = new byte[1020];
            int l = in.read(buffer);
            readLoop:
            while (l > 0) {
                int i = 0;
                // Records are six bytes and taken in pairs: the first of a pair only supplies
                // status bytes, which are OR-ed into those of the second, and the second supplies
                // the values.
                while (i <= l - 6) {
                    // flag alternates per record, false on the first of a pair and true on the
                    // second.
                    if (flag) {
                        flag = false;
                    } else {
                        flag = true;
                    }
                    if (!flag) {
                        status1 = (buffer[i + 3] & 0xff);
                        status2 = (buffer[i + 4] & 0xff);
                    }
                    if (flag) {
                        // Stops once len entries are filled, even if the file holds more.
                        if (counter >= len) {
                            break readLoop;
                        }
                        temp[counter] = new Listener.TimeData();
                        temp[counter].heartRate = (buffer[i] & 0xff);
                        temp[counter].tocoWave = (buffer[i + 1] & 0xff);
                        temp[counter].afmWave = (buffer[i + 2] & 0xff);
                        temp[counter].status1 = (status1 | (buffer[i + 3] & 0xff));
                        temp[counter].status2 = (status2 | (buffer[i + 4] & 0xff));
                        // Bit 0x08 of the merged status sets beatZd and bit 0x04 sets beatBd;
                        // beatTimes counts the beatZd marks.
                        if ((temp[counter].status1 & 0x08) != 0) {
                            temp[counter].beatZd = 1;
                        } else {
                            temp[counter].beatZd = 0;
                        }
                        if ((temp[counter].status1 & 0x04) != 0) {
                            temp[counter].beatBd = 1;
                        } else {
                            temp[counter].beatBd = 0;
                        }
                        if (temp[counter].beatZd == 1) {
                            beatTimes++;
                        } else {
                            temp[counter].beatZd = 0;
                        }
                        counter++;
                    }
                    i += 6;
                }
                l = in.read(buffer);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            for (int i = counter; i < len; i++) {
                temp[i] = new Listener.TimeData(0, 0);
            }
            return temp;
        }
        for (int i = counter; i < len; i++) {
            temp[i] = new Listener.TimeData(0, 0);
        }
        return temp;
    }

    /**
     * Builds plen*4 entries from array_list, ten integers per entry. If the list holds fewer than
     * len*10 values only size/10 entries are filled: plen 60 gives len 240, and a 1000-value list
     * fills 100 entries and pads the other 140 with zero entries. Values beyond len*10 are
     * ignored.
     */
    private Listener.TimeData[] getDatas(long plen) {
        int len = (int) (plen * 4);
        int count = len;
        if (len * 10 > array_list.size()) {
            count = array_list.size() / 10;
        }

        Listener.TimeData[] temp = new Listener.TimeData[len];
        for (int i = 0; i < count; i++) {
            Listener.TimeData timeData = new Listener.TimeData();
            timeData.heartRate = array_list.get(i * 10);//0心率
            timeData.afmWave = array_list.get(i * 10 + 2);//2胎动
            timeData.tocoWave = array_list.get(i * 10 + 3);//3宫缩
            timeData.beatBd = array_list.get(i * 10 + 5);//5胎动次数
            timeData.beatZd = array_list.get(i * 10 + 6);//6胎动次数
            // Each entry with beatBd equal to 1 adds one to the movement count shown in
            // beatTimesTv.
            if (timeData.beatBd == 1) {
                beatTimes++;
            }
            temp[i] = timeData;
        }
        for (int i = count; i < len; i++) {
            Listener.TimeData timeData = new Listener.TimeData();
            timeData.heartRate = 0;
            timeData.afmWave = 0;
            timeData.tocoWave = 10;
            timeData.beatBd = 0;
            timeData.tocoWave = 0;
            temp[i] = timeData;
        }
        return temp;
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_play;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !flag_upload_alreadly) {
            exitByDoubleClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first press shows the reminder and opens a 2000 ms window; a second press inside it
     * finishes. isExit is cleared from the Timer thread, not the UI thread.
     */
    private void exitByDoubleClick() {
        if (!flag_upload_alreadly) {
            if (!isExit) {
                isExit = true;
                Toast.makeText(this, "记得提交当前胎心数据哦", Toast.LENGTH_SHORT).show();
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2000);
            } else {
                finish();
            }
        }
    }
}
