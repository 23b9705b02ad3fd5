/*
 * Lets the user pick which tools go in a favorites strip and opens a tool when one is tapped
 * outside edit mode. initBusiness wires the title bar and the editor_tool button to switch edit
 * mode on and off. initEvents loads the favorite and recommended lists from MenuHelper and puts
 * them into a RecyclerView through a list adapter inside a header wrapper. The add and delete
 * callbacks enforce the size limits and update MenuHelper and both adapters. Leaving edit mode
 * rebuilds the strip and posts the favorite ids to the server, and onDestroy broadcasts a refresh
 * if anything changed.
 */
package com.cyvaza.bbcat.activity.tools;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.OutsideWebViewActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.bracelet.FeedNotesActivity;
import com.cyvaza.bbcat.activity.news.InfoListActivity;
import com.cyvaza.bbcat.activity.news.KnowledgeListActivity;
import com.cyvaza.bbcat.activity.photo.MyPhotoActivity;
import com.cyvaza.bbcat.adapter.MenuHeaderRecyclerGridAdapter;
import com.cyvaza.bbcat.adapter.MenuRecyclerListAdapter;
import com.cyvaza.bbcat.adapter.MenuRecyclerListHeaderWrapper;
import com.cyvaza.bbcat.bean.EditItem;
import com.cyvaza.bbcat.bean.MenuItem;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.method.MenuHelper;
import com.cyvaza.bbcat.recyclerview.OnAddToolClickListener;
import com.cyvaza.bbcat.recyclerview.OnRecyclerItemClickListener;
import com.cyvaza.bbcat.widget.TitleBar;
import com.cyvaza.bbcat.ximalaya.StroyAndMusicActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered as the header wrapper's delete listener, so taps on a favorite's delete control
 * arrive in onDeleteClick.
 */
