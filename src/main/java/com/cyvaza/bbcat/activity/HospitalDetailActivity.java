/*
 * Loads one hospital by its id with a single POST. The answer fills the header views and a
 * sideways strip of doctors in the same pass. initBusiness sets the layout manager before the
 * request, so the adapter set in the response can lay out at once. A response marked unsuccessful
 * shows the server's message, while a failed request changes nothing on screen.
 */
package com.cyvaza.bbcat.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.DoctorGalleryAdapter;
import com.cyvaza.bbcat.bean.HospitalDetailVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;

import org.json.JSONObject;

/**
 * 医院详情: the hospital (extra "0" = its id) and its doctors.
 */
public class HospitalDetailActivity extends SimpleActivity {

    @ViewInject(R.id.iv_thumb)
    private ImageView iv_thumb;
    @ViewInject(R.id.tv_hospital_name)
    private TextView tv_hospital_name;
    @ViewInject(R.id.ratingBar)
    private RatingBar ratingBar;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_des)
    private TextView tv_des;
    @ViewInject(R.id.rv_doctor)
    private RecyclerView rv_doctor;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_hospital_detail;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("医院详情").back();
        // Doctors scroll sideways in one row.
        rv_doctor.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        getDetail((String) getVo("0"));
    }

    private void getDetail(String id) {
        PostParams mPostParams = new PostParams();
        mPostParams.put("id", id);
        // The id goes through SimpleUtils.buildUrl before posting, as in the other requests of
        // this app.
        HttpUtils.postJSONObject(activity, "http://v2.app.example/api/hospital/detail", SimpleUtils.buildUrl(activity, mPostParams), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jsonObject) {
                // The reply is parsed first as a plain RespVo to read its success flag. The typed
                // payload is pulled from the same JSON only on success.
                RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    HospitalDetailVo data = respVo.getData(activity, jsonObject, HospitalDetailVo.class);
                    Glide.with(activity).load(SimpleUtils.getImageUrl(data.getCover())).into(iv_thumb);
                    tv_hospital_name.setText(data.getTitle());
                    // An empty level shows three stars; otherwise the level string is parsed as
                    // the rating, e.g. "4.5" gives four and a half stars.
                    ratingBar.setRating(Utils.isEmpty(data.getLevel()) ? 3 : Float.parseFloat(data.getLevel()));
                    tv_address.setText(data.getAddress());
                    tv_des.setText(data.getDescription());
                    // The expert list arrives in the same response, so the doctor strip is filled
                    // together with the header.
                    rv_doctor.setAdapter(new DoctorGalleryAdapter(activity, data.getHospital_expert()));
                } else {
                    activity.toast(respVo.getMessage());
                }
            }

            @Override
            public void doFailed() {
            }
        });
    }
}
