/*
 * Builds the app's home tab: a header showing the baby or pregnancy state, a grid of shortcut
 * tools, a scrolling headline banner, "mother dictionary" categories and articles, two expert
 * questions, and a row of Ximalaya audio albums. setListener wires every click handler, builds the
 * three grids with empty data, then calls getData and getTool; onResume and onHiddenChanged call
 * them again. getData fetches the home payload and spreads it across RefreshBabyInfo, the banner,
 * the dictionary adapter, the article list, Refresh and getAlbumInfoList. getTool fetches the tool
 * lists, stores them through MenuHelper and calls initEvents, which rebuilds the shortcut grid
 * from the stored favourites and re-registers a broadcast receiver. Handler callbacks and the
 * receiver are released in onDestroyView.
 */
package com.cyvaza.bbcat.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.AppUtils;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.OutsideWebViewActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.bracelet.FeedNotesActivity;
import com.cyvaza.bbcat.activity.camera.YingShiCameraActivity;
import com.cyvaza.bbcat.activity.expertanswer.QuestionDetailActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.activity.loginandregister.MineActivity;
import com.cyvaza.bbcat.activity.loginandregister.PersonInfosActivity;
import com.cyvaza.bbcat.activity.newTaiXiYi.Bean.GestationBean;
import com.cyvaza.bbcat.activity.newTaiXiYi.doppler.BluetoothListActivity;
import com.cyvaza.bbcat.activity.news.InfoListActivity;
import com.cyvaza.bbcat.activity.news.KnowledgeListActivity;
import com.cyvaza.bbcat.activity.news.NewsDetailActivity;
import com.cyvaza.bbcat.activity.photo.MyPhotoActivity;
import com.cyvaza.bbcat.activity.tools.BabyBloodActivity;
import com.cyvaza.bbcat.activity.tools.BabyFoodActivity;
import com.cyvaza.bbcat.activity.tools.CommonDiseaseActivity;
import com.cyvaza.bbcat.activity.tools.EditActivity;
import com.cyvaza.bbcat.activity.tools.MonthMealActivity;
import com.cyvaza.bbcat.activity.tools.MotherDictionaryActivity;
import com.cyvaza.bbcat.activity.tools.PhysicalActivity;
import com.cyvaza.bbcat.activity.tools.VaccineActivity;
import com.cyvaza.bbcat.adapter.AblumHomeAdapter;
import com.cyvaza.bbcat.adapter.CategroyRecyclerGridAdapter;
import com.cyvaza.bbcat.adapter.MenuRecyclerGridAdapter;
import com.cyvaza.bbcat.bean.CategoryVo;
import com.cyvaza.bbcat.bean.HomeUserVo;
import com.cyvaza.bbcat.bean.MenuItem;
import com.cyvaza.bbcat.bean.NewsVo;
import com.cyvaza.bbcat.bean.QuestionVo;
import com.cyvaza.bbcat.bean.RecomendVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.method.MenuHelper;
import com.cyvaza.bbcat.netUtils.HttpUtil;
import com.cyvaza.bbcat.recyclerview.BaseRecyclerItem;
import com.cyvaza.bbcat.recyclerview.OnRecyclerItemClickListener;
import com.cyvaza.bbcat.taixinyi.ui.taixinyiActivity;
import com.cyvaza.bbcat.tools.ContextUtil;
import com.cyvaza.bbcat.utils.NotificationsUtils;
import com.cyvaza.bbcat.utils.Utils;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.cyvaza.bbcat.ximalaya.AlbumListActivity;
import com.cyvaza.bbcat.ximalaya.AudioPlayActivity;
import com.cyvaza.bbcat.ximalaya.StroyAndMusicActivity;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import io.supercharge.shimmerlayout.ShimmerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the fragment, this class is the click listener for the shortcut grid (see
 * onItemClick), so the adapter built in initEvents is handed this instance.
 */
