/*
 * Shows one community post with its author, images, an optional ad and a paged, filterable comment
 * list. It lets the user comment with text or one image, like, favourite, follow, share and
 * report. With a network it fetches the post detail, the ad, the first comment page and the report
 * reasons, each through an HttpUtils callback that fills the header views or the shared comment
 * list. The comment list is driven by the shared fields start, tag, pictures, order and
 * refresh_flag, which every filter, sort or post-comment action resets before calling getComment.
 * Two tab bars mirror each other, one scrolling inside the list header and one pinned above it,
 * and click_flag decides which one reacts.
 */
package com.cyvaza.bbcat.activity.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.obdatia.networkapp.utils.InitUtil;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.ShareSdkUtils;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.TitleWebViewActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.adapter.CommentChooseImgAdapter;
import com.cyvaza.bbcat.adapter.SquareCommentAdapter;
import com.cyvaza.bbcat.bean.CircleVo;
import com.cyvaza.bbcat.bean.CommentVo;
import com.cyvaza.bbcat.bean.HeadLineNewsVo;
import com.cyvaza.bbcat.bean.ReportVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.UploadFileVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.method.AdvertMethod;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.utils.Utils;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.cyvaza.bbcat.widget.CustomReportDialogFromBottom;
import com.cyvaza.bbcat.widget.RefreshListView;
import com.cyvaza.bbcat.widget.SortPopupWindow;
import com.cyvaza.bbcat.widget.facelayout.MutilEmoticonKeyboard;

import glideloader.GlideImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场详情页面
 */
public class CommunityDatailActivity extends SimpleActivity implements View.OnClickListener {

    /**
     * Gets two header views before the comment rows (post content first, then the tab bar), so
     * adapter positions in the click handlers are offset by two from indexes in data.
     */
    @ViewInject(R.id.rv_square_detail_content)
    RefreshListView listview;
    @ViewInject(R.id.rootview)//根布局
    RelativeLayout rootview;
    @ViewInject(R.id.floating_header)
    FloatingActionButton floating_header;//回到顶部的悬浮按钮
    @ViewInject(R.id.editor_layout)
    RelativeLayout editor_layout;//留言区域
    private TextView square_comment_flag;//标识
    private ShineButton praise_btn;//点赞按钮
    private TextView birthday_txt;//多久以前发表
    private TextView guanzu_txt;//是否关注
    private TextView content_title_txt;//标题
    private CircleImageView pc_head;//用户头像
    private TextView user_name_txt;//用户名称
    private TextView square_newst_item_content;//内容文字
    private TextView date_txt;//发布时间
    private TextView praise_num_txt;//点赞数量
    private TextView comment_num_txt;//评论数量
    private LinearLayout llConetentImg;//扩展内容图片
    /**
     * Sort menu shared by sort_txt and the sort button inside the list's tab header; both of its
     * callbacks set order and restart paging from the first page.
     */
    private SortPopupWindow popupWindow;
    @ViewInject(R.id.sort_txt)
    TextView sort_txt;//排序选择
    @ViewInject(R.id.ll_no_network)
    RelativeLayout ll_no_network;//无网络显示区域
    @ViewInject(R.id.btn_reload)
    TextView btn_reload;//无网络加载重试按钮
    @ViewInject(R.id.collect_icon)
    ImageView collect_icon;//收藏
    @ViewInject(R.id.share_icon)
    ImageView share_icon;//分享
    @ViewInject(R.id.praise_icon)
    ShineButton praise_icon;//点赞

    /**
     * Pinned copy of the filter tabs, shown only after the list scrolls past its first row; its
     * selection is mirrored into tabLayout and the reverse.
     */
    @ViewInject(R.id.header_tablayout)
    TabLayout header_tablayout;
    /**
     * Filter tabs inside the list's second header: position 0 clears both filters, 1 sets tag to
     * "1" and 2 sets pictures to "1" for the comment request.
     */
    private TabLayout tabLayout;
    @ViewInject(R.id.tablayout_linearlayout)
    LinearLayout tablayout_linearlayout;
    @ViewInject(R.id.back_layout)
    RelativeLayout back_layout;

    @ViewInject(R.id.title_right_txt)
    TextView title_right_txt;
    private MutilEmoticonKeyboard mEmoticonKeyboard;
    private ImageView mImageFace;
    private EditText etComment;
    private TextView btn_send;
    /**
     * Post id, taken from getVo("0") or else from the "id" intent extra; sent with the detail,
     * comment list, comment post and like requests.
     */
    private String id;
    private SquareCommentAdapter squareCommentAdapter;
    /**
     * Comment rows shown by squareCommentAdapter; cleared when a first page or a tab reload
     * arrives and appended for later pages, so report positions index straight into it.
     */
    private List<CommentVo> data;
    /**
     * Paging cursor sent as "start": 0 asks for the first page, and after each non-empty page it
     * takes the server's "end" value.
     */
    private int start = 0;
    /**
     * Filter flags picked by tab; a null value is sent as an empty string.
     */
    private String tag;
    private String pictures;
    private View noCommentView;
    /**
     * Set when a tab switch starts a reload so the next non-empty page replaces the list instead
     * of appending; cleared once that page is applied.
     */
    private boolean refresh_flag = false;
    private CustomReportDialogFromBottom customReportDialogFromBottom;

    /**
     * Sort key sent with comment requests: "1" from the first sort menu entry, "2" from the
     * second, and empty until one is picked.
     */
    private String order;

    protected TransferConfig config;
    /**
     * URLs of the post images in the order their thumbnails were added, handed to the viewer
     * config so a thumbnail index selects its full image.
     */
    private List<String> sourceImageList;

    /**
     * True while the pinned tab bar is visible, that is while the first visible row is at least 1;
     * only the tab bar matching this state starts a reload, the other just mirrors the selection.
     */
    private boolean click_flag = false;

