/*
 * Binds CommentVo entries to rows of the item_square_comment layout for a comment-detail list,
 * reusing rows through a ViewHolder kept in each row view's tag. Unlike the square list, it hides
 * the floor, does not fill pictures or nested replies, and labels the comment button "回复". A reply
 * aimed at anyone but mAuthorId gets a colored "回复 target：" prefix. Rows with content pass taps to
 * OnSquareCommentListener.onCommentReply with the row position. The author name opens the
 * commenter's home page. Praise goes through onCommentPraise, which posts to the server and raises
 * the stored count on success.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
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

import java.util.List;

import org.json.JSONObject;

public class SquareCommentDetailAdapter extends BaseAdapter {

    private List<CommentVo> mCommentList;
    private Activity mContext;
    private String[] report_str;

    public String getmAuthorId() {
        return mAuthorId;
    }

    public void setmAuthorId(String mAuthorId) {
        this.mAuthorId = mAuthorId;
    }

    /**
     * Defaults to "" so the equals call in getView has a non-null receiver; setmAuthorId must not
     * be given null.
     */
    private String mAuthorId = "";

    private OnSquareCommentListener mListener;

    public class ViewHolder {
        CircleImageView pc_head;
        TextView square_hot_item_author, square_comment_owner, square_comment_flag, square_comment_floor, square_comment_time;
        GifTextView square_hot_item_content;
        ShineButton square_hot_item_praise; // 点赞
        TextView praise_num_txt;
        CheckedTextView square_hot_item_comment;
        LinearLayout llImg, llReply;
        RelativeLayout news_list;

        public ViewHolder(View view) {
            news_list = (RelativeLayout) view.findViewById(R.id.news_list);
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
            llImg = (LinearLayout) view.findViewById(R.id.ll_comment_img);
            llReply = (LinearLayout) view.findViewById(R.id.ll_square_comment_child);
        }
    }

    private LayoutInflater layout_inflater;


    /**
     * The Activity must also be a BaseActivity, because onCommentPraise casts it for the network
     * call.
     */
    public SquareCommentDetailAdapter(Activity context, List<CommentVo> mLists, OnSquareCommentListener mListener) {
        this.mContext = context;
        this.mCommentList = mLists;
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
        // Always returns null, so the list itself is the only way to reach a row's CommentVo.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh row; otherwise the cached holder is reused, and every
        // field below must be reset on each bind.
        if (convertView == null) {
            convertView = layout_inflater.inflate(R.layout.item_square_comment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CommentVo info = mCommentList.get(position);
        // This load uses the Activity, so Glide ties it to that Activity's lifecycle.
        Glide.with(mContext).load(SimpleUtils.getImageUrl(info.getAvatar())).into(holder.pc_head);
        holder.square_comment_floor.setVisibility(View.GONE);
        holder.square_hot_item_author.setText(info.getNickname());
        holder.square_comment_time.setText(info.getCreate_time());
        // Tag "1" shows the owner label; both branches set visibility because recycled rows keep
        // their previous state.
        if("1".equals(info.getTag())){
            holder.square_comment_owner.setVisibility(View.VISIBLE);
        }else {
            holder.square_comment_owner.setVisibility(View.GONE);
        }
        holder.square_comment_flag.setText(info.getGroup());

        final ViewHolder finalHolder = holder;
        holder.square_hot_item_praise.init(mContext);
        // is_collection "0" shows the button unchecked; any other value, null included, shows it
        // checked.
        if ("0".equals(info.getIs_collection())) {
            holder.square_hot_item_praise.setChecked(false);
        } else {
            holder.square_hot_item_praise.setChecked(true);
        }

        // Clickability follows the checked state both ways, so a checked button ignores taps and
        // an unchecked one accepts them.
        holder.square_hot_item_praise.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean checked) {
                if (checked) {
                    finalHolder.square_hot_item_praise.setClickable(false);
                } else {
                    finalHolder.square_hot_item_praise.setClickable(true);
                }
            }
        });
        holder.square_hot_item_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a click that leaves the button checked sends a request.
                if (finalHolder.square_hot_item_praise.isChecked() == true) {
                    onCommentPraise(info, finalHolder);

                }
            }
        });
        holder.praise_num_txt.setText(info.getCollection());
        holder.square_hot_item_comment.setText("回复");

        // With empty or null content, both listeners are cleared so a recycled row cannot act on
        // the previous comment.
        if (TextUtils.isEmpty(info.getContent())) {
            holder.square_hot_item_content.setVisibility(View.GONE);
            holder.news_list.setOnClickListener(null);
            holder.square_hot_item_author.setOnClickListener(null);
        } else {
            holder.square_hot_item_content.setVisibility(View.VISIBLE);

            // The content is shown plain when the reply targets the user whose id is mAuthorId, or
            // when there is no target nickname.
            if (mAuthorId.equals(info.getTarget_uid()) || TextUtils.isEmpty(info.getTarget_nickname())) {
                holder.square_hot_item_content.insertGif(info.getContent());
            } else {
                String nickName = "";
                if(!TextUtils.isEmpty(info.getTarget_nickname())){
                    nickName = " 回复 " + info.getTarget_nickname() + "：";
                }
                // For example, target "Bo" gives the text " 回复 Bo：…" with offsets 3 and 6, passed
                // together with the blue color. The span's click opens the home page of
                // info.getUid(), the commenter.
                holder.square_hot_item_content.insertGif(nickName + info.getContent(), mContext.getResources().getColor(R.color.a1_blue_color), 3,
                        info.getTarget_nickname().length() + 4, new GifTextView.OnClickListener() {
                            @Override
                            public void OnClick() {
                                Intent intent = new Intent(mContext, PersonalHomeActivity.class);
                                intent.putExtra("id", info.getUid());
                                mContext.startActivity(intent);
                            }
                        });
            }

            // A tap on the row reports its position to onCommentReply; a null listener ignores the
            // tap.
            holder.news_list.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onCommentReply(view, position);
                    }
                }
            });


            holder.square_hot_item_author.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PersonalHomeActivity.class);
                    intent.putExtra("id", info.getUid());
                    mContext.startActivity(intent);
                }
            });

        }
        return convertView;
    }

    /**
     * Same request as the square list, but on success it changes only the count, leaving
     * clickability to the checked-state listener.
     */
    private void onCommentPraise(final CommentVo info, final ViewHolder holder) {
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
                    // Raises the stored count string by one; for example, "7" becomes "8".
                    // getCollection must hold an integer string, or parseInt throws.
                    info.setCollection(Integer.parseInt(info.getCollection()) + 1 + "");
                    holder.praise_num_txt.setText(info.getCollection());

                }

            }
        });
    }

    /**
     * Callbacks for reply, favor and delete actions; in this adapter only onCommentReply is
     * called.
     */
    public interface OnSquareCommentListener {
        public void onCommentReply(View view, int position);

        public void onCommentFavor(View view, int position);

        public void onCommentDelete(View view, int position);
    }

}
