/*
 * Builds a screen of categories from the server, each with a four-column grid of entries that open
 * in OutsideWebViewActivity. initBusiness sets the title bar, reads the screen width and calls
 * queryData once. For each category in the reply, queryData inflates a section, binds a grid
 * adapter to that category's children and adds the section to ll_dictionary.
 */
package com.cyvaza.bbcat.activity.tools;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.OutsideWebViewActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.DictionaryGalleryAdapter;
import com.cyvaza.bbcat.bean.MotherDictionaryVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.widget.TitleBar;

import java.util.List;

import org.json.JSONObject;

/*
   妈妈辞典
 */

public class MotherDictionaryActivity extends SimpleActivity {

    @ViewInject(R.id.ll_mother_dictionary)
    private LinearLayout ll_dictionary;

    int width;

    @Override
    public void initBusiness() {
        new TitleBar(this.activity).setTitle("妈妈辞典").back();

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Pixel width of the default display, read from DisplayMetrics.
        width = dm.widthPixels;

        queryData();
    }

    private void queryData(){
        PostParams params = new PostParams();
        HttpUtils.postJSONObject(activity,  "http://v2.service.example/api/news/getList", params, new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject object) {
                dismissDialog();
                RespVo baseVo = GsonTools.getVo(object.toString(), RespVo.class);
                if (baseVo.isSuccess()){
                    // Each element becomes one titled section, in the order the reply lists them.
                    List<MotherDictionaryVo> tempList = baseVo.getListData(activity, object, MotherDictionaryVo.class);
                    // item is final because the click listener below reads its children when an
                    // entry is tapped, after this loop has finished.
                    for(final MotherDictionaryVo item:tempList){
                        View view = activity.makeView(R.layout.item_mother_dictionary);
                        ((TextView)view.findViewById(R.id.tv_kind)).setText(item.getTitle());
                        RecyclerView recycleView = (RecyclerView)view.findViewById(R.id.recycleview);

                        // The grid has four columns filled row by row, so ten children take three
                        // rows.
                        GridLayoutManager glm = new GridLayoutManager(activity, 4);
                        glm.setOrientation(GridLayoutManager.VERTICAL);
                        recycleView.setLayoutManager(glm);
                        DictionaryGalleryAdapter categoryItemAdapter = new DictionaryGalleryAdapter(activity,item.getChild());
                        categoryItemAdapter.setOnItemClickListener(new DictionaryGalleryAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // position indexes the same item.getChild() list that the adapter
                                // was built from, so the url and title belong to the tapped entry.
                                activity.skip(OutsideWebViewActivity.class,item.getChild().get(position).getUrl(),item.getChild().get(position).getTitle());
                            }
                        });
                        recycleView.setAdapter(categoryItemAdapter);
                        // Sections are only ever appended, one view per category.
                        ll_dictionary.addView(view);
                    }
                }
                else {
                    activity.toast(baseVo.getMessage());
                }
            }
            @Override
            public void doFailed() {
                // A failed request only closes the dialog, so the screen stays empty and shows no
                // message.
                dismissDialog();
            }});
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_motherdictionary;
    }
}
