/*
 * Shows one comment with its paged replies, and lets the user reply, like the comment, report it
 * or a reply, and open its pictures full screen. initBusiness reads the comment id and floor from
 * the launching intent and builds the list with the comment as a non-selectable header. It then
 * fires separate requests for the header comment, the first reply page and the report reasons. The
 * header comment held in jsondata is the shared state most actions wait on: replying, liking and
 * reporting the header do nothing until it has loaded. Tapping the header or a reply picks who the
 * next reply answers, and after a successful send the reply list is reloaded from the first page.
 */
package com.cyvaza.bbcat.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.hitomi.tilibrary.style.progress.ProgressPieIndicator;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.Transferee;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.SquareCommentDetailAdapter;
import com.cyvaza.bbcat.bean.CommentVo;
import com.cyvaza.bbcat.bean.ReportVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.cyvaza.bbcat.widget.CustomReportDialogFromBottom;
import com.cyvaza.bbcat.widget.RefreshListView;
import com.cyvaza.bbcat.widget.facelayout.MutilEmoticonKeyboard;
import com.cyvaza.bbcat.widget.giftext.GifTextView;

import glideloader.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论回复详情界面
 */
public class CommunityCommentDetailActivity extends SimpleActivity implements View.OnClickListener {

    @ViewInject(R.id.title_txt)
    TextView title_txt;
    @ViewInject(R.id.back_layout)
    RelativeLayout back_layout;
    @ViewInject(R.id.refreshListView)
    RefreshListView refreshListView;
    @ViewInject(R.id.editor_layout)
    RelativeLayout editor_layout;
    /**
     * Hidden in initBusiness; the like button used on this screen is the one inside the header
     * view.
     */
    @ViewInject(R.id.praise_icon)
    ShineButton praise_icon;
    @ViewInject(R.id.collect_icon)
    ImageView collect_icon;
    @ViewInject(R.id.share_icon)
    ImageView share_icon;
    /**
     * Opens the report dialog for the header comment, but only once the report reasons have
     * loaded.
     */
    @ViewInject(R.id.title_right_txt)
    TextView title_right_txt;
    /**
     * Emoji button that the layout listener swaps with editor_layout: shown while the editor is
     * hidden, hidden while the keyboard is open.
     */
    @ViewInject(R.id.comment_emoji)
    ImageView comment_emoji;

    /**
     * Its height compared with the window's root view height is how the layout listener tells
     * whether the soft keyboard is open.
     */
    @ViewInject(R.id.rootview)
    RelativeLayout rootview;

    /**
     * Floor number from the intent; used for the title and sent with the header request.
     */
    private String floor = "";
    /**
     * Id of the comment shown; sent to load the header and its replies, and used as the reply's
     * comment_id when the intent carried no commend_id.
     */
    private String id = "";
    private String commend_id = "";
    /**
     * Nickname of whoever the next reply answers; reset whenever the header or a reply row is
     * tapped.
     */
    private String target_name = "";
    /**
     * User id of whoever the next reply answers; starts from the intent and is sent as target_uid
     * with each reply.
     */
    private String target_uid = "";
    private String uid = "";

    /**
     * Header comment from the detail request; null until that request succeeds, which gates
     * replying, liking and reporting the header.
     */
    private CommentVo jsondata;
    private SquareCommentDetailAdapter squareCommentDetailAdapter;
    /**
     * Reply rows backing the adapter; list positions run one ahead of indexes here because the
     * header view takes position 0.
     */
    private List<CommentVo> CommentVoList;


    //Header
    private MutilEmoticonKeyboard mEmoticonKeyboard;
    /**
     * Footer shown in place of replies when the first page comes back empty.
     */
    private View noCommentView;
    private EditText etComment;//评论编辑框
    private ImageView mImageFace;//表情按钮
    private TextView btn_send;
    private CircleImageView pc_head;
    private TextView square_hot_item_author;
    private TextView square_comment_owner;
    private TextView square_comment_flag;
    private TextView square_comment_time;
    private GifTextView square_hot_item_content;
    private ShineButton square_hot_item_praise;
    private TextView praise_num_txt;
    private CheckedTextView square_hot_item_comment;
    private LinearLayout llImg;

