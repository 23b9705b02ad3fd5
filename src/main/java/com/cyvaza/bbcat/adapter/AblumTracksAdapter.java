/*
 * Adapter that lists audio tracks with play count, title, duration and cover, and marks the track
 * the player is currently playing. Rows are filled through addItem, which replaces the contents,
 * or addMoreItem, which appends, and each call redraws every row. While binding, each row compares
 * its track's data id with the player manager's current sound to choose the title colour. A tap
 * hands the whole track list and the tapped position to the listener.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.utils.TimeUtils;
import com.cyvaza.bbcat.utils.Utils;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.ArrayList;
import java.util.List;

public class AblumTracksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Handed to the click listener directly, so the listener receives this live list and any
	 * change it makes alters the adapter's rows.
	 */
	private ArrayList<Track> mTitles = null;
	private int TYPE_ITEM = 0;
	private OnItemClickListener onItemClickListener;
	/**
	 * Obtained from the application context once, in the constructor, and read on every bind to
	 * find the playing track.
	 */
	private XmPlayerManager mPlayerManager;

	public interface OnItemClickListener {
		void onItemClick(ArrayList<Track> mTitles, int position);
	}

	public AblumTracksAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mTitles = new ArrayList<Track>();
		mContext = context;
		mPlayerManager = XmPlayerManager.getInstance(mContext.getApplicationContext());
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_ITEM) {
			View view = mInflater.inflate(R.layout.ablum_track_item, parent, false);
			return new ViewHolder(view);
		}

		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holders, final int position) {
		if (holders instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) holders;
			final Track item = mTitles.get(position);

			holder.album_play_unm.setText("播放量：" + Utils.changeNum(item.getPlayCount()));
			holder.album_title.setText(item.getTrackTitle());
			// The duration is multiplied by 1000 before formatting, so a track duration of 185 is
			// passed to formatTime as 185000.
			holder.play_time_long_txt.setText(TimeUtils.formatTime(item.getDuration() * 1000));
			if (mContext != null) {
				Glide.with(mContext).load(SimpleUtils.getImageUrl(item.getCoverUrlLarge())).into(holder.album_icon);
			}
			holder.item_grid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// Passes the full list plus the position rather than a single track.
						onItemClickListener.onItemClick(mTitles, position);
					}
				}
			});

			// Highlight the track that is currently playing
			Track sound = (Track) mPlayerManager.getCurrSound();
			// The colour is set in both branches because holders are recycled; without the else, a
			// reused row would keep the highlight. The highlight only changes when a row is
			// rebound, such as after addItem or addMoreItem.
			if (sound != null && sound.getDataId() == item.getDataId()) {
				holder.album_title.setTextColor(mContext.getResources().getColor(R.color.icon_color));
			} else {
				holder.album_title.setTextColor(mContext.getResources().getColor(R.color.black));
			}
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		TextView album_play_unm;
		TextView album_title;
		TextView play_time_long_txt;
		CircleImageView album_icon;
		LinearLayout item_grid;

		public ViewHolder(View view) {
			super(view);
			album_play_unm = (TextView) view.findViewById(R.id.album_play_unm);
			album_title = (TextView) view.findViewById(R.id.album_title);
			play_time_long_txt = (TextView) view.findViewById(R.id.play_time_long_txt);
			album_icon = (CircleImageView) view.findViewById(R.id.album_icon);
			item_grid = (LinearLayout) view.findViewById(R.id.item_grid);
		}

	}

	@Override
	public int getItemViewType(int position) {
		return TYPE_ITEM;
	}

	@Override
	public int getItemCount() {
		return (mTitles.size() == 0 ? 0 : mTitles.size());
	}

	/**
	 * Clears before copying, so the given list fully replaces the current tracks.
	 */
	public void addItem(List<Track> list) {
		mTitles.clear();
		mTitles.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Appends without de-duplication; a track added twice shows twice.
	 */
	public void addMoreItem(List<Track> list) {
		mTitles.addAll(list);
		notifyDataSetChanged();
	}

}
