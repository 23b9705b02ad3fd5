/*
 * Binds each baby-diary post in a recycler list to one row: a date stamp, the baby's age in days,
 * up to three cover thumbnails, title, comment and like counts, and controls to share, comment and
 * like. onBindViewHolder fills the row and attaches click listeners that capture that row's item
 * and holder. Those listeners post to the server through HttpUtils and, on success, update both
 * the item object and the visible TextViews, so a later rebind shows the same values. showShare
 * builds a ShareSDK one-key share sheet for a post, and the two-argument doLike follows or
 * unfollows the post's author.
 */
package com.cyvaza.bbcat.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.adapter.UltimatCommonAdapter;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.AppUtils;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.PicScannerActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.bean.CircleVo;
import com.cyvaza.bbcat.bean.CommentVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Items are CircleVo.ItemCircle objects whose news_info holds the post and whose user_info holds
 * the author. Listeners change these objects in place, so the list passed in is the source of
 * truth for rebinding.
 */
public class BabyDiaryAdapter extends UltimatCommonAdapter<CircleVo.ItemCircle, BabyDiaryAdapter.ViewHolder> {

    public BabyDiaryAdapter(BaseActivity activity, List<CircleVo.ItemCircle> list) {
        // ViewHolder.class and R.id.class go to the base adapter together with the item_babydiary
        // layout, and the base adapter creates the holders.
        super(activity, ViewHolder.class, R.id.class, list, R.layout.item_babydiary);
    }

