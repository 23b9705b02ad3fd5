/*
 * Shows the vaccine schedule from a list this activity owns and reloads it on every onResume, so
 * changes made on the detail screen appear on return. The anonymous adapter reads the list
 * directly. Each successful reply clears and refills the list, then notifies the adapter. Tapping
 * a row passes that vaccine's id to VaccineDetailActivity.
 */
package com.cyvaza.bbcat.activity.tools;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.VaccineDetailVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 疫苗提醒: the vaccine schedule with each vaccine's date; a vaccine opens its details, where the
 * date is planned. Reloads when it comes back.
 */
public class VaccineActivity extends SimpleActivity {

    @ViewInject(R.id.vaccine_list)
    private ListView vaccine_list;

    /**
     * The list is final and changed only in place, so the adapter always reads the same object the
     * reply refills.
     */
    private final List<VaccineDetailVo> list = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row and asks makeView for a new one only when none is given. All
            // four texts are set on every call, so a reused row never shows stale values.
            View view = convertView != null ? convertView : makeView(R.layout.item_vaccine);
            VaccineDetailVo vo = list.get(position);
            ((TextView) view.findViewById(R.id.tv_title)).setText(vo.getTitle());
            ((TextView) view.findViewById(R.id.tv_month)).setText(vo.getMonth_desc1() + " " + vo.getMonth_desc2());
            ((TextView) view.findViewById(R.id.tv_free)).setText(vo.getFree() + " " + vo.getCategory());
            // A date the user entered takes precedence over the planned time. The "vaccinated"
            // suffix is added whenever user_vac_ed is anything other than "0", including null.
            String date = StringUtils.isNotEmpty(vo.getUser_vac_date()) ? vo.getUser_vac_date() : vo.getPlan_time();
            ((TextView) view.findViewById(R.id.tv_date)).setText("0".equals(vo.getUser_vac_ed()) ? date : date + " 已接种");
            return view;
        }
    };

    @Override
    public int setLayoutResID() {
        return R.layout.activity_vaccine;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).back().setBg("#FC97B6").setTitle("疫苗提醒");
        vaccine_list.setAdapter(adapter);
        vaccine_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same list the adapter shows, so the id matches the tapped
                // row.
                skip(VaccineDetailActivity.class, list.get(position).getId());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request runs in onResume rather than in initBusiness, so the schedule is fetched
        // again each time the screen comes back to the front.
        HttpUtils.postJSONObject(activity, "http://v2.app-server.example/v3/baby/vaclist", SimpleUtils.buildUrl(activity, new PostParams()), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject response) {
                RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    // The list is cleared only on success, so a failed reload keeps the last
                    // schedule on screen.
                    list.clear();
                    list.addAll(vo.getListData(activity, response, VaccineDetailVo.class));
                    adapter.notifyDataSetChanged();
                } else {
                    toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                toast("查询失败");
            }
        });
    }
}
