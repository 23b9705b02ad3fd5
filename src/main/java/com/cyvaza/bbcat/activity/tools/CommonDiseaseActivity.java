/*
 * Requests the list of disease categories from the server and renders each one as a block: its
 * title above a four-column grid of its child entries. Tapping an entry opens
 * OutsideWebViewActivity with that entry's URL and title. initBusiness sets the title bar and
 * starts the single request, and the blocks are appended to ll_dictionary in the order the
 * response lists them.
 */
package com.cyvaza.bbcat.activity.tools;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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

/**
 * 常见疾病
 */
public class CommonDiseaseActivity extends SimpleActivity {
    @ViewInject(R.id.ll_mother_dictionary)
    private LinearLayout ll_dictionary;

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("常见疾病").back();
        queryData();
    }

    private void queryData() {
        // The request is sent with no parameters.
        PostParams params = new PostParams();
        HttpUtils.postJSONObject(activity, "http://v2.appserver.example/api/news/disease", params, new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject object) {
                dismissDialog();
                RespVo vo = GsonTools.getVo(object.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    List<MotherDictionaryVo> list = vo.getListData(activity, object, MotherDictionaryVo.class);
                    // item is final, so each block's click listener refers to its own category.
                    for (final MotherDictionaryVo item : list) {
                        View itemView = activity.makeView(R.layout.item_mother_dictionary);
                        TextView tv_kind = (TextView) itemView.findViewById(R.id.tv_kind);
                        tv_kind.setText(item.getTitle());
                        RecyclerView gallery = (RecyclerView) itemView.findViewById(R.id.recycleview);
                        // Four columns laid out vertically, so a category with ten children fills
                        // three rows of four, four and two.
                        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 4);
                        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                        gallery.setLayoutManager(mLayoutManager);
                        DictionaryGalleryAdapter adapter = new DictionaryGalleryAdapter(activity, item.getChild());
                        adapter.setOnItemClickListener(new DictionaryGalleryAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // position indexes item.getChild(), the same list handed to the
                                // adapter, so the clicked cell and the opened entry match.
                                activity.skip(OutsideWebViewActivity.class, item.getChild().get(position).getUrl(),
                                        item.getChild().get(position).getTitle());
                            }
                        });
                        gallery.setAdapter(adapter);
                        // Blocks are only appended, never cleared; this holds up because queryData
                        // runs once per activity, from initBusiness.
                        ll_dictionary.addView(itemView);
                    }
                } else {
                    // A non-success reply adds no blocks and shows the server's message.
                    activity.toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_motherdictionary;
    }
}
