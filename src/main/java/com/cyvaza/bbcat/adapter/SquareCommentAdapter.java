/*
 * Binds a list of CommentVo entries to rows of the item_square_comment layout, reusing rows
 * through a ViewHolder kept in each row view's tag. getView fills the author, time, floor, content
 * and counts for a row. It hands attached pictures to showImg, which opens a Transferee preview on
 * tap, and builds nested replies with getChildView. Praise taps go to onCommentPraise, which posts
 * to the server. On success it raises the comment's stored count and the row's counter; on failure
 * it resets the button. The comment list, Transferee and TransferConfig come from the caller and
 * are shared by every row.
 */
package com.cyvaza.bbcat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.community.PersonalHomeActivity;
import com.cyvaza.bbcat.bean.CommentVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.cyvaza.bbcat.widget.giftext.GifTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SquareCommentAdapter extends BaseAdapter {

    /**
     * Held by reference; onCommentPraise changes the praise count of its entries in place, so the
     * new count survives a rebind.
     */
    private List<CommentVo> mCommentList;
    private Activity mContext;
    private String[] report_str;

    private OnSquareCommentListener mListener;
    /**
     * Shared by every picture in every row; each picture tap overwrites its index and image lists
     * before showing, so it always holds the last tap's data.
     */
    private TransferConfig config;
    private Transferee transferee;
    private int mAuthorId;

    /**
     * Caches a row's child views, looked up once when the row is inflated so recycled rows skip
     * findViewById.
     */
    public class ViewHolder {
        CircleImageView pc_head;
        TextView square_hot_item_author, square_comment_owner, square_comment_flag, square_comment_floor, square_comment_time,birthday_txt;
        GifTextView square_hot_item_content;
        RelativeLayout prise_layout, child_layout;
        ShineButton square_hot_item_praise; // 点赞
        TextView praise_num_txt;
        CheckedTextView square_hot_item_comment; // 评论
        LinearLayout llImg; // 图片
        LinearLayout llReply;

        public ViewHolder(View view) {
            pc_head = (CircleImageView) view.findViewById(R.id.pc_head);
            square_hot_item_author = (TextView) view.findViewById(R.id.square_hot_item_author);
            square_comment_owner = (TextView) view.findViewById(R.id.square_comment_owner);
            square_comment_flag = (TextView) view.findViewById(R.id.square_comment_flag);
            square_comment_floor = (TextView) view.findViewById(R.id.square_comment_floor);
            square_comment_time = (TextView) view.findViewById(R.id.square_comment_time);
            square_hot_item_content = (GifTextView) view.findViewById(R.id.square_hot_item_content);
            square_hot_item_praise = (ShineButton) view.findViewById(R.id.square_hot_item_praise);
            praise_num_txt = (TextView) view.findViewById(R.id.praise_num_txt);
            square_hot_item_comment = (CheckedTextView) view.findViewById(R.id.square_hot_item_comment);
            child_layout = (RelativeLayout) view.findViewById(R.id.child_layout);
            prise_layout = (RelativeLayout) view.findViewById(R.id.prise_layout);
            llImg = (LinearLayout) view.findViewById(R.id.ll_comment_img);
            llReply = (LinearLayout) view.findViewById(R.id.ll_square_comment_child);
            birthday_txt = (TextView) view.findViewById(R.id.birthday_txt);
        }
    }

    private LayoutInflater layout_inflater;

    /**
     * The Activity must also be a BaseActivity, because onCommentPraise casts it for the network
     * call and its response listener.
     */
    public SquareCommentAdapter(Activity context, List<CommentVo> mLists, int authorId, Transferee transferee, TransferConfig config, OnSquareCommentListener mListener) {
        this.mContext = context;
        this.mCommentList = mLists;
        this.mAuthorId = authorId;
        this.config = config;
        this.transferee = transferee;
        this.mListener = mListener;
        this.layout_inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The list must be non-null; there is no null guard here.
        return mCommentList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Always returns null, so the only way to reach a row's CommentVo is through the list
        // itself.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        // The row position doubles as its id.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh row: inflate it and store the holder in its tag;
        // otherwise reuse the holder, so every field below must be reset on each bind.
        if (convertView == null) {
            convertView = layout_inflater.inflate(R.layout.item_square_comment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CommentVo info = mCommentList.get(position);
        // The application context ties this avatar load to the application rather than the
        // Activity's lifecycle.
        Glide.with(mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(info.getAvatar())).into(holder.pc_head);
        // Reattached on each bind so a recycled row opens the profile of its current commenter,
        // whose uid travels as the "id" extra.
        holder.pc_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PersonalHomeActivity.class);
                intent.putExtra("id", info.getUid());
                mContext.startActivity(intent);
            }
        });

        holder.birthday_txt.setText(info.getBirthday());
        holder.square_hot_item_author.setText(info.getNickname());
        holder.square_comment_time.setText(info.getCreate_time());
        // For example, floor 3 shows as "3楼".
        holder.square_comment_floor.setText(info.getFloor()+"楼");

        // Tag "1" shows the owner label; both branches set visibility because a recycled row keeps
        // its previous state.
        if("1".equals(info.getTag())){
            holder.square_comment_owner.setVisibility(View.VISIBLE);
        }else {
            holder.square_comment_owner.setVisibility(View.GONE);
        }
        holder.square_comment_flag.setText(info.getGroup());

        // Null or empty content hides the text view entirely.
        if (TextUtils.isEmpty(info.getContent())) {
            holder.square_hot_item_content.setVisibility(View.GONE);
        } else {
            holder.square_hot_item_content.setVisibility(View.VISIBLE);
            holder.square_hot_item_content.insertGif(info.getContent());

        }

        final ViewHolder finalHolder = holder;
        holder.square_hot_item_praise.init(mContext);
        holder.prise_layout.setEnabled(false);
        // is_collection "0" means not yet praised. Any other value, null included, shows the
        // button checked and not clickable.
        if ("0".equals(info.getIs_collection())) {
            holder.square_hot_item_praise.setChecked(false);
            holder.square_hot_item_praise.setClickable(true);
        } else {
            holder.square_hot_item_praise.setChecked(true);
            holder.square_hot_item_praise.setClickable(false);
        }
        // Once the button turns checked it stops taking clicks, so each bind allows at most one
        // praise from this row.
        holder.square_hot_item_praise.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean checked) {
                if (checked) {
                    finalHolder.square_hot_item_praise.setClickable(false);
                }
            }
        });
        holder.square_hot_item_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a click that leaves the button checked sends a request; onCommentPraise
                // unchecks it again if the request fails.
                if (finalHolder.square_hot_item_praise.isChecked() == true) {
                    onCommentPraise(info, finalHolder);
                }
            }
        });
        holder.prise_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the surrounding area go through the button's own click path.
                finalHolder.square_hot_item_praise.performClick();
            }
        });
        holder.praise_num_txt.setText(info.getCollection());
        holder.square_hot_item_comment.setText(info.getCount());

        //显示评论图片
        showImg(holder.llImg, info.getPictures());
        // A null or empty reply list hides both containers. Otherwise the container is cleared
        // first, since a recycled row still holds the previous comment's replies, then gets one
        // child view per reply, in list order.
        if (info.getComment_list() != null && info.getComment_list().size() != 0) {
            holder.llReply.setVisibility(View.VISIBLE);
            holder.child_layout.setVisibility(View.VISIBLE);

            holder.llReply.removeAllViews();
            CommentVo.ReplyCommentvo replyCommentvo;
            for(int i = 0; i < info.getComment_list().size(); i++){
                replyCommentvo = info.getComment_list().get(i);
                holder.llReply.addView(getChildView(replyCommentvo));
            }
        } else {
            holder.llReply.setVisibility(View.GONE);
            holder.child_layout.setVisibility(View.GONE);
        }
        return convertView;
    }

    //显示评论图片
    private void showImg(LinearLayout llImg, final List<CommentVo.ImageVo> images) {

        // A null or empty picture list hides the container, which is cleared only when it is
        // refilled.
        if (images == null || images.size() == 0) {
            llImg.setVisibility(View.GONE);
        } else {
            llImg.setVisibility(View.VISIBLE);
            llImg.removeAllViews();

            // Both lists are captured by every picture's click listener in this row. Both are
            // complete before any tap can arrive, because the loop fills them before the method
            // returns.
            final List<ImageView> imageViewList = new ArrayList<>();
            final List<String> sourceImageList = new ArrayList<>();

            for (int i = 0; i < images.size(); i++) {
                // The index becomes the preview's starting thumbnail; for example, tapping the
                // third picture opens the preview at index 2.
                final int position = i;

                final ImageView iv = new ImageView(mContext);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Stacks pictures vertically, with a space_9 gap above each.
                params.setMargins(0, (int) mContext.getResources().getDimension(R.dimen.space_9), 0, 0);
                iv.setLayoutParams(params);
                imageViewList.add(iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 将参数设置到配置类中
                        config.setNowThumbnailIndex(position);
                        config.setOriginImageList(imageViewList);
                        config.setSourceImageList(sourceImageList);
                        // 设置配置类
                        transferee.apply(config).show(new Transferee.OnTransfereeStateChangeListener() {
                            @Override
                            public void onShow() {
                                // 图片选择预览界面展示时，同时停止加载
                                Glide.with(mContext).pauseRequests();
                            }

                            @Override
                            public void onDismiss() {
                                // 图片选择预览界面消失时，同时开始加载
                                Glide.with(mContext).resumeRequests();
                            }
                        });
                    }
                });

                llImg.addView(iv);

                //添加数据源
                sourceImageList.add(SimpleUtils.getImageUrl(images.get(i).getImg()));
                //加载imageview
                Glide.with(mContext.getApplicationContext()).load(SimpleUtils.getImageUrl(images.get(i).getImg())).into(iv);
            }
        }
    }

    //获取评论中的评论
    private View getChildView(CommentVo.ReplyCommentvo replyCommentvo) {
        // Builds one reply line: "nickname 回复 target：content", or just nickname followed by
        // content when there is no target. The blue color and four offsets go to insertGif: 0 and
        // nameLen, then nameLen+3 and nameLen+3+targetLen+1. For example, "Ann" replying to "Bo"
        // gives 0, 3, 6, 9; with no target the last two collapse to 3 and 3.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_square_comment_child, null);
        GifTextView textView = (GifTextView) view.findViewById(R.id.tv_comment_child_content);
        String nickName = replyCommentvo.getNickname();
        if(!TextUtils.isEmpty(replyCommentvo.getTarget_nickname())){
            nickName += " 回复 " + replyCommentvo.getTarget_nickname() + "：";
        }
        // getNickname must be non-null here, or length() throws.
        int nameLen = replyCommentvo.getNickname().length();
        boolean noTarget = TextUtils.isEmpty(replyCommentvo.getTarget_nickname());
        textView.insertGif(nickName + replyCommentvo.getContent(), mContext.getResources().getColor(R.color.a1_blue_color), 0,
                nameLen, noTarget ? nameLen : nameLen + 3,
                noTarget ? nameLen : nameLen + 3 + replyCommentvo.getTarget_nickname().length() + 1);
        return view;
    }
    /**
     * With no logged-in user it only shows a toast and sends nothing.
     */
    private void onCommentPraise(final CommentVo info, final ViewHolder holder) {      //点赞的方法
        if (!SimpleUtils.isLogin(mContext)) {
            Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        // The uid and token are read from the "sp_bbcat" preferences and sent along with the
        // comment id.
        SpUtil sp = new SpUtil(mContext, "sp_bbcat");
        PostParams params = new PostParams();
        params.put("id", info.getId());
        params.put("uid", sp.getStringValue("bbcat_uid"));
        params.put("token", sp.getStringValue("bbcat_token"));
        HttpUtils.postJSONObject((BaseActivity) mContext, "https://v2.petapp.example/api/circle/commentCollection", params, new RespJSONObjectListener((BaseActivity) mContext) {
            @Override
            public void doFailed() {
                // On failure the button is unchecked and clickable again, so the user can retry.
                holder.square_hot_item_praise.setChecked(false);
                holder.square_hot_item_praise.setClickable(true);
            }

            @Override
            public void getResp(JSONObject jsonObject) {
                RespVo RespVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                if (RespVo.isSuccess()) {
                    // Raises the stored count string by one; for example, "12" becomes "13".
                    // getCollection must hold an integer string, or parseInt throws.
                    info.setCollection(Integer.parseInt(info.getCollection()) + 1 + "");
                    holder.praise_num_txt.setText(info.getCollection());
                    holder.square_hot_item_praise.setClickable(false);
                }

            }
        });
    }

    /**
     * Callbacks for reply, favor and delete actions, each given the affected view and row
     * position.
     */
    public interface OnSquareCommentListener {
        public void onCommentReply(View view, int position);

        public void onCommentFavor(View view, int position);

        public void onCommentDelete(View view, int position);
    }

}
