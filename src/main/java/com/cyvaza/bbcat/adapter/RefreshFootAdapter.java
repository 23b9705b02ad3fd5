/*
 * Shows a paged list of one person's posts followed by a trailing footer row whose text and
 * spinner follow load_more_status. Callers append pages with addItem and move the footer between
 * states with changeMoreStatus; both redraw the whole list. The author line comes from the
 * PersonalInfo set separately. A tap on a row passes that row's post and position to the listener.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.PersonalInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's posts, page after page, with one footer row appended that shows the load-more state.
 */
public class RefreshFootAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	// 上拉加载更多
	public static final int PULLUP_LOAD_MORE = 0;
	// 正在加载中
	public static final int LOADING_MORE = 1;
	// 已经没有更多
	public static final int NO_MORE = 2;
	/**
	 * Starts at PULLUP_LOAD_MORE and takes one of the three constants above; any other value
	 * leaves the footer showing whatever it was last bound with.
	 */
	private int load_more_status = 0;
	private LayoutInflater mInflater;
	private List<PersonalInfo.WorkInfo> mTitles = new ArrayList<PersonalInfo.WorkInfo>();
	private PersonalInfo personalInfo;
	/**
	 * The footer is identified by its position, not by its data, so these two types are the only
	 * ones produced.
	 */
	private int TYPE_ITEM = 0;
	private int TYPE_FOOTER = 1;

	public interface OnItemClickListener {
		void JudgeToRead(PersonalInfo.WorkInfo workInfo, String status);

		void onItemClick(PersonalInfo.WorkInfo workInfo, int position);
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public RefreshFootAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		if (viewType == TYPE_FOOTER) {
			return new FootViewHolder(mInflater.inflate(R.layout.pull_to_load_footer, viewGroup, false));
		}
		return new ItemViewHolder(mInflater.inflate(R.layout.item_personal_work, viewGroup, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		if (holder instanceof ItemViewHolder) {
			// Only item rows reach this branch, so position is always below mTitles.size().
			final PersonalInfo.WorkInfo workInfo = mTitles.get(position);
			ItemViewHolder itemHolder = (ItemViewHolder) holder;
			itemHolder.title_txt.setText(workInfo.getTitle());
			// With no PersonalInfo set yet, the author line stays blank instead of failing.
			itemHolder.author_txt.setText(personalInfo == null ? "" : personalInfo.getNickname());
			itemHolder.date_txt.setText(workInfo.getCreate_time());
			// The comment count followed by the suffix 条评论 ("comments").
			itemHolder.comment_num_txt.setText(workInfo.getComment() + "条评论");
			// The listener is read at click time, so one set after binding still receives clicks;
			// the position passed is the one captured at bind.
			itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(workInfo, position);
					}
				}
			});
		} else if (holder instanceof FootViewHolder) {
			FootViewHolder footHolder = (FootViewHolder) holder;
			// When idle, the footer shows the pull-up prompt; while loading, it adds the spinner;
			// once no more pages remain, it shows the all-loaded text.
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
		// The last row is the footer: with 5 posts there are 6 rows, and position 5 is the footer.
		// With no posts the count is 0, so no position reaches this check.
		return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
	}

	@Override
	public int getItemCount() {
		// An empty list shows no footer. Otherwise there is one extra row for it.
		return mTitles.size() == 0 ? 0 : mTitles.size() + 1;
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {
		TextView title_txt;
		TextView author_txt;
		TextView date_txt;
		TextView comment_num_txt;

		ItemViewHolder(View view) {
			super(view);
			// Child views are looked up once per holder, so binding only sets their text.
			title_txt = (TextView) view.findViewById(R.id.title_txt);
			author_txt = (TextView) view.findViewById(R.id.author_txt);
			date_txt = (TextView) view.findViewById(R.id.date_txt);
			comment_num_txt = (TextView) view.findViewById(R.id.comment_num_txt);
		}
	}

	class FootViewHolder extends RecyclerView.ViewHolder {
		TextView foot_view_item_tv;
		ProgressBar pull_to_load_footer_progressbar;

		FootViewHolder(View view) {
			super(view);
			foot_view_item_tv = (TextView) view.findViewById(R.id.pull_to_load_footer_hint_textview);
			pull_to_load_footer_progressbar = (ProgressBar) view.findViewById(R.id.pull_to_load_footer_progressbar);
		}
	}

	public void setPersonalInfo(PersonalInfo personalInfo) {
		this.personalInfo = personalInfo;
	}

	/** Appends one page of posts. */
	public void addItem(List<PersonalInfo.WorkInfo> list) {
		// Adds the page to the end and redraws every row; the footer moves down behind the new
		// posts.
		mTitles.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so any changes the caller makes show up at the next refresh.
	 */
	public List<PersonalInfo.WorkInfo> getmTitles() {
		return mTitles;
	}

	public void changeMoreStatus(int status) {
		// Redraws every row, not just the footer.
		load_more_status = status;
		notifyDataSetChanged();
	}
}
