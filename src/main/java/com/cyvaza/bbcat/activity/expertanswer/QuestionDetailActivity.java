/*
 * Shows one answered question: the asker, the expert and the question text load from one request
 * into three view objects, the picture list feeds a full-screen viewer, and the expert's audio
 * answer streams through a local caching proxy. initBusiness builds the title bar, viewer config,
 * player and pay dialog before getData, whose success path calls RefreshUI and then initImage.
 * RefreshUI wires the bubble so that free or paid questions play, unpaid ones open the pay dialog,
 * and logged-out users go to login. Playback state is kept in isStart and prepareStart and moved
 * on by two Handlers. A payment-complete event marks the question paid, and leaving the screen
 * then posts a has-paid event.
 */
package com.cyvaza.bbcat.activity.expertanswer;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.AppUtils;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.bean.ExpertVo;
import com.cyvaza.bbcat.bean.QuestionVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.UserVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.method.PayMethod;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.cyvaza.bbcat.widget.CustomPayDialogFromBottom;
import com.cyvaza.bbcat.widget.FlowLayout;
import com.cyvaza.bbcat.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import glideloader.GlideImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailActivity extends SimpleActivity implements MediaPlayer.OnPreparedListener {
    @ViewInject(R.id.iv_avatar)
    private CircleImageView iv_avatar;
    @ViewInject(R.id.user_avatar)
    private CircleImageView user_avatar;
    @ViewInject(R.id.tv_des)
    private TextView tv_des;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_exp_position)
    private TextView tv_exp_position;
    @ViewInject(R.id.expert_des)
    private TextView expert_des;
    @ViewInject(R.id.tv_exp_des)
    private TextView tv_exp_des;
    @ViewInject(R.id.tv_doctor_name)
    private TextView tv_doctor_name;
    @ViewInject(R.id.progress_img)
    private ImageView progress_img;
    @ViewInject(R.id.bubble)
    private RelativeLayout bubble;
    @ViewInject(R.id.iv_exp_avatar)
    private CircleImageView iv_exp_avatar;
    @ViewInject(R.id.tv_length)
    private TextView tv_length;
    @ViewInject(R.id.play_tip_txt)
    private TextView play_tip_txt;
    @ViewInject(R.id.answer_state_txt)
    private TextView answer_state_txt;
    @ViewInject(R.id.iv_voice)
    private ImageView iv_voice;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.user_name_txt)
    private TextView user_name_txt;
    @ViewInject(R.id.num_txt)
    private TextView num_txt;
    @ViewInject(R.id.count_txt)
    private TextView count_txt;
    @ViewInject(R.id.profit_layout)
    private RelativeLayout profit_layout;
    /**
     * Clip drawable behind progress_img, taken in RefreshUI after the background is chosen; its
     * level 0 to 10000 shows how much audio has played.
     */
    private ClipDrawable mclipDrawable;
    private MediaPlayer mediaPlayer;
    /**
     * Bubble text saved just before loading starts, put back when playback ends or fails.
     */
    private String tip;
    /**
     * Both Handlers are built while the activity is constructed, so their messages run on the main
     * thread and may touch views.
     */
    private final VideoProgressUpdater updater = new VideoProgressUpdater();
    private final LoadingHandler Lupdater = new LoadingHandler();
    // 音频动画
    private AnimationDrawable animationDrawable;
    /**
     * True once the player has been prepared and started; startVideo then toggles pause and resume
     * instead of loading again. updateVideoProgress clears it at the end.
     */
    private boolean isStart;
    private String question_id;
    private CustomPayDialogFromBottom customPayDialogFromBottom;
    private QuestionVo questionVo;
    private ExpertVo expertVo;
    private UserVo userVo;
    @ViewInject(R.id.fl_pics)
    private FlowLayout fl_pics;
    protected TransferConfig config;
    /**
     * Picture URLs in the same order as the thumbnail views, so a thumbnail's position indexes
     * both lists in the viewer.
     */
    private List<String> sourceImageList;
    /**
     * True from prepareAsync until LoadingHandler runs; bubble clicks are ignored while it is set,
     * so a second load cannot start.
     */
    private boolean prepareStart;
    /**
     * Set when the payment-complete event arrives; both back paths then post a has-paid event
     * before finishing.
     */
    private boolean isPay;
    /**
     * Listener with an empty body; startVideo registers it for the current url and onDestroy
     * unregisters it.
     */
    private final CacheListener cacheListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {

        }
    };
    @ViewInject(R.id.voice_layout)
    private LinearLayout voice_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_question_detail;
    }

    @Override
    public void initBusiness() {
        // Both the title-bar back button and the hardware back key in onKeyDown post the same
        // has-paid event when isPay is set.
        TitleBar titleBar = new TitleBar(activity);
        titleBar.setTitle("问题详情").back(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isPay) {
                    PayMethod.hasPayEvent event = new PayMethod.hasPayEvent();
                    EventBus.getDefault().post(event);
                }
                finish();
            }
        });
        // Registered here and unregistered in onDestroy; onEventMainThread receives the
        // payment-complete event.
        EventBus.getDefault().register(this);
        // The question id is sent as the id parameter of both the detail request and the
        // audit-payment request.
        question_id = (String) getVo("0");
        sourceImageList = new ArrayList<>();
        transferee = Transferee.getDefault(this);
        testTransferee();
        // This first player gets only a completion listener; when release nulls it, startVideo
        // builds a new one that also has an error listener.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                iv_voice.setImageResource(R.drawable.voice_playing_f3);
                play_tip_txt.setText("播放结束");
            }
        });
        customPayDialogFromBottom = new CustomPayDialogFromBottom(activity);
        customPayDialogFromBottom.setOnPayClickListener(new CustomPayDialogFromBottom.OnPayClickListener() {
            @Override
            public void pay() {
                PayAudit();
            }
        });
        // The loading dialog shown next is dismissed in both the success and failure callbacks of
        // getData.
        getData();
        showDialog();
    }
    /**
     * Builds the viewer config once with the shared sourceImageList; each thumbnail click sets its
     * index and view list before showing it.
     */
    protected void testTransferee() {
        config = TransferConfig.build()
                .setSourceImageList(sourceImageList)
                .setProgressIndicator(new ProgressPieIndicator())
                .setImageLoader(GlideImageLoader.with(getApplicationContext()))
                .setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {
                    @Override
                    public void onLongClick(ImageView imageView, int pos) {

                    }
                })
                .create();
    }
    public void getData() {
        PostParams params = new PostParams();
        params.put("id", "" + question_id);
        // The whole data object fills questionVo, expertVo and userVo; RefreshUI reads all three,
        // so it relies on the response having set them.
        HttpUtils.postJSONObject(activity, "http://v2.petapp.example/api/doctor/questionDetail", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {

            @Override
            public void getResp(JSONObject object) {
                dismissDialog();
                RespVo resp = GsonTools.getVo(object.toString(), RespVo.class);
                if (resp.isSuccess()) {
                    if (object.has("data")) {
                        try {
                            JSONObject obj = object.getJSONObject("data");
                            if (obj.has("question")) {
                                JSONObject question = obj.getJSONObject("question");
                                questionVo = GsonTools.getVo(question.toString(), QuestionVo.class);
                            }
                            if (obj.has("doctor")) {
                                JSONObject doctor = obj.getJSONObject("doctor");
                                expertVo = GsonTools.getVo(doctor.toString(), ExpertVo.class);
                            }
                            if (obj.has("user")) {
                                JSONObject user = obj.getJSONObject("user");
                                userVo = GsonTools.getVo(user.toString(), UserVo.class);
                            }
                            // 是否参与分成
                            if (obj.has("profit")) {
                                JSONObject profit = obj.getJSONObject("profit");
                                String total_money = "";
                                String count_num = "";
                                if (profit.has("total")) {
                                    total_money = profit.getString("total");
                                }
                                if (profit.has("count")) {
                                    count_num = profit.getString("count");
                                }
                                if (total_money.equals("")) {
                                    profit_layout.setVisibility(View.GONE);
                                } else {
                                    profit_layout.setVisibility(View.VISIBLE);
                                    num_txt.setText("旁听" + count_num + "人,分成收入");
                                    count_txt.setText("¥" + total_money);
                                }

                            }
                            // The views are filled before the pictures because initImage returns
                            // early when the question has no pictures.
                            RefreshUI();
                            initImage(questionVo.getPictures());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    activity.toast(resp.getMessage());
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });
    }
    /**
     * Adds one square thumbnail per picture URL to the flow layout and appends each URL to
     * sourceImageList; an empty or null list leaves the layout as it is.
     */
    public void initImage(List<String> myList) {
        if (myList == null || myList.size() == 0) {
            return;
        } else {
            fl_pics.setVisibility(View.VISIBLE);
        }
        final List<ImageView> imageViewList = new ArrayList<>();

        // Three thumbnails share the screen width less 80 px; on a 1080 px screen each is (1080 -
        // 80) / 3 = 333 px square.
        int myWidth = AppUtils.getWidth(activity) - 80;
        final int width = myWidth / 3;
        for (int i = 0; i < myList.size(); i++) {
            final int position = i;
            View view = makeView(R.layout.item_photo);
            final String url = myList.get(i);
            final ImageView giv = view.findViewById(R.id.iv_image);
            // Every click listener captures this one list, and it is complete by the time a user
            // can tap, so the viewer gets all thumbnails.
            imageViewList.add(giv);
            ImageView ivDelete = view.findViewById(R.id.iv_delete);
            ivDelete.setVisibility(View.GONE);
            giv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    config.setNowThumbnailIndex(position);
                    config.setOriginImageList(imageViewList);
                    config.setSourceImageList(sourceImageList);
                    // Glide requests are paused while the viewer is open and resumed on dismiss,
                    // so thumbnail loads do not compete with the viewer's images.
                    transferee.apply(config).show(new Transferee.OnTransfereeStateChangeListener() {
                        @Override
                        public void onShow() {
                            Glide.with(QuestionDetailActivity.this).pauseRequests();
                        }

                        @Override
                        public void onDismiss() {
                            Glide.with(QuestionDetailActivity.this).resumeRequests();
                        }
                    });
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);

            // Only the first thumbnail has no left margin; each later one gets 5 px of space from
            // its neighbour.
            if (i != 0) {
                layoutParams.leftMargin = 5;
            }
            view.setLayoutParams(layoutParams);
            view.setTag(url);
            Glide.with(activity.getApplicationContext()).load(url).into(giv);
            fl_pics.addView(view);
            sourceImageList.add(url);
        }
    }
    /**
     * Fills the header, the expert and asker views and the answer bubble from the three view
     * objects, then attaches the bubble and avatar click handlers.
     */
    public void RefreshUI() {
        Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(expertVo.getAvatar())).into(iv_avatar);
        Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(expertVo.getAvatar())).into(iv_exp_avatar);
        Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(userVo.getAvatar64())).into(user_avatar);
        // An answer flag of "0" means no audio yet, so the voice row is swapped for the
        // answer-state text.
        if (questionVo.getAnswer().equals("0")) {
            voice_layout.setVisibility(View.GONE);
            answer_state_txt.setVisibility(View.VISIBLE);
        } else {
            voice_layout.setVisibility(View.VISIBLE);
            answer_state_txt.setVisibility(View.GONE);
        }
        tv_des.setText(questionVo.getDescription());
        tv_date.setText(questionVo.getCreate_time());
        tv_price.setText(questionVo.getPrice());
        tv_name.setText(expertVo.getName());
        tv_exp_position.setText(expertVo.getHospital() + "  " + expertVo.getPosition());
        tv_doctor_name.setText(expertVo.getName());
        tv_exp_des.setText(expertVo.getHospital() + "  " + expertVo.getPosition());
        tv_date.setText(questionVo.getCreate_time());
        tv_price.setText("¥" + questionVo.getPrice());
        tv_length.setText(questionVo.getAudio().getTime());
        expert_des.setText(expertVo.getDescription());
        user_name_txt.setText(userVo.getNickname());

        // Free questions get the green bubble and the green clip drawable. Paid ones show "tap to
        // play" once bought, or else the audit price in the prompt.
        if (questionVo.getIs_free().equals("1")) {
            bubble.setBackgroundResource(R.drawable.expert_green_bg);
            progress_img.setBackground(getResources().getDrawable(R.drawable.my_clip_green_progress));
            play_tip_txt.setText("限时免费听");
        } else {
            bubble.setBackgroundResource(R.drawable.expert_msg);
            progress_img.setBackground(getResources().getDrawable(R.drawable.my_clip_progress));
            if (questionVo.getHas_pay().equals("1")) {
                play_tip_txt.setText("点击播放");
            } else {
                play_tip_txt.setText(questionVo.getAudit() + "元旁听");
            }
        }
        // The cast needs both progress backgrounds to be clip drawables; the cast comes after the
        // background is set so the chosen one is kept.
        mclipDrawable = (ClipDrawable) progress_img.getBackground();
        bubble.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Free questions play without login. A paid question needs login, and an unpaid
                // one opens the pay dialog at the audit price rather than playing.
                if (questionVo.getIs_free().equals("1") || SimpleUtils.isLogin(activity)) {
                    if (questionVo.getIs_free().equals("0") && questionVo.getHas_pay().equals("0")) {
                        MobclickAgent.onEvent(activity, "click_question_pangting");
                        customPayDialogFromBottom.Show("旁听", questionVo.getAudit());
                    } else {
                        // Ignores clicks while the audio is preparing; after preparation isStart
                        // makes startVideo toggle pause and resume.
                        if (prepareStart) return;
                        startVideo(questionVo.getAudio().getUrl());
                        MobclickAgent.onEvent(activity, "question_start");
                    }
                } else {
                    skip(LoginActivity.class);
                }
            }
        });
        iv_exp_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(ExpertDetailActivity.class, questionVo.getDoctor_id());
            }
        });
        iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(ExpertDetailActivity.class, questionVo.getDoctor_id());
            }
        });

    }
    /**
     * Plays the audio through the caching proxy. Once started it toggles pause and resume, and
     * otherwise it loads the url and leaves starting to onPrepared.
     */
    private void startVideo(String path) {
        HttpProxyCacheServer proxy = BbcatApp.getProxy(activity);
        // Unregistering first keeps only one registration of the listener even when playback is
        // started again after release.
        proxy.unregisterCacheListener(cacheListener);
        proxy.registerCacheListener(cacheListener, path);
        String proxyUrl = proxy.getProxyUrl(path);

        try {
            // release sets the player to null after it finishes, so the next play needs a new
            // instance. Its error handler clears both flags, releases it and restores the saved
            // text.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        iv_voice.setImageResource(R.drawable.voice_playing_f3);
                        play_tip_txt.setText("播放结束");
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        prepareStart = false;
                        isStart = false;
                        release();
                        play_tip_txt.setText(tip);
                        return true;
                    }
                });
            }
            // Resuming restarts the voice animation; pausing stops only the progress updates. The
            // updater starts again only if the player is really playing afterwards.
            if (isStart) {
                // 如果是正在播放，点击之后应该是暂停
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    play_tip_txt.setText("点击暂停");
                    iv_voice.setImageResource(R.drawable.voice_from_icon);
                    animationDrawable = (AnimationDrawable) iv_voice
                            .getDrawable();
                    animationDrawable.start();


                } else {
                    mediaPlayer.pause();
                    updater.stop();
                    play_tip_txt.setText("点击播放");
                    iv_voice.setImageResource(R.drawable.voice_playing_f3);
                }
                if (mediaPlayer.isPlaying()) {
                    updater.start(mclipDrawable);
                }
            } else {
                // Saves the current prompt, such as the free or paid text, so it can be shown
                // again when this play ends or fails.
                tip = play_tip_txt.getText().toString();
                mediaPlayer.setDataSource(proxyUrl);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(this);
                play_tip_txt.setText("加载中...");
                prepareStart = true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps playback to a clip level of 0 to 10000 and polls every 500 ms. For example 30000 ms of
     * a 60000 ms clip gives 10000 * 30000 / 60000 = 5000, half filled; the long multiply keeps
     * 10000 * position from overflowing int.
     */
    private void updateVideoProgress(ClipDrawable d) {
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        int blockLevel = (int) (10000L * position / duration);
        int currentPosition = mediaPlayer.getCurrentPosition();
        int totleDuration = mediaPlayer.getDuration() / 1000;
        // At the end it releases the player and clears isStart, so the next bubble click loads the
        // audio again.
        if (blockLevel >= 10000) {
            // 重置图片的显示
            d.setLevel(10000);
            release();
            play_tip_txt.setText(tip);
            iv_voice.setImageResource(R.drawable.voice_playing_f3);
            isStart = false;
        } else {
            if (d != null) {
                d.setLevel(blockLevel);
            }
            // Reposts itself; updater.stop removes this pending message to end the loop.
            updater.sendEmptyMessageDelayed(0, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        BbcatApp.getProxy(activity).unregisterCacheListener(cacheListener);
        // Releasing here stops the progress loop and frees the player when the screen closes.
        release();
    }


    /**
     * Stops the progress loop, resets the clip to empty and frees the player, then clears the
     * field. The null check makes a repeated call do nothing.
     */
    public void release() {
        if (mediaPlayer != null) {
            updater.stop();
            if (mclipDrawable != null) {
                mclipDrawable.setLevel(0);
            }
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The UI switch to playing state is posted to LoadingHandler rather than done here, and
        // the player starts at once.
        Lupdater.sendEmptyMessage(0);
        mp.start();
    }

    /**
     * Drives updateVideoProgress on the main thread; start keeps the drawable and runs the first
     * update at once, and each update schedules the next.
     */
    private final class VideoProgressUpdater extends Handler {

        private ClipDrawable clipDrawable;

        public void start(ClipDrawable d) {
            clipDrawable = d;
            sendEmptyMessage(0);
        }

        public void stop() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            updateVideoProgress(clipDrawable);
        }
    }


    /**
     * Runs once per successful preparation. It shows the pause prompt, starts the voice animation
     * and the progress loop, and moves the flags from preparing to started.
     */
    private final class LoadingHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            play_tip_txt.setText("点击暂停");
            iv_voice.setImageResource(R.drawable.voice_from_icon);
            animationDrawable = (AnimationDrawable) iv_voice.getDrawable();
            animationDrawable.start();
            updater.start(mclipDrawable);
            isStart = true;
            prepareStart = false;

        }
    }


    /**
     * Asks the server for an audit order for this question; the returned id goes to
     * PayTypeActivity with the audit price, and the pay dialog is closed.
     */
    public void PayAudit() {
        PostParams params = new PostParams();
        params.put("id", "" + question_id);
        HttpUtils.postJSONObject(activity, "http://v2.petapp.example/v3/doctor/payaudit", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {

            @Override
            public void getResp(JSONObject object) {
                RespVo resp = GsonTools.getVo(object.toString(), RespVo.class);
                if (resp.isSuccess()) {

                    if (object.has("data")) {
                        try {
                            JSONObject obj = object.getJSONObject("data");

                            if (obj.has("id")) {
                                String id = obj.getString("id");
                                skip(PayTypeActivity.class, questionVo.getAudit(), "旁听", 3, id);
                                customPayDialogFromBottom.cancel();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    activity.toast(resp.getMessage());
                }
            }

            @Override
            public void doFailed() {

            }
        });
    }
    /**
     * Reports the finished order number to the server after the payment-complete event; failures
     * are silent.
     */
    public void changePayStatus(String id) {
        PostParams params = new PostParams();
        params.put("ordersn", "" + id);
        HttpUtils.postJSONObject(activity, "http://v2.petapp.example/v3/doctor/paystatus", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {

            @Override
            public void getResp(JSONObject object) {
                RespVo resp = GsonTools.getVo(object.toString(), RespVo.class);
                if (resp.isSuccess()) {
                    Log.d("======result=========", object.toString());
                    if (object.has("data")) {
                        try {
                            JSONObject obj = object.getJSONObject("data");
                            if (obj.has("id")) {
                                String mId = obj.getString("id");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    activity.toast(resp.getMessage());
                }
            }

            @Override
            public void doFailed() {
            }
        });
    }

    // 支付完成
    public void onEventMainThread(PayMethod.detPayEvent event) {
        // Marking the local copy paid makes the next bubble click play instead of opening the pay
        // dialog.
        questionVo.setHas_pay("1");
        isPay = true;
        play_tip_txt.setText("点击播放");
        changePayStatus(event.getOrder());
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key event still goes to super after finish, whether or not the back key was pressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPay) {
                PayMethod.hasPayEvent event1 = new PayMethod.hasPayEvent();
                EventBus.getDefault().post(event1);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
