/*
 * Shows one album's tracks and a mini player bar for the shared XmPlayerManager. initBusiness
 * reads the album id, name and total play count from the values handed to the screen. It then
 * registers a player status listener that keeps the bar's icon, title, cover and next button in
 * step with playback, and wires the list, the scroll-driven bar animation and item clicks. Each
 * onResume requests the album's first page of tracks; the reply goes to RefreshUi, which fills the
 * header and list and then calls RefreshAudioControl to decide whether the bar may appear.
 */
package com.cyvaza.bbcat.ximalaya;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.AblumTracksAdapter;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.utils.Utils;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.cyvaza.bbcat.widget.TitleBar;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 专辑详情
 */
public class AlbumListActivity extends SimpleActivity {

    // ximalaya
    private XmPlayerManager mPlayerManager;
    /**
     * Registered in initBusiness and removed in onDestroy with the same reference, so the player
     * stops calling into this screen once it is gone.
     */
    private IXmPlayerStatusListener mPlayerStatusListener;


    @ViewInject(R.id.track_cover)
    private CircleImageView track_cover;

    @ViewInject(R.id.track_name)
    private TextView track_name;

    @ViewInject(R.id.pc_head)
    private CircleImageView pc_head;

    @ViewInject(R.id.play_count)
    private TextView play_count;

    @ViewInject(R.id.from_album_txt)
    private TextView from_album_txt;

    @ViewInject(R.id.audio_control_layout)
    private RelativeLayout audio_control_layout;
    @ViewInject(R.id.audio_control_btn)
    private RelativeLayout audio_control_btn;
    @ViewInject(R.id.audio_control_icon)
    private ImageView audio_control_icon;
    @ViewInject(R.id.audio_next_btn)
    private RelativeLayout audio_next_btn;


    @ViewInject(R.id.album_list_recycle_view)
    private RecyclerView album_list_recycle_view;

    private LinearLayoutManager linearLayoutManager;

    private AblumTracksAdapter ablumTracksAdapter;

    private Long album_id;

    private String album_name;

    private Long totalPlayCount;

    /**
     * Direction of the latest scroll: true when the last onScrolled had dy above zero.
     */
    private boolean ispull;

    private AlbumListActivity albumListActivity = this;

