/*
 * A RecyclerView adapter that shows heart-rate history records (average, duration as minutes and
 * seconds, date) in one of three modes chosen by itemType. In mode 1 a reply audio bubble can be
 * played through one shared MediaPlayer that reads a proxy URL from HttpProxyCacheServer.
 * mCuPostion records which row owns the player, and miv_voice, mplay_tip_txt and mclipDrawable
 * point at that row's views. A bubble click calls startVideo, which prepares asynchronously;
 * onPrepared posts to LoadingHandler, which starts VideoProgressUpdater polling every 500 ms to
 * fill the row's ClipDrawable. bindVideo re-attaches those pointers when holders are recycled, and
 * release tears the player down.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.taixinyi.bean.HeartHistoryVo;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.cyvaza.bbcat.widget.CustomChartDialog;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeartHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements MediaPlayer.OnPreparedListener {
    private List<HeartHistoryVo> mTitles = null;
    private LayoutInflater mInflater;
    private OnItemClickListener onItemClickListener;
    private Context mContext;
    private int TYPE_ITEM = 0;
    private int itemType = -1;// 0仅历史记录，1带医生语音回复，2单选列表
    private AnimationDrawable animationDrawable;
    private ClipDrawable clipDrawable;
    private ClipDrawable mclipDrawable;
    private Map<Integer, Boolean> checked;
    /**
     * Adapter position of the row whose audio owns the player, or -1 when none; both release and
     * reaching the end of playback reset it to -1.
     */
    private int mCuPostion = -1;
    /**
     * Last progress level (0 to 10000) recorded by updateVideoProgress; bindVideo reapplies it
     * when the playing row is rebound, and release resets it to 0.
     */
    private int pregress = 0;
    /**
     * Set on each bubble click: true when the same row is clicked again, so startVideo toggles
     * play and pause instead of loading a new source.
     */
    private boolean issame;
    private ImageView miv_voice;
    private TextView mplay_tip_txt;
    MediaPlayer mediaPlayer;
    private final VideoProgressUpdater updater = new VideoProgressUpdater();
    private final LoadingHandler Lupdater = new LoadingHandler();
    /**
     * Text of the row's tip label captured before a new row starts playing; it is put back when
     * progress reaches the end.
     */
    private String tip;
    /**
     * True from prepareAsync until LoadingHandler runs; while set, repeat clicks on the same row
     * return early and a rebound row shows the loading text.
     */
    private boolean prepareStart = false;
    /**
     * Chosen row in single-choice mode, -1 until the first pick; selecthistoryVo holds that row's
     * record.
     */
    private int mSelectedPos = -1;
    private HeartHistoryVo selecthistoryVo;
    /**
     * Unregistered and registered again for each URL in startVideo, so it listens to one URL at a
     * time; its callback does nothing with the percentage.
     */
    private final CacheListener cacheListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File file, String url, int percentsAvailable) {

        }
    };

    /**
     * Record picked in single-choice mode, or null if no checkbox has been clicked yet.
     */
    public HeartHistoryVo getSelecthistoryVo() {
        return selecthistoryVo;
    }

    /**
     * Only itemType 2 creates the checked map.
     */
    public HeartHistoryAdapter(Context mContext, int itemType) {
        this.mInflater = LayoutInflater.from(mContext);
        mTitles = new ArrayList<HeartHistoryVo>();
        this.mContext = mContext;
        this.itemType = itemType;
        if (itemType == 2) {
            checked = new HashMap<Integer, Boolean>();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(HeartHistoryVo home_active_item, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // getItemViewType only returns TYPE_ITEM, so this branch is the one taken.
        if (viewType == TYPE_ITEM) {
            View v = mInflater.inflate(R.layout.heart_history_item, parent, false);
            return new ViewHolder(v);
        }
        return null;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final HeartHistoryVo historyVo = mTitles.get(position);
            viewHolder.mean_heart.setText(historyVo.getData().getAvg());
            // Duration is parsed as whole seconds, so a non-numeric string throws
            // NumberFormatException here.
            int m = Integer.parseInt(historyVo.getData().getDuration());
            // Hours are dropped: for 3725 s, 3725 % 3600 / 60 = 2 and 3725 % 60 = 5, shown as
            // "02:05".
            String minute = new DecimalFormat("00").format(m % 3600 / 60);
            String second = new DecimalFormat("00").format(m % 60);
            viewHolder.test_times.setText(minute + ":" + second);
            viewHolder.test_date.setText(historyVo.getCreate_time());

            if (itemType == 1) {
                Glide.with(mContext).load(SimpleUtils.getImageUrl(historyVo.getDoctor().getAvatar())).into(viewHolder.iv_avatar);
                viewHolder.ask_video_layout.setVisibility(View.VISIBLE);
                if (historyVo.getStatus().equals("0")) {// 0状态是待回复
                    viewHolder.bubble.setVisibility(View.GONE);
                    viewHolder.tv_length.setVisibility(View.GONE);
                    viewHolder.no_ask_tip.setVisibility(View.VISIBLE);
                    viewHolder.no_ask_tip.setText("待解答");
                    viewHolder.no_ask_tip.setTextColor(mContext.getResources().getColor(R.color.main_new_color));
                } else if (historyVo.getStatus().equals("2")) {// 2 表示过期的处理
                    viewHolder.bubble.setVisibility(View.GONE);
                    viewHolder.tv_length.setVisibility(View.GONE);
                    viewHolder.no_ask_tip.setVisibility(View.VISIBLE);
                    viewHolder.no_ask_tip.setText("已过期");
                    viewHolder.no_ask_tip.setTextColor(mContext.getResources().getColor(R.color.color999));
                } else {// 其他状态表示播放的处理
                    viewHolder.tv_length.setText(historyVo.getAudio().getTime());
                    viewHolder.bubble.setVisibility(View.VISIBLE);
                    viewHolder.tv_length.setVisibility(View.VISIBLE);
                    viewHolder.no_ask_tip.setVisibility(View.GONE);
                    // Only rows with a reply audio sync the shared player state onto this possibly
                    // recycled holder.
                    bindVideo(viewHolder, position);
                }
            } else if (itemType == 0) {
                viewHolder.ask_video_layout.setVisibility(View.GONE);
            } else {// 单选
                viewHolder.ask_video_layout.setVisibility(View.GONE);
                viewHolder.check_box.setVisibility(View.VISIBLE);
                // The check state comes from mSelectedPos rather than the view's own state, so a
                // recycled holder does not carry over another row's check.
                viewHolder.check_box.setChecked(mSelectedPos == position);
                viewHolder.check_box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking an already checked box keeps it checked. notifyItemChanged only
                        // schedules a rebind for the next layout pass, by which time mSelectedPos
                        // already holds the new position, so the old row draws unchecked.
                        viewHolder.check_box.setChecked(true);
                        if (mSelectedPos != position) {
                            if (mSelectedPos != -1) {
                                notifyItemChanged(mSelectedPos, 0);
                            }
                            mSelectedPos = position;
                            selecthistoryVo = historyVo;
                        }
                    }
                });
            }


            viewHolder.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pauses the XmPlayerManager player first, so it and this adapter's
                    // MediaPlayer do not sound at the same time.
                    if (XmPlayerManager.getInstance(mContext.getApplicationContext()).isPlaying()) {
                        XmPlayerManager.getInstance(mContext.getApplicationContext()).pause();
                    }
                    // For a different row, the old player is released and the shared pointers are
                    // moved to this row's views before startVideo builds a new player.
                    if (mCuPostion != position) {
                        release();
                        tip = viewHolder.play_tip_txt.getText().toString();
                        issame = false;
                        miv_voice = viewHolder.iv_voice;
                        mplay_tip_txt = viewHolder.play_tip_txt;
                    } else {
                        issame = true;
                    }

                    // Reassigned on every click so progress is drawn on this row's bar.
                    mclipDrawable = (ClipDrawable) viewHolder.progress_img.getBackground();
                    startVideo(historyVo.getAudio().getUrl());
                    mCuPostion = position;
                }
            });

            viewHolder.view_chart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomChartDialog customChartDialog = new CustomChartDialog(mContext, historyVo);
                    customChartDialog.show();
                }
            });


        }


    }

    /**
     * 定义刷新UI
     */

    private void specialUpdate() {
        // Posting through a Handler runs notifyDataSetChanged on a later turn of the current
        // thread's Looper instead of inside the ongoing call.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }


    /**
     * For the owning row, the shared pointers are re-pointed to this holder and the saved level is
     * restored. If the player is playing, the pause label and animation are shown and polling
     * restarts on this holder's drawable; otherwise the label shows loading while preparing, or
     * the continue label.
     */
    public void bindVideo(final ViewHolder holder, final int position) {
        if (mCuPostion == position) {
            miv_voice = holder.iv_voice;
            // The tag holds the label that release writes back when this row's playback is torn
            // down.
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
            // For any other row, the bar is reset. If this recycled holder's views are still the
            // shared pointers, they are detached so the playing audio stops updating a view that
            // now shows another record.
            ClipDrawable rowDrawable = (ClipDrawable) holder.progress_img.getBackground();
            rowDrawable.setLevel(0);
            if (mclipDrawable == rowDrawable) {
                mclipDrawable = null;
                updater.setClipDrawable(null);
            }
            if (mplay_tip_txt == holder.play_tip_txt) {
                mplay_tip_txt = null;
                miv_voice = null;
            }
            holder.iv_voice.setImageResource(R.drawable.voice_playing_f3);
            holder.play_tip_txt.setText("点击播放");
            holder.play_tip_txt.setTag("点击播放");
        }

    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if (mTitles.size() == 0) {
            return 0;
        }

        return mTitles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView mean_heart;
        TextView test_times;
        TextView test_date;
        TextView no_ask_tip;
        TextView tv_length;
        RelativeLayout bubble;
        LinearLayout ask_video_layout;
        ImageView iv_voice;
        TextView play_tip_txt;
        ImageView progress_img;
        TextView view_chart;
        RelativeLayout history_layout;
        CheckBox check_box;
        CircleImageView iv_avatar;

        public ViewHolder(View view) {
            super(view);
            mean_heart = view.findViewById(R.id.mean_heart);
            test_times = view.findViewById(R.id.test_times);
            test_date = view.findViewById(R.id.test_date);
            no_ask_tip = view.findViewById(R.id.no_ask_tip);
            tv_length = view.findViewById(R.id.tv_length);
            bubble = view.findViewById(R.id.bubble);
            ask_video_layout = view.findViewById(R.id.ask_video_layout);
            iv_voice = view.findViewById(R.id.iv_voice);
            play_tip_txt = view.findViewById(R.id.play_tip_txt);
            progress_img = view.findViewById(R.id.progress_img);
            view_chart = view.findViewById(R.id.view_chart);
            history_layout = view.findViewById(R.id.history_layout);
            check_box = view.findViewById(R.id.check_box);
            iv_avatar = view.findViewById(R.id.iv_avatar);
        }
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void addItem(List<HeartHistoryVo> mDatas) {

        mTitles.clear();
        mTitles.addAll(mDatas);
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, for example the next page, and redraws every row.
     */
    public void addMoreItem(List<HeartHistoryVo> mDatas) {

        mTitles.addAll(mDatas);
        notifyDataSetChanged();
    }

    private void startVideo(String mp3Url) {

        // Playback uses the proxy URL so the audio is served through the app's cache server.
        HttpProxyCacheServer proxy = BbcatApp.getProxy(mContext);
        proxy.unregisterCacheListener(cacheListener);
        proxy.registerCacheListener(cacheListener, mp3Url);
        String proxyUrl = proxy.getProxyUrl(mp3Url);

        try {
            // The player is created lazily; release nulls it, so each new row gets a fresh player
            // and a fresh completion listener.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        if (mplay_tip_txt != null) {
                            miv_voice.setImageResource(R.drawable.voice_playing_f3);
                            mplay_tip_txt.setText("播放结束");
                        }
                    }
                });

            }

            // For the same row: clicks are ignored while preparing; otherwise playback toggles
            // between start and pause.
            if (issame) {
                if (prepareStart) {
                    return;
                }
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
                updater.start(mclipDrawable);
            } else {
                // For a new row: the source is set on the fresh player and prepared
                // asynchronously; playback begins in onPrepared. An IOException from setDataSource
                // is only printed.
                mediaPlayer.setDataSource(proxyUrl);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(this);
                mplay_tip_txt.setText("加载中...");
                prepareStart = true;
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The loading handler's message is handled after start() returns, so its UI update runs once
     * playback has begun.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Lupdater.sendEmptyMessage(0);
        mediaPlayer.start();
    }

    /**
     * Pauses only when playing and keeps the player and mCuPostion, so the next click on the same
     * row takes the same-row path and resumes.
     */
    public void Pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updater.stop();
            if (mplay_tip_txt != null) {
                mplay_tip_txt.setText("点击继续");
                miv_voice.setImageResource(R.drawable.voice_playing_f3);
            }
        }
    }

    /**
     * Created with the adapter, so it runs on the Looper of the thread that constructed it. It
     * switches the row to its playing look, starts progress polling and clears prepareStart.
     */
    private final class LoadingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mplay_tip_txt != null) {
                mplay_tip_txt.setText("点击暂停");
                miv_voice.setImageResource(R.drawable.voice_from_icon);
                animationDrawable = (AnimationDrawable) miv_voice.getDrawable();
                animationDrawable.start();
            }
            updater.start(mclipDrawable);
            prepareStart = false;
        }
    }

    /**
     * Uses only message 0. Each message calls updateVideoProgress, which reposts after 500 ms, so
     * the loop runs until stop() or the end of the audio. reStart clears pending messages before
     * posting; start does not.
     */
    private final class VideoProgressUpdater extends Handler {

        private ClipDrawable clipDrawable;

        /**
         * Passing null detaches drawing but leaves the polling loop running.
         */
        public void setClipDrawable(ClipDrawable clipDrawable) {
            this.clipDrawable = clipDrawable;
        }

        public void start(ClipDrawable clipDrawable) {
            this.clipDrawable = clipDrawable;
            sendEmptyMessage(0);
        }

        public void reStart(ClipDrawable clipDrawable) {
            removeMessages(0);
            this.clipDrawable = clipDrawable;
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
     * The level fits ClipDrawable's 0 to 10000 range: 30,000 ms into 120,000 ms gives 30000 *
     * 10000 / 120000 = 2500, a quarter-filled bar. The long multiply matters because 300,000 ms *
     * 10000 would overflow an int.
     */
    private void updateVideoProgress(ClipDrawable drawable) {
        int percentage = (int) (mediaPlayer.getCurrentPosition() * 10000L / mediaPlayer.getDuration());
        // At the end, the bar and label are reset and mCuPostion is cleared, so the next click on
        // this row goes through release and a fresh load.
        if (percentage >= 10000) {
            if (drawable != null) {
                drawable.setLevel(0);
            }
            updater.stop();
            if (mplay_tip_txt != null) {
                mplay_tip_txt.setText(tip);
                miv_voice.setImageResource(R.drawable.voice_playing_f3);
            }
            mCuPostion = -1;
        } else {
            if (drawable != null) {

                drawable.setLevel(percentage);
            }
            //记录百分比
            pregress = percentage;
            // Reschedules itself, which keeps the loop running.
            updater.sendEmptyMessageDelayed(0, 500);
        }
    }

    /**
     * Stops polling and resets the bar, icon and label; the label text is taken from its tag. It
     * then stops, resets and releases the player and nulls it. mCuPostion is cleared even when no
     * player exists.
     */
    public void release() {
        if (mediaPlayer != null) {
            updater.stop();
            if (mclipDrawable != null) {
                mclipDrawable.setLevel(0);
            }

            if (miv_voice != null)
                miv_voice.setImageResource(R.drawable.voice_playing_f3);
            pregress = 0;
            if (mplay_tip_txt != null)
                mplay_tip_txt.setText(mplay_tip_txt.getTag() + "");
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;

        }
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        mCuPostion = -1;
    }

    public interface OnPayClickListener {
        void onPayClick(int position);
    }

}
