/*
 * Shows a baby's growth record fetched from the server. Each resume or RefreshEvent posts a
 * request and parses the reply into a BodyFeaturesHistoryVo. The first log entry fills six
 * standard and measured labels and a remark, and its news items become tappable rows. A spinner
 * lists each log's day, and picking one repaints the labels from the log at that index. The
 * response callback and the spinner listener share the log list and the selected entry. EventBus
 * is registered in initBusiness and unregistered in onDestroy.
 */
package com.cyvaza.bbcat.activity.bracelet;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.news.NewsDetailActivity;
import com.cyvaza.bbcat.activity.tools.AddBabyDataActivity;
import com.cyvaza.bbcat.bean.BodyFeaturesHistoryVo;
import com.cyvaza.bbcat.bean.GrowthVo;
import com.cyvaza.bbcat.bean.NewsVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * * 成长发育
 *
 */

public class FootPrintActivity extends SimpleActivity {

    /**
     * Holds the last parsed response; a successful query replaces it, and a null result stops
     * further processing.
     */
    BodyFeaturesHistoryVo vo;
    /**
     * Logs in server order; spinner positions index straight into this list.
     */
    private List<GrowthVo.BobyState> bodyStateList;
    private List<String> dateList;
    private ArrayAdapter<String> arr_adapter;
    /**
     * Entry currently shown: the first log after each query, then whichever log the spinner
     * selects.
     */
    private GrowthVo.BobyState bobyState;

    @ViewInject(R.id.spinner)
    private Spinner spinner;

    @ViewInject(R.id.standard_height)
    private TextView standard_height;
    @ViewInject(R.id.standard_weight)
    private TextView standard_weight;
    @ViewInject(R.id.standard_head)
    private TextView standard_head;

    @ViewInject(R.id.measure_height)
    private TextView measure_height;
    @ViewInject(R.id.measure_weight)
    private TextView measure_weight;
    @ViewInject(R.id.measure_head)
    private TextView measure_head;

    @ViewInject(R.id.tv_msg)
    private TextView tv_msg;

    @ViewInject(R.id.ll_news)
    LinearLayout ll_news;


    @Override
    public int setLayoutResID() {
        return R.layout.activity_body_chracter_new;
    }


    @Override
    public void initBusiness() {
        EventBus.getDefault().register(this);
        new TitleBar(activity).setTitle("成长发育").back().showShare(R.drawable.em_add, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button passes getVo("0"), cast to BobyState, on to AddBabyDataActivity.
                skip(AddBabyDataActivity.class, (GrowthVo.BobyState) getVo("0"));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying here rather than once at start means the data reloads each time this screen
        // returns to the foreground, for example after the add screen closes.
        queryData();
    }

    private void queryData(){
        HttpUtils.postJSONObject(activity, "http://v2.app-server.example/api/Band/babyBodyStatus", SimpleUtils.buildUrl(activity, new PostParams()), new RespJSONObjectListener(activity){
            @Override
            public void getResp(JSONObject jsonObject) {

                RespVo respVo = GsonTools.getVo(jsonObject.toString(),RespVo.class);

                if (respVo.isSuccess()) {
                    vo = respVo.getData(activity, jsonObject, BodyFeaturesHistoryVo.class);

                    if (vo == null) {
                        toast("暂无数据");
                        return;
                    }


                    bodyStateList = vo.getLogs();

                    // With no logs it returns before touching any view, so the previously shown
                    // values stay on screen.
                    if (bodyStateList == null || bodyStateList.size() <= 0)
                        return;

                    bobyState = bodyStateList.get(0);
                    standard_height.setText("身高标准值：" + String.valueOf(bobyState.getAvg_height()) + "cm");
                    standard_weight.setText("体重标准值：" + String.valueOf(bobyState.getAvg_weight()) + "kg");
                    standard_head.setText("头围标准值：" + String.valueOf(bobyState.getAvg_head()) + "cm");
                    measure_height.setText("宝宝身高测量值：" + bobyState.getHeight() + "cm");
                    measure_weight.setText("宝宝体重测量值：" + bobyState.getWeight() + "kg");
                    measure_head.setText("宝宝头围测量值：" + bobyState.getHead() + "cm");

                    tv_msg.setText(String.valueOf(bobyState.getRemark()));

                    // Rebuilt on every response with one day per log, in the same order as
                    // bodyStateList, so spinner position n maps to bodyStateList.get(n).
                    dateList = new ArrayList<>();
                    for (GrowthVo.BobyState state:bodyStateList){
                        dateList.add(String.valueOf(state.getDay()));
                    }

                    // Clearing first keeps repeated queries from stacking duplicate news rows.
                    ll_news.removeAllViews();
                    // News rows come only from the first log; choosing another date in the spinner
                    // does not change them.
                    for (final NewsVo newsVo : bobyState.getNews()) {
                        View view = activity.makeView(R.layout.item_recommend);
                        ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
                        TextView tvTitle = (TextView)view.findViewById(R.id.tv_title);
                        TextView tvComeForm = (TextView)view.findViewById(R.id.tv_come_form);
                        TextView tvCount = (TextView)view.findViewById(R.id.tv_count);

                        Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(newsVo.getCover()))
                                .into(ivImage);
                        tvTitle.setText(newsVo.getTitle());
                        tvComeForm.setText(newsVo.getCategory_name());
                        // Concatenating with "" hands setText a string, so a numeric count is
                        // shown as text.
                        tvCount.setText(newsVo.getView() + "");
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.skip(NewsDetailActivity.class, newsVo.getId());
                            }
                        });

                        ll_news.addView(view);
                    }



                    //新建ArrayAdapter对象
                    arr_adapter = new ArrayAdapter<String>(activity,
                            android.R.layout.simple_spinner_item, dateList);
                    //为适配器设置下拉列表下拉时的菜单样式
                    arr_adapter
                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // A new adapter is built per response, so the spinner always matches the
                    // latest dateList.
                    spinner.setAdapter(arr_adapter);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            // Safe only while dateList and bodyStateList stay parallel; both are
                            // replaced together in the same response.
                            bobyState = bodyStateList.get(position);
                            standard_height.setText("身高标准值：" + String.valueOf(bobyState.getAvg_height()) + "cm");
                            standard_weight.setText("体重标准值：" + String.valueOf(bobyState.getAvg_weight()) + "kg");
                            standard_head.setText("头围标准值：" + String.valueOf(bobyState.getAvg_head()) + "cm");
                            measure_height.setText("宝宝身高测量值：" + bobyState.getHeight() + "cm");
                            measure_weight.setText("宝宝体重测量值：" + bobyState.getWeight() + "kg");
                            measure_head.setText("宝宝头围测量值：" + bobyState.getHead() + "cm");

                            tv_msg.setText(String.valueOf(bobyState.getRemark()));
                        }



                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });


                } else {
                    toast(respVo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                System.out.println("jsonObject = faid");
                // Network failure only shows a message; the views keep their earlier content.
                toast("网络请求失败，请稍后重试");
            }
        });
    }

    /**
     * Empty marker type; posting one to the default EventBus makes this activity query again.
     */
    public static class RefreshEvent {
    }
    /**
     * The MainThread suffix makes EventBus deliver on the UI thread, so queryData can update views
     * directly.
     */
    public void onEventMainThread(RefreshEvent refreshEvent){
        queryData();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops events reaching an activity that is being destroyed.
        EventBus.getDefault().unregister(this);//反注册EventBus
        super.onDestroy();
    }
}
