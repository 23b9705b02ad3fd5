/*
 * Builds a tab bar of category pages, each a FragmentNewsRec in a pager linked to a sliding tab
 * layout. At setup it sizes a status-bar filler, builds tabs from category JSON cached in
 * preferences, then refetches categories, caching the new response and rebuilding the tabs. It
 * also checks the server for a newer client version and offers a download in a dialog. A chat
 * connection listener turns connection changes into handler messages, and the handler logs the
 * user out when the account is signed in elsewhere.
 */
package com.cyvaza.bbcat.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.CategoryVo;
import com.cyvaza.bbcat.bean.HomeUserInfoVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.VersionVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.ezopen.EzTokenBean;
import com.cyvaza.bbcat.method.DownLoadApkMethod;
import com.cyvaza.bbcat.netUtils.HttpUtil;
import com.cyvaza.bbcat.widget.FixedViewPager;
import com.videogo.openapi.EZOpenSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomePage extends BaseFragment implements OnTabSelectListener {
    @ViewInject(R.id.tl_8)
    private SlidingTabLayout tabLayout_8;
    @ViewInject(R.id.fillStatusBarView)
    private View mStatusBar;
    private String[] mTitles;
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private HomeUserInfoVo data;
    /**
     * Preferences file holding the last successful category response under "cate_json".
     */
    SpUtil sp = null;
    @ViewInject(R.id.vp)
    private FixedViewPager vp;
    private MyPagerAdapter mAdapter;
    private BbcatApp app;
    private VersionVo versionVo;
    private DownLoadApkMethod downLoadApkMethod;
    private float DownX;
    private float DownY;
    private float moveX;
    private float moveY;
    private boolean isClose;
    private long currentMS;

    public static int State;

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_page;
    }

    @Override
    protected void setListener() {
        // Below Lollipop the filler is hidden, though its height is still set below.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mStatusBar.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mStatusBar.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
        lp.height = getStatusBar();
        mStatusBar.setLayoutParams(lp);

        app = (BbcatApp) activity.getApplication();
        sp = new SpUtil(activity,"sp_bbcat");
        // Shows the cached tabs before the network answers; on first run there is no cached JSON,
        // parsing throws, and tabs appear only once queryData succeeds.
        String json = sp.getStringValue("cate_json");
        try {
            JSONObject jsonObject = new JSONObject(json);
            RespVo resp = GsonTools.getVo(json.toString(), RespVo.class);
            List<CategoryVo> cats = resp.getListData(activity, jsonObject, CategoryVo.class);
            exeData(cats);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when the cache loaded, so the server list always replaces the cached one.
        queryData();
        // Removed again in onDestroyView.
        EMChatManager.getInstance().addConnectionListener(connectionListener);
        checkVersion();
    }

    @Override
    public void onTabSelect(int position) {
    }

    @Override
    public void onTabReselect(int position) {
    }

    /**
     * Rebuilds titles and fragments as parallel sequences by index, replaces the adapter and
     * returns to the first tab; an empty list yields zero tabs.
     */
    private void exeData(List<CategoryVo> cats) {
        mTitles = new String[cats.size()];
        mFragments.clear();
        for (int i = 0; i < cats.size(); i++) {
            mFragments.add(FragmentNewsRec.newInstance(cats.get(i).getId()));
            mTitles[i] = cats.get(i).getTitle();
        }
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        vp.setAdapter(mAdapter);
        // The tab layout gets the same fragment list the adapter reads.
        tabLayout_8.setViewPager(vp, mTitles, activity, mFragments);
        vp.setCurrentItem(0);
    }

    private void queryData() {
        HttpUtil.postJSONObject(activity, "http://v2.app.example/api/circle/category", new PostParams(), new RespJSONObjectListener(activity) {

            @Override
            public void getResp(JSONObject resp) {
                RespVo resp2 = GsonTools.getVo(resp.toString(), RespVo.class);
                if (resp2.isSuccess()) {
                    // The raw response is cached only on success, so a failed reply leaves the
                    // previous tabs in the cache.
                    sp.setValue("cate_json", resp.toString());
                    List<CategoryVo> cats = resp2.getListData(activity, resp, CategoryVo.class);
                    exeData(cats);
                } else {
                    activity.toast(resp2.getMessage());
                }
            }

            @Override
            public void doFailed() {

            }
        });
    }

    /**
     * Reads the outer mFragments and mTitles, so its pages always match the latest exeData call.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

    }

    /**
     * Stores the account token that FragmentYingShiCamera.GetShareList sends, and also gives it to
     * the SDK when an instance exists.
     */
    private void getToken() {
        PostParams params = new PostParams();
        HttpUtil.postJSONObject(activity, "http://v2.app.example/api/YingShi/getToken", SimpleUtils.buildUrl(activity , params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject resp) {
                RespVo vo = GsonTools.getVo(resp.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    EzTokenBean record = vo.getData(activity, resp, EzTokenBean.class);
                    BbcatApp.getInstance().setAccToken(record.getToken());
                    if (EZOpenSDK.getInstance() != null) {
                        EZOpenSDK.getInstance().setAccessToken(record.getToken());
                    }
                }
            }

            @Override
            public void doFailed() {
                // Assumes the host activity is MainActivity; any other host would throw a
                // ClassCastException here.
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.dismissDialog();
            }
        });
    }

    /**
     * Looks up the platform's status bar dimension by name; returns -1 when the resource id is not
     * found.
     */
    public int getStatusBar() {
        int result = -1;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Creates the download helper lazily, so it must run before the download thread uses it.
     */
    public void createNotification() {
        if (downLoadApkMethod == null) {
            downLoadApkMethod = new DownLoadApkMethod(getActivity());
        }
        downLoadApkMethod.createNotification();
    }

    /**
     * Compares the server's CLIENT_VERSION with the app's; for example server 12 against app 11
     * shows the dialog, while 11 against 11 shows nothing.
     */
    private void checkVersion() {
        HttpUtil.getJSONObject(activity, SimpleUtils.buildUrl(activity , "http://v2.app.example/api/index/version"), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject resp) {
                RespVo vo = GsonTools.getVo(resp.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    versionVo = vo.getData(activity, resp, VersionVo.class);
                    if (versionVo.getCLIENT_VERSION() > app.getClientVersion()) {
                        android.app.AlertDialog.Builder build = new android.app.AlertDialog.Builder(activity,3);
                        build.setMessage(versionVo.getDESCRIPTION());
                        build.setTitle("有新的版本" + versionVo.getCURRENT_VERSION());
                        build.setPositiveButton("确认更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Called before the thread starts, so downLoadApkMethod is
                                // non-null when the thread reads it.
                                createNotification();
                                new Thread(){//另启线程下载
                                    public void run() {
                                        // Gives the worker thread a Looper for code inside
                                        // downloadApkFile that needs one; loop() keeps the thread
                                        // alive until that looper quits.
                                        Looper.prepare();
                                        downLoadApkMethod.downloadApkFile(versionVo);
                                        Looper.loop();
                                    }
                                }.start();
                            }
                        });
                        build.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // Not cancelable, so the user must choose one of the two buttons.
                        build.setCancelable(false);
                        build.create().show();
                    }
                } else {
                    activity.toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {

            }
        });
    }

    /**
     * The pager must be a FixedViewPager or the cast throws; the flag is passed straight to
     * setScrollable.
     */
    public void setViewPagerScrollEnable(ViewPager viewPager,
                                         boolean scrollEnable) {
        com.cyvaza.bbcat.widget.FixedViewPager fixedViewPager = (com.cyvaza.bbcat.widget.FixedViewPager) viewPager;
        if (scrollEnable == true) {
            fixedViewPager.setScrollable(true);
        } else {
            fixedViewPager.setScrollable(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Removes the listener and any queued messages before the view goes, so a late disconnect
        // cannot reach the handler afterward.
        EMChatManager.getInstance().removeConnectionListener(connectionListener);
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }


    /**
     * Maps connection changes to message codes: 0 for the two logout errors, 1 for any other
     * disconnect, 2 for reconnect.
     */
    protected EMConnectionListener connectionListener = new
            EMConnectionListener() {
                @Override
                public void onDisconnected(int error) {
                    // -1023 / -1014: account removed or logged in on another device
                    if (error == -1023 || error ==
                            -1014) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onConnected() {
                    handler.sendEmptyMessage(2);
                }
            };

    /**
     * Bound to the looper of the thread that builds the fragment; only code 0 is acted on, with a
     * toast and a logout, while codes 1 and 2 are ignored.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                activity.toast("账号已经在其他设备登录");
                SimpleUtils.loginOut(activity);


            }
        }
    };
}
