/*
 * Loads one recipe by the id the screen was opened with and shows it in a ListView. Two header
 * views hold the cover, title, ingredients and author, the rows are the cooking steps, and a
 * footer holds tips and a favorite toggle. initBusiness sets up the translucent action bar, builds
 * the headers, footer and adapter, then calls getData, whose reply fills the views through
 * refreshUI and appends the steps. favorite_tag, first taken from the reply's is_favorite flag,
 * decides which label the toggle shows. The list reports a y value that decides whether the action
 * bar title is visible.
 */
package com.cyvaza.bbcat.activity.food;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.FoodStepAdapter;
import com.cyvaza.bbcat.api.ActionBarClickListener;
import com.cyvaza.bbcat.bean.FoodDetailVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.cyvaza.bbcat.widget.TranslucentActionBar;
import com.cyvaza.bbcat.widget.TranslucentListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodDetailActivity extends SimpleActivity implements TranslucentListView.TranslucentChangedListener{

    @ViewInject(R.id.actionbar)
    private TranslucentActionBar actionBar;
    @ViewInject(R.id.list_view)
    private TranslucentListView list_view;

    private LinearLayout food_material_layout;
    private ImageView img_header;
    private TextView food_name;
    private CircleImageView pc_head;
    private TextView author_name;
    private TextView des_txt;

    private TextView tip_txt;
    private TextView favorite_btn;
    private int favorite_tag; //0 未收藏  1 已收藏

    private FoodStepAdapter foodStepAdapter ;
    /**
     * The step list handed to FoodStepAdapter; getData appends to this same instance before
     * notifying the adapter.
     */
    private List<FoodDetailVo.Step> list = new ArrayList<FoodDetailVo.Step>() ;
    private String id ;
    /**
     * Set when the detail reply parses, and passed to FoodStep1Activity when a step row is tapped.
     */
    private FoodDetailVo foodDetailVo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public void initBusiness() {

        // Empty title, a light back arrow on the left that finishes the screen, and a right action
        // that does nothing.
        actionBar.setData("", R.mipmap.ic_left_light, null, 0, null, new ActionBarClickListener() {
            @Override
            public void onLeftClick() {
               finish();
            }

            @Override
            public void onRightClick() {

            }
        });
        //设置为透明主题
        actionBar.setNeedTranslucent();
        // Passes the height measured by getStatusBarHeight, which is 0 if the system resource is
        // missing.
        actionBar.setStatusBarHeight(getStatusBarHeight());

        list_view.setTranslucentChangedListener(this);
        // The list is given the action bar and the color to apply to it, and it reports changes
        // back to this activity through onTranslucentChanged.
        list_view.setTransView(actionBar);
        list_view.setTransColor(getResources().getColor(R.color.main_new_color));
        list_view.setDivider(null);

        // The value stored under key "0" is cast to String and sent as the recipe id by both
        // getData and favoriteFood.
        id = (String) getVo("0");

        // Headers and footer are added before setAdapter, because older ListView versions refuse
        // header views added after an adapter is set. The order of the two headers fixes the
        // offset used in the click handler.
        initHeader1();
        initHeader2();
        initFooter();
        foodStepAdapter = new FoodStepAdapter(activity,list);
        list_view.setAdapter(foodStepAdapter);

        // Headers and footer are added as non-selectable, so only step rows deliver clicks. The
        // first step arrives as i = 2 and opens FoodStep1Activity at index 0.
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Bundle bundle = new Bundle();
                bundle.putSerializable("vo",foodDetailVo);
                // 两个头部视图占据前两个位置
                skip(FoodStep1Activity.class,foodDetailVo,i-2);
            }
        });

        getData();


    }

    private void initHeader1() {
        View convertView = getLayoutInflater().inflate(R.layout.food_detail_header1,null);
        img_header = (ImageView) convertView.findViewById(R.id.img_header);
        food_name = (TextView) convertView.findViewById(R.id.food_name);
        // Added with isSelectable false, so tapping this header triggers no item click.
        list_view.addHeaderView(convertView,null,false);

    }
    private void initHeader2() {
        View convertView = getLayoutInflater().inflate(R.layout.food_detail_header2,null);
        food_material_layout = (LinearLayout) convertView.findViewById(R.id.food_material_layout);
        pc_head = (CircleImageView) convertView.findViewById(R.id.pc_head);
        author_name = (TextView) convertView.findViewById(R.id.author_name);
        des_txt = (TextView) convertView.findViewById(R.id.des_txt);

        // Second header, placed below the first; refreshUI later fills food_material_layout with
        // one ingredient row per material.
        list_view.addHeaderView(convertView,null,false);
    }

    private void initFooter() {
        View convertView = getLayoutInflater().inflate(R.layout.food_detail_footer,null);
        tip_txt = (TextView) convertView.findViewById(R.id.tip_txt);
        favorite_btn = (TextView) convertView.findViewById(R.id.favorite_btn);
        // Each tap sends the same favorite request, and the reply decides whether the label flips.
        favorite_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                favoriteFood();
            }
        });
        list_view.addFooterView(convertView,null,false);

    }


    /**
     * 获取数据
     */
    private void getData() {
        PostParams params = new PostParams();
        params.put("id", id);
        HttpUtils.postJSONObject(activity, "http://v2.foodapi.example/api/Delicacy/detail", SimpleUtils.buildUrl(activity,params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jsonObject) {
                dismissDialog();
                RespVo resp = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                if (resp.isSuccess()) {

                    // The data object is parsed into foodDetailVo; if it does not parse, nothing
                    // on screen changes.
                    foodDetailVo = GsonTools.getVo(jsonObject.optJSONObject("data").toString(), FoodDetailVo.class);
                    if (foodDetailVo != null) {
                        refreshUI(foodDetailVo);

                        // Steps are appended only when present; a missing or empty step array
                        // leaves just the headers and footer.
                        if (foodDetailVo.getStep() == null || foodDetailVo.getStep().size() == 0){

                        } else {
                            list.addAll(foodDetailVo.getStep());
                            foodStepAdapter.notifyDataSetChanged();
                        }

                    }
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });
    }

    /**
     * 收藏
     */
    private void favoriteFood() {
        PostParams params = new PostParams();
        params.put("id", id);
        // The request carries only the id, so the same call is used for adding and removing;
        // whether the label changes depends only on the reply's success flag.
        HttpUtils.postJSONObject(activity, "http://v2.foodapi.example/api/Delicacy/favorite", SimpleUtils.buildUrl(activity,params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jsonObject) {
                dismissDialog();
                RespVo resp = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                if (resp.isSuccess()) {

                    // The label toggles from the locally held favorite_tag. With tag 0, a success
                    // sets it to 1 and shows the favorited text, and the next success sets it
                    // back.
                    if (favorite_tag == 0) {
                        favorite_tag = 1;
                        favorite_btn.setText("已收藏");
                    } else {
                        favorite_tag = 0;
                        favorite_btn.setText("点击收藏");
                    }
                    // An optional data.message is shown as a toast; a malformed data field is only
                    // logged.
                    if (jsonObject.has("data")) {
                        try {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data.has("message")){
                                String str = data.getString("message");
                                Toast.makeText(activity,str,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });

    }




    private void refreshUI(FoodDetailVo foodDetailVo) {
        food_name.setText(foodDetailVo.getTitle());
        author_name.setText(foodDetailVo.getUser().getNickname());
        des_txt.setText(foodDetailVo.getDescription());

        //提示
        tip_txt.setText(foodDetailVo.getTips());


        // Both images load through the application context, and SimpleUtils.getImageUrl turns
        // their paths into full URLs.
        Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(foodDetailVo.getUser().getAvatar64())).into(pc_head);
        Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(foodDetailVo.getCover())).into(img_header);

        // Only the string "0" counts as not favorited; any other value starts the toggle in the
        // favorited state.
        if (foodDetailVo.getIs_favorite().equals("0")){
            favorite_tag = 0;
            favorite_btn.setText("点击收藏");
        } else {
            favorite_tag = 1;
            favorite_btn.setText("已收藏");
        }


        //材料
        if (foodDetailVo.getMaterials() == null||foodDetailVo.getMaterials().size() == 0){

        } else {
            // One inflated row per material, showing its name and unit, is appended to the header
            // layout. Rows are added and never cleared, so this relies on refreshUI running once
            // per screen.
            for (FoodDetailVo.Materials materials : foodDetailVo.getMaterials()) {
                View v = getLayoutInflater().inflate(R.layout.item_material_layout,null);
                TextView metarial_name = (TextView) v.findViewById(R.id.material_name);
                TextView metarial_dosage = (TextView) v.findViewById(R.id.material_dosage);
                metarial_name.setText(materials.getName());
                metarial_dosage.setText(materials.getUnit());
                food_material_layout.addView(v);

            }
        }
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_food_detail;
    }



    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; an id of 0 means it was not
        // found, and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onTranslucentChanged(int y) {
        // The title shows only once y passes 48: y = 49 shows it, while y = 48 hides it.
        actionBar.tvTitle.setVisibility(y > 48 ?View.VISIBLE : View.GONE);

    }
}