    /**
     * Set by RefreshAudioControl; while it is false, showHiddenBottomBar does nothing, so the bar
     * stays hidden when the playlist is empty.
     */
    private boolean CanShowAudioControl = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_album_list;
    }

    @Override
    public void initBusiness() {
        // The casts throw ClassCastException unless the values under keys "0", "1" and "2" are a
        // Long, a String and a Long.
        album_id = (Long) getVo("0");
        album_name = (String) getVo("1");
        totalPlayCount = (Long) getVo("2");

        mPlayerManager = XmPlayerManager.getInstance(getApplicationContext());
        mPlayerStatusListener = new IXmPlayerStatusListener() {
            @Override
            public void onPlayStart() {
                audio_control_icon.setImageResource(R.drawable.audio_control_pause_play);
            }

            @Override
            public void onPlayPause() {
                audio_control_icon.setImageResource(R.drawable.audio_control_start_play);
            }

            @Override
            public void onPlayStop() {
                audio_control_icon.setImageResource(R.drawable.audio_control_start_play);
            }

            @Override
            public void onSoundPlayComplete() {
                audio_control_icon.setImageResource(R.drawable.audio_control_start_play);
                // The player is paused after each finished sound, with the icon already showing
                // the play image.
                XmPlayerManager.getInstance(activity).pause();

            }


            @Override
            public void onSoundSwitch(PlayableModel model, PlayableModel model1) {

                // Reads the sound that is now current rather than the callback's arguments. Title
                // and cover come from a Track, a Schedule's related program or a Radio; any other
                // kind leaves both null.
                PlayableModel playableModel = mPlayerManager.getCurrSound();
                if (playableModel != null) {
                    String coverUrl = null;
                    String name = null;
                    if (playableModel instanceof Track) {
                        Track track = (Track) playableModel;
                        name = track.getTrackTitle();
                        coverUrl = track.getCoverUrlLarge();
                        track.getAnnouncer().getNickname();
                    } else if (playableModel instanceof Schedule) {
                        Schedule schedule = (Schedule) playableModel;
                        name = schedule.getRelatedProgram().getProgramName();
                        coverUrl = schedule.getRelatedProgram().getBackPicUrl();
                    } else if (playableModel instanceof Radio) {
                        Radio radio = (Radio) playableModel;
                        name = radio.getRadioName();
                        coverUrl = radio.getCoverUrlLarge();
                    }

                    track_name.setText(name);
                    Glide.with(activity).load(SimpleUtils.getImageUrl(coverUrl)).into(track_cover);
                }

                // The adapter rebinds its rows after the switch, and the next button is enabled
                // only when the player has a following sound.
                if (ablumTracksAdapter != null) {
                    ablumTracksAdapter.notifyDataSetChanged();
                }

                updateButtonStatus();
            }

            @Override
            public boolean onError(XmPlayerException e) {
                audio_control_icon.setImageResource(R.drawable.audio_control_start_play);
                return false;
            }

            @Override
            public void onPlayProgress(int i, int i1) {

            }

            @Override
            public void onBufferingStart() {

            }

            @Override
            public void onBufferingStop() {

            }

            @Override
            public void onBufferProgress(int i) {

            }

            @Override
            public void onSoundPrepared() {

            }

            private void updateButtonStatus() {
                if (mPlayerManager.hasNextSound()) {
                    audio_next_btn.setEnabled(true);
                } else {
                    audio_next_btn.setEnabled(false);
                }
            }

        };

        mPlayerManager.addPlayerStatusListener(mPlayerStatusListener);

        new TitleBar(activity).setTitle(album_name).back();

        linearLayoutManager = new LinearLayoutManager(activity);

        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // re-measuring itself.
        album_list_recycle_view.setHasFixedSize(true);
        album_list_recycle_view.setLayoutManager(linearLayoutManager);

        ablumTracksAdapter = new AblumTracksAdapter(activity);
        album_list_recycle_view.setAdapter(ablumTracksAdapter);

        album_list_recycle_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only once scrolling settles: a last movement with dy above zero hides the
                // bar, and any other, including dy of zero, shows it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (ispull) {
                        showHiddenBottomBar(false);
                    } else {
                        showHiddenBottomBar(true);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    // 表示向下滑动
                    ispull = true;
                } else {
                    // 表示向上滑动
                    ispull = false;
                }

            }
        });

        ablumTracksAdapter.setOnItemClickListener(new AblumTracksAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ArrayList<Track> dataAsFarray, int position) {
                Intent intent = new Intent(AlbumListActivity.this, AudioPlayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("Track", dataAsFarray);
                bundle.putInt("position", position);
                intent.putExtra("bundle", bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Requests page 1 only, in ascending order, with the album id as a decimal string. Errors are
     * ignored, so the screen stays as it was.
     */
    public void getAlbumList(Long albumid) {
        Map<String, String> filters = new HashMap<>();
        filters.put("album_id", "" + albumid);
        filters.put("sort", "asc");
        filters.put("page", "1");

        CommonRequest.getTracks(filters, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(@Nullable TrackList trackList) {
                RefreshUi(trackList);
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    public void RefreshAudioControl() {

        // A null or empty playlist hides the bar and blocks later show calls. Otherwise the
        // current sound is treated as a Track for its cover and title.
        if (mPlayerManager.getPlayList() == null || mPlayerManager.getPlayList().size() == 0) {
            CanShowAudioControl = false;
            audio_control_layout.setVisibility(View.GONE);
        } else {
            CanShowAudioControl = true;

            showHiddenBottomBar(true);
            Track track = (Track) mPlayerManager.getCurrSound();

            Glide.with(activity).load(SimpleUtils.getImageUrl(track.getCoverUrlLarge())).into(track_cover);

            track_name.setText(track.getTrackTitle());
            // Only the pause image is set here; when nothing is playing, the icon keeps whatever
            // it last showed.
            if (mPlayerManager.isPlaying()) {
                audio_control_icon.setImageResource(R.drawable.audio_control_pause_play);
            }

            audio_next_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPlayerManager.playNext();
                }
            });

            // Toggles playback; the listener callbacks, not this handler, update the icon.
            audio_control_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPlayerManager.isPlaying()) {
                        mPlayerManager.pause();
                    } else {
                        mPlayerManager.play();

                    }
                }
            });
        }

        // This is set in both branches, so a tap on the bar opens the player screen with no
        // extras.
        audio_control_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, AudioPlayActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Static, so a bar animation running in any instance of this screen blocks new ones in all
     * instances until it ends.
     */
    private static Boolean isAmLoading = false;

    /**
     * Returns early when the layout is missing, already in the requested state, mid-animation, or
     * not allowed. For example, isShow true with the bar GONE starts a 500 ms slide up from one
     * bar height below.
     */
    public void showHiddenBottomBar(boolean isShow) {
        if (audio_control_layout == null) {
            return;
        }
        if (isShow == (audio_control_layout.getVisibility() == View.VISIBLE)) {
            return;
        }

        if (isAmLoading) {
            return;
        }

        if (!CanShowAudioControl) {
            return;
        }


        TranslateAnimation showAnimation = null;
        if (isShow) {
            // Y moves from 1.0 of the bar's own height below its place to 0, sliding it up into
            // view; the hide branch runs the reverse.
            showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    audio_control_layout.setVisibility(View.VISIBLE);
                    isAmLoading = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAmLoading = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    audio_control_layout.setVisibility(View.GONE);
                    isAmLoading = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAmLoading = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        showAnimation.setDuration(500);
        audio_control_layout.startAnimation(showAnimation);
        // Visibility is set right after the animation starts, so a call during the slide already
        // sees the target state and returns at the visibility check.
        if (!isShow) {
            audio_control_layout.setVisibility(View.GONE);
        } else {
            audio_control_layout.setVisibility(View.VISIBLE);
        }
    }

    public void RefreshUi(TrackList trackList) {
        // Glide refuses loads for a destroyed activity, and the track reply can arrive after the
        // screen has closed.
        if (albumListActivity == null || albumListActivity.isDestroyed()) {
            return;
        }
        // The album cover is loaded only on the main thread; the texts and the list are updated
        // either way.
        if (Util.isOnMainThread()) {
            Glide.with(albumListActivity).load(SimpleUtils.getImageUrl(trackList.getCoverUrlLarge())).into(pc_head);
        }
        // The play count comes from the values passed to the screen, not from the reply.
        play_count.setText("" + Utils.changeNum(totalPlayCount));
        from_album_txt.setText("by " + trackList.getAlbumTitle());
        ablumTracksAdapter.addItem(trackList.getTracks());

        RefreshAudioControl();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the track request is sent again each time the screen comes
        // back.
        getAlbumList(album_id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayerManager.removePlayerStatusListener(mPlayerStatusListener);
    }
}
