/*
 * Adapter that shows album titles and covers for a home-screen list, using one item view type and
 * the ablum_home_item layout. Callers replace the contents with addItem or append with
 * addMoreItem; both redraw the whole list. A tap on a row reports the album and its position to
 * the listener set through setOnItemClickListener.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.ArrayList;
import java.util.List;

public class AblumHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Created empty in the constructor and never reassigned.
	 */
	private List<Album> mTitles = null;
	private int TYPE_ITEM = 0;
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(Album album, int position);
	}

	public AblumHomeAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mTitles = new ArrayList<Album>();
		mContext = context;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_ITEM) {
			View view = mInflater.inflate(R.layout.ablum_home_item, parent, false);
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

            holder.album_title.setText(item.getAlbumTitle());
			// There is no fallback for an empty cover URL here; the value goes through getImageUrl
			// as it is.
			Glide.with(mContext).load(SimpleUtils.getImageUrl(item.getCoverUrlLarge())).into(holder.album_icon);

			// Reset on each bind so a recycled row reports its current album; with no listener
			// set, taps do nothing.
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

		TextView album_title;
		ImageView album_icon;
		RelativeLayout item_grid;
		
		public ViewHolder(View view) {
			super(view);
			album_title = (TextView) view.findViewById(R.id.album_title);
			album_icon = (ImageView) view.findViewById(R.id.album_icon);
			item_grid = (RelativeLayout) view.findViewById(R.id.item_grid);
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
	 * Replaces all rows with the given list; a null list makes addAll throw.
	 */
	public void addItem(List<Album> list) {
		mTitles.clear();
		mTitles.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Appends for the next page without removing duplicates.
	 */
	public void addMoreItem(List<Album> list) {
		mTitles.addAll(list);
		notifyDataSetChanged();
	}

}