    private ImageView image_add;
    private TextView tv_add_count;

    private RecyclerView rvChooseImg;
    private CommentChooseImgAdapter chooseImgAdapter;
    /**
     * Paths chosen for the comment attachment; the selector is asked for at most one and only the
     * first path is uploaded.
     */
    private ArrayList<String> chooseImages;
    private TextView tvChooseImgTip;
    /**
     * Image attachment panel; together with the emoji keyboard it decides whether the editor bar
     * may hide when the soft keyboard closes.
     */
    private View mUploadImg;

    private CircleVo.ItemCircle.NewsInfo newsInfo;//上面的广场详情
    private CircleVo.ItemCircle.UserInfo userInfo;//上面的广场用户详情
    private RelativeLayout ad_layout;
    private ImageView iv_ad_image;

    TabLayout.Tab curtab;

    /**
     * Ad target fields from the last ad response: link_type "1" opens linkurl in a web page, and
     * "2" to "5" pass vo to the matching AdvertMethod call.
     */
    private String link_type;
    private String linkurl;
    private String weblink;
    /**
     * Created on the first ad response that has data and reused afterwards; it carries href,
     * link_type and weblink to AdvertMethod.
     */
    private HeadLineNewsVo vo;

    boolean isload = true;
    /**
     * Share image URLs; each keeps the last non-null cover value read from newsInfo and starts as
     * an empty string.
     */
    String cov = "";
    String wxcov = "";

    /**
     * Returns the content layout for this screen.
     */
    @Override
    public int setLayoutResID() {
        return R.layout.activity_community_datail;
    }

