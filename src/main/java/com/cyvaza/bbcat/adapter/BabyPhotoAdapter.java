/*
 * Feeds a RecyclerView with a timeline of photo and video posts, followed by one load-more footer
 * row. Callers replace the posts with addItem, append with addMoreItem and set the footer state
 * with changeMoreStatus, and each of these rebinds the whole list. getItemCount adds one slot for
 * the footer only when there are posts, and getItemViewType marks the last slot as the footer.
 * onBindViewHolder then fills either a post row or the footer. Tapping a post opens
 * PhotoDetailActivity, and tapping the play overlay opens VideoPlayActivity.
 */
package com.cyvaza.bbcat.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.networkapp.activity.BaseActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.photo.PhotoDetailActivity;
import com.cyvaza.bbcat.activity.photo.VideoPlayActivity;
import com.cyvaza.bbcat.bean.ExpertVo;
import com.cyvaza.bbcat.bean.PersonalInfo;
import com.cyvaza.bbcat.bean.PhotoVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.widget.NineGridLayout;
import com.cyvaza.bbcat.widget.NineGridTestLayout;

import java.util.ArrayList;
import java.util.List;

public class BabyPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{


    /**
     * Posts shown as rows. The constructor creates this list empty, and addItem and addMoreItem
     * clear or extend it in place, so setmTitles swaps out the very list those methods change.
     */
    private List<PhotoVo> mTitles=null;

    private LayoutInflater mInflater;
    private Class<?> holderCls;
    private OnItemClickListener onItemClickListener;

    private Context mContext;
    /**
     * Scratch list reused on every bind to collect the image URLs for a row's grid; it is cleared
     * before each fill.
     */
    private List<String> mList;
    private PersonalInfo personalInfo;

    public List<PhotoVo> getmTitles() {
        return mTitles;
    }

    public void setmTitles(List<PhotoVo> mTitles) {
        this.mTitles = mTitles;
    }

