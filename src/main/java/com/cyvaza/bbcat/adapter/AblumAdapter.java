/*
 * Adapter that shows albums with play count, title and cover, using a single item view type.
 * Callers fill it with addItem, which replaces the contents, or addMoreItem, which appends, and
 * both redraw the whole list. A tap on a row reports the album and its position to the listener
 * set through setOnItemClickListener. The albumtype given at construction decides whether each row
 * shows the extra image layer.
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
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.utils.Utils;
import com.cyvaza.bbcat.widget.RoundImageView;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.ArrayList;
import java.util.List;

public class AblumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Created empty in both constructors and never reassigned, so it is never null.
	 */
	private List<Album> mTitles = null;
	private int TYPE_ITEM = 0;
	private OnItemClickListener onItemClickListener;
	/**
	 * Only "2" shows album_icon_bg; the one-argument constructor leaves the default, which hides
	 * it.
	 */
	private String albumtype = "-1";

	public interface OnItemClickListener {
		void onItemClick(Album album, int position);
	}

	public AblumAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mTitles = new ArrayList<Album>();
		mContext = context;
	}

	public AblumAdapter(Context context, String albumtype) {
		mInflater = LayoutInflater.from(context);
		mTitles = new ArrayList<Album>();
		mContext = context;
		this.albumtype = albumtype;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_ITEM) {
			View view = mInflater.inflate(R.layout.ablum_item, parent, false);
			return new ViewHolder(view);
		}

		// Not reached in practice, since getItemViewType returns TYPE_ITEM for every position.
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holders, final int position) {
		if (holders instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) holders;
			final Album item = mTitles.get(position);

			holder.album_play_unm.setText("播放量：" + Utils.changeNum(item.getPlayCount()));
			holder.album_title.setText(item.getAlbumTitle());

			// An empty cover URL loads the bundled default cover instead of requesting a remote
			// image.
			if (StringUtils.isNotEmpty(item.getCoverUrlLarge())) {
				Glide.with(mContext).load(SimpleUtils.getImageUrl(item.getCoverUrlLarge())).into(holder.album_icon);
			} else {
				Glide.with(mContext).load(R.drawable.album_normal_cover).into(holder.album_icon);
			}
			if (albumtype.equals("2")) {
				holder.album_icon_bg.setVisibility(View.VISIBLE);
			} else {
				holder.album_icon_bg.setVisibility(View.GONE);
			}

			// Reset on every bind so a recycled holder reports the album it currently shows; taps
			// are ignored while no listener is set.
			holder.item_grid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(item, position);
					}
				}
			});
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		TextView album_play_unm;
		TextView album_title;
		RoundImageView album_icon;
		RoundImageView album_icon_bg;
		LinearLayout item_grid;
		
		public ViewHolder(View view) {
			super(view);
			album_play_unm = (TextView) view.findViewById(R.id.album_play_unm);
			album_title = (TextView) view.findViewById(R.id.album_title);
			album_icon = (RoundImageView) view.findViewById(R.id.album_icon);
			album_icon_bg = (RoundImageView) view.findViewById(R.id.album_icon_bg);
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
	 * Clears before copying, so passing a new page replaces earlier pages; a null list makes
	 * addAll throw.
	 */
	public void addItem(List<Album> list) {
		mTitles.clear();
		mTitles.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Appends without checking for duplicates, so an album delivered twice appears twice.
	 */
	public void addMoreItem(List<Album> list) {
		mTitles.addAll(list);
		notifyDataSetChanged();
	}

}