    @Override
    public void onBindViewHolder(UltimateRecyclerviewViewHolder commonHolder, int position) {
        // Only this adapter's own holder type is bound. Any other holder the base adapter hands
        // in, such as a header or footer, is left untouched.
        if (commonHolder instanceof ViewHolder) {
            final ViewHolder holder = (ViewHolder) commonHolder;
            final CircleVo.ItemCircle newsVo = getItem(position);
            // timestamp is in seconds; append "000" to get milliseconds
            String year = Utils.formatTime(newsVo.getNews_info().getCreate_timestamp() + "000", "yyyy");
            String monthDay = Utils.formatTime(newsVo.getNews_info().getCreate_timestamp() + "000", "MM-dd");
            // The row shows the creation year above the month and day on two lines. For example, a
            // post created on the fifth of March shows its year, a line break, then "03-05".
            holder.iv_avatar.setText(year + "\n" + monthDay);
            // Shows "birth day N" using the author's birthday_day value as N.
            holder.tv_name.setText("宝宝出生第" + newsVo.getUser_info().getBirthday_day() + "天");

            // A post with no cover images hides the whole thumbnail strip. GONE also removes the
            // strip's space from the row.
            if (Utils.isEmpty(newsVo.getNews_info().getMulti_cover())) {
                holder.ll_img_container.setVisibility(View.GONE);
            } else {
                holder.ll_img_container.setVisibility(View.VISIBLE);
                // Each thumbnail is a square of one third of the screen width minus 60 px, using
                // integer division. A 1080 px wide screen gives 1080 / 3 - 60 = 300, so each
                // thumbnail is 300 x 300.
                int width = (AppUtils.getWidth(activity) / 3 - 60);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                params.weight = 1;
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, width);
                // The second and third thumbnails get a 10 px left margin as a gap. With weight 1
                // on all three, they share any spare width equally.
                params1.leftMargin = 10;
                params1.weight = 1;
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width, width);
                params2.leftMargin = 10;
                params2.weight = 1;
                holder.iv_thumb1.setLayoutParams(params);
                holder.iv_thumb2.setLayoutParams(params1);
                holder.iv_thumb3.setLayoutParams(params2);

                if (newsVo.getNews_info().getMulti_cover().size() == 1) {
                    // INVISIBLE rather than GONE keeps the empty slots' space, so a single image
                    // stays at one third width instead of stretching. Invisible views also receive
                    // no taps, so their click listeners never fire.
                    holder.iv_thumb2.setVisibility(View.INVISIBLE);
                    holder.iv_thumb3.setVisibility(View.INVISIBLE);
                    Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getNews_info().getMulti_cover().get(0).getImg())).fitCenter().into(holder.iv_thumb1);
                } else if (newsVo.getNews_info().getMulti_cover().size() == 2) {
                    holder.iv_thumb2.setVisibility(View.VISIBLE);
                    holder.iv_thumb3.setVisibility(View.INVISIBLE);
                    Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getNews_info().getMulti_cover().get(0).getImg())).fitCenter().into(holder.iv_thumb1);
                    Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getNews_info().getMulti_cover().get(1).getImg())).into(holder.iv_thumb2);
                } else if (newsVo.getNews_info().getMulti_cover().size() == 3) {
                    holder.iv_thumb2.setVisibility(View.VISIBLE);
                    holder.iv_thumb3.setVisibility(View.VISIBLE);
                    Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getNews_info().getMulti_cover().get(0).getImg())).into(holder.iv_thumb1);
                    Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getNews_info().getMulti_cover().get(1).getImg())).into(holder.iv_thumb2);
                    Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getNews_info().getMulti_cover().get(2).getImg())).into(holder.iv_thumb3);
                }

                // Each thumbnail opens the image viewer with the full cover list and its own index
                // as a string, "0" to "2". The cast requires the list to be an ArrayList at
                // runtime, otherwise a ClassCastException is thrown on tap.
                holder.iv_thumb1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.skip(PicScannerActivity.class, (ArrayList<CircleVo.ItemCircle.Cover>) newsVo.getNews_info().getMulti_cover(), "0");
                    }
                });
                holder.iv_thumb2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.skip(PicScannerActivity.class, (ArrayList<CircleVo.ItemCircle.Cover>) newsVo.getNews_info().getMulti_cover(), "1");
                    }
                });
                holder.iv_thumb3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.skip(PicScannerActivity.class, (ArrayList<CircleVo.ItemCircle.Cover>) newsVo.getNews_info().getMulti_cover(), "2");
                    }
                });

            }

            holder.tv_title.setText(newsVo.getNews_info().getTitle());
            holder.tv_comment.setText(newsVo.getNews_info().getComment());
            holder.tv_zan.setText(newsVo.getNews_info().getCollection());
            // Shares the post with its first cover image when it has covers, and with an empty
            // image URL otherwise. That empty URL makes showShare skip setting an image.
            holder.tv_share_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isEmpty(newsVo.getNews_info().getMulti_cover())) {
                        showShare(activity, null, false, newsVo.getNews_info().getTitle(), newsVo.getNews_info().getId(),"");
                    } else {
                        showShare(activity, null, false, newsVo.getNews_info().getTitle(), newsVo.getNews_info().getId(), SimpleUtils.getImageUrl(newsVo.getNews_info().getMulti_cover().get(0).getImg()));
                    }
                }
            });


            holder.ll_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AlertDialog dialog = new AlertDialog.Builder(activity).create();
                    dialog.setCanceledOnTouchOutside(true);
                    // A placeholder EditText is set before show() so the dialog window is created
                    // to accept soft-keyboard input. The real comment layout then replaces the
                    // content once the dialog is shown.
                    dialog.setView(new EditText(activity));
                    dialog.show();
                    View photoView = LayoutInflater.from(activity).inflate(R.layout.inflater_comment, null);
                    dialog.setContentView(photoView);
                    final EditText et = (EditText) photoView.findViewById(R.id.comment_et);
                    TextView tv_comment_btn = (TextView) photoView.findViewById(R.id.comment_btn);
                    tv_comment_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Blank or whitespace-only input sends nothing and shows a prompt
                            // instead. The trimmed text is what gets posted.
                            if (!Utils.isEmpty(et.getText().toString().trim())) {
                                PostParams params = new PostParams();
                                // If either put throws, the stack trace is printed and the request
                                // is still sent with whatever parameters were added.
                                try {
                                    params.put("id", newsVo.getNews_info().getId());
                                    params.put("content", et.getText().toString().trim());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                HttpUtils.postJSONObject(activity, "http://v2.app.example/api/circle/doComment", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
                                    @Override
                                    public void getResp(JSONObject object) {
                                        ((SimpleActivity) activity).dismissDialog();
                                        RespVo vo = GsonTools.getVo(object.toString(), RespVo.class);
                                        if (vo.isSuccess()) {
                                            CommentVo commentVo = vo.getData(activity, object, CommentVo.class);
                                            // The count is kept as a string, so it is parsed,
                                            // incremented and stored back. For example, "5"
                                            // becomes "6". A non-numeric count throws
                                            // NumberFormatException here, before the toast and
                                            // dismiss run.
                                            newsVo.getNews_info().setComment("" + (Integer.valueOf(newsVo.getNews_info().getComment()) + 1));
                                            holder.tv_comment.setText(newsVo.getNews_info().getComment());
                                            activity.toast("评论成功");
                                            dialog.dismiss();
                                        } else {
                                            activity.toast(vo.getMessage());
                                        }
                                    }

                                    @Override
                                    public void doFailed() {
                                        ((SimpleActivity) activity).dismissDialog();
                                        activity.toast("评论失败");
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                activity.toast("请输入评论内容后再提交");
                            }
                        }
                    });
                    // Window attributes are set after show(), once the dialog's window exists.
                    // They stretch the dialog to the full screen width, pin it to the bottom and
                    // apply the slide animation style.
                    DisplayMetrics dm = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                    dialog.getWindow().setWindowAnimations(R.style.PhotoCameraDialogAnim);
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    lp.width = dm.widthPixels;
                    lp.gravity = Gravity.BOTTOM;
                    dialog.getWindow().setAttributes(lp);
                }
            });

            // The "+1" overlay is hidden on every bind so a recycled row never shows a leftover
            // animation.
            holder.tv_zan_add.setVisibility(View.INVISIBLE);
            // Only the exact string "1" shows the filled like icon. Any other value, including
            // null, shows the outline icon.
            if ("1".equals(newsVo.getNews_info().getIs_collected())) {
                holder.iv_zan.setImageResource(R.drawable.icon_zan1);
            } else {
                holder.iv_zan.setImageResource(R.drawable.icon_zan);
            }
            holder.ll_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Logged-out users are sent to the login screen instead of sending the like
                    // request.
                    if (SimpleUtils.isLogin(activity)) {
                        doLike(newsVo, holder.iv_zan, holder.tv_zan, holder.tv_zan_add);
                    } else {
                        activity.skip(LoginActivity.class);
                    }
                }
            });


        }
    }

    /**
     * Toggles the like on a post. The server call is the same either way, and the direction is
     * decided locally from is_collected.
     */
    private void doLike(final CircleVo.ItemCircle newsVo, final ImageView iv_like, final TextView like_num, final TextView anim) {
        PostParams params = new PostParams();
        params.put("id", newsVo.getNews_info().getId());
        // The user id is read from the "sp_bbcat" shared preferences under "bbcat_uid".
        params.put("uid", new SpUtil(activity, "sp_bbcat").getStringValue("bbcat_uid"));
        HttpUtils.postJSONObject(activity, "http://v2.app.example/api//circle/doCollection",
                SimpleUtils.buildUrl(activity, params),
                new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject object) {
                        RespVo vo = GsonTools.getVo(object.toString(), RespVo.class);
                        if (vo.isSuccess()) {
                            // Only "0" counts as not yet liked. Any other value, including "1",
                            // takes the unlike branch.
                            if ("0".equals(newsVo.getNews_info().getIs_collected())) {
                                newsVo.getNews_info().setIs_collected("1");
                                iv_like.setImageResource(R.drawable.icon_zan1);
                                // The new count is derived from the TextView's current text, not
                                // from the item. For example, "12" becomes "13", and it is then
                                // copied back into the item so a rebind matches. Non-numeric text
                                // throws NumberFormatException.
                                like_num.setText("" + (Integer.parseInt(like_num.getText().toString()) + 1));
                                newsVo.getNews_info().setCollection(like_num.getText().toString());
                                anim.setVisibility(View.VISIBLE);
                                anim.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.applaud_animation));
                                // Hides the "+1" overlay 1000 ms after it starts animating.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        anim.setVisibility(View.GONE);
                                    }
                                }, 1000);
                            } else {
                                newsVo.getNews_info().setIs_collected("0");
                                iv_like.setImageResource(R.drawable.icon_zan);
                                like_num.setText("" + (Integer.parseInt(like_num.getText().toString()) - 1));
                                newsVo.getNews_info().setCollection(like_num.getText().toString());
                            }

                        } else {
                            // A rejection that needs login opens the login screen. Other
                            // rejections, and network failures through the empty doFailed, leave
                            // the icon and count as they were.
                            if (vo.isNeedLogin()) {
                                activity.skip(LoginActivity.class);
                            }
                        }
                    }

                    @Override
                    public void doFailed() {

                    }
                });
    }

    /**
     * Follows or unfollows the post's author and updates the given follow label. The server call
     * is the same either way, and the direction comes from is_following.
     */
    private void doLike(final CircleVo.ItemCircle newsVo, final TextView follow) {
        SpUtil sp = new SpUtil(activity, "sp_bbcat");
        // Acting on one's own account is refused locally with a toast, and no request is sent.
        if (sp.getStringValue("bbcat_uid").equals(newsVo.getUser_info().getUid())) {
            activity.toast("不能对自己进行操作");
            return;
        }
        PostParams params = new PostParams();
        params.put("to_uid", newsVo.getUser_info().getUid());
        params.put("uid", sp.getStringValue("bbcat_uid"));
        HttpUtils.postJSONObject(activity, "http://v2.app.example/api//circle/follow",
                SimpleUtils.buildUrl(activity, params),
                new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject object) {
                        RespVo vo = GsonTools.getVo(object.toString(), RespVo.class);
                        if (vo.isSuccess()) {
                            // Only "0" counts as not following. Any other value is treated as
                            // following and switches to unfollow, with the label reading "关注".
                            if ("0".equals(newsVo.getUser_info().getIs_following())) {
                                newsVo.getUser_info().setIs_following("1");
                                follow.setText("已关注");
                            } else {
                                newsVo.getUser_info().setIs_following("0");
                                follow.setText("关注");
                            }
                        } else {
                            if (vo.isNeedLogin()) {
                                activity.skip(LoginActivity.class);
                            }
                        }
                    }

                    @Override
                    public void doFailed() {

                    }
                });
    }


    /**
     * Views for one diary row. The fields are never assigned in this file; the adapter's
     * constructor passes ViewHolder.class and R.id.class to the base adapter for creating holders.
     */
    public static class ViewHolder extends UltimateRecyclerviewViewHolder {
        /**
         * Despite its name, this is a TextView that shows the two-line date stamp, not an image.
         */
        TextView iv_avatar;
        TextView tv_name;
        TextView tv_title;
        TextView tv_comment;
        TextView tv_zan;
        TextView tv_zan_add;
        TextView tv_share_new;
        ImageView iv_zan;
        ImageView iv_thumb1;
        ImageView iv_thumb2;
        ImageView iv_thumb3;
        RelativeLayout ll_item;
        LinearLayout ll_img_container;
        LinearLayout ll_comment;
        LinearLayout ll_zan;
        LinearLayout ll_share;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A null platformToShare shows the platform picker instead of going straight to one platform.
     * When showContentEdit is false, sharing is silent and skips the content editor.
     */
    public void showShare(Context context, String platformToShare, boolean showContentEdit, final String title, final String id, String imgUrl) {
        final OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!showContentEdit);
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        // The WeChat favorites target is removed from the picker.
        oks.addHiddenPlatform(WechatFavorite.NAME);
        oks.setTitle(title);
        oks.setTitleUrl("http://v2.app.example/api/circle/share/id/" + id);
        oks.setText(title + "……");
        // For Sina Weibo only, the URL field is cleared and the post link is appended to the text.
        // Every other platform receives the URL fields set below.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (platform.getName().equalsIgnoreCase(SinaWeibo.NAME)) {
                    paramsToShare.setUrl(null);
                    paramsToShare.setText(title + " " + "http://v2.app.example/api/circle/share/id/" + id);
                }
            }
        });
        // An empty imgUrl leaves the share without an image. A non-empty one is passed through
        // getImageUrl before use.
        if (!Utils.isEmpty(imgUrl)) {
            oks.setImageUrl(SimpleUtils.getImageUrl(imgUrl));
        }
        oks.setUrl("http://v2.app.example/api/circle/share/id/" + id);
        oks.setComment("分享");
        oks.setSite("妈妈需要");
        oks.setSiteUrl("http://v2.app.example/api/circle/share/id/" + id);
        oks.setVenueName("妈妈需要");
        oks.setVenueDescription(title);
        oks.setShareFromQQAuthSupport(false);
        oks.show(context);
    }
}