public class EditActivity extends SimpleActivity implements
        MenuHeaderRecyclerGridAdapter.OnDeleteClickListener {

    private TitleBar titleBar;
    @ViewInject(R.id.editor_tool)
    private TextView editor_tool;

    private MenuRecyclerListAdapter mListAdapter;
    private MenuRecyclerListHeaderWrapper mListHeaderWrapper;
    private RecyclerView mRecyclerView;

    /**
     * Current favorites from MenuHelper; it feeds the strip, the edit-mode header and the ids sent
     * to the server.
     */
    private List<MenuItem> mFavList;
    /**
     * Recommended tools from MenuHelper, shown as the only group in mEditList.
     */
    private List<MenuItem> mColdList;
    private List<EditItem> mEditList;
    /**
     * Set by the add and remove paths; onDestroy reads it to decide whether to broadcast a
     * refresh.
     */
    private boolean hasChangedListData;
    @ViewInject(R.id.editor_layout)
    private LinearLayout editor_layout;
    /**
     * 200 ms fades: appear shows editor_layout again when edit mode ends, disappear hides it when
     * edit mode starts.
     */
    private AlphaAnimation appearAnimation;
    private AlphaAnimation disappearAnimation;
    /**
     * True only between the editor_tool click and the title bar's right-button click; the add-tool
     * and item-click listeners check it.
     */
    private boolean isEditor;
    @ViewInject(R.id.editoe_tool_layout)
    private LinearLayout editoe_tool_layout;
    @ViewInject(R.id.more_tool)
    private ImageView more_tool;

    @Override
    public void initBusiness() {
        titleBar = new TitleBar(activity);
        appearAnimation = new AlphaAnimation(0, 1);
        appearAnimation.setDuration(200);
        disappearAnimation = new AlphaAnimation(1, 0);
        disappearAnimation.setDuration(200);
        // The right title button leaves edit mode: it fades the strip back in, hides the edit
        // controls, drops the favorites header and saves the selection.
        titleBar.setTitle("我的工具").showRight("", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                isEditor = false;
                editor_layout.startAnimation(appearAnimation);
                appearAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        // Rebuilding at animation start means the strip already shows the edited
                        // favorites as it fades in.
                        RefreshUI();
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        editor_layout.setVisibility(View.VISIBLE);
                    }
                });
                // Clearing the right text hides the done label that the editor_tool click set.
                titleBar.setReight("");
                mListHeaderWrapper.setShowEditor(false);
                mListAdapter.setShowEditor(false);
                // The favorites header exists only in edit mode; outside it the list shows just
                // the recommended group.
                mListHeaderWrapper.removeHeader();
                mListHeaderWrapper.notifyDataSetChanged();
                SaveMyTool();
            }
        }).back();
        editor_tool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Entering edit mode fades out the strip, shows the done label, turns on edit
                // controls in both adapters and adds mFavList as a header group.
                isEditor = true;
                editor_layout.startAnimation(disappearAnimation);
                disappearAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation arg0) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {

                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        editor_layout.setVisibility(View.GONE);
                    }
                });
                titleBar.setReight("完成");
                mListHeaderWrapper.setShowEditor(true);
                mListAdapter.setShowEditor(true);
                mListHeaderWrapper.addHeader(new EditItem("favorite",
                        getString(R.string.my_tool), mFavList));
                mListHeaderWrapper.notifyDataSetChanged();
            }
        });
        // Order matters: initEvents sets the adapter on mRecyclerView, which initView assigns, and
        // RefreshUI reads mFavList, which initEvents loads.
        initView();
        initEvents();
        RefreshUI();
    }

    /**
     * Rebuilds the strip with at most four icons and shows more_tool only when there are more. For
     * example, 6 favorites show the first 4 with more_tool visible, while 3 show all 3 with
     * more_tool INVISIBLE, which keeps its space in the layout.
     */
    public void RefreshUI() {
        editoe_tool_layout.removeAllViews();
        if (mFavList.size()>4) {
            more_tool.setVisibility(View.VISIBLE);
            for (int i = 0; i < 4; i++) {
                View addTo = getEditor(mFavList.get(i));
                editoe_tool_layout.addView(addTo);
            }
        } else {
            more_tool.setVisibility(View.INVISIBLE);
            for (int i = 0; i < mFavList.size(); i++) {
                View addTo = getEditor(mFavList.get(i));
                editoe_tool_layout.addView(addTo);
            }
        }
    }

    /**
     * Inflates one strip cell and loads the item's icon into it with Glide, using the URL
     * SimpleUtils builds from the icon value.
     */
    public View getEditor(MenuItem item) {
        View rootView = View.inflate(activity, R.layout.item_menu_tool, null);
        ImageView pic = (ImageView) rootView.findViewById(R.id.pic);
        Glide.with(activity).load(SimpleUtils.getImageUrl(item.getIcon()))
                .into(pic);
        return rootView;
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.edit);
    }

    private void initEvents() {
        // Fills the lists, then builds the adapter chain: the list adapter holds the recommended
        // group and the header wrapper wraps it and becomes the RecyclerView's adapter.
        mFavList = MenuHelper.getPreferFavoriteList();
        mColdList = MenuHelper.getPreferColdWeaponList();
        mEditList = new ArrayList<EditItem>();
        mEditList.add(new EditItem("recommend_tool",
                getString(R.string.recommend_tool), mColdList));

        mListAdapter = new MenuRecyclerListAdapter(mEditList);
        mListAdapter.setOnItemAddToolClickListener(new OnAddToolClickListener() {
            @Override
            public void ItemAddToolClick(MenuItem item) {
                // With exactly seven favorites a toast is shown and nothing is added; otherwise
                // the item is added only in edit mode.
                if (mFavList.size()==7) {
                    Toast.makeText(EditActivity.this, "不能多于七个工具",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (isEditor) {
                        MenuHelper.addPreferFavoriteItem(item);
                        notifyFavDataAdded(item);
                    }
                }
            }
        });
        mListAdapter.setChildItemClickListener(new ListChildItemClickListener());
        // The wrapper handles header clicks, drags and deletes, while the inner adapter handles
        // the recommended group.
        mListHeaderWrapper = new MenuRecyclerListHeaderWrapper(mListAdapter);
        mListHeaderWrapper
                .setOnChildItemClickListener(new HeaderChildItemClickListener());
        mListHeaderWrapper.setOnDeleteClickListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mListHeaderWrapper);
    }

    /**
     * Joins favorite ids in list order with commas, for example ids 3, 7 and 9 give "3,7,9", and
     * posts them as "ids". Success does nothing more, a server error shows its message, and a
     * network failure does nothing.
     */
    public void SaveMyTool() {
        PostParams params = new PostParams();
        String temp = "";
        for (MenuItem menuItem : mFavList) {
            if (Utils.isEmpty(temp))
                temp = menuItem.getId();
            else
                temp += "," + menuItem.getId();
        }
        params.put("ids", temp);
        HttpUtils.postJSONObject(activity,
                "http://v2.app-api.example/api/home/toolselect",
                SimpleUtils.buildUrl(activity, params),
                new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject respJSONObject) {
                        RespVo reqVo = GsonTools.getVo(
                                respJSONObject.toString(), RespVo.class);
                        if (reqVo.isSuccess()) {
                        } else
                            toast(reqVo.getMessage());
                    }

                    @Override
                    public void doFailed() {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // A drag reorder or an add or remove sends the "refreshMainListData" broadcast so other
        // screens can reload.
        mListHeaderWrapper.releaseDragManager();
        if (mListHeaderWrapper.isHasDragChanged() || hasChangedListData) {
            sendBroadcast(new Intent("refreshMainListData"));
        }
        super.onDestroy();
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_edit;
    }

    private class HeaderChildItemClickListener implements
            OnRecyclerItemClickListener<MenuItem> {
        @Override
        public void onItemClick(View view, MenuItem menu, int headerPosition,
                                int childPosition) {
        }
    }

    private class ListChildItemClickListener implements
            OnRecyclerItemClickListener<MenuItem> {

        @Override
        public void onItemClick(View view, MenuItem menu, int groupPosition,
                                int childPosition) {
            // Taps open tools only outside edit mode and dispatch on the display name; a name that
            // matches no branch does nothing.
            if (!isEditor) {
                if (menu.getName().equals("专家答")) {

                    // This tool has no screen of its own: the activity returns result code 12 and
                    // closes so the caller can handle it.
                    setResult(12);
                    finish();

                } else if (menu.getName().equals("身体测评")) {
                    activity.skip(PhysicalActivity.class);
                } else if (menu.getName().equals("疫苗提醒")) {
                    activity.skip(VaccineActivity.class);
                } else if (menu.getName().equals("喂养记录")) {
                    activity.skip(FeedNotesActivity.class);
                } else if (menu.getName().equals("辅食大全")) {
                    activity.skip(BabyFoodActivity.class);
                } else if (menu.getName().equals("月子餐")) {
                    activity.skip(MonthMealActivity.class);
                } else if (menu.getName().equals("备孕期")) {
                    activity.skip(InfoListActivity.class, "41", "备孕期");
                } else if (menu.getName().equals("孕期")) {
                    activity.skip(KnowledgeListActivity.class, "1", "孕期");
                } else if (menu.getName().equals("妈妈词典")) {
                    activity.skip(MotherDictionaryActivity.class);
                } else if (menu.getName().equals("新生儿")) {
                    activity.skip(InfoListActivity.class, "22", "新生儿");
                } else if (menu.getName().equals("婴幼儿")) {
                    activity.skip(KnowledgeListActivity.class, "2", "婴幼儿");
                } else if (menu.getName().equals("常见疾病")) {
                    activity.skip(CommonDiseaseActivity.class);
                } else if (menu.getName().equals("宝宝测名")) {
                    activity.skip(OutsideWebViewActivity.class,
                            "http://tools.web-tools.example/mobile.php?c=tools&a=name", "宝宝测名");
                } else if (menu.getName().equals("今日运势")) {
                    activity.skip(OutsideWebViewActivity.class,
                            "http://tools.web-tools.example/mobile.php?c=tools&a=guanyin", "今日运势");
                } else if (menu.getName().equals("宝宝血型")) {
                    activity.skip(BabyBloodActivity.class);
                } else if (menu.getName().equals("成长相册")) {
                    activity.skip(MyPhotoActivity.class);
                } else if (menu.getName().equals("故事儿歌")) {
                    activity.skip(StroyAndMusicActivity.class);
                }
            }

        }
    }

    @Override
    public void onDeleteClick(View view, MenuItem menu, int position) {
        // A favorite can't be deleted when only three remain; otherwise it is removed from
        // MenuHelper and from the adapters.
        if (mFavList.size()==3) {
            Toast.makeText(EditActivity.this, "不能少于三个工具",
                    Toast.LENGTH_SHORT).show();
        } else {
            MenuHelper.deletePreferFavoriteItem(menu);
            notifyFavDataRemoved(menu);
        }
    }

    /**
     * Tells the header wrapper and the list adapter about the new favorite, then marks the data
     * changed for onDestroy.
     */
    private void notifyFavDataAdded(MenuItem menu) {
        mListHeaderWrapper.notifyChildDataAdded(menu);
        mListAdapter.notifyChildDataRefresh(menu.getGroup(), menu);

        // Posting the full refresh runs it after the current UI message, once the adapters have
        // applied the item changes.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mListHeaderWrapper.notifyDataSetChanged();
            }
        });

        hasChangedListData = true;
    }

    /**
     * Removes the favorite from the header and passes it with its group to the list adapter's add
     * notification, so it shows again among the recommended tools.
     */
    private void notifyFavDataRemoved(MenuItem menu) {
        mListHeaderWrapper.notifyChildDataRemoved(menu);
        mListAdapter.notifyChildDataAdded(menu.getGroup(), menu);

        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mListHeaderWrapper.notifyDataSetChanged();
            }
        });

        hasChangedListData = true;
    }

}
