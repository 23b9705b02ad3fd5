/*
 * Shows a paged list of either the user's own questions or the questions they audited, fetched
 * from the server one page at a time. initBusiness reads the mode, sets the title, wires the list
 * and requests the first page. Later pages are requested when the list asks for more. Both
 * fetchers append into dlist, which the adapter shares, and they advance pageNum only when a page
 * has rows. Tapping a row opens QuestionDetailActivity with that question's id.
 */
package com.cyvaza.bbcat.activity.expertanswer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.MyQuesrionAdapter;
import com.cyvaza.bbcat.bean.AuditVo;
import com.cyvaza.bbcat.bean.QuestionVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.RefreshListView;
import com.cyvaza.bbcat.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyQuestionActivity extends SimpleActivity {

    @ViewInject(R.id.recycleview)
    private RefreshListView recycleview;

    @ViewInject(R.id.empty_layout)
    private RelativeLayout empty_layout;

    @ViewInject(R.id.txt_tip)
    private TextView txt_tip;

    private MyQuesrionAdapter myQuesrionAdapter;

    /**
     * Backing list handed to the adapter in initBusiness. The fetchers only ever append to it and
     * never clear it, so rows from every loaded page accumulate in order.
     */
    private List<QuestionVo> dlist;

    /**
     * Next page to request, starting at 1. Because it only advances after a non-empty page, a
     * value of 1 also means nothing has been loaded yet, and the empty-state checks rely on that.
     */
    private int pageNum;

    private String title;

    /**
     * Launch value: 0 selects "my questions" (getData), any other value selects "my audits"
     * (getMyAuditData). It decides both the title and which fetcher runs.
     */
    private int page_type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_my_question;
    }

    /**
     * Initial state is set here, before onCreate and initBusiness run.
     */
    public MyQuestionActivity() {
        dlist = new ArrayList<>();
        pageNum = 1;
    }

    @Override
    public void initBusiness() {

        // The launch value stored under key "0" must be an Integer for this cast.
        page_type = (int)getVo("0");

        if(page_type == 0){
            title = "我的提问";
        }else{
            title = "我的旁听";
        }

        new TitleBar(activity).setTitle(title).back();

        // The adapter is given dlist itself, so calling notifyDataSetChanged after dlist.addAll is
        // enough to show new rows.
        myQuesrionAdapter = new MyQuesrionAdapter(activity,dlist,0);

        recycleview.setAdapter(myQuesrionAdapter);

        recycleview.setDivider(null);

        recycleview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                myQuesrionAdapter.Pause();
                // The click position is used directly as an index into dlist, so dlist must keep
                // the same order as the rows the adapter shows.
                skip(QuestionDetailActivity.class, dlist.get(position).getId());
            }
        });

        // Load-more calls the same fetcher as the first load; it picks up the already advanced
        // pageNum.
        recycleview.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

            @Override
            public void onLoadingMore() {
                if(page_type == 0){
                    getData();
                }else{
                    getMyAuditData();
                }
            }
        });

        // The progress dialog is shown only for the first page. Every response and failure
        // callback dismisses it.
        showDialog();
        if(page_type == 0){
            getData();
        }else{
            getMyAuditData();
        }

    }

    /**
     * Posts the current pageNum to the question endpoint. For example, the first call sends
     * page=1; if 10 rows come back they are appended and pageNum becomes 2, so the next load-more
     * sends page=2.
     */
    public void getData(){
        PostParams postParams = new PostParams();
        postParams.put("page", ""+pageNum);
        HttpUtils.postJSONObject(activity, "https://v2.appserver.example/api/doctor/myQuestion", SimpleUtils.buildUrl(activity, postParams)
                , new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject jsonObject) {

                        dismissDialog();
                        RespVo listRespVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                        if(listRespVo.isSuccess()){
                            List<QuestionVo> list = listRespVo.getListData(activity, jsonObject, QuestionVo.class);
                            if(list != null && list.size() != 0){
                                // The tip text becomes visible as soon as any page returns rows.
                                txt_tip.setVisibility(View.VISIBLE);
                                dlist.addAll(list);
                                myQuesrionAdapter.notifyDataSetChanged();

                                pageNum++;
                                recycleview.hideFooterView();
                            }else{
                                // An empty first page means the user has no questions at all, so
                                // the empty layout is shown. An empty later page only marks the
                                // footer as complete.
                                if(pageNum == 1){
                                    empty_layout.setVisibility(View.VISIBLE);
                                }
                                recycleview.changeComplatefooterViewState();
                            }
                        }else{

                            // On a server-reported failure pageNum is unchanged, so the next
                            // load-more asks for the same page again.
                            activity.toast(listRespVo.getMessage());
                            recycleview.hideFooterView();
                        }
                    }

                    @Override
                    public void doFailed() {
                        dismissDialog();
                        recycleview.hideFooterView();
                    }
                });
    }


    /**
     * Same paging as getData, but each AuditVo is reduced to its QuestionVo. This lets both modes
     * share one adapter and one dlist.
     */
    public void getMyAuditData(){
        PostParams postParams = new PostParams();
        postParams.put("page", ""+pageNum);
        HttpUtils.postJSONObject(activity, "https://v2.appserver.example/api/doctor/myaudit", SimpleUtils.buildUrl(activity, postParams)
                , new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject jsonObject) {

                        dismissDialog();
                        RespVo listRespVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                        if(listRespVo.isSuccess()){
                            List<AuditVo> list = listRespVo.getListData(activity, jsonObject, AuditVo.class);
                            if(list != null && list.size() != 0){
                                List<QuestionVo> list2 = new ArrayList<QuestionVo>();
                                for(AuditVo auditVo:list){
                                    list2.add(auditVo.getQuestion());
                                }
                                // list2 holds one entry per AuditVo, so it has the same size as
                                // the non-empty list it was built from.
                                if(list2.size() != 0){
                                    dlist.addAll(list2);
                                    myQuesrionAdapter.notifyDataSetChanged();

                                    pageNum++;
                                    recycleview.hideFooterView();
                                }else{
                                    if(pageNum == 1){
                                        // In audit mode the list itself is hidden as well, so only
                                        // the empty layout remains visible.
                                        recycleview.setVisibility(View.GONE);
                                        empty_layout.setVisibility(View.VISIBLE);
                                    }
                                    recycleview.changeComplatefooterViewState();
                                }
                            }else{
                                if(pageNum == 1){
                                    recycleview.setVisibility(View.GONE);
                                    empty_layout.setVisibility(View.VISIBLE);
                                }
                                recycleview.changeComplatefooterViewState();
                            }
                        }else{

                            activity.toast(listRespVo.getMessage());
                            recycleview.hideFooterView();
                        }
                    }

                    @Override
                    public void doFailed() {
                        dismissDialog();
                        recycleview.hideFooterView();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter exists only once initBusiness has run, hence the null check.
        if(myQuesrionAdapter != null){
            myQuesrionAdapter.release();
        }
    }
}