    /**
     * Creates the image viewer objects before the comment adapter, because the adapter is given
     * transferee and config, then wires scrolling, tabs, keyboard detection and the first loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1、构造默认的 Transferee 实例对象
        transferee = Transferee.getDefault(this);
        // 2、构造 Transferee.TransferConfig 实例对象并赋予默认配置
        testTransferee();

        title_right_txt.setVisibility(View.VISIBLE);

        sourceImageList = new ArrayList<>();

        data = new ArrayList<>();
        // The back-to-top button starts hidden; the scroll listener below decides when to show it.
        floating_header.hide();
        // The adapter receives the same transferee and config, so images in comments open in the
        // same viewer as the post images.
        squareCommentAdapter = new SquareCommentAdapter(this,data,0,transferee,config,null);
        listview.setDivider(null);
        listview.setAdapter(squareCommentAdapter);
        // Only load-more is handled: each call to getComment sends the current start, which holds
        // the cursor returned by the previous page.
        listview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onLoadingMore() {
                getComment();
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CommunityDatailActivity.this, CommunityCommentDetailActivity.class);
                // position minus 2 skips the two header views; for example tapping position 2
                // opens the first comment in data.
                intent.putExtra("id", data.get(position-2).getId());
                intent.putExtra("commend_id", data.get(position-2).getId());
                intent.putExtra("target_name", data.get(position-2).getNickname());
                intent.putExtra("target_uid", data.get(position-2).getUid());
                intent.putExtra("uid", data.get(position-2).getUid());
                intent.putExtra("floor", data.get(position-2).getFloor());
                startActivity(intent);
            }
        });


        listview.setOnMineScrollListner(new RefreshListView.OnMineScrollListener() {
            @Override
            public void onScroll(int firstVisibleItem, int totalItemCount) {
                // Row 0 is the post header; once it scrolls off (first visible row at least 1) the
                // pinned tab bar appears and click_flag hands tab control to it.
                if (firstVisibleItem >= 1) {
                    tablayout_linearlayout.setVisibility(View.VISIBLE);
                    click_flag = true;
                } else {
                    tablayout_linearlayout.setVisibility(View.GONE);
                    click_flag = false;
                }

                // The back-to-top button appears only once the tab header row is also off screen
                // (first visible row above 1) and the list reports items.
                if (firstVisibleItem > 1) {
                    if (totalItemCount > 0) {
                        floating_header.show();
                    } else {
                        floating_header.hide();
                    }
                } else {
                    floating_header.hide();
                }
            }

            @Override
            public void onScroll(int scrollState) {

            }
        });

        //长按监听
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                //评论长按举报,减去两个头部
                if (customReportDialogFromBottom != null) {
                    // Type "2" marks a comment report; position minus 2 is the index into data
                    // that the report listener set up in getReportMsg reads. The dialog exists
                    // only after the reason list has loaded.
                    customReportDialogFromBottom.Show("2", position-2);
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        header_tablayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reacts only while this pinned bar is visible; when the in-list bar mirrors a
                // selection into it, click_flag is false and nothing reloads here.
                if (click_flag) {
                    curtab = tab;
                    // Restart paging and make the next page replace the current rows.
                    start = 0;
                    refresh_flag = true;

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits one second off the main thread before loading; curtab is
                                // read only after the delay, so the load uses the most recent
                                // selection.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Filter fields, views and the request are touched on the UI thread.
                            CommunityDatailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Tab 0 clears both filters, tab 1 sets tag to "1", tab 2 sets
                                    // pictures to "1"; each then asks for the first page.
                                    if (curtab.getPosition() == 0) {
                                        tag = "";
                                        pictures = "";
                                        getComment();

                                    } else if (curtab.getPosition() == 1) {
                                        tag = "1";
                                        pictures = "";
                                        getComment();

                                    } else if (curtab.getPosition() == 2) {
                                        tag = "";
                                        pictures = "1";
                                        getComment();

                                    }

                                    // Mirrors the selection into the in-list tab bar; its listener
                                    // ignores it because click_flag is true at this point.
                                    tabLayout.getTabAt(curtab.getPosition()).select();

                                }
                            });
                        }
                    }).start();


                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        back_layout.setOnClickListener(this);

        // Detects the soft keyboard by comparing the window's root view height with this layout's
        // height on every layout pass.
        rootview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                // Example: a root of 1920 and a layout of 1100 gives 820, above 200, so the
                // keyboard counts as open and the editor bar is shown.
                int heightDiff = rootview.getRootView().getHeight() - rootview.getHeight();
                if (heightDiff > 200) {
                    editor_layout.setVisibility(View.VISIBLE);
                } else {
                    // When the keyboard closes, the editor bar stays visible if the emoji keyboard
                    // or the image panel is open in its place.
                    if (mEmoticonKeyboard.getVisibility() == View.GONE && mUploadImg.getVisibility() == View.GONE) {
                        editor_layout.setVisibility(View.GONE);
                    }
                }

                // Runs after each check so the bottom icons always match the editor bar's
                // visibility.
                RefreshEditorBar();
            }
        });

        floating_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listview.smoothScrollToPosition(0);

            }
        });

        // Without a network only the reload view shows and no request is sent; the report entry is
        // hidden because its dialog is never built.
        if (!Utils.NetworkAvailable(activity)) {
            ll_no_network.setVisibility(View.VISIBLE);
            title_right_txt.setVisibility(View.GONE);
        } else {
            title_right_txt.setVisibility(View.VISIBLE);

            getComment();//评论信息
            getReportMsg();//获取举报信息
            GetDate();
            GetAdInfo();

        }

        //重新加载监听
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the progress dialog is dismissed right here; online, the request
                // callbacks dismiss it.
                showDialog();
                if (!Utils.NetworkAvailable(activity)) {
                    title_right_txt.setVisibility(View.GONE);
                    dismissDialog();
                } else {
                    title_right_txt.setVisibility(View.VISIBLE);
                    ll_no_network.setVisibility(View.GONE);
                    getComment();//评论信息
                    getReportMsg();//获取举报信息
                    GetDate();

                    GetAdInfo();
                }
            }
        });

    }

    /**
     * Sets up the sort menu, resolves the post id and adds the list headers in a fixed order,
     * content header first and tab header second, which gives the offset of two used for comment
     * positions.
     */
    @Override
    public void initBusiness() {

        popupWindow = new SortPopupWindow(this, "最新", "最热");
        popupWindow.setOnItemClickLinstener(new SortPopupWindow.OnItemClickLinstener() {
            @Override
            public void onclickNew() {
                // Each sort choice restarts at the first page; getComment clears data when start
                // is 0.
                start = 0;
                order = "1";
                getComment();

            }

            @Override
            public void OnclickHot() {

                start = 0;
                order = "2";
                getComment();

            }
        });

        sort_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.showAsDropDown(sort_txt);
            }
        });

        chooseImages = new ArrayList<>();

        // A non-empty value from getVo("0") takes priority over the "id" intent extra.
        id = (String) getVo("0");
        if (!StringUtils.isNotEmpty(id)) {
            id = getIntent().getStringExtra("id");
        }

        initHeader();
        initHeaderTablayout();

        initNoComment();
        initUploadImg();
    }

    /**
     * Builds the viewer config around sourceImageList, so URLs added to that list later are seen
     * through the config; the long-click handler does nothing.
     */
    protected void testTransferee() {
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
     * 初始化头部
     */
    private void initHeader() {
        // Inflates the post header, then looks up the bottom editor views and wires the header and
        // bottom-bar buttons.
        View header = this.getLayoutInflater().inflate(R.layout.item_community_content_layout, null);

        ad_layout = (RelativeLayout) header.findViewById(R.id.ad_layout);
        iv_ad_image = (ImageView) header.findViewById(R.id.iv_ad_image);

        square_comment_flag = (TextView) header.findViewById(R.id.square_comment_flag);
        praise_btn = (ShineButton) header.findViewById(R.id.praise_btn);
        birthday_txt = (TextView) header.findViewById(R.id.birthday_txt);
        guanzu_txt = (TextView) header.findViewById(R.id.guanzu_txt);
        content_title_txt = (TextView) header.findViewById(R.id.content_title_txt);
        pc_head = (CircleImageView) header.findViewById(R.id.pc_head);
        user_name_txt = (TextView) header.findViewById(R.id.user_name_txt);
        square_newst_item_content = (TextView) header.findViewById(R.id.square_newst_item_content);
        date_txt = (TextView) header.findViewById(R.id.date_txt);
        praise_num_txt = (TextView) header.findViewById(R.id.praise_num_txt);
        comment_num_txt = (TextView) header.findViewById(R.id.comment_num_txt);
        llConetentImg = (LinearLayout) header.findViewById(R.id.ll_square_detail_contentimg);

        // Added as not selectable, so the header does not act as a list item.
        listview.addHeaderView(header, null, false);

        // These views belong to the activity layout, not to the header, so they are looked up on
        // the activity.
        mEmoticonKeyboard = (MutilEmoticonKeyboard) this.findViewById(R.id.mEmoticonKeyboard);
        etComment = (EditText) this.findViewById(R.id.editText);
        mImageFace = (ImageView) this.findViewById(R.id.iv_emoji);
        btn_send = (TextView) this.findViewById(R.id.btn_send);
        tv_add_count = (TextView) this.findViewById(R.id.tv_add_count);

        //图片选择添加按钮
        image_add = (ImageView) this.findViewById(R.id.image_add);

        image_add.setVisibility(View.VISIBLE);
        mEmoticonKeyboard.setupWithEditText(etComment);

        // Dispatches the ad tap on link_type from the last ad response; any other value, including
        // null before the ad has loaded, does nothing.
        iv_ad_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  if ("1".equals(link_type)) {
                    activity.skip(TitleWebViewActivity.class, linkurl, "");
                } else if ("2".equals(link_type)) {
                    AdvertMethod.openTaobao(activity, vo);
                } else if ("3".equals(link_type)) {
                    AdvertMethod.openJD(activity, vo);
                } else if ("4".equals(link_type)) {
                    AdvertMethod.openTMALL(activity, vo);
                } else if ("5".equals(link_type)) {
                    AdvertMethod.openSUNING(activity, vo);
                }
            }
        });

        // praise_btn is the like button in the header and praise_icon the one in the bottom bar;
        // both are initialised with this activity.
        if (praise_btn != null) {
            praise_btn.init(this);
        }
        if (praise_icon != null) {
            praise_icon.init(this);
        }
        // Once checked, the header like button stops taking clicks, so it cannot send a second
        // like.
        praise_btn.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean checked) {
                if (checked) {
                    praise_btn.setClickable(false);
                }

            }
        });

        praise_icon.setOnCheckStateChangeListener(new ShineButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View view, boolean checked) {
                if (checked) {
                    praise_icon.setClickable(false);
                }
            }
        });

        guanzu_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // userInfo stays null until the detail request succeeds, so taps before then are
                // ignored.
                if (userInfo == null) {
                    return;
                }
                // Is_following "0" means not followed yet, so the tap follows; any other value
                // unfollows.
                if ("0".equals(userInfo.getIs_following())) {
                    Attention("follow");
                } else {
                    Attention("unfollow");
                }
            }
        });
        praise_btn.setOnClickListener(this);
        praise_icon.setOnClickListener(this);
        etComment.setOnClickListener(this);
        mImageFace.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        image_add.setOnClickListener(this);
        collect_icon.setOnClickListener(this);
        share_icon.setOnClickListener(this);

        title_right_txt.setOnClickListener(this);

        // Focusing the text field closes the emoji keyboard and the image panel, so only the soft
        // keyboard takes that space.
        etComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEmoticonKeyboard.setVisibility(View.GONE);
                    mUploadImg.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Adds the in-list tab bar as the second list header, with a sort button and the same reload
     * logic as the pinned bar, guarded by the opposite click_flag test.
     */
    private void initHeaderTablayout() {
        View header_tab = this.getLayoutInflater().inflate(R.layout.community_tablayout, null);
        TextView sort_btn = (TextView) header_tab.findViewById(R.id.sort_btn);
        sort_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.showAsDropDown(sort_btn);
            }
        });

        listview.addHeaderView(header_tab, null, false);

        tabLayout = (TabLayout) header_tab.findViewById(R.id.tablayout);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reacts only while the pinned bar is hidden; after the same one-second delay it
                // loads the chosen filter and mirrors it into header_tablayout, whose listener
                // ignores it because click_flag is false.
                if (click_flag == false) {
                    curtab = tab;
                    start = 0;
                    refresh_flag = true;

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            CommunityDatailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (curtab.getPosition() == 0) {
                                        tag = "";
                                        pictures = "";
                                        getComment();

                                    } else if (curtab.getPosition() == 1) {
                                        tag = "1";
                                        pictures = "";
                                        getComment();

                                    } else if (curtab.getPosition() == 2) {
                                        tag = "";
                                        pictures = "1";
                                        getComment();

                                    }

                                    header_tablayout.getTabAt(curtab.getPosition()).select();
                                }
                            });

                        }
                    }).start();


                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 初始化没有评论的布局
     */
    private void initNoComment() {
        // Inflated once and reused as a footer whenever the first page comes back empty.
        noCommentView = this.getLayoutInflater().inflate(R.layout.no_commnt_layout, null);
    }

    /**
     * 初始化图片选择
     */
    private void initUploadImg() {
        mUploadImg = findViewById(R.id.comment_upload_image);

        rvChooseImg = (RecyclerView) findViewById(R.id.rv_comment_choose_img);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvChooseImg.setLayoutManager(llm);
        // The adapter is given chooseImages itself, so replacing its contents in onActivityResult
        // shows after notifyDataSetChanged.
        chooseImgAdapter = new CommentChooseImgAdapter(this, chooseImages, 1);
        chooseImgAdapter.setOnHolderClickListener(new CommentChooseImgAdapter.OnHolderClickListener() {
            @Override
            public void onClick(int position) {
                // Tapping any slot reopens the selector with the current choice passed as the
                // default.
                goMutiImageSelector();
            }
        });
        chooseImgAdapter.setOnDataChangeListener(new CommentChooseImgAdapter.OnDataChangeListener() {
            @Override
            public void onChange() {
                changeImgChoose();
            }
        });
        rvChooseImg.setAdapter(chooseImgAdapter);

        tvChooseImgTip = (TextView) findViewById(R.id.tv_comment_choose_img_tip);
    }

    /**
     * 跳转多选图片
     */
    private void goMutiImageSelector() {
        // Asks the selector for one image with the camera option; the result comes back in
        // onActivityResult under request code 100.
        Intent intent = new Intent(CommunityDatailActivity.this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", 1);
        // 选择模式
        intent.putExtra("select_count_mode", 1);
        // 默认选择
        intent.putStringArrayListExtra("default_list", chooseImages);
        startActivityForResult(intent, 100);
    }

    /**
     * 选择图片变化
     */
    private void changeImgChoose() {
        // The badge shows the count only when at least one image is chosen and hides at zero.
        if (chooseImages.size() > 0) {
            tv_add_count.setVisibility(View.VISIBLE);
            tv_add_count.setText("" + chooseImages.size());
        } else {
            tv_add_count.setText("0");
            tv_add_count.setVisibility(View.GONE);
        }

        // The limit is one image: with 0 chosen addCount is 1 and the tip offers room for one;
        // with 1 chosen it is 0 and the maximum message shows.
        int addCount = 1 - chooseImages.size();
        if (addCount > 0) {
            tvChooseImgTip.setText("共选择了" + chooseImages.size() + "张图片，还可上传" + addCount + "张");
        } else {
            tvChooseImgTip.setText("最多选择1张");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current choice as it was.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 100) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            // Replaces rather than appends, since the selector returns the whole selection
            // including the defaults it was given.
            chooseImages.clear();
            chooseImages.addAll(images);
            chooseImgAdapter.notifyDataSetChanged();
            changeImgChoose();
        }
    }

    /**
     * 获取网络数据
     */
    private void GetDate() {
        // Loads post and author info: on success both are parsed from data.news_info and
        // data.user_info and RefreshUI fills the header. On failure newsInfo and userInfo stay
        // null, which the tap handlers check.
        showDialog();
        final PostParams postParams = new PostParams();
        postParams.put("id", id);

        HttpUtils.postJSONObject(activity, "http://v2.app-api.example/api//circle/detail", SimpleUtils.buildUrl(activity, postParams), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject data) {
                dismissDialog();
                RespVo vo = GsonTools.getVo(data.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    newsInfo = GsonTools.getVo(data.optJSONObject("data").optJSONObject("news_info").toString(), CircleVo.ItemCircle.NewsInfo.class);
                    userInfo = GsonTools.getVo(data.optJSONObject("data").optJSONObject("user_info").toString(), CircleVo.ItemCircle.UserInfo.class);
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
     * 获取广告信息
     */
    private void GetAdInfo() {
        // Loads the ad slot; the ad is shown only when the response succeeds with a non-null data
        // object whose cover is non-empty.
        showDialog();
        final PostParams postParams = new PostParams();
        postParams.put("lng", id);
        postParams.put("lat", id);
        postParams.put("type", id);

        HttpUtils.postJSONObject(activity, "http://v2.app-api.example/api/circle/detailAvert", SimpleUtils.buildUrl(activity, postParams), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject data) {
                dismissDialog();
                RespVo vo = GsonTools.getVo(data.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    if (data.has("data")) {
                        // A data key holding null hides the ad; a missing key leaves its
                        // visibility unchanged.
                        if (data.optJSONObject("data") == null) {
                            ad_layout.setVisibility(View.GONE);
                        } else {
                            String cover = data.optJSONObject("data").optString("cover");
                            linkurl = data.optJSONObject("data").optString("href");
                            link_type = data.optJSONObject("data").optString("link_type");
                            weblink = data.optJSONObject("data").optString("weblink");
                            // The outer field is named with the class, because the local vo above
                            // hides it.
                            if (CommunityDatailActivity.this.vo == null) {
                                CommunityDatailActivity.this.vo = new HeadLineNewsVo();
                            }
                            CommunityDatailActivity.this.vo.setHref(linkurl);
                            CommunityDatailActivity.this.vo.setLink_type(link_type);
                            CommunityDatailActivity.this.vo.setWeblink(weblink);

                            // The link fields are stored even when no cover is shown.
                            if (StringUtils.isNotEmpty(cover)) {
                                ad_layout.setVisibility(View.VISIBLE);
                                Glide.with(activity.getApplicationContext()).load(cover).into(iv_ad_image);
                            } else {
                                ad_layout.setVisibility(View.GONE);
                            }

                        }
                    }

                } else {
                    ad_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });
    }

    /**
     * 获取评论数据
     */
    private void getComment() {
        // Requests one page using the shared start, tag, pictures and order; the server's end
        // value becomes the next start.
        final PostParams postParams = new PostParams();
        postParams.put("id", id);
        postParams.put("start", "" + start);
        postParams.put("tag", tag == null ? "" : tag);
        postParams.put("pictures", pictures == null ? "" : pictures);
        postParams.put("order", order == null ? "" : order);

        HttpUtils.postJSONObject(activity, "http://v2.app-api.example/api/circle/commentList", SimpleUtils.buildUrl(activity, postParams), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject data) {
                dismissDialog();
                RespVo vo = GsonTools.getVo(data.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    try {
                        if (data.has("data")) {
                            JSONObject dataJson = data.getJSONObject("data");
                            if (dataJson.has("list")) {
                                List<CommentVo> list = GsonTools.getList(dataJson.getJSONArray("list"), CommentVo.class);
                                // Empty page: on the first page it clears the rows and attaches
                                // the no-comment footer once; on later pages it only switches the
                                // footer to its finished state. Returning here skips the count and
                                // cursor update.
                                if (list.size() == 0) {
                                    if (start == 0) {
                                        CommunityDatailActivity.this.data.clear();
                                        squareCommentAdapter.notifyDataSetChanged();
                                        listview.hideFooterView();
                                        // One footer means the no-comment view is not attached
                                        // yet; adding it makes two, the count that later removes
                                        // it. Pulling is disabled while it shows.
                                        if (listview.getFooterViewsCount() == 1) {
                                            listview.addFooterView(noCommentView, null, false);
                                            listview.setIsPullEnable(false);
                                        }
                                    } else {
                                        listview.changeComplatefooterViewState();
                                    }
                                    return;
                                }
                                // A first page or a tab reload replaces the rows; later pages
                                // append, for example a page fetched with start 20 is added after
                                // the rows already shown.
                                if (start == 0) {
                                    CommunityDatailActivity.this.data.clear();
                                }

                                if (refresh_flag) {
                                    CommunityDatailActivity.this.data.clear();
                                }

                                CommunityDatailActivity.this.data.addAll(list);

                                refresh_flag = false;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //有评论时移除无评论布局
                    if (listview.getFooterViewsCount() == 2) {
                        // A count of two footers means the no-comment view is still attached from
                        // an earlier empty result.
                        listview.removeFooterView(noCommentView);
                        listview.setIsPullEnable(true);
                    }

                    comment_num_txt.setText("评论" + data.optJSONObject("data").optString("total_count"));
                    // Cursor for the next load-more; optInt gives 0 when end is absent.
                    start = data.optJSONObject("data").optInt("end");
                    squareCommentAdapter.notifyDataSetChanged();
                    listview.hideFooterView();
                } else {
                    // On a server-side failure the rows stay as they are and only the loading
                    // footer is hidden.
                    listview.hideFooterView();
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
                listview.hideFooterView();
            }
        });
    }

    /**
     * 刷新界面
     */
    private void RefreshUI() {

        // Fills the header from newsInfo and from userInfo, each only when present.
        if (newsInfo != null) {
            comment_num_txt.setText(newsInfo.getComment());
            praise_num_txt.setText(newsInfo.getCollection());
            date_txt.setText(newsInfo.getCreate_time());
            // Is_collected "1" marks a post the user has already liked, so both like buttons start
            // checked and their listeners stop further clicks.
            if ("1".equals(newsInfo.getIs_collected())) {
                praise_btn.setChecked(true);
                praise_icon.setChecked(true);
            } else {
                praise_btn.setChecked(false);
                praise_icon.setChecked(false);
            }
            square_newst_item_content.setText(newsInfo.getDetailnew());

            content_title_txt.setText(newsInfo.getTitle());
            // Is_favorited picks the favourite icon; Collect flips it locally after a successful
            // request.
            if ("1".equals(newsInfo.getIs_favorited())) {
                collect_icon.setImageResource(R.drawable.icon_collect_press);
            } else {
                collect_icon.setImageResource(R.drawable.icon_collect_nomal);
            }
            showContentImg();

        }

        if (userInfo != null) {
            Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(userInfo.getAvatar())).into(pc_head);
            birthday_txt.setText(userInfo.getBirthday());
            user_name_txt.setText(userInfo.getNickname());
            square_comment_flag.setText(userInfo.getGroup());
            if ("0".equals(userInfo.getIs_following())) {
                guanzu_txt.setText("关注");
            } else {
                guanzu_txt.setText("取消关注");
            }
        }

        // The avatar opens the author's profile using the uid from userInfo.
        pc_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommunityDatailActivity.this, PersonalHomeActivity.class);
                intent.putExtra("id", userInfo.getUid());
                startActivity(intent);
            }
        });
    }

    /**
     * Adds up to three post images to the header, each opening the viewer at its own index.
     * Example: five covers give imgNum 3, two covers give 2. Without covers nothing is added.
     */
    private void showContentImg( ) {
        // Collects the created thumbnails so the viewer can open from the tapped view; every click
        // handler made in this call shares it.
        final List ImageViewlist = new ArrayList<>();
        if (newsInfo == null || newsInfo.getMulti_cover().size() == 0) return;
        llConetentImg.removeAllViews();
        int imgNum = 3;
        if (newsInfo.getMulti_cover().size() <= 3) {
            imgNum = newsInfo.getMulti_cover().size();
        }

        for (int i = 0; i < imgNum; i++) {
            final int pos = i;
            final CircleVo.ItemCircle.Cover img = newsInfo.getMulti_cover().get(i);
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, (int) getResources().getDimension(R.dimen.space_9), 0, 0);
            imageView.setLayoutParams(params);

            ImageViewlist.add(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Points the viewer at the tapped thumbnail index, the thumbnail views and
                    // their URLs before showing it.
                    config.setNowThumbnailIndex(pos);
                    config.setOriginImageList(ImageViewlist);
                    config.setSourceImageList(sourceImageList);
                    transferee.apply(config).show(new Transferee.OnTransfereeStateChangeListener() {
                        @Override
                        public void onShow() {
                            // Glide requests are paused while the viewer is open and resumed when
                            // it closes.
                            Glide.with(CommunityDatailActivity.this).pauseRequests();
                        }

                        @Override
                        public void onDismiss() {
                            Glide.with(CommunityDatailActivity.this).resumeRequests();
                        }
                    });  // 展示图片
                }
            });


            llConetentImg.addView(imageView);

            // URLs are added in the same order as the views, so index pos selects this image in
            // the viewer.
            sourceImageList.add(SimpleUtils.getImageUrl(img.getImg()));
            final WeakReference<ImageView> imgView = new WeakReference<>(imageView);
            if (imgView.get() != null) {
                Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(img.getImg())).into(imgView.get());
            }
        }

    }

    /**
     * 发表评论
     */
    private void onComment() {
        // Sends text, an image or both; empty text with no image stops with a toast. With an image
        // the upload runs first and the comment is posted from its callback.
        String com = etComment.getText().toString().trim();
        if (TextUtils.isEmpty(com) && chooseImages.size() == 0) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        isload = false;
        if (chooseImages.size() > 0) {
            uploadImage(!StringUtils.isNotEmpty(com) ? "" : com);
        } else {
            if (!StringUtils.isNotEmpty(com)) {
                Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
            } else {
                SendCommend(com, "");
            }
        }
    }

    /**
     * Posts a top-level comment, with comment_id "0", an empty target_uid and fid as pictures
     * (empty when there is no image). The uid comes from preferences, and on success
     * commentSuccess reloads the list.
     */
    private void SendCommend(String com, String fid) {
        SpUtil sp = new SpUtil(activity, "sp_bbcat");
        final PostParams postParams = new PostParams();
        postParams.put("id", id);
        postParams.put("uid", sp.getStringValue("bbcat_uid"));
        postParams.put("content", com);
        postParams.put("comment_id", "0");
        postParams.put("pictures", fid);
        postParams.put("target_uid", "");

        HttpUtils.postJSONObject(activity, "http://v2.app-api.example/api/circle/doComment", SimpleUtils.buildUrl(activity, postParams), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject data) {
                RespVo vo = GsonTools.getVo(data.toString(), RespVo.class);
                if (vo.isSuccess()) {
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
     * Shrinks the first chosen image with getSmallBitmap, saves it under tempFile and uploads it;
     * on success the returned file id goes to SendCommend along with comment.
     */
    private void uploadImage(final String comment) {
        showDialog("上传中...");
        PostParams postParams = new PostParams();

        // The folder is created before the bitmap is saved into it.
        InitUtil.createAdFolder(this, "tempFile");
        postParams.put("file", com.obdatia.networkapp.utils.Utils.saveBitmapFile(this, getSmallBitmap(chooseImages.get(0)), "tempFile"));
        HttpUtils.postJSONObject(activity, "http://v2.app-api.example/api//index/uploadPicture", postParams, new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject data) {
                dismissDialog();
                RespVo vo = GsonTools.getVo(data.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    UploadFileVo uploadFileVo = vo.getData(activity, data, UploadFileVo.class);
                    SendCommend(comment, "" + uploadFileVo.getId());
                } else {
                    toast("获取图片失败,请重试");
                    dismissDialog();
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });
    }

    /**
     * 计算缩放比例
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Takes the smaller of the rounded height and width ratios. Example: a 1200x900 image for
        // 400x400 gives round(2.25) = 2 and round(3) = 3, so 2; an image within both limits keeps
        // 1.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 根据路径获得图片并压缩返回bitmap用于显示
     */
    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the size into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // 计算缩放比
        options.inSampleSize = calculateInSampleSize(options, 400, 400);
        // 完整解析图片返回bitmap
        options.inJustDecodeBounds = false;
        // The second decode applies inSampleSize; for example 2 halves each side.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 评论成功
     */
    private void commentSuccess() {
        // Resets paging and reloads the first page so the new comment shows, then clears the
        // attachment and closes every input panel.
        Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
        etComment.getText().clear();
        start = 0;
        getComment();
        //评论清除所有数据
        if (chooseImages != null && chooseImages.size() > 0) {
            chooseImages.clear();
            chooseImgAdapter.notifyDataSetChanged();
        }
        changeImgChoose();

        hideAllComment();
    }

    @Override
    public void onClick(View v) {
        // Handles the bottom bar, editor and header buttons registered in initHeader and onCreate.
        switch (v.getId()) {
            case R.id.collect_icon: //收藏
                if (newsInfo == null) {
                    break;
                }
                // Is_favorited "0" adds the favourite with status "1"; any other value sends "0"
                // to remove it.
                if ("0".equals(newsInfo.getIs_favorited())) {
                    Collect("1");
                } else {
                    Collect("0");
                }
                break;
            case R.id.back_layout: //返回
                finish();
                break;
            case R.id.iv_emoji:
                toggleKeyboard();
                break;
            case R.id.editText:
                // Tapping the field while the emoji keyboard is open swaps it for the soft
                // keyboard.
                hiddenKeyboard(true);
                break;
            case R.id.image_add: //添加图片
                // Attaching an image needs login; otherwise the login screen opens and nothing
                // else happens.
                if (!SimpleUtils.isLogin(this)) {
                    skip(LoginActivity.class);
                    return;
                }
                hideKeyboard();
                if (mEmoticonKeyboard.getVisibility() == View.VISIBLE) {
                    mEmoticonKeyboard.setVisibility(View.GONE);
                }
                // The image panel toggles after the soft and emoji keyboards are closed, so only
                // one input panel shows.
                if (mUploadImg.getVisibility() == View.GONE) {
                    mUploadImg.setVisibility(View.VISIBLE);
                } else {
                    mUploadImg.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_send: //评论
                onComment();
                break;
            case R.id.praise_btn: //点赞按钮
                // The two like buttons stay in step: checking either checks the other and sends
                // one like request. Unchecking sends nothing.
                if (praise_btn.isChecked()) {
                    praise_icon.setChecked(true);
                    doPraise();
                }
                break;
            case R.id.praise_icon: //点赞按钮
                if (praise_icon.isChecked()) {
                    praise_btn.setChecked(true);
                    doPraise();
                }
                break;
            case R.id.share_icon: //分享按钮
                if (newsInfo == null) {
                    break;
                }
                // Null covers keep the previous share images, which start as empty strings.
                if (newsInfo.getCover() != null) {
                    cov = newsInfo.getCover();
                }

                if (newsInfo.getCover_thumb() != null) {
                    wxcov = newsInfo.getCover_thumb();
                }

                ShareSdkUtils.showCommunityShare(getActivity(), null, false,
                        newsInfo.getTitle(), "", "http://v2.app-api.example/api/circle/circleShare/id/" + newsInfo.getId(),
                        SimpleUtils.getImageUrl(cov),
                        SimpleUtils.getImageUrl(wxcov));
                break;
            case R.id.title_right_txt:
                if (customReportDialogFromBottom != null) {
                    // Type "1" reports the post itself; the position argument does not pick
                    // anything for it.
                    customReportDialogFromBottom.Show("1", 0);
                }
                break;
        }
    }

    private void Collect(final String status) {
        if (!SimpleUtils.isLogin(this)) {
            toast("请先登录");
            return;
        }

        SpUtil sp = new SpUtil(activity, "sp_bbcat");
        final PostParams postParams = new PostParams();
        // newsInfo is non-null here because the only caller checks it first.
        postParams.put("id", newsInfo.getId());
        postParams.put("uid", sp.getStringValue("bbcat_uid"));
        postParams.put("status", status);

        HttpUtils.postJSONObject(activity, "http://v2.app-api.example/api/circle/favorite", SimpleUtils.buildUrl(activity, postParams), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject data) {
                RespVo vo = GsonTools.getVo(data.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    // Local state changes only after the server reports success, so the next tap
                    // sends the opposite status.
                    if ("1".equals(status)) {
                        collect_icon.setImageResource(R.drawable.icon_collect_press);
                        newsInfo.setIs_favorited("1");
                    } else {
                        collect_icon.setImageResource(R.drawable.icon_collect_nomal);
                        newsInfo.setIs_favorited("0");
                    }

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
     * 关注
     */
    public void Attention(final String action) {
        // Follows or unfollows the author; action is "follow" or "unfollow" as chosen from
        // userInfo by the caller.
        if (!SimpleUtils.isLogin(this)) {
            toast("请先登录");
            return;
        }

        final PostParams postParams = new PostParams();
        postParams.put("to_uid", userInfo.getUid());
        postParams.put("action", action);


        HttpUtils.postJSONObject(activity, "http://v2.app-api.example/api/circle/follow", SimpleUtils.buildUrl(activity, postParams), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject data) {
                RespVo vo = GsonTools.getVo(data.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    // Updates the button text and userInfo so the next tap sends the opposite
                    // action.
                    if ("follow".equals(action)) {
                        guanzu_txt.setText("取消关注");
                        userInfo.setIs_following("1");
                    } else {
                        guanzu_txt.setText("关注");
                        userInfo.setIs_following("0");
                    }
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
     * Focus is requested before showSoftInput so the field receives the keyboard.
     */
    private void showKeyboard() {
        etComment.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) etComment.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(etComment, 0);
    }

    /**
     * Clears the field's focus and hides the soft keyboard using the field's window token.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        etComment.clearFocus();

        inputManager.hideSoftInputFromWindow(etComment.getWindowToken(),
                0);
    }

    /**
     * Acts only when the emoji keyboard is open: it closes it and, when flag is true, shows the
     * soft keyboard in its place.
     */
    public void hiddenKeyboard(boolean flag) {
        if (mEmoticonKeyboard.getVisibility() == View.VISIBLE) {
            mEmoticonKeyboard.setVisibility(View.GONE);
            if (flag) {
                showKeyboard();
            }
        }
    }

    /**
     * Closes the image panel, then switches between the emoji and the soft keyboard; opening the
     * emoji keyboard first hides the soft one, so both never show together.
     */
    public void toggleKeyboard() {
        if (mUploadImg.getVisibility() == View.VISIBLE) {
            mUploadImg.setVisibility(View.GONE);
        }
        if (mEmoticonKeyboard.getVisibility() == View.VISIBLE) {
            mEmoticonKeyboard.setVisibility(View.GONE);
        } else {
            hideKeyboard();
            mEmoticonKeyboard.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点赞
     */
    private void doPraise() {
        // Needs login; sends the post id and on success shows the count from newsInfo plus one and
        // disables both like buttons. Example: a collection of "12" shows 13.
        if (!SimpleUtils.isLogin(this)) {
            toast("请先登录");
            return;
        }

        final PostParams postParams = new PostParams();
        postParams.put("id", id);
        HttpUtils.postJSONObject(activity, "http://v2.app-api.example/api/circle/doCollection", SimpleUtils.buildUrl(activity, postParams), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject data) {
                RespVo vo = GsonTools.getVo(data.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    praise_num_txt.setText(Integer.parseInt(newsInfo.getCollection()) + 1 + "");
                    praise_btn.setClickable(false);
                    praise_icon.setClickable(false);
                } else {
                    toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });
    }

    /**
     * 获取举报信息
     */
    private void getReportMsg() {
        // Loads the report reasons and builds the report dialog; until this succeeds
        // customReportDialogFromBottom stays null and report taps do nothing.
        final PostParams postParams = new PostParams();
        HttpUtils.postJSONObject(activity, "http://v2.app-api.example/api/tipoff/reasonlist", postParams, new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject data) {
                RespVo vo = GsonTools.getVo(data.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    List<ReportVo> reportLists = GsonTools.getList(data.optJSONArray("data"), ReportVo.class);
                    customReportDialogFromBottom = new CustomReportDialogFromBottom(activity, reportLists);
                    if (customReportDialogFromBottom != null) {
                        customReportDialogFromBottom.setOnReportClickListener(new CustomReportDialogFromBottom.OnReportClickListener() {
                            @Override
                            public void report(ReportVo vo,String type,int position) {


                                // Type "1" reports the post by its newsInfo id; otherwise position
                                // indexes data to get the comment id.
                                if ("1".equals(type)) {
                                    ReportAction(type, vo.getId(), newsInfo.getId(), "");
                                } else {
                                    ReportAction(type, vo.getId(), CommunityDatailActivity.this.data.get(position).getId(), "");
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
     * 举报
     */
    private void ReportAction(String type, String reason, String id, String remarks) {
        // Needs login; sends type, reason id, record id and remarks, and closes the dialog on
        // success.
        if (!SimpleUtils.isLogin(this)) {
            toast("登录后才可以举报哦");
            return;
        }

        final PostParams postParams = new PostParams();
        postParams.put("type", type);
        postParams.put("reason", reason);
        postParams.put("record_id", id);
        postParams.put("remarks", remarks);

        HttpUtils.postJSONObject(activity, "http://v2.app-api.example/api/tipoff/report", SimpleUtils.buildUrl(activity, postParams), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject data) {
                RespVo vo = GsonTools.getVo(data.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    CommunityDatailActivity.this.toast("举报成功");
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
     * 隐藏所有的评论
     */
    private void hideAllComment() {
        // Closes every input surface and the editor bar; the layout listener then shows the bottom
        // icons again through RefreshEditorBar.
        this.hideKeyboard();
        if (mEmoticonKeyboard.getVisibility() == View.VISIBLE) {
            mEmoticonKeyboard.setVisibility(View.GONE);
        }

        if (mUploadImg.getVisibility() == View.VISIBLE) {
            mUploadImg.setVisibility(View.GONE);
        }

        editor_layout.setVisibility(View.GONE);
    }

    /**
     * 刷新底部布局
     */
    private void RefreshEditorBar() {
        // The bottom like, favourite and share icons share their space with the editor bar, so
        // they show only while it is hidden.
        if (editor_layout.getVisibility() == View.VISIBLE) {
            praise_icon.setVisibility(View.GONE);
            collect_icon.setVisibility(View.GONE);
            share_icon.setVisibility(View.GONE);
        } else {
            praise_icon.setVisibility(View.VISIBLE);
            collect_icon.setVisibility(View.VISIBLE);
            share_icon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases Glide's memory cache when the screen is destroyed.
        Glide.get(activity).clearMemory();
    }

}
