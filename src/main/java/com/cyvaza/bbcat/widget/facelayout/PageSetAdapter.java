/*
 * Supplies the pages of a swipeable emoji panel: each entry of the page list becomes one GridView
 * page, built fresh when the pager asks for it and removed when the pager drops it. Page 0 is
 * shown through EmojiAdapter, which loads each cell's image from the item's URI string. Every
 * later page uses BigEmojiAdapter, which loads the item's integer icon and can show a delete cell
 * instead. The caller's single click listener is attached to every page's grid, so it receives
 * that grid and the position within that page, not an index across all pages.
 */
package com.cyvaza.bbcat.widget.facelayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.widget.ChildGridView;
import com.cyvaza.bbcat.widget.facelayout.bean.Emojicon;

import java.util.List;

/**
 * 表情页面集合适配器
 *
 */
public class PageSetAdapter extends PagerAdapter {
	/**
	 * Outer list holds one entry per page and each inner list holds that page's cells; it is kept
	 * by reference, so the pager only sees added or removed pages after notifyDataSetChanged().
	 */
	private List<List<Emojicon>> mPageEmojiList; // 表情页
	private Context mContext;
	private AdapterView.OnItemClickListener mOnItemClickListener;

	public PageSetAdapter(Context mContext,
			List<List<Emojicon>> mPageEmojiList, AdapterView.OnItemClickListener listener1) {
		this.mContext = mContext;
		this.mPageEmojiList = mPageEmojiList;
		this.mOnItemClickListener = listener1;
	}

	@Override
	public int getCount() {
		return mPageEmojiList.size();
	}

	/**
	 * Picks the cell adapter and grid shape by page position. For three pages, page 0 gets a
	 * 7-column grid with 20px row spacing, while pages 1 and 2 get 4-column grids with 10px row
	 * spacing; everything after the branch applies to both.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView gView = new ChildGridView(mContext);
		BaseAdapter baseAdapter = null;
		if (position == 0) {
			baseAdapter = new EmojiAdapter(mContext,
					mPageEmojiList.get(position));

			gView.setNumColumns(7);
			gView.setAdapter(baseAdapter);
			gView.setOnItemClickListener(mOnItemClickListener);
			gView.setVerticalSpacing(20);

		} else {
			baseAdapter = new BigEmojiAdapter(mContext,
					mPageEmojiList.get(position));

			gView.setNumColumns(4);
			gView.setAdapter(baseAdapter);
			gView.setOnItemClickListener(mOnItemClickListener);
			gView.setVerticalSpacing(10);

		}
		gView.setBackgroundColor(Color.TRANSPARENT);
		gView.setHorizontalSpacing(10);
		gView.setPadding(10, 10, 10, 10);
		gView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// A zero cache colour hint and a transparent selector stop the grid from painting a solid
		// backdrop while scrolling or a highlight on pressed cells, so the transparent background
		// stays visible.
		gView.setCacheColorHint(0);
		gView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		gView.setGravity(Gravity.CENTER);
		gView.setVerticalScrollBarEnabled(false);

		// The returned grid is itself the key that isViewFromObject compares by identity.
		container.addView(gView);
		return gView;
	}

	/**
	 * Nothing is cached, so a position that comes back into range gets a new grid and adapter.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * 显示普通表情
	 *
	 */
	static class EmojiAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Emojicon> data;
		private int type;
		private Context context;

		public EmojiAdapter(Context context, List<Emojicon> data) {
			inflater = LayoutInflater.from(context);
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Emojicon getItem(int position) {
			return data.get(position);
		}

		/**
		 * The id is the position within this page only, so the same ids repeat on every page.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only a new cell is inflated and searched for its views; a recycled one gets them back
		 * from the ViewHolder in its tag. Glide replaces any earlier load into the same ImageView,
		 * so a reused cell does not keep the previous item's picture.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			Emojicon item = getItem(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.face_image, null);

				viewHolder.emoji = (ImageView) convertView
						.findViewById(R.id.face_img);
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.face_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (item.getUri() != null) {
				Uri uri = Uri.parse(item.getUri());
			}
			int resId = item.getIcon();
			Glide.with(context.getApplicationContext()).load(item.getUri())
					.into(viewHolder.emoji);
			viewHolder.tv.setText(item.getEmoji());
			return convertView;
		}

		class ViewHolder {
			public ImageView emoji;
			public TextView tv;

		}
	}

	/**
	 * 显示大表情
	 *
	 */
	static class BigEmojiAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<Emojicon> data;
		private int type;

		public BigEmojiAdapter(Context context, List<Emojicon> data) {
			inflater = LayoutInflater.from(context);
			this.data = data;
			this.context = context;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Emojicon getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			Emojicon item = getItem(position);

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.face_big_image, null);

				viewHolder.emoji = (ImageView) convertView
						.findViewById(R.id.face_img);
				viewHolder.tv = (TextView) convertView
						.findViewById(R.id.face_text);
				viewHolder.iv_delete = (ImageView) convertView
						.findViewById(R.id.delete_face);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// A cell whose text is exactly "[删除]" shows the delete drawable in place of a loaded
			// image. Both branches set both visibilities because a recycled cell may last have
			// shown the other kind.
			if (item.getEmoji().equals("[删除]")) {
				viewHolder.iv_delete.setVisibility(View.VISIBLE);
				viewHolder.emoji.setVisibility(View.GONE);
				viewHolder.iv_delete
						.setImageResource(R.drawable.emotion_del_normal);
			} else {
				// getIcon() gives an integer, which Glide loads as a resource id rather than as a
				// URI.
				Glide.with(context.getApplicationContext())
						.load(item.getIcon()).into(viewHolder.emoji);
				viewHolder.iv_delete.setVisibility(View.GONE);
				viewHolder.emoji.setVisibility(View.VISIBLE);

			}
			// The label is set for both kinds of cell, so the delete cell also shows its text
			// code.
			viewHolder.tv.setText(item.getEmoji());

			return convertView;
		}

		class ViewHolder {
			public ImageView emoji;
			public TextView tv;
			public ImageView iv_delete;
		}
	}
}
