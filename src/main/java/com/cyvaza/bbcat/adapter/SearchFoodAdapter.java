/*
 * Shows food search results in a RecyclerView with a trailing footer row that displays the
 * load-more state. Results arrive through addItem, which replaces the list, or addMoreItem, which
 * appends to it. getItemCount counts one extra row for the footer whenever the list is non-empty,
 * and getItemViewType marks the last position as that footer. Tapping a result opens
 * FoodDetailActivity through the host's BaseActivity.skip with the food's id, so the Context must
 * be a BaseActivity.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.activity.BaseActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.food.FoodDetailActivity;
import com.cyvaza.bbcat.bean.FoodVo;
import com.cyvaza.bbcat.bean.NewsVo;
import com.cyvaza.bbcat.bean.PersonalInfo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFoodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	// 上拉加载更多
	public static final int PULLUP_LOAD_MORE = 0;
	// 正在加载中
	public static final int LOADING_MORE = 1;
	// 已经没有更多
	public static final int NO_MORE = 2;
	// 上拉加载更多
	private int load_more_status = 0;
	private LayoutInflater mInflater;
	private List<FoodVo> mTitles = null;
	/**
	 * Codes returned by getItemViewType and matched in onCreateViewHolder.
	 */
	private int TYPE_ITEM = 0;
	private int TYPE_FOOTER = 1; // 底部footview
	private Context mContext;

	public interface OnItemClickListener {
		/**
		 * 点击进入阅读
		 */
		void JudgeToRead(NewsVo newsVo, String cat);

		void onItemClick(NewsVo newsVo, int user_id);
	}
	private OnItemClickListener onItemClickListener;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener){
		this.onItemClickListener=onItemClickListener;
	}

	private PersonalInfo personalInfo;// 个人信息

	public SearchFoodAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mTitles = new ArrayList<FoodVo>();
		mContext = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Any other view type returns a null holder.
		if (viewType == TYPE_ITEM) {
			View view = mInflater.inflate(R.layout.item_search_food_layout, viewGroup, false);
			ViewHolder holder = new ViewHolder(view);
			return holder;
		} else if (viewType == TYPE_FOOTER) {
			View view = mInflater.inflate(R.layout.pull_to_load_footer, viewGroup, false);
			FootViewHolder holder = new FootViewHolder(view);
			return holder;
		}

		return null;

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof ViewHolder) {
			final ViewHolder itemHolder = (ViewHolder) holder;
			// Direct indexing is valid because the footer always occupies the last position.
			final FoodVo foodVo=mTitles.get(position);
			// The cover path is turned into a full URL by SimpleUtils.getImageUrl. The load is
			// tied to the application context rather than the activity.
			Glide.with(mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(foodVo.getCover())).into(itemHolder.img_food_cover);
			itemHolder.txt_food_name.setText(foodVo.getTitle());
			// The count is followed by the text meaning "people favorited".
			itemHolder.favorite_num.setText(foodVo.getFavorite()+"人收藏");
			itemHolder.food_material.setText(foodVo.getMaterials());
			// Requires every FoodVo to carry a non-null user.
			itemHolder.user_name.setText(foodVo.getUser().getNickname());

			//监听事件
			itemHolder.ll_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((BaseActivity) mContext).skip(FoodDetailActivity.class,foodVo.getId());
				}
			});
		} else if (holder instanceof FootViewHolder) {
			FootViewHolder footHolder = (FootViewHolder) holder;
			// A status outside the three constants leaves the footer unchanged.
			switch (load_more_status) {
				case PULLUP_LOAD_MORE:
					footHolder.pull_to_load_footer_progressbar.setVisibility(View.GONE);
					footHolder.foot_view_item_tv.setText("上拉加载更多...");
					break;
				case LOADING_MORE:
					footHolder.pull_to_load_footer_progressbar.setVisibility(View.VISIBLE);
					footHolder.foot_view_item_tv.setText("正在加载更多数据...");
					break;
				case NO_MORE:
					footHolder.pull_to_load_footer_progressbar.setVisibility(View.GONE);
					footHolder.foot_view_item_tv.setText("已全部加载");
					break;
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		if (getItemCount() == 1) {
			return TYPE_ITEM;
		}
		// With 5 results the count is 6, so position 5 is the footer.
		if (position + 1 == getItemCount()) {
			return TYPE_FOOTER;
		} else {
			return TYPE_ITEM;
		}
	}

	@Override
	public int getItemCount() {
		// An empty list shows nothing at all, not even the footer.
		if (mTitles.size() == 0) {
			return 0;
		}

		return mTitles.size() + 1;
	}


	public class ViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Views of one result row, looked up once when the holder is created.
		 */
		ImageView img_food_cover;//封面
		TextView txt_food_name;//菜品名字
		TextView food_material;//材料
		TextView user_name;//用户名
		TextView favorite_num;//收藏数
		LinearLayout ll_item;//item layout

		public ViewHolder(View view) {
			super(view);
			img_food_cover=(ImageView)view.findViewById(R.id.img_food_cover);
			txt_food_name=(TextView)view.findViewById(R.id.txt_food_name);
			food_material=(TextView)view.findViewById(R.id.food_material);
			user_name=(TextView)view.findViewById(R.id.user_name);
			favorite_num=(TextView)view.findViewById(R.id.favorite_num);
			ll_item=(LinearLayout)view.findViewById(R.id.ll_item);
		}
	}

	public class FootViewHolder extends RecyclerView.ViewHolder {
		private TextView foot_view_item_tv;
		private ProgressBar pull_to_load_footer_progressbar;

		public FootViewHolder(View view) {
			super(view);
			foot_view_item_tv = (TextView) view.findViewById(R.id.pull_to_load_footer_hint_textview);
			pull_to_load_footer_progressbar = (ProgressBar) view.findViewById(R.id.pull_to_load_footer_progressbar);
		}

	}


	/**
	 * Replaces all results, for example for a new search term.
	 */
	public void addItem(List<FoodVo> mDatas) {
		mTitles.clear();
		mTitles.addAll(mDatas);
		notifyDataSetChanged();
	}

	/**
	 * Appends the next page to the current results.
	 */
	public void addMoreItem(List<FoodVo> mDatas) {
		mTitles.addAll(mDatas);
		notifyDataSetChanged();
	}

	// 上拉加载更多
	public void changeMoreStatus(int status) {
		// Triggers a full redraw so the footer picks up the new status.
		load_more_status = status;
		notifyDataSetChanged();
	}

}
