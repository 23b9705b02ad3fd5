/*
 * Wraps a pull-to-refresh recycler list in a vertical linear layout with a choice of four refresh
 * headers and an optional load-more footer. Construction installs the classic header.
 * setRefreshHeaderMode or setCustomRefreshHeaderView can later swap in another header; each swap
 * unregisters the other headers' UI handlers and installs a fresh PtrHandler. Every PtrHandler
 * forwards the refresh to onCustomRefreshListener, scrolls back to the first row and ends the
 * refresh at once. addFooter builds the footer and its label and spinner, which the footer status
 * methods then read and change, so it must run before them.
 */
package com.obdatia.networkapp.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdatia.networkapp.R;
import com.marshalchen.ultimaterecyclerview.CustomUltimateRecyclerview;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;
import in.srain.cube.views.ptr.header.StoreHouseHeader;

public class CustomRecyclerView extends CustomUltimateRecyclerview {
    /**
     * Mode codes accepted by setRefreshHeaderMode; any other value leaves the current header in
     * place.
     */
    public static final int MODE_CLASSICDEFAULT_HEADER = 0x01;
    public static final int MODE_STOREHOUSE_HEADER = 0x02;
    public static final int MODE_MATERIAL_HEADER = 0x03;
    public static final int MODE_CUSTOM_HEADER = 0x04;