    /**
     * Paging offset sent as start; each successful page replaces it with the server's end value,
     * and it is set back to 0 to reload from the top.
     */
    private int start = 0;
    /**
     * Built only after the report reasons load; stays null if that request fails, so report taps
     * are ignored until then.
     */
    private CustomReportDialogFromBottom customReportDialogFromBottom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The injected view fields are used right after this call, so they must already be bound
        // by the time it returns.
        super.onCreate(savedInstanceState);

        transferee = Transferee.getDefault(this);
        testTransferee();

        title_right_txt.setVisibility(View.VISIBLE);

        // 根据根布局高度差判断软键盘是否弹出
        rootview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // With the keyboard open the layout shrinks while the root view does not, e.g.
                // root 1920 and layout 1100 give 820, which is over the 200-pixel threshold.
                int heightDiff = rootview.getRootView().getHeight() - rootview.getHeight();
                if (heightDiff > 200) {
                    editor_layout.setVisibility(View.VISIBLE);
                    comment_emoji.setVisibility(View.GONE);
                } else {
                    // While the emoticon panel is open the keyboard is closed but the editor must
                    // stay, so the editor is only hidden once the panel is gone.
                    if (mEmoticonKeyboard.getVisibility() == View.GONE) {
                        editor_layout.setVisibility(View.GONE);
                        comment_emoji.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        title_right_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (customReportDialogFromBottom != null) {
                    // Position -1 tells the report callback to report the header comment rather
                    // than a reply.
                    customReportDialogFromBottom.Show("2", -1);
                }
            }
        });
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_community_comment_detail;
    }

    @Override
    public void initBusiness() {
        Intent intent = getIntent();
        // getStringExtra returns null for any extra the launching intent did not put, replacing
        // the empty-string defaults.
        this.floor = intent.getStringExtra("floor");
        this.id = intent.getStringExtra("id");
        this.commend_id = intent.getStringExtra("commend_id");
        this.target_name = intent.getStringExtra("target_name");
        this.target_uid = intent.getStringExtra("target_uid");
        this.uid = intent.getStringExtra("uid");

        if (StringUtils.isNotEmpty(floor)) {
            title_txt.setText(floor + "楼");
        } else {
            title_txt.setText("评论详情");
        }


        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityCommentDetailActivity.this.finish();
            }
        });

        // These icons from the shared layout are hidden on this screen.
        praise_icon.setVisibility(View.GONE);
        collect_icon.setVisibility(View.GONE);
        share_icon.setVisibility(View.GONE);


        CommentVoList = new ArrayList<>();
        squareCommentDetailAdapter = new SquareCommentDetailAdapter(CommunityCommentDetailActivity.this, CommentVoList, new SquareCommentDetailAdapter.OnSquareCommentListener() {
            @Override
            public void onCommentReply(View v, int pos) {
                // pos is used directly as an index into CommentVoList, without the header offset
                // applied to list positions.
                CommentVo newsCommentVo = CommentVoList.get(pos);
                etComment.setHint("@" + newsCommentVo.getNickname());

                target_name = newsCommentVo.getNickname();
                target_uid = newsCommentVo.getUid();

                showKeyboard();
            }

            @Override
            public void onCommentFavor(View v, int pos) {
            }

            @Override
            public void onCommentDelete(View v, int pos) {
            }
        });
        refreshListView.setVerticalScrollBarEnabled(false);
        refreshListView.setDivider(null);
        refreshListView.setAdapter(squareCommentDetailAdapter);
        // Reaching the bottom requests the next page from the current start offset.
        refreshListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onLoadingMore() {
                getReplyComment();
            }
        });


        refreshListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (customReportDialogFromBottom == null) {
                    return false;
                }
                // Subtracts one for the header, so position 3 reports reply index 2; returning
                // false leaves the long press unconsumed.
                customReportDialogFromBottom.Show("2", (position - 1));
                return false;
            }
        });

        // The header views must exist before the requests below, since RefreshUI and the reply
        // handler write into them.
        initHeader();
        initNoComment();
        getHeaderInfo();
        getReplyComment();


        // Field list handed to the viewer config; showImg builds its own lists and sets them on
        // the config before each open.
        sourceImageList = new ArrayList<>();
        testTransferee();

        getReportMsg();
    }


    /**
     * Image viewer settings shared by every picture click; showImg overwrites its index,
     * thumbnails and URLs before each show.
     */
    protected TransferConfig config;

    // 初始化图片浏览配置
    protected void testTransferee() {
        // Builds the viewer config with a pie progress indicator and a Glide-based loader; long
        // presses in the viewer do nothing.
        config = TransferConfig.build()
                .setSourceImageList(sourceImageList)
                .setProgressIndicator(new ProgressPieIndicator())
                .setImageLoader(GlideImageLoader.with(getApplicationContext()))
                .setOnLongClcikListener(new Transferee.OnTransfereeLongClickListener() {
                    @Override
                    public void onLongClick(ImageView imageView, int pos) {
                    }
                })
                .create();
    }


    /**
     * Inflates the comment row as a list header, wires its reply, avatar and like actions, and
     * sets up the editor, emoji panel and send button.
     */
    private void initHeader() {
        // Inflated without a parent, then attached as a header that is neither selectable nor tied
        // to data.
        View squarecommnet_head_view = getLayoutInflater().inflate(R.layout.item_square_comment, null);

        RelativeLayout news_list_layout = (RelativeLayout) squarecommnet_head_view.findViewById(R.id.news_list);
        // Tapping the header comment makes it the reply target and opens the keyboard.
        news_list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jsondata == null) {
                    return;
                }
                etComment.setHint("@" + jsondata.getNickname());
                target_name = jsondata.getNickname();
                target_uid = jsondata.getUid();

                showKeyboard();
            }
        });

        pc_head = (CircleImageView) squarecommnet_head_view.findViewById(R.id.pc_head);

        pc_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jsondata == null) {
                    return;
                }
                Intent intent = new Intent(CommunityCommentDetailActivity.this, PersonalHomeActivity.class);
                intent.putExtra("id", jsondata.getUid());
                startActivity(intent);
            }
        });
        square_hot_item_author = (TextView) squarecommnet_head_view.findViewById(R.id.square_hot_item_author);

        square_comment_owner = (TextView) squarecommnet_head_view.findViewById(R.id.square_comment_owner);
        square_comment_flag = (TextView) squarecommnet_head_view.findViewById(R.id.square_comment_flag);
        square_comment_time = (TextView) squarecommnet_head_view.findViewById(R.id.square_comment_time);
        square_hot_item_content = (GifTextView) squarecommnet_head_view.findViewById(R.id.square_hot_item_content);
        square_hot_item_praise = (ShineButton) squarecommnet_head_view.findViewById(R.id.square_hot_item_praise);
        praise_num_txt = (TextView) squarecommnet_head_view.findViewById(R.id.praise_num_txt);
        square_hot_item_comment = (CheckedTextView) squarecommnet_head_view.findViewById(R.id.square_hot_item_comment);

        llImg = (LinearLayout) squarecommnet_head_view.findViewById(R.id.ll_comment_img);

        refreshListView.addHeaderView(squarecommnet_head_view, null, false);

        // The editor, emoji toggle and send button live in the activity layout, not in the header.
        mEmoticonKeyboard = (MutilEmoticonKeyboard) findViewById(R.id.mEmoticonKeyboard);
        etComment = (EditText) findViewById(R.id.editText);
        mImageFace = (ImageView) findViewById(R.id.iv_emoji);
        btn_send = (TextView) findViewById(R.id.btn_send);

        this.mEmoticonKeyboard.setupWithEditText(this.etComment);
        this.etComment.setOnClickListener(this);
        this.mImageFace.setOnClickListener(this);
        this.btn_send.setOnClickListener(this);

        this.comment_emoji.setVisibility(View.VISIBLE);
        this.comment_emoji.setOnClickListener(this);

        // Runs the click listener set above, which through hiddenKeyboard(true) only acts if the
        // emoticon panel is already visible.
        etComment.performClick();
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus means the soft keyboard is wanted, so the emoticon panel is
                // closed.
                if (hasFocus) {
                    mEmoticonKeyboard.setVisibility(View.GONE);
                }
            }
        });

        if (square_hot_item_praise != null) {
            square_hot_item_praise.init(this);
        }
        // Once checked, the button stops taking clicks so one like is sent; a failed request
        // unchecks it and makes it clickable again.
        square_hot_item_praise.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean checked) {
                if (checked) {
                    square_hot_item_praise.setClickable(false);
                }
            }
        });

        square_hot_item_praise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a click that leaves the button checked sends the like.
                if (square_hot_item_praise.isChecked()) {
                    onCommentPraise();
                }
            }
        });


        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts one to skip the header, e.g. position 1 is CommentVoList index 0.
                CommentVo newsCommentVo = CommentVoList.get(position - 1);
                etComment.setHint("@" + newsCommentVo.getNickname());

                target_name = newsCommentVo.getNickname();
                target_uid = newsCommentVo.getUid();

                showKeyboard();
            }

        });
    }


    private void initNoComment() {
        // Inflated once and reused; getReplyComment attaches it as an extra footer when there are
        // no replies.
        noCommentView = getLayoutInflater().inflate(R.layout.no_commnt_layout, null);
    }


    /**
     * 获取头部信息
     */
    public void getHeaderInfo() {
        // The loading dialog is dismissed on both success and failure.
        showDialog();
        PostParams p = new PostParams();
        p.put("id", id);
        p.put("floor", floor);
        HttpUtils.postJSONObject(activity, "http://api.app.example/api/circle/commentDetail", SimpleUtils.buildUrl(activity, p), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject json) {
                dismissDialog();
                RespVo vo = GsonTools.getVo(json.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    JSONObject data_obj = json.optJSONObject("data");
                    // The comment itself sits under data.info in the response.
                    jsondata = GsonTools.getVo(data_obj.optJSONObject("info").toString(), CommentVo.class);
                    RefreshUI();
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });
    }


    /**
     * 获取评论的回复
     */
    public void getReplyComment() {
        // Posts the id and current start offset; the same handler serves the first page, later
        // pages and the reload after sending.
        PostParams p = new PostParams();
        p.put("id", id);
        p.put("start", start + "");
        HttpUtils.postJSONObject(activity, "http://api.app.example/api/circle/getChildCommentList", SimpleUtils.buildUrl(activity, p), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject json) {
                RespVo vo = GsonTools.getVo(json.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    List<CommentVo> comment_list = null;
                    try {
                        if (json.has("data")) {
                            JSONObject dataObject = json.getJSONObject("data");

                            if (dataObject.has("list")) {
                                JSONArray array = dataObject.getJSONArray("list");
                                comment_list = GsonTools.getList(array,CommentVo.class);

                                // An empty page at start 0 means no replies at all, so the
                                // no-comment footer is shown and pulling is disabled; at a later
                                // offset it means the list has ended.
                                if (comment_list.size() == 0) {
                                    if (start == 0) {
                                        refreshListView.hideFooterView();
                                        // A footer count of 1 is taken to mean the no-comment view
                                        // is not attached yet, which keeps it from being added
                                        // twice.
                                        if (refreshListView.getFooterViewsCount() == 1) {
                                            refreshListView.addFooterView(noCommentView, null, false);
                                            refreshListView.setIsPullEnable(false);
                                        }
                                    } else {
                                        refreshListView.changeComplatefooterViewState();
                                    }
                                    // Returning here leaves start and the adapter untouched.
                                    return;
                                }

                                // A count of 2 means the no-comment view is still attached from an
                                // earlier empty load, so it is removed now that replies exist.
                                if (refreshListView.getFooterViewsCount() == 2) {
                                    refreshListView.removeFooterView(noCommentView);
                                    refreshListView.setIsPullEnable(true);
                                }

                                // A first page replaces the list, so the reload after sending
                                // shows no duplicates; later pages append.
                                if (start == 0) {
                                    CommentVoList.clear();
                                }
                                CommentVoList.addAll(comment_list);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    JSONObject data_object = json.optJSONObject("data");

                    // The server returns the offset to continue from, e.g. start 0 with end 10
                    // makes the next request send 10.
                    int end = data_object.optInt("end");

                    start = end;

                    squareCommentDetailAdapter.notifyDataSetChanged();
                    refreshListView.hideFooterView();
                } else {
                    refreshListView.hideFooterView();
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
                refreshListView.hideFooterView();
            }
        });

    }

    private void getReportMsg() {
        PostParams p = new PostParams();
        // The reasons request carries no parameters and is sent without buildUrl.
        HttpUtils.postJSONObject(activity, "http://api.app.example/api/tipoff/reasonlist", p, new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject json) {
                RespVo vo = GsonTools.getVo(json.toString(), RespVo.class);
                if (vo.isSuccess()) {

                    JSONArray jsonArray = json.optJSONArray("data");

                    List<ReportVo> reportVos = GsonTools.getList(jsonArray,ReportVo.class);

                    // The dialog is created only here, so every report entry point stays inert
                    // until the reasons arrive.
                    customReportDialogFromBottom = new CustomReportDialogFromBottom(activity, reportVos);

                    if (customReportDialogFromBottom != null) {
                        customReportDialogFromBottom.setOnReportClickListener(new CustomReportDialogFromBottom.OnReportClickListener() {
                            @Override
                            public void report(ReportVo reportVo, String type, int position) {
                                // -1 comes from the title button and means the header comment; any
                                // other value indexes CommentVoList, as set by the long-press
                                // handler.
                                if (position == -1) {
                                    if (jsondata == null) {
                                        return;
                                    }
                                    ReportAction(type, reportVo.getId(), jsondata.getId(), "");
                                } else {
                                    ReportAction(type, reportVo.getId(), CommentVoList.get(position).getId(), "");
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void doFailed() {

            }
        });
    }


    /**
     * Posts a report with the dialog's type and reason and the reported comment's id; the callers
     * here always pass empty remarks.
     */
    private void ReportAction(String type, String reason, String record_id, String remarks) {
        // Login is checked before any request is sent.
        if (!SimpleUtils.isLogin(CommunityCommentDetailActivity.this)) {
            toast("登录后才可以举报哦");
            return;
        }
        PostParams p = new PostParams();
        p.put("type", type);
        p.put("reason", reason);
        p.put("record_id", record_id);
        p.put("remarks", remarks);
        HttpUtils.postJSONObject(activity, "http://api.app.example/api/tipoff/report", SimpleUtils.buildUrl(activity, p), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject json) {
                RespVo vo = GsonTools.getVo(json.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    toast("举报成功");
                    // The dialog closes only on success, so the user can retry after a failure
                    // message.
                    customReportDialogFromBottom.dismiss();
                } else {
                    toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
            }
        });

    }


    /**
     * Fills the header from jsondata; it is only called after a successful detail request, so
     * jsondata is set here.
     */
    public void RefreshUI() {
        Glide.with(getApplicationContext()).load(SimpleUtils.getImageUrl(jsondata.getAvatar())).into(pc_head);
        // Only the hint changes here; target_uid keeps its intent value until the header or a
        // reply is tapped.
        etComment.setHint("@" + jsondata.getNickname());

        square_hot_item_author.setText(jsondata.getNickname());
        square_comment_time.setText(jsondata.getCreate_time());
        // Tag "1" shows the owner badge; any other value hides it.
        if ("1".equals(jsondata.getTag())) {
            square_comment_owner.setVisibility(View.VISIBLE);
        } else {
            square_comment_owner.setVisibility(View.GONE);
        }
        square_comment_flag.setText(jsondata.getGroup());

        if (TextUtils.isEmpty(jsondata.getContent())) {
            square_hot_item_content.setVisibility(View.GONE);
        } else {
            square_hot_item_content.setVisibility(View.VISIBLE);
            square_hot_item_content.insertGif(jsondata.getContent());
        }

        // Any value other than "0" shows the comment as already liked.
        if ("0".equals(jsondata.getIs_collection())) {
            square_hot_item_praise.setChecked(false);
        } else {
            square_hot_item_praise.setChecked(true);
        }

        praise_num_txt.setText(jsondata.getCollection());
        // An empty count is shown as 0.
        if (StringUtils.isNotEmpty(jsondata.getCount())) {
            square_hot_item_comment.setText(jsondata.getCount());
        } else {
            square_hot_item_comment.setText("0");
        }

        showImg(llImg, jsondata.getPictures());
        // The adapter gets the header author's uid, then redraws the replies.
        squareCommentDetailAdapter.setmAuthorId(jsondata.getUid());
        squareCommentDetailAdapter.notifyDataSetChanged();

    }


    private List<String> sourceImageList;

    /**
     * Rebuilds the picture strip with one full-width view per picture, each opening the viewer at
     * its own index.
     */
    private void showImg(LinearLayout linearLayout, List<CommentVo.ImageVo> imagevo) {
        final List<ImageView> ImageViewlist = new ArrayList<>();
        // Both lists are captured by every click handler below, so each image opens the viewer
        // with this strip's thumbnails and URLs.
        final List<String> sourceImageList = new ArrayList<>();
        if (imagevo == null || imagevo.size() == 0) {
            linearLayout.setVisibility(View.GONE);
            return;
        }

        linearLayout.setVisibility(View.VISIBLE);
        // Clears views left by a previous call before adding new ones.
        linearLayout.removeAllViews();

        for (int i = 0; i < imagevo.size(); i++) {
            final ImageView imageview = new ImageView(this);
            LinearLayout.LayoutParams ImgViewlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ImgViewlp.setMargins(0, (int) (getResources().getDimension(R.dimen.space_9)), 0, 0);
            imageview.setLayoutParams(ImgViewlp);

            ImageViewlist.add(imageview);

            final int position = i;
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Thumbnails and URLs are added in the same order, so index i points to the
                    // same picture in both lists.
                    config.setNowThumbnailIndex(position);
                    config.setOriginImageList(ImageViewlist);
                    config.setSourceImageList(sourceImageList);
                    transferee.apply(config).show(new Transferee.OnTransfereeStateChangeListener() {
                        @Override
                        public void onShow() {
                            // Glide requests for this screen pause while the viewer is open and
                            // resume when it closes.
                            Glide.with(CommunityCommentDetailActivity.this).pauseRequests();
                        }

                        @Override
                        public void onDismiss() {
                            Glide.with(CommunityCommentDetailActivity.this).resumeRequests();
                        }
                    });
                }
            });

            linearLayout.addView(imageview);

            // The same resolved URL is both stored for the viewer and loaded into the thumbnail
            // below.
            sourceImageList.add(SimpleUtils.getImageUrl(imagevo.get(i).getImg()));


            Glide.with(getApplicationContext()).load(SimpleUtils.getImageUrl(imagevo.get(i).getImg())).into(imageview);
        }

    }


    @Override
    public void onClick(View v) {
        // Both emoji buttons toggle the panel; tapping the editor swaps an open panel back to the
        // keyboard.
        switch (v.getId()) {
            case R.id.iv_emoji:
            case R.id.comment_emoji:
                this.toggleKeyboard();
                break;
            case R.id.editText:
                this.hiddenKeyboard(true);
                break;
            //评论界面事件监听
            case R.id.btn_send:
                onComment();
                break;
            case R.id.back_layout:
                this.finish();
                break;
            default:
                break;
        }

    }


    /**
     * 评论点赞
     */
    private void onCommentPraise() {
        // Needs the loaded header for its id and a logged-in user.
        if (jsondata == null) {
            return;
        }
        if (!SimpleUtils.isLogin(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // uid and token are read from the stored login prefs and posted directly, without
        // buildUrl.
        SpUtil spUtil = new SpUtil(this, "sp_bbcat");

        PostParams p = new PostParams();
        p.put("id", jsondata.getId());
        p.put("uid", spUtil.getStringValue("bbcat_uid"));
        p.put("token", spUtil.getStringValue("bbcat_token"));
        HttpUtils.postJSONObject(this, "http://api.app.example/api/circle/commentCollection", p, new RespJSONObjectListener(CommunityCommentDetailActivity.this) {
            @Override
            public void getResp(JSONObject json) {
                RespVo vo = GsonTools.getVo(json.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    // The count is bumped locally rather than refetched, e.g. "12" becomes "13".
                    jsondata.setCollection((Integer.parseInt(jsondata.getCollection()) + 1) + "");
                    praise_num_txt.setText(jsondata.getCollection());
                }
            }

            @Override
            public void doFailed() {
                // Undoes the optimistic check so the user can try again.
                square_hot_item_praise.setChecked(false);
                square_hot_item_praise.setClickable(true);
            }
        });
    }

    /**
     * 发送评论
     */
    private void onComment() {
        // The trimmed text is checked: blank input is refused, and "abcd" (4 chars) fails the
        // minimum while "abcde" passes.
        String comment = this.etComment.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (comment.length() < 5) {
            Toast.makeText(this, "内容不能少于5个字", Toast.LENGTH_SHORT).show();
            return;
        }

        // Pictures are always empty on this path.
        SendCommend(comment, "");
    }

    /**
     * @param content   回复内容
     * @param pictures  回复图片
     */
    private void SendCommend(String content, String pictures) {
        // The post id comes from the header comment, so nothing is sent before it loads.
        if (jsondata == null) {
            return;
        }
        SpUtil spUtil = new SpUtil(activity, "sp_bbcat");

        PostParams p = new PostParams();
        p.put("id", jsondata.getNews_id());
        p.put("uid", spUtil.getStringValue("bbcat_uid"));
        p.put("content", content);
        // Only the post page passes commend_id; the other entries open the comment by its id alone.
        p.put("comment_id", commend_id == null ? id : commend_id);
        p.put("pictures", pictures);
        // Whoever was tapped last, or the intent's value if nothing was tapped.
        p.put("target_uid", target_uid);

        HttpUtils.postJSONObject(activity, "http://api.app.example/api/circle/doComment", SimpleUtils.buildUrl(activity, p), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject json) {
                RespVo vo = GsonTools.getVo(json.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    // On success the editor is cleared and replies reload; on failure the server
                    // message is shown and the text is kept.
                    commentSuccess();
                } else {
                    Toast.makeText(activity, vo.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();

            }
        });
    }


    /**
     * Resetting start makes getReplyComment clear and reload from the first page, so the new reply
     * appears.
     */
    private void commentSuccess() {
        Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
        etComment.getText().clear();
        start = 0;
        getReplyComment();
        hideAllComment();
    }

    /**
     * Closes the soft keyboard and, if open, the emoticon panel.
     */
    private void hideAllComment() {
        this.hideKeyboard();
        if (this.mEmoticonKeyboard.getVisibility() == View.VISIBLE) {
            this.mEmoticonKeyboard.setVisibility(View.GONE);
        }
    }

    /**
     * Focuses the editor before asking for the soft keyboard, since showSoftInput acts on the
     * focused view.
     */
    private void showKeyboard() {
        this.etComment.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.etComment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.etComment, 0);
    }

    /**
     * Drops the editor's focus and closes the soft keyboard through its window token.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        etComment.clearFocus();
        imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);

    }


    /**
     * Called when the editor is tapped: if the emoticon panel is open it closes and, with true,
     * the soft keyboard opens in its place; otherwise nothing happens.
     */
    public void hiddenKeyboard(boolean showKeyboard) {
        if (this.mEmoticonKeyboard.getVisibility() == View.VISIBLE) {
            this.mEmoticonKeyboard.setVisibility(View.GONE);
            if (showKeyboard) {
                this.showKeyboard();
            }
        }
    }

    /**
     * Makes sure the editor is shown, then switches between the emoticon panel and the soft
     * keyboard; the keyboard is closed before the panel opens, so the two are not open together.
     */
    public void toggleKeyboard() {

        if (this.editor_layout.getVisibility() == View.GONE) {
            this.editor_layout.setVisibility(View.VISIBLE);
        }

        if (this.mEmoticonKeyboard.getVisibility() == View.VISIBLE) {
            this.mEmoticonKeyboard.setVisibility(View.GONE);
        } else {
            this.hideKeyboard();
            this.mEmoticonKeyboard.setVisibility(View.VISIBLE);
        }

    }


}
