/*
 * Lets the user write a question for one expert, attach up to three photos, choose whether to ask
 * anonymously, and then pay for it. initBusiness shows the expert passed to the activity and
 * builds the add-photo tile, which opens GalleryFinal. The picked photo comes back in
 * onActivityResult and goes to uploadImage, which stores the returned file id in ids and shows a
 * thumbnail before the tile. The ask button runs JudgmentCanAskQuestion (length checks, then a
 * server canask check), which opens the pay dialog; paying runs commitQuestion, which sends the
 * question and opens PayTypeActivity. A later payEvent posted on EventBus drives changePayStatus,
 * which opens the question detail and closes this screen.
 */
package com.cyvaza.bbcat.activity.expertanswer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.AppUtils;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.InitUtil;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.PicScannerActivity;
import com.cyvaza.bbcat.bean.CircleVo;
import com.cyvaza.bbcat.bean.ExpertVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.UploadFileVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.CircleImageView;
import com.cyvaza.bbcat.widget.CustomPayDialogFromBottom;
import com.cyvaza.bbcat.widget.FlowLayout;
import com.cyvaza.bbcat.widget.GlideImageLoader;
import com.cyvaza.bbcat.widget.TitleBar;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AskQuestionActivity extends SimpleActivity {

    /**
     * Holds the uploaded-photo thumbnails followed by the add tile (baseview); its tag is a
     * Boolean that is true while the add tile is attached.
     */
    @ViewInject(R.id.fl_pics)
    private FlowLayout fl_pics;
    @ViewInject(R.id.incognito_cbx)
    private CheckBox incognito_cbx;

    /**
     * Sent as the "anonymous" field: 0 while the checkbox is checked, 1 while unchecked; it stays
     * 0 until the checkbox first changes.
     */
    private int isIncognito;
    @ViewInject(R.id.iv_avatar)
    private CircleImageView iv_avatar;
    @ViewInject(R.id.question_edt)
    private EditText question_edt;
    @ViewInject(R.id.tv_ask)
    private TextView tv_ask;
    @ViewInject(R.id.tv_context_length_tip)
    private TextView tv_context_length_tip;
    @ViewInject(R.id.tv_des)
    private TextView tv_des;
    @ViewInject(R.id.tv_doctor_name)
    private TextView tv_doctor_name;
    /**
     * Ids of uploaded files, stored with the same string as key and value, so a repeated id is
     * kept once; commitQuestion joins the values and the delete button removes by key.
     */
    private Map<String, String> ids = new HashMap<>();
    /**
     * The add-photo tile; it is detached once three photos are shown and attached again when one
     * is deleted.
     */
    private View baseview;
    private ExpertVo expertVo;
    private CustomPayDialogFromBottom customPayDialogFromBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_ask_question;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("问题描述").back();
        EventBus.getDefault().register(this);
        // The expert comes from the launching screen; refresh, the ask check and commitQuestion
        // all read it.
        expertVo = (ExpertVo) getVo("0");
        refresh(expertVo);
        customPayDialogFromBottom = new CustomPayDialogFromBottom(activity);
        customPayDialogFromBottom.setOnPayClickListener(new CustomPayDialogFromBottom.OnPayClickListener() {
            @Override
            public void pay() {
                commitQuestion();
                MobclickAgent.onEvent(activity, "click_go_pay");
            }
        });
        // Three tiles share the screen width less 80 px, e.g. 1080 px wide gives (1080 - 80) / 3 =
        // 333 px squares.
        int width = (AppUtils.getWidth(activity) - 80) / 3;
        baseview = makeView(R.layout.item_photo);
        ImageView iv_image = (ImageView) baseview.findViewById(R.id.iv_image);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        params.leftMargin = 18;
        baseview.setLayoutParams(params);
        iv_image.setImageResource(R.drawable.ask_add_img);

        baseview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GalleryConfig.Builder builder = new GalleryConfig.Builder(activity);
                builder.imageloader(new GlideImageLoader());
                // Only one photo can be picked per open, so each result carries a single path and
                // each photo is uploaded separately.
                builder.singleSelect();//单选
                builder.enableEdit();//开启编辑功能
                builder.enableRotate();//开启旋转功能
                builder.showCamera();
                GalleryFinal.open(builder.build());
            }
        });
        fl_pics.addView(baseview);
        // Marks the add tile as attached; uploadImage and the delete handler read and flip this
        // flag.
        fl_pics.setTag(true);
        incognito_cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isIncognito = 0;
                } else {
                    isIncognito = 1;
                }
            }
        });
        SpannableString sp = new SpannableString("还可以输入100字");
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#0099EE"));
        // Colours only the number: the span runs from after the five-character prefix to one
        // before the end, so for the 9-character "还可以输入100字" it covers indexes 5 to 8, the "100".
        sp.setSpan(redSpan, "还可以输入".length(), sp.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_context_length_tip.setText(sp);
        question_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the tip on every edit. At 37 characters it shows 63 remaining; at 105
                // it switches to the over-limit text saying 5 too many.
                if (question_edt.getText().length() <= 100) {
                    String temp = "还可以输入" + (100 - question_edt.getText().length()) + "字";
                    SpannableString sp = new SpannableString(temp);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#0099EE"));
                    sp.setSpan(redSpan, "还可以输入".length(), sp.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_context_length_tip.setText(sp);
                } else {
                    String temp = "输入的问题过长！超出了" + (question_edt.getText().length() - 100) + "字";
                    SpannableString sp = new SpannableString(temp);
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#0099EE"));
                    ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#0099EE"));
                    // In the over-limit text the first span colours the warning phrase and the
                    // second colours only the overflow count, leaving the final character plain.
                    sp.setSpan(redSpan, 0, "输入的问题过长！".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    sp.setSpan(blueSpan, "输入的问题过长！超出了".length(), sp.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_context_length_tip.setText(sp);
                }

            }
        });
        tv_ask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation and the server check run before any payment UI appears.
                JudgmentCanAskQuestion();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result code pair is handled; other results are ignored.
        if (requestCode == 1002 && resultCode == 1000) {
            List<PhotoInfo> lis = (List<PhotoInfo>) data.getSerializableExtra("gallery_result_list_data");
            if (lis != null) {
                // The first entry is taken because the gallery is opened in single-select mode.
                uploadImage(lis.get(0).getPhotoPath());
            }
        }
    }

    /**
     * Decodes in two passes: the first only reads the image size into options, the second decodes
     * with a sample size so a large photo is never loaded at full resolution.
     */
    public static  Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, 400, 400);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Returns 1 when the image already fits. Otherwise it takes the smaller of the rounded height
     * and width ratios, so neither side shrinks much below the target: a 3000 x 4000 image with
     * 400 x 400 gives width 7.5, rounded to 8, and height 10, so the sample size is 8.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
    private void uploadImage(String path) {
        // The progress dialog is closed in both the failure and the response callbacks.
        showDialog();
        PostParams pp = new PostParams();
        // The temp folder is created before the downsampled bitmap is saved into it, and that
        // saved file is the one posted.
        InitUtil.createAdFolder(this, "tempFile");
        pp.put("file", Utils.saveBitmapFile(this, getSmallBitmap(path), "tempFile"));
            HttpUtils.postJSONObject(activity, "http://v2.app.example/api//index/uploadPicture", pp, new RespJSONObjectListener(activity) {
                @Override
                public void doFailed() {
                    dismissDialog();
                }

                @Override
                public void getResp(JSONObject obj) {
                    dismissDialog();
                    final RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                    // On success the file id is recorded in ids before the thumbnail is built, so
                    // a shown thumbnail always has its id queued for commitQuestion.
                    if (vo.isSuccess()) {
                        final UploadFileVo fileVo = vo.getData(activity, obj, UploadFileVo.class);
                        ids.put("" + fileVo.getId(), "" + fileVo.getId());

                        int width = (AppUtils.getWidth(activity) - 80) / 3;
                        final View view = makeView(R.layout.item_photo);
                        ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
                        ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                        iv_delete.setVisibility(View.VISIBLE);
                        iv_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes both the thumbnail and its id. If the add tile had been
                                // detached because three photos were shown, it is appended again
                                // and the flag is reset.
                                fl_pics.removeView(view);
                                ids.remove("" + fileVo.getId());
                                if (!(Boolean) fl_pics.getTag()) {
                                    fl_pics.addView(baseview);
                                    fl_pics.setTag(true);
                                }
                            }
                        });
                        iv_image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The preview opens the local file path, not the uploaded copy.
                                List<CircleVo.ItemCircle.Cover> covers = new ArrayList<>();
                                CircleVo.ItemCircle.Cover cover = new CircleVo.ItemCircle.Cover();
                                cover.setPath(path);
                                covers.add(cover);
                                skip(PicScannerActivity.class, covers, "0");
                            }
                        });
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                        params.leftMargin = 18;
                        view.setLayoutParams(params);
                        // The view is tagged with the local path it displays.
                        view.setTag(path);

                        iv_image.setImageBitmap(Utils.getSmallBitmap(path));
                        // Inserts the thumbnail just before the last child, which is the add tile
                        // while it is attached.
                        fl_pics.addView(view, fl_pics.getChildCount() - 1);
                        // Four children means three photos plus the add tile. The tile at index 3
                        // is removed and the flag is set to false, which caps the photos at three.
                        if (fl_pics.getChildCount() == 4) {
                            fl_pics.removeViewAt(3);
                            fl_pics.setTag(false);
                        }
                    } else {
                        toast("获取图片失败,请重试");
                    }
                }
            });

    }

    /**
     * Fills the header from the expert. The price also goes into the ask button label, e.g. price
     * 30 reads "立即提问(¥30)".
     */
    public void refresh(ExpertVo vo) {
        if (vo != null) {
            if (!Utils.isEmpty(vo.getAvatar())) {
                Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(vo.getAvatar())).into(iv_avatar);
            }
        }
        tv_doctor_name.setText(vo.getName());
        tv_des.setText(vo.getHospital() + "  " + vo.getPosition());
        tv_ask.setText("立即提问(¥" + vo.getPrice() + ")");
    }

    public void JudgmentCanAskQuestion() {
        // Accepts only descriptions of 10 to 100 characters. Empty, short and long input each get
        // their own toast and send no request.
        if (question_edt.getText().length() == 0) {
            toast("还没有输入问题描述哟！");
            return;
        }
        if (question_edt.getText().length() < 10) {
            toast("问题描述不能少于十个字！");
            return;
        }
        if (question_edt.getText().length() > 100) {
            toast("问题描述不得多于100个字！");
            return;
        }
        PostParams pp = new PostParams();
        pp.put("id", expertVo.getId() + "");
        // Asks the server whether this expert can take a question now. Only a success response
        // opens the pay dialog at the expert's price; a refusal shows the server's message.
        HttpUtils.postJSONObject(activity, "http://v2.app.example/api/doctor/canask", SimpleUtils.buildUrl(activity, pp), new RespJSONObjectListener(activity) {
            @Override
            public void doFailed() {

            }

            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    customPayDialogFromBottom.Show("专家答疑", expertVo.getPrice());
                } else {
                    activity.toast(vo.getMessage());
                }

            }
        });
    }

    /**
     * Runs when pay is tapped in the dialog. It creates the question on the server before any
     * payment happens.
     */
    public void commitQuestion() {
        PostParams pp = new PostParams();
        pp.put("description", question_edt.getText() + "");
        String ids_str = "";
        // Joins ids with commas, e.g. "12" and "15" become "12,15", in HashMap iteration order
        // rather than upload order. With no photos the picture field is an empty string.
        for (String key : ids.keySet()) {
            String id = ids.get(key);
            if (Utils.isEmpty(ids_str)) {
                ids_str = id;
            } else {
                ids_str += "," + id;
            }
        }
        pp.put("picture", ids_str);
        pp.put("anonymous", isIncognito + "");
        // The anonymity flag and the expert id are sent as decimal strings.
        pp.put("doctor_id", expertVo.getId() + "");
        HttpUtils.postJSONObject(activity, "http://v2.app.example/v3/doctor/ask", SimpleUtils.buildUrl(activity, pp), new RespJSONObjectListener(activity) {
            @Override
            public void doFailed() {

            }

            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    Log.d("======result=========", obj.toString());
                    // Moves on only when the response carries data.id. The price, a label, -1 and
                    // that id go to PayTypeActivity, and the pay dialog is then closed; without an
                    // id the dialog stays open.
                    if (obj.has("data")) {
                        try {
                            JSONObject jsonObject = obj.getJSONObject("data");
                            if (jsonObject.has("id")) {
                                String id = jsonObject.getString("id");
                                skip(PayTypeActivity.class, expertVo.getPrice(), "提问", -1, id);
                                customPayDialogFromBottom.cancel();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    activity.toast(vo.getMessage());
                }

            }
        });
    }

    //更改订单支付状态
    public void changePayStatus(String order) {
        // Reports the order number from the payment event. If the response carries data.id, it
        // opens the question detail for that id and finishes this activity, so the user cannot
        // return to the filled form.
        PostParams pp = new PostParams();
        pp.put("ordersn", order + "");
        HttpUtils.postJSONObject(activity, "http://v2.app.example/v3/doctor/paystatus", SimpleUtils.buildUrl(activity, pp), new RespJSONObjectListener(activity) {
            @Override
            public void doFailed() {

            }

            @Override
            public void getResp(JSONObject obj) {
                RespVo vo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    Log.d("======result=========", obj.toString());
                    if (obj.has("data")) {
                        try {
                            JSONObject jsonObject = obj.getJSONObject("data");
                            if (jsonObject.has("id")) {
                                String id = jsonObject.getString("id");
                                skip(QuestionDetailActivity.class, id);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    activity.toast(vo.getMessage());
                }

            }
        });
    }

    //监听支付后发出的消息
    public void onEventMainThread(payEvent event) {
        // EventBus delivers payEvent here on the main thread, because the activity registered in
        // initBusiness; UI work in the callbacks is therefore on the main thread.
        changePayStatus(event.getOrder());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering pay events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 支付后发出的事件，携带订单号
     */
    public static class payEvent {
        /**
         * The order number that changePayStatus sends to the server.
         */
        private String order;

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }
    }
}