    /**
     * Kept apart from the header so that a title set before store-house mode is chosen is still
     * used when that header is built.
     */
    private String mStoreHouseHeader_title = "LOAD-ING";
    private CustomRefreshHeaderView mCustomRefreshHeaderView;
    /**
     * Called at the start of every refresh by whichever header is active; when null, a refresh
     * only scrolls to the top.
     */
    public OnCustomRefreshListener onCustomRefreshListener;
    /**
     * Kept as a field because every refresh handler scrolls it back to position 0.
     */
    private LinearLayoutManager linearLayoutManager;
    private Context mContext;
    public MaterialHeader mMaterialHeader;
    public PtrClassicDefaultHeader mPtrClassicDefaultHeader;
    public StoreHouseHeader mStoreHouseHeader;
    /**
     * Footer view, built once by addFooter; a non-null value also marks that the footer has
     * already been added.
     */
    private View bottom;
    /**
     * Assigned only in addFooter, so setNoMoreData, setCanLoadMore and canLoadMore throw a
     * NullPointerException if called before it.
     */
    private TextView textView;
    private ProgressBar bar;
    /**
     * Receives the frame that started the refresh; the frame is marked complete as soon as this
     * returns.
     */
    public interface OnCustomRefreshListener {
        void OnCustomRefresh(PtrFrameLayout frame);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CustomRecyclerView(Context context) {
        this(context, null);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs from every constructor because the shorter ones chain to the three-argument one; the
     * layout manager is stored before any refresh handler can use it.
     */
    private void initView(Context context) {
        mContext = context;
        linearLayoutManager = new LinearLayoutManager(context);
        setLayoutManager(linearLayoutManager);
        // Swipe-to-refresh is set up before the classic header is installed as the default.
        setCustomSwipeToRefresh();
        refreshingClassicDefaultHeader();
    }

    /**
     * For example, mode 3 (MODE_MATERIAL_HEADER) builds a new material header and drops the
     * others, while mode 4 changes nothing unless a custom view with content was given.
     */
    public void setRefreshHeaderMode(int mode_header) {
        switch (mode_header) {
            case MODE_CLASSICDEFAULT_HEADER:
                refreshingClassicDefaultHeader();
                break;
            case MODE_STOREHOUSE_HEADER:
                refreshingStoreHouseHeader();
                break;
            case MODE_MATERIAL_HEADER:
                refreshingMaterialHeader();
                break;
            case MODE_CUSTOM_HEADER:
                refreshingCustomHeader();
            default:
                break;
        }
    }


    /**
     * Acts only when a custom view was set and given a child through addCustomRefreshHeaderView;
     * otherwise the current header stays. The same custom instance is reused on each call rather
     * than rebuilt.
     */
    void refreshingCustomHeader() {
        if (mCustomRefreshHeaderView != null && mCustomRefreshHeaderView.isAddCustomRefreshHeaderView()) {
            mPtrFrameLayout.removePtrUIHandler(mStoreHouseHeader);
            mPtrFrameLayout.removePtrUIHandler(mMaterialHeader);
            mPtrFrameLayout.removePtrUIHandler(mPtrClassicDefaultHeader);
            mPtrFrameLayout.addPtrUIHandler(mCustomRefreshHeaderView);
            mPtrFrameLayout.setHeaderView(mCustomRefreshHeaderView);
            mPtrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    // A pull starts a refresh only when the library's default check says the
                    // content can be pulled down.
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }

                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    if (onCustomRefreshListener != null) {
                        onCustomRefreshListener.OnCustomRefresh(frame);
                    }
                    // The refresh state is cleared as soon as the listener returns, so any
                    // asynchronous work it starts must not rely on the frame staying in refresh.
                    linearLayoutManager.scrollToPosition(0);
                    frame.refreshComplete();
                }
            });
        }
    }

    void refreshingClassicDefaultHeader() {
        // The previous classic instance is unregistered before it is replaced, so repeated calls
        // leave only the new one attached.
        mPtrFrameLayout.removePtrUIHandler(mPtrClassicDefaultHeader);
        mPtrClassicDefaultHeader = new PtrClassicDefaultHeader(mContext);
        mPtrClassicDefaultHeader.setLastUpdateTimeKey("LastUpdateTimeKey");
        mPtrClassicDefaultHeader.onUIRefreshPrepare(mPtrFrameLayout);
        // The other three handlers are removed so that only one header reacts to pull events.
        mPtrFrameLayout.removePtrUIHandler(mStoreHouseHeader);
        mPtrFrameLayout.removePtrUIHandler(mMaterialHeader);
        mPtrFrameLayout.removePtrUIHandler(mCustomRefreshHeaderView);
        mPtrFrameLayout.addPtrUIHandler(mPtrClassicDefaultHeader);
        mPtrFrameLayout.setHeaderView(mPtrClassicDefaultHeader);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (onCustomRefreshListener != null) {
                    onCustomRefreshListener.OnCustomRefresh(frame);
                }
                linearLayoutManager.scrollToPosition(0);
                frame.refreshComplete();
            }
        });

    }

    void refreshingMaterialHeader() {
        // A new material header is built on every call, with four holo colours for its animation.
        mMaterialHeader = new MaterialHeader(mContext);
        mMaterialHeader.setColorSchemeColors(new int[]{android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light});
        mPtrClassicDefaultHeader.onUIRefreshPrepare(mPtrFrameLayout);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height of its content.
        mMaterialHeader.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        // Padding is in pixels: 15 above and 10 below.
        mMaterialHeader.setPadding(0, 15, 0, 10);
        mMaterialHeader.setPtrFrameLayout(mPtrFrameLayout);
        mPtrFrameLayout.removePtrUIHandler(mStoreHouseHeader);
        mPtrFrameLayout.removePtrUIHandler(mPtrClassicDefaultHeader);
        mPtrFrameLayout.removePtrUIHandler(mCustomRefreshHeaderView);
        mPtrFrameLayout.setHeaderView(mMaterialHeader);
        mPtrFrameLayout.addPtrUIHandler(mMaterialHeader);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (onCustomRefreshListener != null) {
                    onCustomRefreshListener.OnCustomRefresh(frame);
                }
                linearLayoutManager.scrollToPosition(0);
                frame.refreshComplete();
            }
        });
    }

    void refreshingStoreHouseHeader() {
        // A new store-house header is built from the stored title on every call.
        mStoreHouseHeader = new StoreHouseHeader(mContext);
        mStoreHouseHeader.setPadding(0, 15, 0, 10);
        mStoreHouseHeader.initWithString(mStoreHouseHeader_title);
        mPtrFrameLayout.removePtrUIHandler(mPtrClassicDefaultHeader);
        mPtrFrameLayout.removePtrUIHandler(mMaterialHeader);
        mPtrFrameLayout.removePtrUIHandler(mCustomRefreshHeaderView);
        mPtrFrameLayout.setHeaderView(mStoreHouseHeader);
        mPtrFrameLayout.addPtrUIHandler(mStoreHouseHeader);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (onCustomRefreshListener != null) {
                    onCustomRefreshListener.OnCustomRefresh(frame);
                }
                linearLayoutManager.scrollToPosition(0);
                frame.refreshComplete();
            }
        });
    }

    /**
     * Stores the title for later builds and redraws any existing store-house header, even when
     * another mode is active.
     */
    public void setStoreHouseHeader_title(String title) {
        mStoreHouseHeader_title = title;
        if (mStoreHouseHeader != null)
            mStoreHouseHeader.initWithString(mStoreHouseHeader_title);
    }

    public void setOnCustomRefreshListener(OnCustomRefreshListener onCustomRefreshListener) {
        this.onCustomRefreshListener = onCustomRefreshListener;
    }

    /**
     * Call addCustomRefreshHeaderView on the view before passing it in; otherwise it is stored but
     * not shown until a later MODE_CUSTOM_HEADER call.
     */
    public void setCustomRefreshHeaderView(CustomRefreshHeaderView refreshHeaderView) {
        mCustomRefreshHeaderView = refreshHeaderView;
        refreshingCustomHeader();
    }

    /**
     * Returns whichever header the frame currently shows, which need not be the custom one.
     */
    public View getCustomRefreshHeaderView(){
        return mPtrFrameLayout.getHeaderView();
    }

    /**
     * Base for user-made headers: a FrameLayout whose subclasses supply the PtrUIHandler
     * callbacks, with a flag recording only whether content was added.
     */
    public static abstract class CustomRefreshHeaderView extends FrameLayout implements PtrUIHandler {
        private boolean isAddCustomRefreshHeaderView = false;

        public CustomRefreshHeaderView(Context context) {
            super(context);
        }

        public CustomRefreshHeaderView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CustomRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        /**
         * The flag set here is what refreshingCustomHeader checks, and nothing resets it.
         */
        public void addCustomRefreshHeaderView(View headerView) {
            addView(headerView);
            isAddCustomRefreshHeaderView = true;
        }

        public boolean isAddCustomRefreshHeaderView() {
            return isAddCustomRefreshHeaderView;
        }
    }

    /**
     * Shows the no-more-data message and hides the spinner; canLoadMore then returns false.
     */
    public void setNoMoreData(){
        textView.setText("无更多数据");
        bar.setVisibility(GONE);
    }

    /**
     * Runs at most once, so later calls, even with another adapter, are ignored because bottom is
     * already set.
     */
    public void addFooter(UltimateViewAdapter adapter){
        if(bottom == null){
            enableLoadmore();
            bottom = LayoutInflater.from(mContext).inflate(R.layout.view_footer_loading, null);
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The footer spans the full screen width in pixels and is 80 px tall.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dm.widthPixels,80);
            bottom.setLayoutParams(layoutParams);
            adapter.setCustomLoadMoreView(bottom);

            textView = (TextView) bottom.findViewById(R.id.no_more_textView);
            bar = (ProgressBar) bottom.findViewById(R.id.google_progress);
        }
    }
    
    /**
     * Restores the loading text and spinner; canLoadMore then returns true.
     */
    public void setCanLoadMore(){
        textView.setText("正在加载……");
        bar.setVisibility(VISIBLE);
    }

    /**
     * Reads the state back from the label: true after setCanLoadMore, whose text starts with the
     * checked prefix, and false after setNoMoreData.
     */
    public boolean canLoadMore(){
        String text = textView.getText().toString();
        return text.contains("正在加载");
    }
}
