/*
 * Feeds a RecyclerView with headline news entries plus one trailing load-more footer, building
 * each entry holder by reflection and choosing one of four card variants inside it. Callers load
 * data with addItem, which replaces it, or addMoreItem, which appends, and report paging progress
 * with changeMoreStatus; each of these triggers a full rebind. getItemCount and getItemViewType
 * together reserve the last position for the footer. onBindViewHolder picks a card variant from
 * the entry's subclassify and cover count, and wires taps to JumpDetail or to an advertisement
 * handler. The Context given to the constructor must be a BaseActivity, because every navigation
 * path casts it.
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
import com.obdatia.networkapp.utils.RUtils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.cyvaza.bbcat.BbcatWebViewActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.TitleWebViewActivity;
import com.cyvaza.bbcat.activity.community.CommunityDatailActivity;
import com.cyvaza.bbcat.bean.ExpertVo;
import com.cyvaza.bbcat.bean.HeadLineNewsVo;
import com.cyvaza.bbcat.bean.PersonalInfo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.method.AdvertMethod;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CustomNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Backing list for entry rows; the constructor replaces the null with an empty list, so
     * getItemCount returns 0 and no footer shows until data arrives.
     */
    private List<HeadLineNewsVo> mTitles = null;

    private PersonalInfo personalInfo;

    private LayoutInflater mInflater;

    private Class<?> holderCls;

    private Context mContext;

    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder; they only
     * need to differ from each other.
     */
    private int TYPE_ITEM = 0;

    private int TYPE_FOOTER = 1;

    /**
     * Footer states stored in load_more_status and set by callers through changeMoreStatus;
     * onBindViewHolder maps each one to a hint text and a progress bar visibility.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_MORE = 2;
    /**
     * Current footer state, starting at PULLUP_LOAD_MORE (0).
     */
    private int load_more_status = 0;
    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener
    {
        void onItemClick(ExpertVo bean, int position);
    }

    /**
     * The context is kept both for Glide loads and for the BaseActivity casts in the click
     * handlers, so it must be an activity of that type.
     */
    public CustomNewsAdapter(Context context)
    {
        mInflater = LayoutInflater.from(context);
        mTitles = new ArrayList<>();
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Entry rows inflate one shared card layout that holds all four variants; buildHolder
        // fills the holder's fields from it.
        if (viewType == TYPE_ITEM)
        {
            View customView = mInflater.inflate(R.layout.item_circle_three_pic, parent, false);
            RecyclerView.ViewHolder holder = buildHolder(customView);
            return holder;
        } else if (viewType == TYPE_FOOTER)
        {
            View foot_view_item = mInflater.inflate(R.layout.pull_to_load_footer, parent, false);
            FootViewHolder footViewHolder = new FootViewHolder(foot_view_item);
            return footViewHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // The holder's class, not the position, decides the branch, so a footer bind never reads
        // mTitles at index size.
        if (holder instanceof ViewHolder)
        {
            final ViewHolder h = (ViewHolder) holder;
            final HeadLineNewsVo newsVo = mTitles.get(position);
            // Subclassify "1" is a regular post and "2" an advertisement. Each branch sets the
            // visibility of all four containers, because a recycled holder may still show another
            // variant from a previous entry.
            if ("1".equals(newsVo.getSubclassify()))
            {

                // The variant is chosen by cover size. Exactly 3 images gives the three-picture
                // card; 1, 2, or 4 and more give the one-picture card using only the first; 0
                // gives the text-only card. For example, a post with 2 covers fails the first
                // test, passes size > 0, and shows cover 0 alone.
                if (newsVo.getCover() != null && newsVo.getCover().size() == 3)
                {
                    h.ll_item_normal.setVisibility(View.VISIBLE);
                    h.ll_advertisement.setVisibility(View.GONE);
                    h.ll_item_one.setVisibility(View.GONE);
                    h.ll_item_no_pic.setVisibility(View.GONE);
                    // Glide is given the application context, so these loads follow the app's
                    // lifecycle rather than the hosting activity's. Each cover entry is turned
                    // into a string and resolved to a URL by SimpleUtils.getImageUrl.
                    Glide.with(this.mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(String.valueOf(newsVo.getCover().get(0)))).into(h.iv_image);
                    Glide.with(this.mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(String.valueOf(newsVo.getCover().get(1)))).into(h.iv_image2);
                    Glide.with(this.mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(String.valueOf(newsVo.getCover().get(2)))).into(h.iv_image3);
                    h.tv_title.setText(newsVo.getTitle());
                    h.tv_count.setText(newsVo.getCollection());
                    h.tv_comment.setText(newsVo.getComment());
                    Glide.with(this.mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getUser().getAvatar32())).into(h.pc_head);
                    h.tv_username.setText(newsVo.getUser().getNickname());
                    // The listener is reattached on every bind and captures the final newsVo, so a
                    // recycled holder opens the entry it currently shows.
                    h.ll_item_normal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                             JumpDetail(newsVo);
                        }
                    });


                } else if (newsVo.getCover() != null && newsVo.getCover().size() > 0)
                {
                    h.ll_item_normal.setVisibility(View.GONE);
                    h.ll_advertisement.setVisibility(View.GONE);
                    h.ll_item_one.setVisibility(View.VISIBLE);
                    h.ll_item_no_pic.setVisibility(View.GONE);
                    Glide.with(this.mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(String.valueOf(newsVo.getCover().get(0)))).into(h.iv_image_one);
                    h.tv_title2.setText(newsVo.getTitle());
                    // A title's line count is known only after layout, so the check is posted to
                    // run once the view has been measured. A title wrapping to two or more lines
                    // hides the description, while a one-line title shows it.
                    h.tv_title2.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            if(h.tv_title2.getLineCount()>1){
                                h.tv_content2.setVisibility(View.GONE);
                            }else{
                                h.tv_content2.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    h.tv_content2.setText(newsVo.getDescription());
                    h.tv_count2.setText(newsVo.getCollection());
                    h.tv_comment2.setText(newsVo.getComment());
                    Glide.with(this.mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getUser().getAvatar32())).into(h.pc_head2);
                    h.tv_username2.setText(newsVo.getUser().getNickname());
                    h.ll_item_one.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            JumpDetail(newsVo);
                        }
                    });
                } else if (newsVo.getCover() != null && newsVo.getCover().size() == 0)
                {
                    h.ll_item_normal.setVisibility(View.GONE);
                    h.ll_advertisement.setVisibility(View.GONE);
                    h.ll_item_one.setVisibility(View.GONE);
                    h.ll_item_no_pic.setVisibility(View.VISIBLE);
                    h.tv_title0.setText(newsVo.getTitle());
                    h.tv_content0.setText(newsVo.getDescription());
                    h.tv_count0.setText(newsVo.getCollection());
                    h.tv_comment0.setText(newsVo.getComment());
                    Glide.with(this.mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getUser().getAvatar32())).into(h.pc_head0);
                    h.tv_username0.setText(newsVo.getUser().getNickname());
                    h.ll_item_no_pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            JumpDetail(newsVo);
                        }
                    });
                }
            } else if ("2".equals(newsVo.getSubclassify()))
            {
                h.ll_item_normal.setVisibility(View.GONE);
                // Advertisements show the title, the first cover and the publisher's nickname, so
                // the cover list must hold at least one entry here.
                h.ll_advertisement.setVisibility(View.VISIBLE);
                h.ll_item_one.setVisibility(View.GONE);
                h.ll_item_no_pic.setVisibility(View.GONE);
                h.tv_ad_title.setText(newsVo.getTitle());
                Glide.with(this.mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(String.valueOf(newsVo.getCover().get(0)))).into(h.iv_ad_image);
                h.tv_ad_name.setText(newsVo.getUser().getNickname());
                h.iv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                    }
                });
                h.ll_advertisement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Link type picks the target: "1" opens the href in TitleWebViewActivity,
                        // "2" to "5" hand the entry to the matching AdvertMethod opener, and any
                        // other value makes the tap do nothing.
                        if ("1".equals(newsVo.getLink_type()))
                        {
                            ((BaseActivity) mContext).skip(TitleWebViewActivity.class, newsVo.getHref(), "");
                        } else if ("2".equals(newsVo.getLink_type()))
                        {
                            AdvertMethod.openTaobao(mContext,newsVo);
                        } else if ("3".equals(newsVo.getLink_type()))
                        {
                            AdvertMethod.openJD(mContext,newsVo);
                        } else if ("4".equals(newsVo.getLink_type()))
                        {
                            AdvertMethod.openTMALL(mContext,newsVo);
                        } else if ("5".equals(newsVo.getLink_type()))
                        {
                            AdvertMethod.openSUNING(mContext,newsVo);
                        }
                    }
                });
            }
        } else if (holder instanceof FootViewHolder)
        {
            FootViewHolder footHolder = (FootViewHolder) holder;
            // A rebind after changeMoreStatus shows the hint for the current state: spinner hidden
            // with a pull-up prompt, spinner shown while loading, or spinner hidden with an
            // all-loaded message.
            switch (load_more_status)
            {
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

    /**
     * A non-empty href opens BbcatWebViewActivity with that link; otherwise
     * CommunityDatailActivity receives the entry id. In both cases a click_to_community analytics
     * event is then recorded against the same context.
     */
    private void JumpDetail(HeadLineNewsVo newsVo)
    {
        if (StringUtils.isNotEmpty(newsVo.getHref()))
        {
            ((BaseActivity) mContext).skip(BbcatWebViewActivity.class, newsVo.getHref());
        } else
        {
            ((BaseActivity) mContext).skip(CommunityDatailActivity.class, newsVo.getId());
        }
        MobclickAgent.onEvent(mContext, "click_to_community");

    }
    /**
     * The last position is the footer. For example, with 10 entries getItemCount is 11, so
     * positions 0 to 9 are items and position 10 (10 + 1 == 11) is the footer.
     */
    @Override
    public int getItemViewType(int position)
    {
        if(getItemCount() == 1) {
            return TYPE_ITEM;
        }else if(position + 1 == getItemCount()){
            return TYPE_FOOTER;
        }else
        {
            return TYPE_ITEM;
        }
    }

    /**
     * An empty list yields 0, so no lone footer appears; otherwise one extra slot is added for the
     * footer.
     */
    @Override
    public int getItemCount()
    {
        if(mTitles.size()==0){
            return 0;
        }
        return mTitles.size() + 1;
    }

    /**
     * Its fields are never assigned in this class; buildHolder sets each one by reflection. For
     * that to work, every field name must resolve through RUtils.getId against R.id.class, and the
     * class must keep exactly one public constructor.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder
    {
        LinearLayout ll_item_normal, ll_item_one, ll_advertisement,ll_item_no_pic;
        ImageView iv_image, iv_image2, iv_image3, iv_image_one, iv_ad_image, iv_del;
        CircleImageView pc_head, pc_head2, pc_head0;
        TextView tv_title, tv_title2, tv_comment, tv_comment2, tv_count, tv_count2, tv_username, tv_username2;
        TextView tv_ad_title, tv_ad_name, tv_title0, tv_content0, tv_count0, tv_comment0, tv_username0;
        TextView tv_content2;

        public ViewHolder(View v)
        {
            super(v);
        }
    }

    /**
     * The footer holder binds its two views directly by id, independent of the reflection path.
     */
    public class FootViewHolder extends RecyclerView.ViewHolder
    {


        private TextView foot_view_item_tv;
        private ProgressBar pull_to_load_footer_progressbar;

        public FootViewHolder(View view)
        {
            super(view);

            foot_view_item_tv = (TextView) view.findViewById(R.id.pull_to_load_footer_hint_textview);
            pull_to_load_footer_progressbar = (ProgressBar) view.findViewById(R.id.pull_to_load_footer_progressbar);
        }
    }

    //把RecyclerView ViewHolder传进来就整活了
    private ViewHolder buildHolder(View v)
    {
        ViewHolder holder = null;
        try
        {
            // Takes the first public constructor, which is ViewHolder(View). It then walks the
            // declared fields, storing in each the view found under the id that RUtils.getId
            // returns for the field's name.
            Constructor<?> cons = ViewHolder.class.getConstructors()[0];
            holder = (ViewHolder) cons.newInstance(v);
            Field[] fields = ViewHolder.class.getDeclaredFields();
            String name;
            for (Field f : fields)
            {
                name = f.getName();
                f.setAccessible(true);
                f.set(holder, v.findViewById(RUtils.getId(name, R.id.class)));
            }
        } catch (Exception e)
        {
            // Any reflection or lookup failure is rethrown unchecked with the cause's text, so a
            // field that cannot be bound fails onCreateViewHolder instead of returning a
            // half-filled holder.
            throw new RuntimeException("holder初始化出错    " + e);
        }
        return holder;
    }



    /**
     * Replaces the contents with the given page; addAll copies the elements into mTitles, so later
     * changes to the caller's list are not seen.
     */
    public void addItem(List<HeadLineNewsVo> list)
    {
        mTitles.clear();
        mTitles.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Appends the next page after the earlier entries, and the footer slot moves to the new last
     * position.
     */
    public void addMoreItem(List<HeadLineNewsVo> list)
    {
        mTitles.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Expects PULLUP_LOAD_MORE, LOADING_MORE or NO_MORE; the switch has no other case, so any
     * other value leaves the footer's previous text. The full notifyDataSetChanged rebinds the
     * footer along with every row.
     */
    public void changeMoreStatus(int status)
    {
        load_more_status = status;
        notifyDataSetChanged();
    }

}
