/*
 * Lays out three lists in one RecyclerView as consecutive sections: live broadcasts from
 * liveVolist, then upcoming shows from foreshowVolist, then replays from PlayBackVolist.
 * getItemViewType maps a position to a section by comparing it with the running sizes of the first
 * two lists, onCreateViewHolder picks a holder class per section, and onBindViewHolder subtracts
 * the sizes of the preceding sections to get an index into the right list. The lists arrive
 * through setters that do not notify the adapter, so a notify call is needed after setting them
 * for the change to show. Tapping a live or replay cover goes through enterLive, tapping an
 * upcoming row opens its detail page, and that row's tip text toggles a start reminder.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.utils.SpUtil;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.live.ForeShowActivity;
import com.cyvaza.bbcat.activity.live.LiveActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.bean.LiveVo;
import com.cyvaza.bbcat.bean.PlayBackVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.method.LiveMethod;

import java.util.List;

public class LiveNoticeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater mInflater;
    private Context context;

    /**
     * TYPE_LIVEING_ITEM (0) marks rows from liveVolist, TYPE_LIVE_ITEM (1) rows from
     * foreshowVolist and TYPE_PLAYBACK_ITEM (2) rows from PlayBackVolist.
     */
    private int TYPE_PLAYBACK_ITEM = 2;
    private int TYPE_LIVE_ITEM = 1;
    private int TYPE_LIVEING_ITEM = 0;
    /**
     * All three lists must be set before binding: getItemCount treats null as empty, but
     * getItemViewType and onBindViewHolder call size() on them directly.
     */
    private List<LiveVo> liveVolist;
    private List<PlayBackVo> foreshowVolist;
    private List<PlayBackVo> PlayBackVolist;
    private int mposition;

    public LiveNoticeAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public List<PlayBackVo> getForeshowVolist() {
        return foreshowVolist;
    }

    public void setForeshowVolist(List<PlayBackVo> foreshowVolist) {
        this.foreshowVolist = foreshowVolist;
    }

    public List<PlayBackVo> getPlayBackVolist() {
        return PlayBackVolist;
    }

    public void setPlayBackVolist(List<PlayBackVo> playBackVolist) {
        PlayBackVolist = playBackVolist;
    }

    public List<LiveVo> getLiveVolist() {
        return liveVolist;
    }

    public void setLiveVolist(List<LiveVo> liveVolist) {
        this.liveVolist = liveVolist;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LIVEING_ITEM) {
            // Live rows reuse the replay row layout but get their own holder class, so the two
            // sections are told apart by holder type.
            final View view = mInflater.inflate(R.layout.item_play_back_show, parent, false);
            return new LiveingItemViewHolder(view);
        } else if (viewType == TYPE_LIVE_ITEM) {
            final View view = mInflater.inflate(R.layout.item_fore_show, parent, false);
            return new foreShowItemViewHolder(view);
        } else if (viewType == TYPE_PLAYBACK_ITEM) {
            final View view = mInflater.inflate(R.layout.item_play_back_show, parent, false);
            return new PlayBackItemViewHolder(view);
        }
        return null;
    }

    /**
     * These are fields, not locals, and each bind overwrites them, so each holds only the index
     * from the most recent bind of its section.
     */
    int playBackIndex = 0;
    int liveIndex = 0;
    int foreShowIndex = 0; 

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Nothing is bound when all three lists are empty.
        if (PlayBackVolist.size() == 0 && liveVolist.size() == 0 && foreshowVolist.size() == 0) {
            return;
        }

        if (holder instanceof PlayBackItemViewHolder) {
            //回顾
            if (position < liveVolist.size() + foreshowVolist.size()) {
                return;
            }
            // The replay index is the position minus the rows of the two sections above; with 2
            // live and 3 upcoming items, position 5 is replay 0 and position 7 is replay 2.
            playBackIndex = position - (liveVolist.size() + foreshowVolist.size()); 
            // Positions past the end of the replay list are ignored, leaving the recycled view
            // unchanged.
            if (playBackIndex >= PlayBackVolist.size()) {
                return;
            }
            final PlayBackVo playBackVo = PlayBackVolist.get(playBackIndex);
            // Only the first replay row shows the section header; both branches set the visibility
            // because a recycled holder may come from a header row.
            if (playBackIndex != 0) {
                ((PlayBackItemViewHolder) holder).title_rellay.setVisibility(View.GONE);
            } else {
                ((PlayBackItemViewHolder) holder).title_rellay.setVisibility(View.VISIBLE);
            }
            ((PlayBackItemViewHolder) holder).tv_play_back_title.setText(playBackVo.getTitle());
            ((PlayBackItemViewHolder) holder).tv_play_back_user.setText("主播：" + playBackVo.getUser().getNickname());
            Glide.with(context).load(SimpleUtils.getImageUrl(playBackVo.getCover_back())).into(((PlayBackItemViewHolder) holder).image);
            ((PlayBackItemViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replays pass the fname field as the video path with liveStreaming 0.
                    enterLive(playBackVo.getHxid(), playBackVo.getFname(), playBackVo.getTitle(), playBackVo.getDescription(), playBackVo.getCover_back(), playBackVo.getId(), 0);
                }
            });


        } else if (holder instanceof foreShowItemViewHolder) {
            //预告
            if (position < liveVolist.size()) {
                // Positions before the upcoming section are skipped.
                return;
            }
            // A position equal to the live size plus the upcoming size passes this check; it gives
            // foreShowIndex equal to foreshowVolist.size() and is stopped by the next check.
            if (position > liveVolist.size() + foreshowVolist.size()) {
                return;
            }

            // With 2 live items, position 2 maps to upcoming 0 and position 4 to upcoming 2.
            foreShowIndex = position - liveVolist.size();

            if (foreShowIndex >= foreshowVolist.size()) {
                return;
            }

            // As with replays, only the first upcoming row shows its section header.
            if (foreShowIndex != 0) {
                ((foreShowItemViewHolder) holder).title_rellay.setVisibility(View.GONE);
            } else {
                ((foreShowItemViewHolder) holder).title_rellay.setVisibility(View.VISIBLE);
            }

            final PlayBackVo playBackVo = foreshowVolist.get(foreShowIndex);
            ((foreShowItemViewHolder) holder).tv_play_back_title.setText(playBackVo.getTitle());
            ((foreShowItemViewHolder) holder).tv_play_back_user.setText("主播：" + playBackVo.getUser().getNickname());
            ((foreShowItemViewHolder) holder).tv_play_back_date.setText(playBackVo.getDay());
            ((foreShowItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail page receives only the show's id as the "id" extra.
                    Intent intent = new Intent(context, ForeShowActivity.class);
                    intent.putExtra("id", playBackVo.getId());
                    context.startActivity(intent);
                }
            });


            // A remind value of 1 means a reminder is set, so the tip offers to cancel it; any
            // other value offers to set one.
            if (playBackVo.getRemind() == 1) {
                ((foreShowItemViewHolder) holder).tv_play_back_tip.setText("取消提醒");
            } else {
                ((foreShowItemViewHolder) holder).tv_play_back_tip.setText("开播提醒");
            }

            ((foreShowItemViewHolder) holder).tv_play_back_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The context must be a BaseActivity, or this cast throws ClassCastException;
                    // 0 is sent to cancel the reminder and 1 to set it.
                    if (playBackVo.getRemind() == 1) {//当前已经提醒 执行取消
                        LiveMethod.remindme((BaseActivity) context, playBackVo.getId(), 0, new LiveMethod.OnResultlinter() {
                            @Override
                            public void OnResult(Object o) {
                                // The item's flag changes only in the result callback, so the text
                                // flips only after remindme reports back; the holder is updated
                                // only if it still shows the same adapter position, since it may
                                // have been recycled for another row meanwhile.
                                playBackVo.setRemind(0);
                                if (holder.getAdapterPosition() == position) {
                                    ((foreShowItemViewHolder) holder).tv_play_back_tip.setText("开播提醒");
                                }
                            }
                        });
                    } else {                                //反之执行开播提醒
                        LiveMethod.remindme((BaseActivity) context, playBackVo.getId(), 1, new LiveMethod.OnResultlinter() {
                            @Override
                            public void OnResult(Object o) {
                                playBackVo.setRemind(1);
                                if (holder.getAdapterPosition() == position) {
                                    ((foreShowItemViewHolder) holder).tv_play_back_tip.setText("取消提醒");
                                }
                            }
                        });
                    }
                }
            });


        } else if (holder instanceof LiveingItemViewHolder) {
            //直播
            if (position >= liveVolist.size()) {
                // Live rows occupy positions 0 to liveVolist.size()-1, so the position is used as
                // the index directly.
                return;
            }

            liveIndex = position;
            if (liveIndex >= liveVolist.size()) {
                return;
            }

            final LiveVo liveVo = liveVolist.get(liveIndex);
            ((LiveingItemViewHolder) holder).title_rellay.setVisibility(View.GONE);
            ((LiveingItemViewHolder) holder).tv_play_back_title.setText(liveVo.getTitle());
            ((LiveingItemViewHolder) holder).tv_play_back_user.setText("主播：" + liveVo.getUser().getNickname());
            ((LiveingItemViewHolder) holder).tv_play_back_tip.setText("进入直播");
            Glide.with(context).load(SimpleUtils.getImageUrl(liveVo.getCover_live())).into(((LiveingItemViewHolder) holder).image);
            ((LiveingItemViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status "2" sends the getHls_pc value as the video path with liveStreaming 1;
                    // any other status sends fname with liveStreaming 0, as replays do.
                    if ("2".equals(liveVo.getStatus())) {
                        enterLive(liveVo.getHxid(), liveVo.getHls_pc(), liveVo.getTitle(), liveVo.getDescription(), liveVo.getCover_live(), liveVo.getId(), 1);
                    } else {
                        enterLive(liveVo.getHxid(), liveVo.getFname(), liveVo.getTitle(), liveVo.getDescription(), liveVo.getCover_live(), liveVo.getId(), 0);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {

        // With 2 live and 3 upcoming items, positions 0 to 1 are live, 2 to 4 are upcoming and 5
        // onward are replays; only a negative position reaches the final return of 0.
        if (position >= 0 && position < liveVolist.size()) {//代表当前为直播
            return TYPE_LIVEING_ITEM;
        } else if (position >= liveVolist.size() && position < liveVolist.size() + foreshowVolist.size()) {//代表当前为预告
            return TYPE_LIVE_ITEM;
        } else if (position >= liveVolist.size() + foreshowVolist.size()) {//代表当前为回顾
            return TYPE_PLAYBACK_ITEM;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // Null lists count as zero here, and the total is the sum of the three sections, with no
        // header or footer rows.
        int count1 = liveVolist == null ? 0 : liveVolist.size();
        int count2 = PlayBackVolist == null ? 0 : PlayBackVolist.size();
        int count3 = foreshowVolist == null ? 0 : foreshowVolist.size();

        return count1 + count2 + count3;
    }

    /**
     * Holds the views of a replay row; title_rellay is the section header shown only above the
     * first replay.
     */
    public class PlayBackItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;


        public TextView tv_play_back_title;
        public TextView tv_play_back_user;
        public TextView tv_play_back_tip;
        public RelativeLayout relativelayout;

        public ImageView image;

        public RelativeLayout title_rellay;

        public PlayBackItemViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);


            tv_play_back_title = (TextView) view.findViewById(R.id.tv_play_back_title);
            tv_play_back_user = (TextView) view.findViewById(R.id.tv_play_back_user);
            tv_play_back_tip = (TextView) view.findViewById(R.id.tv_play_back_tip);
            relativelayout = (RelativeLayout) view.findViewById(R.id.relativelayout);


            image = (ImageView) view.findViewById(R.id.image);

            title_rellay = (RelativeLayout) view.findViewById(R.id.title_rellay);
        }
    }

    public class LiveingItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;


        public TextView tv_play_back_title;
        public TextView tv_play_back_user;
        public TextView tv_play_back_tip;


        public ImageView image;

        public RelativeLayout title_rellay;

        public LiveingItemViewHolder(View view) {
            super(view);

            title = (TextView) view.findViewById(R.id.title);


            tv_play_back_title = (TextView) view.findViewById(R.id.tv_play_back_title);
            tv_play_back_user = (TextView) view.findViewById(R.id.tv_play_back_user);
            tv_play_back_tip = (TextView) view.findViewById(R.id.tv_play_back_tip);


            image = (ImageView) view.findViewById(R.id.image);

            title_rellay = (RelativeLayout) view.findViewById(R.id.title_rellay);
        }
    }

    /**
     * Built from the upcoming-row layout, which adds a date view and has no cover image; the whole
     * row is clickable instead.
     */
    public class foreShowItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;


        public TextView tv_play_back_title;
        public TextView tv_play_back_user;
        public TextView tv_play_back_tip;
        public TextView tv_play_back_date;

        public RelativeLayout title_rellay;

        public foreShowItemViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);


            tv_play_back_title = (TextView) itemView.findViewById(R.id.tv_play_back_title);
            tv_play_back_user = (TextView) itemView.findViewById(R.id.tv_play_back_user);
            tv_play_back_tip = (TextView) itemView.findViewById(R.id.tv_play_back_tip);
            tv_play_back_date = (TextView) itemView.findViewById(R.id.tv_play_back_date);

            title_rellay = (RelativeLayout) itemView.findViewById(R.id.title_rellay);
        }
    }


    /**
     * If SimpleUtils.isLogin is true, starts LiveActivity with hxid as userId, chatType 3, the
     * viewer's own avatar and nickname, the liveStreaming flag and the show's video path, title,
     * description, cover and id; otherwise it opens LoginActivity through BaseActivity.skip, which
     * needs the context to be a BaseActivity.
     */
    public void enterLive(String hxid, String fname, String liveTitle, String description, String cover_live, String id, int liveStreaming) {
        if (SimpleUtils.isLogin(context)) {
            Intent intent = new Intent(context, LiveActivity.class);
            // The "sp_bbcat" preferences supply the current user's avatar and nickname, not the
            // broadcaster's.
            SpUtil spUtil = new SpUtil(context, "sp_bbcat");
            intent.putExtra("userId", hxid);
            intent.putExtra("chatType", 3);
            String myAvatar = spUtil.getStringValue("bbcat_avatar");
            intent.putExtra("userAvatar", myAvatar);
            intent.putExtra("userNickname", spUtil.getStringValue("bbcat_nickname"));
            intent.putExtra("liveStreaming", liveStreaming);


            intent.putExtra("videoPath", fname);
            intent.putExtra("title", liveTitle);
            intent.putExtra("content", description);
            intent.putExtra("imgurl", cover_live);
            intent.putExtra("id", id);
            //开启直播页面，聊天室ID
            context.startActivity(intent);
        } else {
            ((BaseActivity) context).skip(LoginActivity.class);
        }
    }
}
