/*
 * Shows the user's heart-monitoring history as a pull-to-refresh list, fed by a paged server call
 * that asks for 20 records at a time. Pulling down restarts at page 1. Coming to rest with the
 * footer in view requests the page held in pages. Each accepted page either replaces or extends
 * both arrayList and the adapter's own list, which are kept at matching indexes. The adapter
 * reports taps back through onItemClick, which opens PlaydemoActivity for that record, and through
 * onDeleteClick, which asks the server to delete the record and then drops it from both lists.
 */
package com.cyvaza.bbcat.activity.newTaiXiYi.doppler;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.activity.newTaiXiYi.Bean.BabyHeartDataDelBean;
import com.cyvaza.bbcat.activity.newTaiXiYi.Bean.BabyHeartNewBean;
import com.cyvaza.bbcat.activity.newTaiXiYi.adapter.BabyHeartAdapter;
import com.cyvaza.bbcat.activity.newTaiXiYi.adapter.adapterItemStyle.RecyclerViewSpacesItemDecoration;
import com.cyvaza.bbcat.activity.newTaiXiYi.util.WrapContentLinearLayoutManager;
import com.cyvaza.bbcat.activity.newTaiXiYi.view.SlideRecyclerView;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.netUtils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HistoryHeartListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,BabyHeartAdapter.OnItemClickLitener,BabyHeartAdapter.DeleteClickLitener {
    SlideRecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Records in display order. This list is kept index-aligned with adapter.bean, because the
     * click handlers look up and remove entries here by adapter position.
     */
    List<BabyHeartNewBean.DataBean> arrayList;
    BabyHeartAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Last visible adapter position. It is refreshed on every scroll and read when scrolling
     * stops.
     */
    private int lastVisibleItem = 0;
    private TextView tv_bar_title;
    private ImageView iv_back;
    /**
     * Next page to request. It starts at 1, advances only after a non-empty page, and goes back to
     * 1 on pull-to-refresh; replies for any other page are ignored.
     */
    int pages = 1;
    @Override
    public int setLayoutResID() {
        return R.layout.activity_history_heart_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    @Override
    public void initBusiness() {
        // Requests the page held in pages, 20 records at a time.
        getBabyHeartList(pages, 20);
    }

    private void initView() {
        recyclerView = (SlideRecyclerView) findViewById(R.id.heart_recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.heart_swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        tv_bar_title=findViewById(R.id.tv_bar_title);
        iv_back=findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_bar_title.setText("历史记录");
        arrayList = new ArrayList<>();
        linearLayoutManager = new WrapContentLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Until the first page arrives, the adapter shows its empty placeholder.
        adapter = new BabyHeartAdapter(this);
        //给每一个item增加间隔，top为间隔距离
        HashMap<String, Integer> params = new HashMap<String, Integer>();
        params.put("top_decoration", 20);
        recyclerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(params));
        recyclerView.setAdapter(adapter);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        //解决刷新时候闪动
        animator.setSupportsChangeAnimations(false);
        //当滑动到最后一个Item的时候加载下一页
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A load starts only when scrolling has stopped with the last slot visible and no
                // load is running or finished. With 20 records the count is 21, so lastVisibleItem
                // must be 20, the footer. Switching to LOADING_MORE first keeps later idle events
                // from sending the same request again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.getItemCount() && adapter.load_more_status != BabyHeartAdapter.NO_MORE && adapter.load_more_status != BabyHeartAdapter.LOADING_MORE) {
                    adapter.changeMoreStatus(BabyHeartAdapter.LOADING_MORE);
                    getBabyHeartList(pages, 20);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //拿到当前显示的最后一个条目的位置
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
        // Each handler checks the clicked view's id, because the adapter fires both callbacks for
        // every click.
        adapter.setOnItemClickLitener(this);
        adapter.setDeleteClickLitener(this);
    }
    /**
     * 分页获取用户自动测（?page=1&size=20） 每页20条
     */
    private void getBabyHeartList(final int page, int pageSize) {
        PostParams postParams = new PostParams();
        // The page number and size are sent as strings.
        postParams.put("page",page+"");
        postParams.put("size",pageSize+"");
        HttpUtil.postJSONObject(this, "https://api.app.example/api/babyheart/dataListNew", SimpleUtils.buildUrl(this, postParams), new RespJSONObjectListener(this) {
            @Override
            public void getResp(JSONObject jsonObject) {
                // Drops a reply whose page is no longer the one expected. For example, if pages is
                // 3 and a pull-to-refresh sets it to 1, a late reply for page 3 is ignored and
                // only the new page 1 fills the list.
                if (page != pages) {
                    return;
                }
                RespVo vo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    BabyHeartNewBean bean = vo.getData(activity,jsonObject,BabyHeartNewBean.class);

                    if (bean!=null&&bean.getData()!=null&&bean.getData().size()!=0){
                        // Page 1 replaces the content: arrayList takes the response's list, and
                        // reSetDatas copies it into the adapter's separate list.
                        if (page==1){
                            arrayList=bean.getData();
                            adapter.reSetDatas(arrayList);
                        }else {
                            // Later pages are appended to both lists so their indexes stay
                            // aligned.
                            arrayList.addAll(bean.getData());
                            adapter.addMoreData(bean.getData());
                        }
                        // When the response's page value equals its total value, the footer shows
                        // that everything is loaded; otherwise it goes back to the pull-up prompt.
                        if (bean.getPage().equals(bean.getTotal())){
                            adapter.changeMoreStatus(BabyHeartAdapter.NO_MORE);
                        }else {
                            adapter.changeMoreStatus(BabyHeartAdapter.PULLUP_LOAD_MORE);
                        }
                        // Advances only after a non-empty page; for example, a full page 1 sets
                        // pages to 2 for the next scroll-triggered load.
                        pages = page + 1;
                    }else {
                        // A missing or empty first page clears both lists; any empty page stops
                        // further loading.
                        if (page == 1) {
                            arrayList.clear();
                            adapter.reSetDatas(arrayList);
                        }
                        adapter.changeMoreStatus(BabyHeartAdapter.NO_MORE);
                        Toast.makeText(getActivity(),getResources().getString(R.string.no_data),Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A server-side failure keeps the current list. A footer left in LOADING_MORE
                    // is reset so the scroll listener can try again.
                    toast(vo.getMessage());
                    if (adapter.load_more_status == BabyHeartAdapter.LOADING_MORE) {
                        adapter.changeMoreStatus(BabyHeartAdapter.PULLUP_LOAD_MORE);
                    }
                }
                // Stops the pull-down spinner for every reply that was not dropped above.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void doFailed() {
                toast("error");
                // This is the same reset as for a server error, so after a failed network call
                // scrolling back to the footer retries the load.
                if (adapter.load_more_status == BabyHeartAdapter.LOADING_MORE) {
                    adapter.changeMoreStatus(BabyHeartAdapter.PULLUP_LOAD_MORE);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    @Override
    public void onItemClick(View view, int posSion) {
        // Only taps on the row itself open a record.
        if (view.getId() == R.id.rl_baby_heart_item) {
            // posSion comes from the tag set at bind time. The bounds check avoids reading past
            // the end of arrayList if the list has shrunk since then.
            if (arrayList != null && arrayList.size() > posSion && arrayList.get(posSion) != null) {
                Intent intent = new Intent();
                intent.setClass(this, PlaydemoActivity.class);
                // The flag and the record's id are passed to PlaydemoActivity as extras.
                intent.putExtra("flag", true);
                intent.putExtra("id", arrayList.get(posSion).getId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDeleteClick(View view, int posSion) {
        // Only the delete view sends a request, for the same reason as in onItemClick.
        if (view.getId() == R.id.tv_delete) {
            if (arrayList != null && arrayList.size() > posSion) {
                if (arrayList.get(posSion) != null) {
                    PostParams postParams = new PostParams();
                    postParams.put("id", arrayList.get(posSion).getId());
                    HttpUtil.postJSONObject(this, "https://api.app.example/api/babyheart/delData", SimpleUtils.buildUrl(this, postParams), new RespJSONObjectListener(this) {
                        @Override
                        public void getResp(JSONObject jsonObject) {
                            BabyHeartDataDelBean dataDelBean = GsonTools.getVo(jsonObject.toString(), BabyHeartDataDelBean.class);
                            if (dataDelBean != null) {
                                // Code 20000 means success here. The entry is then removed at the
                                // same index from both lists, the adapter rebinds, and the open
                                // swipe menu is closed.
                                if (20000 == dataDelBean.getCode()) {
                                    // Removal uses the index captured when delete was tapped.
                                    arrayList.remove(posSion);
                                    adapter.bean.remove(posSion);
                                    adapter.notifyDataSetChanged();
                                    recyclerView.closeMenu();
                                } else {
                                    toast(dataDelBean.getMessage());
                                }
                            } else {
                                toast("系统返回异常");
                            }
                        }

                        @Override
                        public void doFailed() {
                            toast("error");
                        }
                    });
                } else {
                    toast("数据不一致，请刷新数据再尝试");
                }
            }
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Going back to page 1 also makes any in-flight reply for another page be dropped, and the
        // page 1 reply replaces the list.
        pages=1;
        getBabyHeartList(pages, 20);
    }
}