public class FragmentHome extends BaseFragment implements OnRecyclerItemClickListener<MenuItem> {
    /**
     * Item id of the "tool library" entry that initData always appends last. getTool hands out ids
     * counting up from 0, so a server tool never gets -1.
     */
    static final int ID_ADD_ITEM = -1;
    @ViewInject(R.id.recycler_display)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.mmcd_recyclerview)
    private RecyclerView mmcd_recyclerview;
    @ViewInject(R.id.xmly_recyclerview)
    private RecyclerView xmly_recyclerview;

    @ViewInject(R.id.fillStatusBarView)
    private View mStatusBar;

    @ViewInject(R.id.camera_btn)
    private LinearLayout camera_btn;
    @ViewInject(R.id.home_photo_btn)
    private TextView home_photo_btn;
    @ViewInject(R.id.home_photo_layout)
    private View home_photo_layout;

    @ViewInject(R.id.state_layout)
    private RelativeLayout state_layout;
    @ViewInject(R.id.info_layout)
    private RelativeLayout info_layout;

    @ViewInject(R.id.home_zs_layout)
    private LinearLayout home_zs_layout;

    @ViewInject(R.id.question_layout1)
    private RelativeLayout question_layout1;
    @ViewInject(R.id.question_layout2)
    private RelativeLayout question_layout2;

    @ViewInject(R.id.shimmerLayout)
    private ShimmerLayout shimmerLayout;

    @ViewInject(R.id.name_txt)
    private TextView name_txt;
    @ViewInject(R.id.login_tip_txt)
    private TextView login_tip_txt;
    @ViewInject(R.id.ll_no_network)
    private RelativeLayout ll_no_network;
    @ViewInject(R.id.btn_reload)
    private TextView btn_reload;
    @ViewInject(R.id.home_layout)
    private LinearLayout home_layout;
    @ViewInject(R.id.age_txt)
    private TextView age_txt;
    @ViewInject(R.id.date_txt)
    private TextView date_txt;
    @ViewInject(R.id.re_height_txt)
    private TextView re_height_txt;

    @ViewInject(R.id.re_weight_txt)
    private TextView re_weight_txt;
    @ViewInject(R.id.state_txt)
    private TextView state_txt;
    @ViewInject(R.id.state_tip_txt)
    private TextView state_tip_txt;

    @ViewInject(R.id.weight_name)
    private TextView weight_name;
    @ViewInject(R.id.height_name)
    private TextView height_name;

    @ViewInject(R.id.change_state_btn)
    private TextView change_state_btn;
    @ViewInject(R.id.vac_txt)
    private TextView vac_txt;
    @ViewInject(R.id.head_img1)
    private ImageView head_img1;
    @ViewInject(R.id.head_img2)
    private ImageView head_img2;
    @ViewInject(R.id.mmcd_btn)
    private TextView mmcd_btn;
    @ViewInject(R.id.xmly_btn)
    private TextView xmly_btn;

    @ViewInject(R.id.pc_head)
    private CircleImageView pc_head;
    @ViewInject(R.id.music_indicator)
    private ImageView music_indicator;

    @ViewInject(R.id.question_des1)
    private TextView question_des1;
    @ViewInject(R.id.question_des2)
    private TextView question_des2;
    @ViewInject(R.id.header_bottom_layout)
    private RelativeLayout header_bottom_layout;
    @ViewInject(R.id.home_header_layout)
    private RelativeLayout home_header_layout;
    @ViewInject(R.id.close_yimiao)
    private ImageView close_yimiao;
    @ViewInject(R.id.yimiao_layout)
    private RelativeLayout yimiao_layout;

    /**
     * Bundle keys shared by newInstance and onCreate; the two must use the same strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * 孕育工具
     */
    @ViewInject(R.id.taixinyi_btn)
    private LinearLayout taixinyi_btn;
    @ViewInject(R.id.zhinenghuan_btn)
    private LinearLayout zhinenghuan_btn;

    @ViewInject(R.id.anim_horn)
    private ImageView anim_horn;

    @ViewInject(R.id.sv_contribution_news)
    private ScrollView scrollNews;

    @ViewInject(R.id.ll_contribution_news_content)
    private LinearLayout llNewsContent;

    /**
     * Main-thread handler that drives the headline banner. onDestroyView clears all of its pending
     * runnables.
     */
    private Handler handler = new Handler();
    /**
     * Index of the next banner child to scroll to. startScroll's runnable wraps it, and
     * onDestroyView resets it to 0.
     */
    private int posNews = 0;
    /**
     * Delay in milliseconds between banner steps, and also the delay before the first step.
     */
    private final static int SCROLL_TIME = 2000; // 滚动间隔时间
    private static final int SCROLL_COUNT = 10;

    /**
     * True while the banner runnable is posted. startScroll checks it so that repeated getData
     * calls do not stack runnables; the runnable stops once it is false.
     */
    public boolean scroll;
    /**
     * Preferences store named "sp_bbcat", created in onCreate. It holds the nickname, the
     * gestation day count and the pregnancy-day counters.
     */
    private SpUtil sp=null;

    /**
     * 快捷功能数据、列表
     */
    private MenuRecyclerGridAdapter mAdapter;
    /**
     * Favourite tools shown in the shortcut grid. initData clears and refills this same list
     * object instead of replacing it.
     */
    private List<MenuItem> mFavList;

    /**
     * 妈妈词典，列表，数据
     */
    private CategroyRecyclerGridAdapter mCateAdapter;
    /**
     * Dictionary categories. It is created empty in initMamaCd and refilled in place by getData,
     * and the click handler indexes into it by adapter position.
     */
    private List<CategoryVo> mCategoryList;

    /**
     * 喜马拉雅列表
     */
    private AblumHomeAdapter mAlbumAdapter;

    /**
     * Running id source for tools loaded by getTool. It is never reset, so ids keep rising across
     * refreshes. Example: 3 favourites and 5 tools on the first call get ids 0–2 and 3–7, and the
     * next call starts at 8.
     */
    private int itemCounter = 0;

    /**
     * The receiver registered by initEvents. It is kept so it can be unregistered before
     * re-registering and on teardown; null means nothing is registered.
     */
    private RecyclerUpdateReceiver mRecyclerUpdateReceiver;
    /**
     * Chooses the fetal-monitor screen: while true the button opens the Bluetooth device list,
     * otherwise it opens the monitor screen and sets the flag back to true.
     */
    Boolean mTaiXiYifalg=true;

    public FragmentHome() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentHome.
     */
    public static FragmentHome newInstance(String param1, String param2) {
        // Arguments go into the fragment's Bundle rather than fields, so the system restores them
        // when it recreates the fragment; onCreate reads them back.
        FragmentHome fragment = new FragmentHome();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // The preferences helper needs the host activity, so it is created here rather than at
        // field initialisation.
        sp = new SpUtil(activity, "sp_bbcat");


    }

    @Override
    protected void setListener() {
        //Android 5.0及以上设置透明状态栏、深色状态栏图标：
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the layout is drawn behind a transparent status bar. The
            // fillStatusBarView then takes the bar's place, and initUI gives it the bar's height.
            View decorView = activity.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Below API 21 the system bar is not transparent, so the filler view would only add an
            // extra gap.
            mStatusBar.setVisibility(View.GONE);
        }
        ((SimpleActivity) activity).showDialog();
        // Reload checks connectivity again. Without a network it keeps the offline panel; with one
        // it restores the home layout and fetches both the home data and the tools.
        btn_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.NetworkAvailable(activity)) {
                    ll_no_network.setVisibility(View.VISIBLE);
                    home_layout.setVisibility(View.GONE);
                } else {
                    ll_no_network.setVisibility(View.GONE);
                    home_layout.setVisibility(View.VISIBLE);
                    getData();
                    getTool();

                }
            }
        });
        // The three init methods create the adapters and their backing lists. They must run before
        // getData and getTool, whose callbacks fill those adapters.
        initUI();
        initMamaCd();
        initXimalaya();
        // The loading dialog shown just above is dismissed by getData's success or failure
        // callback, or at once when there is no network.
        getData();
        getTool();
    }

    public void initUI() {
        // Sizes the filler view to the real status-bar height. If the lookup fails, getStatusBar
        // returns -1, which as a layout height is MATCH_PARENT.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mStatusBar.getLayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = getStatusBar();
        mStatusBar.setLayoutParams(params);


        // Configures the shimmer placeholder: a 45° sweep over 1500 ms using half-width masks.
        // Tapping it switches to the second tab.
        shimmerLayout.setShimmerColor(getResources().getColor(R.color.gray_f5f5f5));
        shimmerLayout.setGradientCenterColorWidth((float) 0.05);
        shimmerLayout.setMaskWidth((float) 0.5);
        shimmerLayout.setShimmerAngle(45);
        shimmerLayout.setShimmerAnimationDuration(1500);
        shimmerLayout.startShimmerAnimation();

        shimmerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).switchF(R.id.tv_tab2);
            }
        });

        taixinyi_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the camera and fetal-monitor buttons require login; otherwise they show the
                // two-button popup whose OK leads to LoginActivity.
                if (!SimpleUtils.isLogin(activity)) {
                    showCusPopUp("温馨提示", "您还没有登录哦！", true);
                } else {

                    if (mTaiXiYifalg){
                        activity.skip(BluetoothListActivity.class);
                    }else {
                        mTaiXiYifalg=true;
                        activity.skip(taixinyiActivity.class);
                    }

                }
            }
        });

        zhinenghuan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the third tab only when both checks report notifications as enabled. If
                // either fails, a dialog offers to open the system notification settings instead.
                if (NotificationsUtils.isNotificationEnabled(activity)&&NotificationManagerCompat.from(activity).areNotificationsEnabled()){
                    ((MainActivity) activity).switchF(R.id.tv_tab3,0);
                    return;
                }

                // The custom layout is set after show(), once the dialog window exists. Both
                // buttons cancel the dialog before acting.
                final AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(activity).create();
                dialog.show();
                View dialog_content = View.inflate(activity,R.layout.dialog,null);
                dialog.setContentView(dialog_content);
                TextView dialog_desc = (TextView) dialog_content.findViewById(R.id.tv_dialog_context);
                dialog_desc.setText("检测到您没有打开通知权限，是否去打开");
                TextView dialog_confirm = (TextView) dialog_content.findViewById(R.id.btn_confirm);
                dialog_confirm.setText("立即开启");
                dialog_confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        // NEW_TASK lets the settings screen start as its own task. The action and
                        // extras depend on the API level.
                        Intent localIntent = new Intent();
                        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The branches are tried in order, so each level gets the first match. For
                        // example, API 20 is not ≥21 and not 19, so it falls to the ≥9 branch and
                        // opens the app details page.
                        if (Build.VERSION.SDK_INT >= 26) {
                            // android 8.0引导
                            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            // From API 26 the notification settings screen reads the package from
                            // the standard EXTRA_APP_PACKAGE key.
                            localIntent.putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                        } else if (Build.VERSION.SDK_INT >= 21) {
                            // android 5.0-7.0
                            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            // On API 21–25 the same screen expects the package name and uid under
                            // the "app_package" and "app_uid" keys.
                            localIntent.putExtra("app_package", activity.getPackageName());
                            localIntent.putExtra("app_uid", activity.getApplicationInfo().uid);
                        } else if (Build.VERSION.SDK_INT == 19) {
                            // android 4.4
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // API 19 has no per-app notification screen, so this opens the app's
                            // details page through a package: URI.
                            localIntent.setData(Uri.parse("package:" + activity.getPackageName()));
                        } else if (Build.VERSION.SDK_INT >= 9) {
                            // android 2.3(9)以上
                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        } else if (Build.VERSION.SDK_INT <= 8) {
                            // At API 8 and below, this names the legacy InstalledAppDetails
                            // activity in the settings app directly and passes the package as an
                            // extra.
                            localIntent.setAction(Intent.ACTION_VIEW);
                            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                            localIntent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
                        }
                        startActivity(localIntent);
                    }
                });
                TextView dialog_cancle = (TextView) dialog_content.findViewById(R.id.btn_off);
                dialog_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
            }
        });

        camera_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SimpleUtils.isLogin(activity)) {
                    showCusPopUp("温馨提示", "您还没有登录哦！", true);
                } else {
                    // Pauses any playing audio before opening the camera screen.
                    if (XmPlayerManager.getInstance(activity).isPlaying()){
                        XmPlayerManager.getInstance(activity).pause();
                    }

                    activity.skip(YingShiCameraActivity.class);
                }
            }
        });

        home_photo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(MyPhotoActivity.class);
            }
        });

        home_photo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(MyPhotoActivity.class);
            }
        });

        // Opens the profile editor. The new state is picked up on return, because onResume calls
        // getData.
        change_state_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myintent=new Intent(activity,PersonInfosActivity.class);
                startActivity(myintent);
            }
        });

        pc_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar opens the account screen when logged in and the login screen
                // otherwise.
                activity.skip(SimpleUtils.isLogin(activity) ? MineActivity.class : LoginActivity.class);
            }
        });

        // Closing only hides the vaccine banner for this view; nothing is stored, so it reappears
        // when the view is rebuilt.
        close_yimiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yimiao_layout.setVisibility(View.GONE);
            }
        });

        yimiao_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(VaccineActivity.class);
            }
        });

        // Loads an animation list into the horn icon and starts it. The cast requires
        // R.drawable.anim_horn_list to be an animation drawable.
        anim_horn.setImageResource(R.drawable.anim_horn_list);
        AnimationDrawable mAnimation = (AnimationDrawable) anim_horn.getDrawable();
        mAnimation.start();

    }

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_fragment_home;
    }

    /**
     * Handles taps on the shortcut grid. The add entry is matched by id; every other entry is
     * matched by its display name.
     */
    @Override
    public void onItemClick(View view, MenuItem item, int position, int subPosition) {
        if (item.getItemId() == ID_ADD_ITEM) {
            // Request code 10 is checked in onActivityResult.
            startActivityForResult(new Intent(activity, EditActivity.class), 10);
        } else {
            // Dispatches on the server-supplied name, so renaming a tool on the server breaks its
            // link here. Names not in the chain do nothing.
            if (item.getName().equals("专家答")) {
                ((MainActivity) activity).switchF(R.id.tv_tab2);
            } else if (item.getName().equals("身体测评")) {
                activity.skip(PhysicalActivity.class);
            } else if (item.getName().equals("疫苗提醒")) {
                activity.skip(VaccineActivity.class);
            } else if (item.getName().equals("喂养记录")) {
                activity.skip(FeedNotesActivity.class);
            } else if (item.getName().equals("辅食大全")) {
                activity.skip(BabyFoodActivity.class);
            } else if (item.getName().equals("月子餐")) {
                activity.skip(MonthMealActivity.class);
            } else if (item.getName().equals("备孕期")) {
                // The list screens get a category id and a title. The info-list and knowledge-list
                // screens each take their own category ids.
                activity.skip(InfoListActivity.class, "41", "备孕期");
            } else if (item.getName().equals("孕期")) {
                activity.skip(KnowledgeListActivity.class, "1", "孕期");
            } else if (item.getName().equals("妈妈词典")) {
                activity.skip(MotherDictionaryActivity.class);
            } else if (item.getName().equals("新生儿")) {
                activity.skip(InfoListActivity.class, "22", "新生儿");
            } else if (item.getName().equals("婴幼儿")) {
                activity.skip(KnowledgeListActivity.class, "2", "婴幼儿");
            } else if (item.getName().equals("常见疾病")) {
                activity.skip(CommonDiseaseActivity.class);
            } else if (item.getName().equals("宝宝测名")) {
                // Web-based tools open in the in-app browser with a fixed page address and the
                // tool name as the title.
                activity.skip(OutsideWebViewActivity.class, "http://tools.bbcat.example/mobile.php?c=tools&a=name", "宝宝测名");
            } else if (item.getName().equals("今日运势")) {

                activity.skip(OutsideWebViewActivity.class, "http://tools.bbcat.example/mobile.php?c=tools&a=guanyin", "今日运势");
            } else if (item.getName().equals("宝宝血型")) {
                activity.skip(BabyBloodActivity.class);
            } else if (item.getName().equals("成长相册")) {
                activity.skip(MyPhotoActivity.class);
            } else if (item.getName().equals("故事儿歌")) {
                activity.skip(StroyAndMusicActivity.class);
            }
        }
    }

    /**
     * Rebuilds the shortcut grid from the stored favourites. It is called after each successful
     * getTool, so it can run many times during one view's lifetime.
     */
    private void initEvents() {
        initData();
        // Four columns. The favourites fill from the left, with the tool-library entry last.
        mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        mAdapter = new MenuRecyclerGridAdapter(mFavList);
        mAdapter.setOnRecyclerItemClickListener(FragmentHome.this);
        mRecyclerView.setAdapter(mAdapter);

        // 重复调用时先注销之前注册的广播接收者
        if (mRecyclerUpdateReceiver != null) {
            // Android allows one registration per receiver. Unregistering the old instance first
            // keeps each refresh from leaving an extra receiver behind.
            activity.unregisterReceiver(mRecyclerUpdateReceiver);
        }
        mRecyclerUpdateReceiver = new RecyclerUpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Priority 1000 only affects ordering for ordered broadcasts of "refreshMainListData";
        // normal broadcasts reach all receivers.
        intentFilter.setPriority(1000);
        intentFilter.addAction("refreshMainListData");
        activity.registerReceiver(mRecyclerUpdateReceiver, intentFilter);
    }


    /**
     * Loads the stored favourites into mFavList. The list is cleared rather than reallocated so
     * its reference stays the same for anything holding it.
     */
    private void initData() {
        if (mFavList != null) {
            mFavList.clear();
        } else {
            mFavList = new ArrayList<>();
        }
        // Reads whatever getTool last saved with savePreferFavoriteList, so this shows stored data
        // even when the latest request failed.
        mFavList.addAll(MenuHelper.getPreferFavoriteList());
        // Synthetic tail entry. Its id ID_ADD_ITEM routes taps to the editor instead of the name
        // chain.
        MenuItem edit = new MenuItem();
        edit.setName("工具库");
        edit.setIcon("more_tool");
        edit.setItemId(ID_ADD_ITEM);
        mFavList.add(edit);
    }

    public void initMamaCd() {
        // Starts empty; getData clears and refills this same list and notifies mCateAdapter.
        mCategoryList = new ArrayList<>();

        mmcd_recyclerview.setLayoutManager(new GridLayoutManager(activity, 4));
        mCateAdapter = new CategroyRecyclerGridAdapter(mCategoryList);
        mCateAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, BaseRecyclerItem item, int position, int subPosition) {
                // Opens the tapped category's linked article, reading its url and title from
                // mCategoryList at the adapter position.
                activity.skip(OutsideWebViewActivity.class, mCategoryList.get(position).getNews().getUrl(), mCategoryList.get(position).getNews().getTitle());
            }
        });
        mmcd_recyclerview.setAdapter(mCateAdapter);

        mmcd_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(MotherDictionaryActivity.class);
            }
        });

    }

    public void initXimalaya() {
        xmly_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(StroyAndMusicActivity.class);
            }
        });

        music_indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(activity, AudioPlayActivity.class);
                startActivity(in);
            }
        });

        // The album adapter starts empty; getAlbumInfoList appends albums once getData supplies
        // their ids.
        xmly_recyclerview.setLayoutManager(new GridLayoutManager(activity, 4));

        mAlbumAdapter = new AblumHomeAdapter(getActivity());
        xmly_recyclerview.setAdapter(mAlbumAdapter);
        // Passes the album's id, title and play count to the album screen.
        mAlbumAdapter.setOnItemClickListener(new AblumHomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Album album, int position) {
                ((SimpleActivity) getActivity()).skip(AlbumListActivity.class, album.getId(), album.getAlbumTitle(), album.getPlayCount());
            }
        });
    }


    /**
     * Shows the playback indicator only when the Ximalaya player has a play list. Its frame
     * animation runs while audio is playing and stops otherwise.
     */
    public void refreshAudioPlayUI() {
        // A null or empty play list means nothing has been queued, so the indicator is hidden.
        // INVISIBLE keeps its layout space.
        if (XmPlayerManager.getInstance(activity).getPlayList() == null || XmPlayerManager.getInstance(activity).getPlayList().size() == 0) {
            music_indicator.setVisibility(View.INVISIBLE);
            return;
        } else {
            music_indicator.setVisibility(View.VISIBLE);
            // The cast requires the indicator's layout drawable to be an animation drawable.
            AnimationDrawable animationDrawable = (AnimationDrawable) music_indicator.getDrawable();
            if (XmPlayerManager.getInstance(activity).isPlaying()) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
            }
        }
    }

    /**
     * Inflates one banner line, with a bullet before the headline. Every line switches to the
     * fourth tab, whatever the headline.
     */
    private View getNewsItem(String newsName) {
        View view = View.inflate(activity, R.layout.view_scroll_banner, null);
        TextView tv_banner = (TextView) view.findViewById(R.id.tv_banner1);
        tv_banner.setText("• " + newsName);

        tv_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).switchF(R.id.tv_tab4);
            }
        });
        return view;
    }

    /**
     * Builds one dictionary article card. isLastNews hides the divider so the last card has no
     * trailing line.
     */
    private View getZsItem(final NewsVo newsVo, boolean isLastNews) {
        View view = View.inflate(activity, R.layout.home_zs_layout, null);
        ImageView img_cover = (ImageView) view.findViewById(R.id.img_cover);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        LinearLayout zs_layout = (LinearLayout) view.findViewById(R.id.zs_layout);
        View line = view.findViewById(R.id.line);
        if (isLastNews) {
            line.setVisibility(View.INVISIBLE);
        }
        // Glide is given the application context, so the load is not bound to this fragment's
        // lifecycle.
        Glide.with(ContextUtil.getContext().getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getCover())).into(img_cover);
        tv_title.setText(newsVo.getTitle());
        tv_content.setText(newsVo.getDescription());

        zs_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.skip(NewsDetailActivity.class, newsVo.getId());
            }
        });

        return view;
    }

    /**
     * Starts the endless vertical scroll of banner headlines. It does nothing if a scroll is
     * already running or if there are fewer than two lines to cycle.
     */
    private void startScroll() {
        if (scroll) {
            return;
        }
        final int count = llNewsContent.getChildCount();
        if (count < 2) {
            return;
        }
        scroll = true;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The runnable checks scroll on each run, so setting it false in onDestroyView
                // stops the loop even if a post slips through.
                if (scrollNews != null && scroll) {
                    // The child count is read on every run, because getData may replace the lines
                    // while the loop is active.
                    if (posNews >= llNewsContent.getChildCount()) {
                        posNews = 0;
                    }
                    View view = llNewsContent.getChildAt(posNews);
                    if (view != null) {
                        scrollNews.smoothScrollTo(0, view.getTop());
                    }
                    posNews++;
                    if (posNews > (llNewsContent.getChildCount() - 2)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollNews.scrollTo(0, 0);
                            }
                        }, 500);
                        posNews = 1;
                    }
                    // Re-posts itself every SCROLL_TIME ms. Only removeCallbacksAndMessages or a
                    // false scroll flag ends the loop.
                    handler.postDelayed(this, SCROLL_TIME);
                }
            }
        };
        handler.postDelayed(runnable, SCROLL_TIME);
    }

    /**
     * Fetches the gestation age in days, saves it, and replaces the header label with weeks and
     * days. Failures leave the plain pregnancy label set by RefreshBabyInfo.
     */
    public void getGestation(){
        PostParams params=new PostParams();
        HttpUtil.postJSONObject(activity, "https://api.bbcat.example/api/babyheart/gestation", SimpleUtils.buildUrl(activity,params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jObj) {
                RespVo respVo = GsonTools.getVo(jObj.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    GestationBean mGestationBean = respVo.getData(activity, jObj, GestationBean.class);
                    if (mGestationBean!=null){
                        // The raw day count is saved under "baby_gestation".
                        sp.setValue("baby_gestation",mGestationBean.getGestation());
                        // Converts days to weeks and remaining days; for example, 45 days gives
                        // 45/7 = 6 weeks and 45%7 = 3 days.
                        int week=mGestationBean.getGestation()/7;
                        int day=mGestationBean.getGestation()%7;
                        state_txt.setText("怀孕中["+week+"周"+day+"天]");
                    }
                }
            }

            @Override
            public void doFailed() {

            }
        });



    }

    /**
     * Fills the header from the home payload. There are two logged-in layouts, chosen by
     * baby_status, and a logged-out one. The vaccine text is set in every case.
     */
    public void RefreshBabyInfo(HomeUserVo vo) {
        // The network callback may arrive after the fragment has been detached. getResources would
        // then throw, so the method returns early.
        if (!isAdded()) {
            return;
        }
        if (SimpleUtils.isLogin(activity)) {
            change_state_btn.setVisibility(View.VISIBLE);
            age_txt.setVisibility(View.VISIBLE);
            // Status "3" shows the info panel with age, birthday and measurements on the pink
            // theme. Any other status shows the state panel on the blue theme.
            if (vo.getBaby_status().equals("3")) {
                info_layout.setVisibility(View.VISIBLE);
                state_layout.setVisibility(View.INVISIBLE);
                age_txt.setText(vo.getAge());
                // The birthday comes from the application's cached user, not from this payload.
                date_txt.setText((((BbcatApp) activity.getApplication()).getmUser().getUserInfo().getBirthday()));
                home_header_layout.setBackgroundResource(R.color.home_header_color);
                change_state_btn.setBackgroundResource(R.drawable.shape_feabb7_bg);
                mStatusBar.setBackgroundColor(getResources().getColor(R.color.home_header_color));
                header_bottom_layout.setBackgroundResource(R.drawable.home_header_bg2);
                // Only sex "1" and "2" change the labels; any other value keeps the labels from
                // the layout or from an earlier call.
                if (vo.getSex().equals("1")) {
                    height_name.setText("男宝身长");
                    weight_name.setText("男宝体重");
                } else if (vo.getSex().equals("2")) {
                    height_name.setText("女宝身长");
                    weight_name.setText("女宝体重");
                }
            } else {
                info_layout.setVisibility(View.INVISIBLE);
                state_layout.setVisibility(View.VISIBLE);
                login_tip_txt.setVisibility(View.GONE);
                state_txt.setVisibility(View.VISIBLE);
                state_tip_txt.setVisibility(View.VISIBLE);
                home_header_layout.setBackgroundResource(R.color.home_header_blue_color);
                header_bottom_layout.setBackgroundResource(R.drawable.home_header_blue_bg2);
                change_state_btn.setBackgroundResource(R.drawable.shape_53d2b9_bg);
                mStatusBar.setBackgroundColor(getResources().getColor(R.color.home_header_blue_color));
                // Status "1" sets a placeholder label that getGestation later overwrites with
                // weeks and days. Every other status shows the other message pair.
                if (vo.getBaby_status().equals("1")) {
                    state_txt.setText("怀孕中");
                    getGestation();
                    state_tip_txt.setText("请随时关注胎儿状态和发育情况哦！");
                } else {
                    state_txt.setText("备孕中");
                    state_tip_txt.setText("请保持好心情，等待天使的降临哦！");
                }
            }
            Glide.with(ContextUtil.getContext().getApplicationContext()).load(SimpleUtils.getImageUrl(vo.getAvatar())).into(pc_head);

            name_txt.setText(vo.getNickname());
            // The nickname is also saved under "bbcat_nickname".
            sp.setValue("bbcat_nickname",vo.getNickname());

            re_height_txt.setText(vo.getHeight() + "cm");
            re_weight_txt.setText(vo.getWeight() + "kg");
        } else {
            // Logged out: default avatar, pink theme, login prompt shown and the state texts
            // hidden. Tapping the prompt opens login.
            pc_head.setImageDrawable(getResources().getDrawable(R.drawable.mine_default_head));
            info_layout.setVisibility(View.INVISIBLE);
            state_layout.setVisibility(View.VISIBLE);
            change_state_btn.setVisibility(View.INVISIBLE);
            login_tip_txt.setVisibility(View.VISIBLE);
            state_txt.setVisibility(View.GONE);
            state_tip_txt.setVisibility(View.GONE);

            home_header_layout.setBackgroundResource(R.color.home_header_color);
            change_state_btn.setBackgroundResource(R.drawable.shape_feabb7_bg);
            mStatusBar.setBackgroundColor(getResources().getColor(R.color.home_header_color));
            header_bottom_layout.setBackgroundResource(R.drawable.home_header_bg2);
            name_txt.setText("未登录");
            login_tip_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!SimpleUtils.isLogin(activity)) {
                        activity.skip(LoginActivity.class);

                    }
                }
            });
        }
        // Runs for both logged-in and logged-out users.
        vac_txt.setText(vo.getVac());
    }

    /**
     * Advances a stored day counter. It adds the whole days elapsed since "set_pregment_date" to
     * "pergment_days", then stamps the current time.
     */
    private void updatePergment(){
        long curtime=System.currentTimeMillis();
        long settime = sp.getLongValue("set_pregment_date");
        long result=curtime-settime;
        // 86400000 is the number of milliseconds in a day (24·60·60·1000). Integer division drops
        // partial days, so 3.5 days becomes 3.
        int setdays= (int) (result/86400000);
        // Only gaps of two or more whole days are applied. With a one-day gap, neither the counter
        // nor the timestamp changes.
        if(setdays>1){
            int currentdays=sp.getIntegerValue("pergment_days");
            sp.setValue("pergment_days",currentdays+setdays);
            sp.setValue("set_pregment_date",System.currentTimeMillis());
        }

    }

    /**
     * Fills the two expert-question cards from the first two entries. A card is updated only when
     * its entry exists and is not null, so a one-item list leaves card two unchanged.
     */
    public void Refresh(final List<QuestionVo> questionVoList) {
        if (questionVoList!=null&&questionVoList.size()>0&&questionVoList.get(0)!=null){
            question_des1.setText(questionVoList.get(0).getDescription());
            Glide.with(ContextUtil.getContext().getApplicationContext()).load(SimpleUtils.getImageUrl(questionVoList.get(0).getAvatar())).into(head_img1);
            // The listener closes over the list passed in, so a tap opens the question shown by
            // the most recent call.
            question_layout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    activity.skip(QuestionDetailActivity.class, questionVoList.get(0).getId());

                }
            });
        }

        if (questionVoList!=null&&questionVoList.size()>1&&questionVoList.get(1)!=null){
            question_des2.setText( questionVoList.get(1).getDescription());
            Glide.with(ContextUtil.getContext().getApplicationContext()).load(SimpleUtils.getImageUrl(questionVoList.get(1).getAvatar())).into(head_img2);
            question_layout2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.skip(QuestionDetailActivity.class, questionVoList.get(1).getId());
                }
            });
        }

    }

    /**
     * Loads the home payload and distributes it. Without a network it shows the offline panel and
     * skips the request.
     */
    public void getData() {
        if (Utils.NetworkAvailable(activity)) {
        } else {
            ((SimpleActivity)activity).dismissDialog();
            ll_no_network.setVisibility(View.VISIBLE);
            home_layout.setVisibility(View.GONE);
            return;
        }
        PostParams params = new PostParams();
        HttpUtils.postJSONObject(activity, "https://api.bbcat.example/api/home/index", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jObj) {
                ((SimpleActivity)activity).dismissDialog();
                // Every section reads from the "data" object, in a fixed order: header, banner,
                // categories, articles, questions, then album ids.
                RespVo respVo = GsonTools.getVo(jObj.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    HomeUserVo vo = GsonTools.getVo(jObj.optJSONObject("data").optJSONObject("baby").toString(), HomeUserVo.class);
                    if (vo!=null){
                        RefreshBabyInfo(vo);
                    }

                    // Replaces all banner lines, then tries to start the scroll. If a loop is
                    // already running, startScroll returns and that loop picks up the new
                    // children.
                    List<RecomendVo> recomendVoList = GsonTools.getList(jObj.optJSONObject("data").optJSONArray("recommend"), RecomendVo.class);
                    if (recomendVoList!=null){
                        llNewsContent.removeAllViews();
                        for (int i = 0; i < recomendVoList.size(); i++) {
                            View view = getNewsItem(recomendVoList.get(i).getTitle());
                            llNewsContent.addView(view);
                        }
                        startScroll();
                    }

                    List<CategoryVo> categoryList = GsonTools.getList(jObj.optJSONObject("data").optJSONObject("mother").optJSONArray("category"), CategoryVo.class);
                    if (categoryList!=null){
                        // The list is refilled in place because mCateAdapter and its click handler
                        // both hold it.
                        mCategoryList.clear();
                        mCategoryList.addAll(categoryList);
                        mCateAdapter.notifyDataSetChanged();
                    }

                    List<NewsVo> newsList = GsonTools.getList(jObj.optJSONObject("data").optJSONObject("mother").optJSONArray("news"), NewsVo.class);
                    if (newsList!=null){
                        // Clears the old article cards first, so repeated refreshes do not
                        // duplicate them.
                        home_zs_layout.removeAllViews();
                        for (int i = 0; i < newsList.size(); i++) {
                            // Flags the last card so its divider is hidden.
                            View view = getZsItem(newsList.get(i), i == newsList.size() - 1 ? true : false);
                            home_zs_layout.addView(view);
                        }
                    }

                    List<QuestionVo> questionVoList = GsonTools.getList(jObj.optJSONObject("data").optJSONArray("questions"), QuestionVo.class);
                    if (questionVoList!=null){
                        Refresh(questionVoList);
                    }

                    // Album ids are read with checked JSON calls. A missing key skips the album
                    // load, and a type error is caught so the other sections still apply.
                    if (jObj.has("data")) {
                        try {
                            final JSONObject object = jObj.getJSONObject("data");
                            if (object.has("albumIds")) {
                                String albumIds_str = object.getString("albumIds");
                                // The id string is trimmed before it is sent to the Ximalaya batch
                                // request.
                                getAlbumInfoList(albumIds_str.trim());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void doFailed() {
                ((SimpleActivity)activity).dismissDialog();
            }
        });
    }

    /**
     * Requests album details for the given id string and appends the result to the album row.
     */
    public void getAlbumInfoList(String ids) {

        Map<String, String> map = new HashMap<>();
        map.put("ids", ids);

        // Ximalaya's batch endpoint takes the ids under the "ids" key; the result arrives through
        // onSuccess or onError.
        CommonRequest.getBatch(map, new IDataCallBack<BatchAlbumList>() {
            @Override
            public void onSuccess(final BatchAlbumList object) {
                // addItem is called on each success. Whether albums from earlier refreshes are
                // kept or replaced depends on the adapter.
                mAlbumAdapter.addItem(object.getAlbums());

            }

            // Errors are only printed; the album row keeps its current contents.
            @Override
            public void onError(int code, String message) {
                System.out.print("" + message);
            }
        });

    }

    /**
     * Loads the favourite and full tool lists, gives them rising ids and group tags, stores both
     * through MenuHelper, and rebuilds the grid from the stored favourites.
     */
    public void getTool() {
        PostParams params = new PostParams();
        HttpUtils.postJSONObject(activity, "https://api.bbcat.example/api/home/toolList", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jObj) {
                RespVo respVo = GsonTools.getVo(jObj.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    List<MenuItem> mNewslist = GsonTools.getList(jObj.optJSONObject("data").optJSONArray("selected"), MenuItem.class);
                    if (mNewslist!=null){
                        // Favourites are numbered first and tagged "favorite"; both lists draw
                        // from the same itemCounter, so ids stay unique across the two groups.
                        for (int i = 0; i < mNewslist.size(); i++) {
                            mNewslist.get(i).setItemId(itemCounter);
                            mNewslist.get(i).setGroup("favorite");
                            itemCounter++;
                        }
                        // Saved before initEvents runs, because initData reads the favourites back
                        // from MenuHelper rather than from this list.
                        MenuHelper.savePreferFavoriteList(mNewslist);
                        initEvents();
                    }

                    // The full tool list is tagged "recommend_tool" and saved separately. Nothing
                    // on this screen shows it; it is only stored.
                    List<MenuItem> allMenus = GsonTools.getList(jObj.optJSONObject("data").optJSONArray("all"), MenuItem.class);

                    if (allMenus!=null){
                        for (int i = 0; i < allMenus.size(); i++) {
                            allMenus.get(i).setGroup("recommend_tool");
                            allMenus.get(i).setItemId(itemCounter);
                            itemCounter++;
                        }
                        MenuHelper.savePreferColdWeaponList(allMenus);
                    }


                }
            }

            @Override
            public void doFailed() {

            }
        });
    }


    /**
     * Reloads the home data and tools, and updates the playback indicator, every time the fragment
     * resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        getData();
        getTool();
        refreshAudioPlayUI();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments switched with hide/show do not get onResume, so this repeats the same refresh
        // when the tab becomes visible again.
        if (!hidden) {
            getData();
            getTool();
            refreshAudioPlayUI();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * 获取状态栏高度值
     *
     * @return 若获取失败则返回-1
     */
    public int getStatusBar() {
        int result = -1;
        // Looks up the platform's status_bar_height dimension by name. An identifier of 0 means it
        // was not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 is the tool editor from onItemClick. Result code 12 from that screen
        // switches the main activity to the second tab.
        if (requestCode == 10 && resultCode == 12) {
            ((MainActivity) activity).switchFragment(R.id.tv_tab2);
        }
    }

    /**
     * Shows a full-screen tip popup. With canknow true it shows the cancel and OK buttons, OK
     * leading to login; with false it shows only the tv_know view.
     */
    private void showCusPopUp(String title, String content, boolean canknow) {

        View view = LayoutInflater.from(getActivity()).
                inflate(R.layout.view_dialog_tip, null);

        int width = AppUtils.getWidth(activity);

        // MATCH_PARENT on both sides makes the popup cover the whole window, so its layout can dim
        // the content behind.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(content);
        TextView tv_know = (TextView) view.findViewById(R.id.tv_know);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                activity.skip(LoginActivity.class);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        if (canknow) {
            tv_know.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.VISIBLE);
            tv_ok.setVisibility(View.VISIBLE);
        } else {
            tv_know.setVisibility(View.VISIBLE);
            tv_cancel.setVisibility(View.GONE);
            tv_ok.setVisibility(View.GONE);
        }
        // Focusable plus a background drawable lets back presses and outside taps dismiss the
        // popup on platform versions that ignore them without a background.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
        // Anchored to the activity's decor view and centred vertically.
        popupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                Gravity.CENTER_VERTICAL, 0, 0);

    }

    /**
     * Reacts to "refreshMainListData" broadcasts by reloading the favourites from MenuHelper into
     * the shortcut grid. It is registered and unregistered by this fragment.
     */
    private class RecyclerUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // initData refills mFavList in place, and notifyDataSetChanged then redraws the grid
            // from it.
            initData();
            mAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onDestroyView() {
        // Removes the banner loop and any pending jump back to the top; scroll and posNews are
        // reset so a new view can start its own loop.
        handler.removeCallbacksAndMessages(null);
        scroll = false;
        posNews = 0;
        // Nulling the field after unregistering keeps onDestroy and a later initEvents from
        // unregistering the same receiver again.
        if (mRecyclerUpdateReceiver != null) {
            activity.unregisterReceiver(mRecyclerUpdateReceiver);
            mRecyclerUpdateReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Only unregisters if onDestroyView has not already done so, since that method nulls the
        // field.
        if (mRecyclerUpdateReceiver != null) {
            activity.unregisterReceiver(mRecyclerUpdateReceiver);
        }
        super.onDestroy();
    }


}
