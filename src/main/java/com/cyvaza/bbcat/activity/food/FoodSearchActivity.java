/*
 * Searches food entries by keyword and shows them in a paged vertical list, requesting the next
 * page when the user scrolls to the end. Pressing Enter in the search box resets paging to page 1
 * and posts the keyword and page number to the server. Scrolling to the end requests the following
 * page with the stored keyword. The scroll listener, the key listener and the response callback
 * share pageNum, loading and noMore. The callback clears loading, advances pageNum after each
 * successful reply and sets noMore when a later page comes back empty. Page 1 goes to the
 * adapter's addItem and later pages go to addMoreItem.
 */
package com.cyvaza.bbcat.activity.food;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.SearchFoodAdapter;
import com.cyvaza.bbcat.bean.FoodVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoodSearchActivity extends SimpleActivity {

    @ViewInject( R.id.search_edt )
    private         EditText            search_edt;
    @ViewInject( R.id.search_recycleview )
    private         RecyclerView        search_recycleview;
    private         SearchFoodAdapter   searchFoodAdapter;
    private         LinearLayoutManager linearLayoutManager;
    private String   TAG = "RxJava";
    /**
     * Adapter position of the last row on screen. It is refreshed on every scroll and used to tell
     * when the end of the list is visible.
     */
    private int      lastVisibleItem;
    @ViewInject( R.id.iv_catdoctor )
    private         ImageView iv_catdoctor;
    /**
     * Page number the next request sends. It starts at 1, is reset to 1 on each Enter search and
     * is incremented after every successful response.
     */
    private int      pageNum    = 1;
    /**
     * True while a page request is pending.
     */
    private boolean  loading;
    /**
     * True once a later page came back empty; cleared on each Enter search.
     */
    private boolean  noMore;
    /**
     * Keyword of the last Enter search. Load-more requests reuse it, so paging continues the same
     * query even if the box text has since changed.
     */
    private String   SearchTxt;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_food_search;
    }

    @Override
    public void initBusiness() {
        searchFoodAdapter = new SearchFoodAdapter( activity );
        search_recycleview.setAdapter( searchFoodAdapter );
        linearLayoutManager = new LinearLayoutManager( activity );
        linearLayoutManager.setOrientation( LinearLayoutManager.VERTICAL );
        search_recycleview.setLayoutManager( linearLayoutManager );
        search_recycleview.addOnScrollListener( new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged( RecyclerView recyclerView, int newState ) {
                super.onScrollStateChanged( recyclerView, newState );
                // 当不滚动时
                if ( newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == searchFoodAdapter.getItemCount()
                        && !loading && !noMore ) {
                    // Switches the adapter's footer to its loading state before the request goes
                    // out.
                    searchFoodAdapter.changeMoreStatus( SearchFoodAdapter.LOADING_MORE );
                    GetDate( SearchTxt );
                }
            }

            @Override
            public void onScrolled( RecyclerView recyclerView, int dx, int dy ) {
                super.onScrolled( recyclerView, dx, dy );
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        } );
        search_edt.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                if ( keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN ) {
                    InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
                    // Hides the soft keyboard from the focused window before searching.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Resetting here makes the reply count as page 1, so the adapter receives it
                    // through addItem, and clearing noMore re-enables scroll loading for the new
                    // keyword.
                    pageNum = 1;
                    noMore = false;
                    SearchTxt = search_edt.getText().toString();
                    GetDate( SearchTxt );
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // normal handling.
                return false;
            }
        } );
        iv_catdoctor.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
            }
        } );
    }

    /**
     * Posts the keyword and the current pageNum. loading stays true until either doFailed or
     * getResp clears it, and the dialog shown here is dismissed in both callbacks.
     */
    private void GetDate( final String SearchTxt ) {
        showDialog();
        loading = true;
        PostParams params = new PostParams();
        params.put( "keywords", SearchTxt );
        params.put( "page", pageNum + "" );
        final String url = "http://v2.api.example/api/Delicacy/lists";
        HttpUtils.postJSONObject( activity, url,
                SimpleUtils.buildUrl( activity, params ), new RespJSONObjectListener( activity ) {

                    @Override
                    public void doFailed() {
                        dismissDialog();
                        loading = false;
                    }

                    @Override
                    public void getResp( final JSONObject json ) {
                        dismissDialog();
                        loading = false;
                        RespVo respVo = GsonTools.getVo( json.toString(), RespVo.class );
                        // A reply flagged as unsuccessful returns here without touching pageNum or
                        // the footer.
                        if ( !respVo.isSuccess() ) return;
                        JSONArray array = json.optJSONObject( "data" ).optJSONArray( "list" );
                        List< FoodVo > foodVolist = GsonTools.getList( array, FoodVo.class );
                        // Case example: if page 1 comes back empty, the empty list still goes to
                        // addItem. If page 3 comes back empty, the footer switches to NO_MORE and
                        // noMore is set, which blocks further scroll loads until the next Enter
                        // search.
                        if ( Utils.isEmpty( foodVolist ) ) {
                            if ( pageNum == 1 ) {
                                searchFoodAdapter.addItem( foodVolist );
                            } else {
                                searchFoodAdapter.changeMoreStatus( SearchFoodAdapter.NO_MORE );
                                noMore = true;
                            }
                        } else {
                            if ( pageNum == 1 ) {
                                searchFoodAdapter.addItem( foodVolist );
                            } else {
                                searchFoodAdapter.addMoreItem( foodVolist );
                            }
                            // After rows arrive, the footer returns to its pull-up state so the
                            // next end-of-list scroll can load again.
                            searchFoodAdapter.changeMoreStatus( SearchFoodAdapter.PULLUP_LOAD_MORE );
                        }
                        // Runs after both the empty and the non-empty branch. For example, once
                        // page 2 is handled pageNum becomes 3, the page the next scroll load
                        // sends.
                        pageNum++;
                    }
                } );
    }


    /**
     * Back finishes the activity with a fade transition, and the key is then still passed on to
     * the default handling.
     */
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {

        if ( keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return super.onKeyDown( keyCode, event );
    }
}
