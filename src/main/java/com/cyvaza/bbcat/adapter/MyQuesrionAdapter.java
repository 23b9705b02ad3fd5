/*
 * Lists questions with the answering doctor, description, price and a voice-answer bubble, and
 * plays a tapped row's answer audio through one shared MediaPlayer, streaming via an
 * HttpProxyCacheServer proxy URL. getView binds each row; for the row whose index equals
 * mCuPostion it also re-points the shared playback widgets (miv_voice, mplay_tip_txt,
 * mclipDrawable) at the freshly bound views, so recycled rows keep showing the live state. A
 * bubble tap calls startVideo, which either toggles pause and resume on the same row or prepares
 * new audio asynchronously. onPrepared posts to LoadingHandler, which starts VideoProgressUpdater
 * polling every 500 ms to fill the row's ClipDrawable. release tears the player down and clears
 * the shared state, while Pause only pauses it.
 */
package com.cyvaza.bbcat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.obdatia.networkapp.activity.BaseActivity;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.expertanswer.ExpertDetailActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.bean.QuestionVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.CenterImageSpan;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnPreparedListener so the adapter itself can be passed to setOnPreparedListener in
 * startVideo.
 */
public class MyQuesrionAdapter extends BaseAdapter implements MediaPlayer.OnPreparedListener {

    private Activity mContext;
    private List<QuestionVo> dataList;
    /**
     * Compared with MY_QUESTION_TYPE_FLAG (0) and HOT_QUESTION_TYPE_FLAG (1) in getView and in the
     * bubble click; any other value skips both branches, so the bubble gets no styling and a tap
     * starts nothing.
     */
    private int type;
    private int TYPE_ITEM = 0;
    private int TYPE_FOOTER = 1;
    private LayoutInflater layout_inflater;
    private String tempVoiceUrl = "";
    private int MY_QUESTION_TYPE_FLAG = 0;
    private int HOT_QUESTION_TYPE_FLAG = 1;
    /**
     * Index of the row that owns the shared player, or -1 for none; set after a tap only while a
     * player exists, and reset by release and when progress reaches the end.
     */
    private int mCuPostion = -1;
    private AnimationDrawable animationDrawable;
    /**
     * clipDrawable is the last progress drawable bound for the current row; mclipDrawable is the
     * one that release and the progress loop act on.
     */
    private ClipDrawable clipDrawable, mclipDrawable;
    /**
     * Last progress level (0 to 10000) saved by updateVideoProgress, so a rebound current row
     * restores its fill.
     */
    private int pregress = 0;
    /**
     * Point at the current row's icon and prompt; callbacks from the player and handlers write
     * through these.
     */
    private ImageView miv_voice;
    private TextView mplay_tip_txt;
    private Map<Integer, String> map = new HashMap<Integer, String>();

    /**
     * Prompt text the row showed when its playback began; written back when progress reaches the
     * end.
     */
    private String tip;

    private final VideoProgressUpdater updater = new VideoProgressUpdater();

    private final LoadingHandler Lupdater = new LoadingHandler();

    /**
     * True from prepareAsync until LoadingHandler runs or an error occurs; while set, taps on the
     * same row return early and the current row shows the loading text.
     */
    private boolean prepareStart = false;

    private OnPayClickListener onPayClickListener;

    public OnPayClickListener getOnPayClickListener() {
        return onPayClickListener;
    }

    public void setOnPayClickListener(OnPayClickListener onPayClickListener) {
        this.onPayClickListener = onPayClickListener;
    }

    /**
     * Used in hot lists for rows that are neither free nor paid; receives the tapped row index
     * instead of playback starting.
     */
    public interface OnPayClickListener{
        void onPayClick(int position);
    }