    public void setOnItemClickListener(OnItemClickListener
                                               onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 上拉加载更多
     */
    public static final int PULLUP_LOAD_MORE = 0;
    /**
     * 正在加载中
     */
    public static final int LOADING_MORE = 1;
    /**
     * 加载完成已经没有更多数据了
     */
    public static final int NO_MORE = 2;

    // 上拉加载更多状态-默认为0
    private int load_more_status = 0;

    /**
     * View type ids: getItemViewType returns TYPE_FOOTER (1) for the last slot and TYPE_ITEM (0)
     * otherwise, and onCreateViewHolder picks the layout by them.
     */
    private int TYPE_ITEM = 0;
    private int TYPE_FOOTER = +1;

    /**
     * The context is kept both to inflate rows and to start activities. The play-overlay handler
     * casts it to BaseActivity, so for that tap it must be one.
     */
    public BabyPhotoAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mTitles=new ArrayList<PhotoVo>();
        this.mContext = context;
        mList = new ArrayList<>();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ITEM) {
            view = mInflater.inflate(R.layout.item_baby_photo, parent,
                    false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        } else if (viewType == TYPE_FOOTER) {
            view = mInflater.inflate(R.layout.pull_to_load_footer,
                    parent, false);
            FootViewHolder footViewHolder = new FootViewHolder(view);

            return footViewHolder;
        }

        // Reached only for a view type other than the two above, which getItemViewType never
        // returns.
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The holder's class, not the position, picks the branch. Post rows read mTitles at the
        // same position, because the footer always sits after the last post.
        if (holder instanceof ViewHolder) {
            ViewHolder itemHolder = (ViewHolder) holder;
            final PhotoVo photoVo=mTitles.get(position);
            itemHolder.tv_date.setText(photoVo.getPublish_time());
            itemHolder.tv_time.setText(photoVo.getAge());
            // The description line is hidden when it is empty, so rows without text leave no blank
            // gap.
            if (StringUtils.isNotEmpty(photoVo.getDescription())){
                itemHolder.tv_des.setVisibility(View.VISIBLE);
            }else {
                itemHolder.tv_des.setVisibility(View.GONE);
            }
            itemHolder.tv_des.setText(photoVo.getDescription());

            // Type "1" marks a video post: the play overlay is shown and the grid gets its images.
            // Any other type hides the overlay.
            if (photoVo.getType().trim().equals("1")){
                itemHolder.playImageView.setVisibility(View.VISIBLE);

                itemHolder.iv_thumb1.setIsShowAll(false);
                // A tap on the grid's text opens the detail screen with the post id. It passes
                // mode 1 with the video path when the type equals "1", and mode 2 otherwise.
                itemHolder.iv_thumb1.setOnClickTextListener(new NineGridLayout.onClickTextListener() {
                    @Override
                    public void onClickText() {
                        Intent intent;
                        intent = new Intent(mContext, PhotoDetailActivity.class);
                        intent.putExtra("id", photoVo.getId());
                        if (photoVo.getType().equals("1")) {
                            intent.putExtra("mode", 1);
                            intent.putExtra("videoPath", photoVo.getVideo());
                        } else {
                            intent.putExtra("mode", 2);
                        }
                        mContext.startActivity(intent);
                    }
                });
                // Rebuild the URL list from the post's paths; SimpleUtils.getImageUrl turns each
                // path's img into a URL the grid can load.
                mList.clear();
                for (PhotoVo.Path path : mTitles.get(position).getPath()) {
                    mList.add(SimpleUtils.getImageUrl(path.getImg()));
                }
                itemHolder.iv_thumb1.setUrlList(mList);
            }else {
                itemHolder.playImageView.setVisibility(View.GONE);
                if (photoVo.getPath()==null||photoVo.getPath().size()==0){
                    // A recycled row still holds the pictures of the entry it showed before.
                    mList.clear();
                    itemHolder.iv_thumb1.setUrlList(mList);
                }else {
                    // Posts with pictures get their URLs and a grid tap handler; the branch above
                    // handles posts without any.
                    mList.clear();
                    for (PhotoVo.Path path : mTitles.get(position).getPath()) {
                        mList.add(SimpleUtils.getImageUrl(path.getImg()));
                    }
                    itemHolder.iv_thumb1.setUrlList(mList);

                    // Same detail-screen handler as in the video branch, set only when there are
                    // pictures to show.
                    itemHolder.iv_thumb1.setOnClickTextListener(new NineGridLayout.onClickTextListener() {
                        @Override
                        public void onClickText() {
                            Intent intent;
                            intent = new Intent(mContext, PhotoDetailActivity.class);
                            intent.putExtra("id", photoVo.getId());
                            if (photoVo.getType().equals("1")) {
                                intent.putExtra("mode", 1);
                                intent.putExtra("videoPath", photoVo.getVideo());
                            } else {
                                intent.putExtra("mode", 2);
                            }
                            mContext.startActivity(intent);
                        }
                    });
                }

            }

            // The play overlay opens the player straight away with the video file, and passing 0,
            // 0 to overridePendingTransition turns off the transition animation. The handler is
            // set on every row but can only be tapped where the overlay is visible, which is on
            // video posts.
            itemHolder.playImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(mContext, VideoPlayActivity.class);
                    intent.putExtra("file_path",photoVo.getVideo());
                    intent.putExtra("mode",1);
                    mContext.startActivity(intent);
                    ((BaseActivity)mContext).overridePendingTransition(0,0);
                }
            });

            // A tap anywhere on the row opens PhotoDetailActivity with the post id, with mode 1
            // plus videoPath for type "1" and mode 2 otherwise.
            itemHolder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    intent = new Intent(mContext, PhotoDetailActivity.class);
                    intent.putExtra("id", photoVo.getId());
                    if (photoVo.getType().equals("1")) {
                        intent.putExtra("mode", 1);
                        intent.putExtra("videoPath", photoVo.getVideo());
                    } else {
                        intent.putExtra("mode", 2);
                    }
                    mContext.startActivity(intent);
                }
            });

        } else if (holder instanceof FootViewHolder) {
            FootViewHolder footHolder = (FootViewHolder) holder;
            // The footer follows load_more_status. The spinner shows only while LOADING_MORE; the
            // text reads as a pull prompt, a loading notice or an all-loaded notice.
            switch (load_more_status) {
                case PULLUP_LOAD_MORE:
                    footHolder.pull_to_load_footer_progressbar
                            .setVisibility(View.GONE);
                    footHolder.foot_view_item_tv.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footHolder.pull_to_load_footer_progressbar
                            .setVisibility(View.VISIBLE);
                    footHolder.foot_view_item_tv.setText("正在加载更多数据...");
                    break;
                case NO_MORE:
                    footHolder.pull_to_load_footer_progressbar
                            .setVisibility(View.GONE);
                    footHolder.foot_view_item_tv.setText("已全部加载");
                    break;
                // An unknown status leaves the footer as it was last bound.
                default:
                    break;
            }


        }

    }

    @Override
    public int getItemViewType(int position) {
        // A count of 1 is treated as a post row; getItemCount itself only ever returns 0 or at
        // least 2.
        if (getItemCount() == 1) {
            return TYPE_ITEM;
        }
        // The last slot is the footer: with 3 posts getItemCount is 4, so position 3 is the footer
        // and positions 0 to 2 are posts.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * 接口回调，将事件传递给调用的Activity
     *
     */
    public interface OnItemClickListener {
        // 回调填充数据
        public void onItemClick(ExpertVo item_vo,int position);
    }

    /**
     *
     * Description :内部类确定item的状态
     *
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_date;
        TextView tv_time;
        NineGridTestLayout iv_thumb1;
        TextView tv_des;
        RelativeLayout playImageView;
        LinearLayout ll_item;

        /**
         * The row's views are looked up once here, so binding does not search the view tree again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            iv_thumb1 = (NineGridTestLayout) itemView.findViewById(R.id.iv_thumb1);
            tv_des = (TextView) itemView.findViewById(R.id.tv_des);
            playImageView = (RelativeLayout) itemView
                    .findViewById(R.id.playImageView);
            ll_item = (LinearLayout) itemView
                    .findViewById(R.id.ll_item);
        }

    }

    public class FootViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar pull_to_load_footer_progressbar;
        private TextView foot_view_item_tv;

        /**
         * Keeps the footer's hint text and spinner so onBindViewHolder can switch them by status.
         */
        public FootViewHolder(View convertView) {
            super(convertView);
            foot_view_item_tv = (TextView) convertView
                    .findViewById(R.id.pull_to_load_footer_hint_textview);
            pull_to_load_footer_progressbar = (ProgressBar) convertView
                    .findViewById(R.id.pull_to_load_footer_progressbar);

        }
    }
    @Override
    public int getItemCount() {
        // With no posts no footer is shown either, so the list is fully empty. Otherwise one extra
        // slot is added for the footer.
        if (mTitles.size()==0){
            return 0;
        }else {
            return mTitles.size() + 1;
        }

    }

    /**
     * 加载刷新数据
     *
     * @param teampos
     */
    public void addItem(List<PhotoVo> teampos) {
        // Replaces the contents rather than the reference, so the same list object keeps backing
        // the adapter.
        mTitles.clear();
        mTitles.addAll(teampos);
        notifyDataSetChanged();
    }

    /**
     * 加载更多
     *
     * @param teampos
     */
    public void addMoreItem(List<PhotoVo> teampos) {
        // Appends after the current posts; the rebind moves the footer to the new last slot.
        mTitles.addAll(teampos);
        notifyDataSetChanged();
    }

    /**
     * 上拉加载更多
     *
     * @param status
     */
    public void changeMoreStatus(int status) {
        // The status is stored before rebinding so the footer picks it up. It should be
        // PULLUP_LOAD_MORE, LOADING_MORE or NO_MORE.
        load_more_status = status;
        notifyDataSetChanged();
    }

}
