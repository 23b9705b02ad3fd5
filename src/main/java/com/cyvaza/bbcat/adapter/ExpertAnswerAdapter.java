/*
 * Shows an expert's answered questions in a ListView and plays each answer's audio through one
 * shared MediaPlayer, with a clip-drawable progress bar and an animated voice icon on the playing
 * row. A tap on a row's bubble checks login and payment, then either hands off to
 * OnPayClickListener, toggles play and pause on the current row, or releases the old player and
 * prepares the new URL through the app's HttpProxyCacheServer. onPrepared posts to LoadingHandler,
 * which starts VideoProgressUpdater polling every 500 ms until the clip ends. The fields
 * mCuPostion, miv_voice, mplay_tip_txt, mclipDrawable, pregress and prepareStart hold the playing
 * row's state, and getView repoints them whenever that row's view is rebound.
 */
package com.cyvaza.bbcat.adapter;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.bean.QuestionVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.CenterImageSpan;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ExpertAnswerAdapter extends BaseAdapter implements MediaPlayer.OnPreparedListener{
    private Activity mContext;
    private LayoutInflater layout_inflater;
    /**
     * Kept by reference, so changes the caller makes to this list show up after
     * notifyDataSetChanged.
     */
    private List<QuestionVo> dataList;
    private int TYPE_ITEM = 0;  //普通Item View
    private int TYPE_FOOTER = 1;  //底部FootView
    /**
     * Index of the row whose audio is loaded or playing, or -1 when none is.
     */
    private int mCuPostion=-1;
    /**
     * One avatar shared by every row, set through setAvatar.
     */
    private String Avatar;
    /**
     * Label the playing row showed before playback, written back when progress reaches the end.
     */
    private String tip;
    private OnPayClickListener onPayClickListener;
    private AnimationDrawable animationDrawable;
    private ClipDrawable clipDrawable, mclipDrawable;
    private final VideoProgressUpdater updater = new VideoProgressUpdater();
    private final LoadingHandler Lupdater = new LoadingHandler();
    /**
     * Last progress level of the playing row in the ClipDrawable range 0 to 10000, reapplied when
     * its view is rebound after scrolling.
     */
    private int pregress = 0;
    /**
     * Views and drawable of the playing row; getView clears them when their view is reused for
     * another row, so callbacks stop writing into it.
     */
    private ImageView miv_voice;
    private TextView mplay_tip_txt;
    /**
     * issame marks a tap on the already loaded row, meaning toggle instead of reload; prepareStart
     * is true from prepareAsync until LoadingHandler runs.
     */
    private boolean issame,prepareStart=false;
    MediaPlayer mediaPlayer;
    /**
     * Registered for each played URL and removed in release; its callback ignores cache progress.
     */
    private final CacheListener cacheListener = new CacheListener() {
        @Override
        public void onCacheAvailable(File file, String url, int percentsAvailable) {
        }
    };

    public ExpertAnswerAdapter(Activity mContext, List<QuestionVo> dataList){
        this.mContext=mContext;
        this.dataList=dataList;
        layout_inflater = LayoutInflater.from(mContext);

    }

    public interface OnPayClickListener {
        void onPayClick(int position);
    }

    public void setOnPayClickListener(OnPayClickListener onPayClickListener){
        this.onPayClickListener=onPayClickListener;
    }
    public void setAvatar(String Avatar){
        this.Avatar = Avatar;
    }

    @Override
    public int getCount() {
        return dataList.size();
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
    public int getItemViewType(int position) {
        // Reports the last row as the footer type when there is more than one row; getView
        // inflates the same layout for both types.
        if (getCount() == 1) {
            return TYPE_ITEM;
        } else {
            return (position + 1 == getCount()) ? TYPE_FOOTER : TYPE_ITEM;
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder;
        // The holder is stored as the view's tag, so findViewById runs once per inflated view and
        // reused views skip it.
        if (convertView == null) {
            convertView = layout_inflater.inflate(R.layout.expert_answer_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final QuestionVo questionVo = dataList.get(position);
        Glide.with(mContext.getApplicationContext())
                .load(SimpleUtils.getImageUrl(Avatar))
                .into(viewHolder.iv_avatar);
        if (questionVo.getIs_pic().equals("1")){
            // The leading space is a placeholder that the span over index 0 to 1 draws as a
            // picture icon.
            SpannableString spannableString=new SpannableString(" "+ questionVo.getDescription());
            spannableString.setSpan(new CenterImageSpan(mContext, R.drawable.pic_icon), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tv_des.setText(spannableString);
        }else {
            viewHolder.tv_des.setText(questionVo.getDescription());
        }

        viewHolder.tv_date.setText(questionVo.getCreate_time());
        viewHolder.tv_price.setText("¥" + questionVo.getPrice());
        viewHolder.tv_length.setText(questionVo.getAudio().getTime());
        if (questionVo.getIs_free().equals("1")) {
            viewHolder.bubble.setBackgroundResource(R.drawable.expert_green_bg);
            viewHolder.progress_img.setBackground(mContext.getResources().getDrawable(R.drawable.my_clip_green_progress));
            // Rebinding the playing row points the shared fields at this view and restores its
            // progress, so playback state survives scrolling even when the view is a reused one.
            if (mCuPostion == position) {
                miv_voice = viewHolder.iv_voice;
                // The tag holds the idle label that release() writes back when playback stops.
                viewHolder.play_tip_txt.setTag("限时免费听");
                mplay_tip_txt = viewHolder.play_tip_txt;
                clipDrawable = (ClipDrawable) viewHolder.progress_img.getBackground();
                clipDrawable.setLevel(pregress);
                mclipDrawable = clipDrawable;
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        viewHolder.play_tip_txt.setText("点击暂停");
                        viewHolder.iv_voice.setImageResource(R.drawable.voice_from_icon);
                        animationDrawable = (AnimationDrawable) viewHolder.iv_voice.getDrawable();
                        animationDrawable.start();
                        updater.reStart(clipDrawable);
                    } else {
                        // Between prepareAsync and onPrepared the player is not playing yet, so
                        // prepareStart tells loading apart from paused.
                        if (prepareStart){
                            viewHolder.play_tip_txt.setText("加载中...");
                        }else {
                            viewHolder.play_tip_txt.setText("点击播放");
                            viewHolder.iv_voice.setImageResource(R.drawable.voice_playing_f3);
                            animationDrawable.stop();
                        }

                    }
                }
            } else {
                // If this reused view belonged to the playing row, the references are dropped so
                // completion and progress callbacks do not overwrite the row it shows now.
                if (mplay_tip_txt == viewHolder.play_tip_txt) {
                    mplay_tip_txt = null;
                    miv_voice = null;
                }
                viewHolder.iv_voice.setImageResource(R.drawable.voice_playing_f3);
                viewHolder.play_tip_txt.setText("限时免费听");
                viewHolder.play_tip_txt.setTag("限时免费听");
            }
        } else {
            viewHolder.bubble.setBackgroundResource(R.drawable.expert_msg);
            viewHolder.progress_img.setBackground(mContext.getResources().getDrawable(R.drawable.my_clip_progress));
            if (mCuPostion == position) {
                miv_voice = viewHolder.iv_voice;
                viewHolder.play_tip_txt.setTag("点击播放");
                mplay_tip_txt = viewHolder.play_tip_txt;
                clipDrawable = (ClipDrawable) viewHolder.progress_img.getBackground();
                clipDrawable.setLevel(pregress);
                mclipDrawable = clipDrawable;
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        viewHolder.play_tip_txt.setText("点击暂停");
                        viewHolder.iv_voice.setImageResource(R.drawable.voice_from_icon);
                        animationDrawable = (AnimationDrawable) viewHolder.iv_voice.getDrawable();
                        animationDrawable.start();
                        updater.reStart(clipDrawable);
                    } else {
                        if (prepareStart){
                            viewHolder.play_tip_txt.setText("加载中...");
                        }else {
                            viewHolder.play_tip_txt.setText("点击播放");
                            viewHolder.iv_voice.setImageResource(R.drawable.voice_playing_f3);
                            animationDrawable.stop();
                        }

                    }
                }

            } else {
                if (mplay_tip_txt == viewHolder.play_tip_txt) {
                    mplay_tip_txt = null;
                    miv_voice = null;
                }
                viewHolder.iv_voice.setImageResource(R.drawable.voice_playing_f3);
                // The label also goes into the tag for release() to restore; unpaid rows show the
                // audit price.
                if (questionVo.getHas_pay().equals("1")){
                    viewHolder.play_tip_txt.setText("点击播放");
                    viewHolder.play_tip_txt.setTag("点击播放");
                }else {
                    viewHolder.play_tip_txt.setText(questionVo.getAudit()+" 元旁听");
                    viewHolder.play_tip_txt.setTag(questionVo.getAudit()+" 元旁听");
                }


            }
        }
        // Final copy so the click listener can reach the holder bound in this call.
        final ViewHolder holder=viewHolder;
        viewHolder.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only non-free answers need login; free ones go straight on.
                if (!questionVo.getIs_free().equals("1")){
                    if (SimpleUtils.isLogin(mContext) == false) {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                        return;
                    }

                }
                MobclickAgent.onEvent(mContext, "click_question_pangting");
                    // Not free and not paid: anything playing is paused and the listener handles
                    // payment instead of playback.
                    if (questionVo.getIs_free().equals("0") && questionVo.getHas_pay().equals("0")) {
                    Pause();
                    if (onPayClickListener != null) {
                        onPayClickListener.onPayClick(position);
                    }
                    return;
                }

                // release() must run before the fields are repointed, because it resets the old
                // row's icon, label and progress through them.
                if (mCuPostion != position) {
                    release();
                    tip = holder.play_tip_txt.getText().toString();
                    miv_voice = holder.iv_voice;
                    mplay_tip_txt = holder.play_tip_txt;
                    issame = false;
                    MobclickAgent.onEvent(mContext, "question_start");
                } else {
                    // While the same row is still preparing, further taps are ignored so
                    // preparation is not started again.
                    if (!prepareStart){
                        issame = true;
                    }else {
                        return;
                    }
                }

                mclipDrawable = (ClipDrawable) holder.progress_img.getBackground();
                mCuPostion = position;
                startVideo(questionVo.getAudio().getUrl());
            }
        });

        return convertView;
    }

    private void startVideo(String URL){
        // The player reads the proxy URL, so the HttpProxyCacheServer serves the audio and can
        // cache it; unregistering first keeps a single registration of the listener.
        HttpProxyCacheServer proxy=BbcatApp.getProxy(mContext);
        proxy.unregisterCacheListener(cacheListener);
        proxy.registerCacheListener(cacheListener, URL);
        String proxyUrl=proxy.getProxyUrl(URL);
        try {
            // A player exists only while a row is loaded; release() nulls it, so each new row gets
            // a fresh player and the listeners are attached once per instance.
            if (mediaPlayer==null){
                mediaPlayer=new MediaPlayer();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {

                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        if (mplay_tip_txt != null) {
                            miv_voice.setImageResource(R.drawable.voice_playing_f3);
                            mplay_tip_txt.setText("播放结束");
                        }
                    }

                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        prepareStart = false;
                        release();
                        return true;
                    }
                });
            }
            // Same row: toggles between start and pause on the already prepared player, and
            // resumes progress polling only if it is now playing.
            if (issame){
                if (mediaPlayer.isPlaying()==false){
                    mediaPlayer.start();
                    mplay_tip_txt.setText("点击暂停");
                    miv_voice.setImageResource(R.drawable.voice_from_icon);
                    animationDrawable = (AnimationDrawable) miv_voice.getDrawable();
                    animationDrawable.start();
                }else {
                    mediaPlayer.pause();
                    mplay_tip_txt.setText("点击继续");
                    updater.stop();
                    miv_voice.setImageResource(R.drawable.voice_playing_f3);
                }
                if (mediaPlayer.isPlaying()) {
                    updater.reStart(mclipDrawable);
                }
            }else {

                // New row: the fresh player moves from idle to preparing, the label shows loading,
                // and prepareStart blocks repeat taps until LoadingHandler clears it.
                mediaPlayer.setDataSource(proxyUrl);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(this);

                mplay_tip_txt.setText("加载中...");
                prepareStart=true;
            }
        } catch (IOException e) {
            // On a bad data source the player is dropped and no row stays marked as current.
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            mCuPostion = -1;
            Toast.makeText(mContext, "播放失败", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // The UI change is posted to LoadingHandler, which runs on the looper of the thread that
        // created the adapter, and playback starts right after.
        Lupdater.sendEmptyMessage(0);
        player.start();

    }

    /**
     * Drives the progress loop: each message calls updateVideoProgress, which posts the next one
     * 500 ms later.
     */
    private final class VideoProgressUpdater extends Handler {
        private ClipDrawable clipDrawable;

        public void start(ClipDrawable clipDrawable) {
            this.clipDrawable = clipDrawable;
            sendEmptyMessage(0);

        }

        public void reStart(ClipDrawable clipDrawable) {
            // Removing pending messages first keeps only one polling loop alive when the playing
            // row is rebound.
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
     * Moves the loaded row into its playing look and starts progress polling; the shared fields
     * decide which views are touched.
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
            prepareStart=false;
        }
    }

    private void updateVideoProgress(ClipDrawable cDrawable) {
        int position = mediaPlayer.getCurrentPosition();
        int time = mediaPlayer.getDuration();
        // Scales position to the ClipDrawable level range; the long multiply avoids int overflow
        // past about 214 seconds. For example, 15000 ms of 60000 ms gives level 2500, a quarter of
        // the bar.
        int progress = (int) (position * 10000L / time);
        // At the end the bar and label reset and the row is unmarked, but the player itself is
        // kept until the next release().
        if (progress >= 10000) {
            cDrawable.setLevel(0);
            updater.stop();
            if (mplay_tip_txt != null) {
                mplay_tip_txt.setText(tip);
                miv_voice.setImageResource(R.drawable.voice_playing_f3);
            }
            mCuPostion = -1;
        } else {
            if (cDrawable != null) {
                cDrawable.setLevel(progress);
            }
            // Saved so getView can restore the level if the row's view is rebound.
            pregress = progress;
            updater.sendEmptyMessageDelayed(0, 500);
        }
    }
    /**
     * Tears down in this order: stop polling, reset the row's bar, icon and label from its tag,
     * then stop, reset and free the player; with no player it only stops the animation, clears
     * mCuPostion and unregisters the listener.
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
            if (mplay_tip_txt != null) {
                mplay_tip_txt.setText(""+mplay_tip_txt.getTag());
            }
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (animationDrawable != null){
            animationDrawable.stop();
        }

        mCuPostion = -1;
        BbcatApp.getProxy(mContext).unregisterCacheListener(cacheListener);
    }

    /**
     * Pauses without clearing mCuPostion, so the next tap on the same row resumes through the
     * toggle path in startVideo.
     */
    public void Pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (mplay_tip_txt != null) {
                mplay_tip_txt.setText("点击继续");
            }
            updater.stop();
            if (miv_voice != null) {
                miv_voice.setImageResource(R.drawable.voice_playing_f3);
            }
        }
    }



    /**
     * Holds the row's child views, looked up once when the view is inflated.
     */
    public class ViewHolder {
        private TextView tv_des,tv_price,tv_date,tv_length,play_tip_txt;
        private CircleImageView iv_avatar;
        private ImageView progress_img,iv_voice;
        private RelativeLayout bubble;

        public ViewHolder(View view) {
            this.bubble = (RelativeLayout) view.findViewById(R.id.bubble);
            this.progress_img = (ImageView) view.findViewById(R.id.progress_img);
            this.tv_des = (TextView) view.findViewById(R.id.tv_des);
            this.tv_length = (TextView) view.findViewById(R.id.tv_length);
            this.tv_price = (TextView) view.findViewById(R.id.tv_price);
            this.tv_date = (TextView) view.findViewById(R.id.tv_date);
            this.iv_avatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
            this.iv_voice = (ImageView) view.findViewById(R.id.iv_voice);
            this.play_tip_txt = (TextView) view.findViewById(R.id.play_tip_txt);
        }
    }
}