    /**
     * Runs the work posted by onPrepared: switches the current row to its playing look, starts the
     * voice animation and the progress loop, and clears prepareStart.
     */
    private final class LoadingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mplay_tip_txt.setText("点击暂停");
            miv_voice.setImageResource(R.drawable.voice_from_icon);
            // The cast holds only while voice_from_icon is an animation-list drawable.
            animationDrawable = (AnimationDrawable) miv_voice.getDrawable();
            animationDrawable.start();
            updater.start(mclipDrawable);
            prepareStart = false;
        }
    }

    /**
     * Self-repeating poll: message 0 calls updateVideoProgress, which posts the next message 500
     * ms later until the end is reached or stop removes the pending one.
     */
    private final class VideoProgressUpdater extends Handler {

        private ClipDrawable clipDrawable;

        public void setClipDrawable(ClipDrawable clipDrawable) {
            this.clipDrawable = clipDrawable;
        }

        public void start(ClipDrawable clipDrawable) {
            this.clipDrawable = clipDrawable;
            sendEmptyMessage(0);
        }

        /**
         * Removes any pending message first, so rebinding the current row in getView does not
         * stack a second polling loop; start does not remove, so it is only used once after
         * preparation.
         */
        public void reStart(ClipDrawable clipDrawable){
            removeMessages(0);
            this.clipDrawable = clipDrawable;
            sendEmptyMessage(0);
        }

        public void stop() {
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateVideoProgress(clipDrawable);
                    break;
            }
        }

    }

    /**
     * True when the tap hit the row that already owns the player, making startVideo toggle pause
     * and resume instead of loading a new source.
     */
    private boolean issame;

    public MyQuesrionAdapter(Activity context, List<QuestionVo> dataList, int type) {
        this.mContext = context;
        this.dataList = dataList;
        this.type = type;
        layout_inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (getCount() == 1) {
            return TYPE_ITEM;
        } else {
            if (position + 1 == getCount()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = layout_inflater.inflate(R.layout.my_question_item_layout, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ViewHolder holder0 = holder;
        final QuestionVo questionVo = dataList.get(i);

        // An answer value of "0" shows the unanswered-state text and hides the voice bubble.
        if (questionVo.getAnswer().equals("0")) {
            holder.answer_state_txt.setVisibility(View.VISIBLE);
            holder.voice_layout.setVisibility(View.GONE);
        } else {
            holder.answer_state_txt.setVisibility(View.GONE);
            holder.voice_layout.setVisibility(View.VISIBLE);
        }

        holder.tv_name.setText(questionVo.getDoctor().getName());
        holder.tv_exp_position.setText(questionVo.getDoctor().getHospital() + " " + questionVo.getDoctor().getPosition());
        Glide.with(mContext.getApplicationContext()).load(questionVo.getDoctor().getAvatar()).into(holder.iv_avatar);
        holder.iv_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity mlBaseActivity = (BaseActivity) mContext;
                mlBaseActivity.skip(ExpertDetailActivity.class, questionVo.getDoctor_id());
            }
        });

        if(questionVo.getIs_pic().equals("1")){
            // The leading space is a placeholder character that the span over 0..1 replaces with
            // pic_icon, marking questions that have pictures.
            SpannableString spannableString = new SpannableString(" "+questionVo.getDescription());
            CenterImageSpan centerImageSpan = new CenterImageSpan(mContext,R.drawable.pic_icon);
            spannableString.setSpan(centerImageSpan,0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_des.setText(spannableString);
        }else{
            holder.tv_des.setText(questionVo.getDescription());
        }

        // Hot lists hide the date and price but keep their space, because INVISIBLE still takes
        // part in layout.
        if (type == HOT_QUESTION_TYPE_FLAG) {
            holder.tv_date.setVisibility(View.INVISIBLE);
            holder.tv_price.setVisibility(View.INVISIBLE);
        }

        holder.tv_date.setText(questionVo.getCreate_time());

        holder.tv_price.setText("¥" + questionVo.getPrice());

        if (questionVo.getAudio() != null) {
            holder.tv_length.setText(questionVo.getAudio().getTime());
        }

        if (type == MY_QUESTION_TYPE_FLAG) {

            holder.bubble.setBackgroundResource(R.drawable.expert_msg);
            // The progress background is set anew on every bind, so the later cast to ClipDrawable
            // finds a drawable belonging to this row's ImageView.
            holder.progress_img.setBackground(mContext.getResources().getDrawable(R.drawable.my_clip_progress));

            // On the current row, the shared references move to this view and the saved level is
            // restored, then the player state is mirrored: playing shows the "点击暂停" (tap to pause)
            // prompt, the animation and a restarted poll; preparing shows the loading text; paused
            // shows the continue prompt.
            if (mCuPostion == i) {
                miv_voice = holder0.iv_voice;
                // The tag holds the idle prompt that release writes back into the text view.
                holder.play_tip_txt.setTag("点击播放");
                mplay_tip_txt = holder.play_tip_txt;
                clipDrawable = (ClipDrawable) holder.progress_img.getBackground();
                clipDrawable.setLevel(pregress);
                mclipDrawable = clipDrawable;
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        holder.play_tip_txt.setText("点击暂停");
                        holder.iv_voice.setImageResource(R.drawable.voice_from_icon);
                        animationDrawable = (AnimationDrawable) holder.iv_voice.getDrawable();
                        animationDrawable.start();
                        updater.reStart(clipDrawable);
                    } else {
                        if (prepareStart) {
                            holder.play_tip_txt.setText("加载中...");
                        } else {
                            holder.play_tip_txt.setText("点击继续");
                            holder.iv_voice.setImageResource(R.drawable.voice_playing_f3);
                            animationDrawable.stop();
                        }
                    }
                }
            } else {
                // If this recycled view was the current row's, the shared references are swapped
                // for detached views, so later player callbacks draw off-screen instead of onto a
                // row now showing another question.
                if (miv_voice == holder.iv_voice) {
                    miv_voice = new ImageView(mContext);
                    mplay_tip_txt = new TextView(mContext);
                }
                holder.iv_voice.setImageResource(R.drawable.voice_playing_f3);
                holder.play_tip_txt.setText("点击播放");
                holder.play_tip_txt.setTag("点击播放");
            }
        } else if (type == HOT_QUESTION_TYPE_FLAG) {

            // Free rows get green styling and the "限时免费听" (free for a limited time) prompt; others
            // use the normal styling.
            if (questionVo.getIs_free().equals("1")) {
                holder.bubble.setBackgroundResource(R.drawable.expert_green_bg);
                holder.progress_img.setBackground(mContext.getResources().getDrawable(R.drawable.my_clip_green_progress));

                if (mCuPostion == i) {
                    miv_voice = holder0.iv_voice;
                    holder.play_tip_txt.setTag("限时免费听");
                    mplay_tip_txt = holder.play_tip_txt;
                    clipDrawable = (ClipDrawable) holder.progress_img.getBackground();
                    clipDrawable.setLevel(pregress);
                    mclipDrawable = clipDrawable;
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            holder.play_tip_txt.setText("点击暂停");
                            holder.iv_voice.setImageResource(R.drawable.voice_from_icon);
                            animationDrawable = (AnimationDrawable) holder.iv_voice.getDrawable();
                            animationDrawable.start();
                            updater.reStart(clipDrawable);
                        } else {
                            if (prepareStart) {
                                holder.play_tip_txt.setText("加载中...");
                            } else {
                                holder.play_tip_txt.setText("点击继续");
                                holder.iv_voice.setImageResource(R.drawable.voice_playing_f3);
                                animationDrawable.stop();
                            }
                        }
                    }
                } else {
                    if (miv_voice == holder.iv_voice) {
                        miv_voice = new ImageView(mContext);
                        mplay_tip_txt = new TextView(mContext);
                    }
                    holder.iv_voice.setImageResource(R.drawable.voice_playing_f3);
                    holder.play_tip_txt.setText("限时免费听");
                    holder.play_tip_txt.setTag("限时免费听");
                }
            } else {
                holder.bubble.setBackgroundResource(R.drawable.expert_msg);
                holder.progress_img.setBackground(mContext.getResources().getDrawable(R.drawable.my_clip_progress));

                if (mCuPostion == i) {
                    miv_voice = holder0.iv_voice;
                    holder.play_tip_txt.setTag("点击播放");
                    mplay_tip_txt = holder.play_tip_txt;
                    clipDrawable = (ClipDrawable) holder.progress_img.getBackground();
                    clipDrawable.setLevel(pregress);
                    mclipDrawable = clipDrawable;
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            holder.play_tip_txt.setText("点击暂停");
                            holder.iv_voice.setImageResource(R.drawable.voice_from_icon);
                            animationDrawable = (AnimationDrawable) holder.iv_voice.getDrawable();
                            animationDrawable.start();
                            updater.reStart(clipDrawable);
                        } else {
                            if (prepareStart) {
                                holder.play_tip_txt.setText("加载中...");
                            } else {
                                holder.play_tip_txt.setText("点击播放");
                                holder.iv_voice.setImageResource(R.drawable.voice_playing_f3);
                                animationDrawable.stop();
                            }
                        }
                    }
                } else {
                    if (miv_voice == holder.iv_voice) {
                        miv_voice = new ImageView(mContext);
                        mplay_tip_txt = new TextView(mContext);
                    }
                    holder.iv_voice.setImageResource(R.drawable.voice_playing_f3);
                    // An unpaid row's prompt is its audit price, for example an audit of "1" gives
                    // "1 元旁听".
                    if (questionVo.getHas_pay().equals("1")) {
                        holder.play_tip_txt.setText("点击播放");
                        holder.play_tip_txt.setTag("点击播放");
                    } else {
                        holder.play_tip_txt.setText(questionVo.getAudit() + " 元旁听");
                        holder.play_tip_txt.setTag(questionVo.getAudit() + " 元旁听");
                    }
                }
            }
        }

        final ViewHolder holder1 = holder;
        holder.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pauses the XmPlayerManager player, if it is playing, before any playback here.
                if(XmPlayerManager.getInstance(mContext.getApplicationContext()).isPlaying()){
                    XmPlayerManager.getInstance(mContext.getApplicationContext()).pause();
                }

                // Rows whose is_free is null or "1" play without login; any other row needs
                // SimpleUtils.isLogin to be true, otherwise LoginActivity opens.
                if (questionVo.getIs_free() == null || questionVo.getIs_free().equals("1") || SimpleUtils.isLogin(mContext)) {

                    if (type == MY_QUESTION_TYPE_FLAG) {
                        // For a new row: release the old player (its row's prompt is restored from
                        // its tag), remember this row's current prompt in tip, and point the
                        // shared widgets here.
                        if (mCuPostion != i) {
                            release();
                            tip = holder1.play_tip_txt.getText().toString();
                            issame = false;
                            miv_voice = holder1.iv_voice;
                            mplay_tip_txt = holder1.play_tip_txt;
                        } else {
                            // Repeat taps while the audio is still preparing are ignored.
                            if (prepareStart) return;
                            issame = true;
                        }
                        mclipDrawable = (ClipDrawable) holder1.progress_img.getBackground();
                        startVideo(questionVo.getAudio().getUrl());
                    } else if (type == HOT_QUESTION_TYPE_FLAG) {

                        MobclickAgent.onEvent(mContext, "click_question_pangting");

                        // For rows that are neither free nor paid, current audio is paused and the
                        // row goes to onPayClickListener instead of playing.
                        if (questionVo.getIs_free().equals("0") && questionVo.getHas_pay().equals("0")) {
                            Pause();
                            if(onPayClickListener!=null) onPayClickListener.onPayClick(i);
                            return;
                        } else {
                            if (mCuPostion != i) {
                                release();
                                tip = holder1.play_tip_txt.getText().toString();
                                issame = false;
                                miv_voice = holder1.iv_voice;
                                mplay_tip_txt = holder1.play_tip_txt;

                                MobclickAgent.onEvent(mContext, "question_start");

                            } else {
                                if (prepareStart) return;
                                issame = true;
                            }
                            mclipDrawable = (ClipDrawable) holder1.progress_img.getBackground();
                            startVideo(questionVo.getAudio().getUrl());
                        }
                    }
                    // startVideo leaves mediaPlayer null when it fails with an IOException, so in
                    // that case the row does not claim mCuPostion.
                    if (mediaPlayer != null) mCuPostion = i;
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });

        return view;
    }

    /**
     * Caches each inflated row's views, looked up once by id, and is stored in the view's tag.
     */
    public class ViewHolder {
        private RelativeLayout bubble;
        private ImageView progress_img;
        private TextView tv_des;
        private TextView tv_length;
        private TextView tv_price;
        private TextView tv_date;
        private CircleImageView iv_avatar;
        private ImageView iv_voice;
        private TextView play_tip_txt;
        private LinearLayout voice_layout;
        private TextView answer_state_txt;
        private TextView tv_name;
        private TextView tv_exp_position;

        public ViewHolder(View view) {
            bubble = (RelativeLayout) view.findViewById(R.id.bubble);
            progress_img = (ImageView) view.findViewById(R.id.progress_img);
            tv_des = (TextView) view.findViewById(R.id.tv_des);
            tv_length = (TextView) view.findViewById(R.id.tv_length);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            iv_avatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
            iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
            play_tip_txt = (TextView) view.findViewById(R.id.play_tip_txt);
            voice_layout = (LinearLayout) view.findViewById(R.id.voice_layout);
            answer_state_txt = (TextView) view.findViewById(R.id.answer_state_txt);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_exp_position = (TextView) view.findViewById(R.id.tv_exp_position);
        }
    }

    /**
     * The shared player, or null when none; startVideo creates it on demand and release nulls it.
     */
    MediaPlayer mediaPlayer;

    /**
     * Registered with the proxy for each played URL and unregistered by release; its callback does
     * nothing.
     */
    private final CacheListener cacheListener = new CacheListener() {

        @Override
        public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {

        }
    };

    /**
     * Turns the URL into a proxy URL from the app's cache server, then either toggles the existing
     * player (issame) or loads the new source.
     */
    private void startVideo(String url) {
        Context context = mContext;
        HttpProxyCacheServer proxy = BbcatApp.getProxy(context);
        // Drops any earlier registration so the listener follows only the new URL.
        proxy.unregisterCacheListener(cacheListener);
        proxy.registerCacheListener(cacheListener, url);
        String proxyUrl = proxy.getProxyUrl(url);
        try {
            // The completion and error listeners are attached once for each newly created player.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Completion resets the icon and shows "播放结束" (playback ended); the
                        // progress loop stops itself separately when the position reaches the
                        // duration.
                        miv_voice.setImageResource(R.drawable.voice_playing_f3);
                        mplay_tip_txt.setText("播放结束");
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call onCompletion.
                        prepareStart = false;
                        release();
                        return true;
                    }
                });
            }
            if (issame) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    mplay_tip_txt.setText("点击暂停");
                    miv_voice.setImageResource(R.drawable.voice_from_icon);
                    animationDrawable = (AnimationDrawable) miv_voice.getDrawable();
                    animationDrawable.start();
                } else {
                    mediaPlayer.pause();
                    mplay_tip_txt.setText("点击继续");
                    updater.stop();
                    miv_voice.setImageResource(R.drawable.voice_playing_f3);
                }
                // After a resume the poll restarts from the current position; after a pause
                // isPlaying is false and nothing is posted.
                if (mediaPlayer.isPlaying()) {
                    updater.reStart(mclipDrawable);
                }
            } else {

                // setDataSource is valid only on an idle player; a new row calls release first, so
                // the null check above supplies a fresh instance.
                mediaPlayer.setDataSource(proxyUrl);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(this);
                mplay_tip_txt.setText("加载中...");
                prepareStart = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            release();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Lupdater.sendEmptyMessage(0);
        mp.start();
    }

    /**
     * Acts only while audio is playing; it keeps the player and its position, so a later same-row
     * tap resumes.
     */
    public void Pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mplay_tip_txt.setText("点击继续");
            updater.stop();
            miv_voice.setImageResource(R.drawable.voice_playing_f3);
        }
    }

    /**
     * Maps position to a ClipDrawable level from 0 to 10000: for example, 30000 ms of 120000 ms
     * gives 30000*10000/120000 = 2500, a quarter fill. The long multiplication keeps
     * position*10000 from overflowing int past 214748 ms.
     */
    private void updateVideoProgress(ClipDrawable clipDrawable) {
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        int cupostion = (int) (position * 10000L / duration);
        // At the end the fill resets, polling stops, the prompt saved in tip comes back and
        // mCuPostion clears, while the player itself stays allocated.
        if (cupostion >= 10000) {
            clipDrawable.setLevel(0);
            updater.stop();
            mplay_tip_txt.setText(tip);
            miv_voice.setImageResource(R.drawable.voice_playing_f3);
            mCuPostion = -1;
        } else {
            if (clipDrawable != null) {
                clipDrawable.setLevel(cupostion);
            }
            pregress = cupostion;
            updater.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Stops polling, clears the fill and icon, restores the idle prompt, and frees the player.
     * With no player it still stops the animation, unregisters the cache listener and clears
     * mCuPostion.
     */
    public void release() {
        if (mediaPlayer != null) {
            updater.stop();
            if (mclipDrawable != null) {
                mclipDrawable.setLevel(0);
            }
            if (miv_voice != null) {
                miv_voice.setImageResource(R.drawable.voice_playing_f3);
            }
            pregress = 0;
            // Writes back the idle prompt that getView stored in the tag.
            mplay_tip_txt.setText("" + mplay_tip_txt.getTag());
            // stop, reset and release, then null, so the next startVideo builds a new player.
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if(animationDrawable!=null){
            animationDrawable.stop();
        }
        BbcatApp.getProxy(mContext).unregisterCacheListener(cacheListener);
        mCuPostion = -1;
    }

}
