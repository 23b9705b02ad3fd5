/*
 * Writes a forum post and publishes it in two phases. After the login check and the empty-field
 * checks, upload calls itself once per picture. Each picture is shrunk, saved to a temp file and
 * posted, and its returned id is appended to a comma-separated list. Only after the last picture
 * does send post the title, text and ids. One loading dialog covers the whole chain, and whichever
 * step ends the chain closes it.
 */
package com.cyvaza.bbcat.activity.community;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.adapter.CommentChooseImgAdapter;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.UploadFileVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.InitUtil;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

import multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

/**
 * 发帖: a post to the forum of extra "0", with a title, its text and up to nine pictures. The
 * pictures are uploaded one after another, then the post goes out with their ids.
 */
public class SendCommunityActivity extends SimpleActivity {

    /**
     * Given to both the adapter and the picker, so the same limit holds in both.
     */
    private static final int MAX_PICTURES = 9;

    @ViewInject(R.id.et_title)
    private EditText et_title;
    @ViewInject(R.id.et_content)
    private EditText et_content;
    @ViewInject(R.id.rv_choose_img)
    private RecyclerView rv_choose_img;
    @ViewInject(R.id.tv_publish)
    private TextView tv_publish;

    private String forumId;
    /**
     * The adapter holds this same list, so it is changed in place and the adapter notified, never
     * replaced.
     */
    private ArrayList<String> chooseImages = new ArrayList<>();
    private CommentChooseImgAdapter chooseImgAdapter;

    @Override
    public int setLayoutResID() {
        return R.layout.activity_send_community;
    }

    @Override
    public void initBusiness() {
        forumId = (String) getVo("0");
        new TitleBar(activity).setTitle("发帖").back();
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_choose_img.setLayoutManager(llm);
        chooseImgAdapter = new CommentChooseImgAdapter(this, chooseImages, MAX_PICTURES);
        chooseImgAdapter.setOnHolderClickListener(new CommentChooseImgAdapter.OnHolderClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("max_select_count", MAX_PICTURES);
                intent.putExtra("select_count_mode", 1);
                // The current selection is passed in so the picker opens with it ticked; its
                // result is the whole new set.
                intent.putStringArrayListExtra("default_list", chooseImages);
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(intent, 100);
            }
        });
        rv_choose_img.setAdapter(chooseImgAdapter);
        tv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker does not return RESULT_OK and leaves the selection unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Cleared and refilled in place because the adapter holds this same list.
            chooseImages.clear();
            chooseImages.addAll(data.getStringArrayListExtra("select_result"));
            chooseImgAdapter.notifyDataSetChanged();
        }
    }

    private void publish() {
        // When not logged in, only the login screen opens; the user must tap publish again
        // afterwards.
        if (!SimpleUtils.isLogin(this)) {
            skip(LoginActivity.class);
            return;
        }
        String title = et_title.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        if (Utils.isEmpty(title)) {
            toast("请输入标题");
            return;
        }
        if (Utils.isEmpty(content)) {
            toast("请输入内容");
            return;
        }
        // Shown once here and kept up across every upload and the final send.
        showDialog("发布中...");
        // Starts at picture 0 with no ids yet; with no pictures it goes straight to send with an
        // empty list.
        upload(0, title, content, "");
    }

    /** Uploads picture {@code index} and goes on with the next; {@code ids} holds the ones done. */
    private void upload(final int index, final String title, final String content, final String ids) {
        // The stop case: once index reaches the count, every picture's id is in ids.
        if (index == chooseImages.size()) {
            send(title, content, ids);
            return;
        }
        PostParams params = new PostParams();
        // Makes sure the temp folder exists before the shrunk picture is written into it.
        InitUtil.createAdFolder(this, "tempFile");
        // Each picture is resized by CommunityDatailActivity.getSmallBitmap and saved to the temp
        // folder; the saved file is what gets posted.
        params.put("file", Utils.saveBitmapFile(this, CommunityDatailActivity.getSmallBitmap(chooseImages.get(index)), "tempFile"));
        HttpUtils.postJSONObject(activity, "http://v2.app-api.example/api/index/uploadPicture", params, new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject data) {
                RespVo vo = GsonTools.getVo(data.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    UploadFileVo file = vo.getData(activity, data, UploadFileVo.class);
                    // Example: ids "" plus id 17 becomes "17", then id 18 gives "17,18". The next
                    // upload starts from this callback, so the uploads run strictly one after
                    // another.
                    upload(index + 1, title, content, ids.isEmpty() ? file.getId() : ids + "," + file.getId());
                } else {
                    // A rejected picture ends the chain and nothing is published; the next publish
                    // starts again from picture 0 with no ids.
                    dismissDialog();
                    toast("图片上传失败,请重试");
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });
    }

    /**
     * Publishes to forum forumId with the ids string, e.g. "17,18", or an empty string when there
     * are no pictures.
     */
    private void send(String title, String content, String pictures) {
        PostParams params = new PostParams();
        params.put("id", forumId);
        params.put("title", title);
        params.put("content", content);
        params.put("pictures", pictures);
        HttpUtils.postJSONObject(activity, "http://v2.app-api.example/api/circle/publish", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject data) {
                // The dialog opened in publish ends here, whatever the answer.
                dismissDialog();
                RespVo vo = GsonTools.getVo(data.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    toast("发布成功");
                    finish();
                } else {
                    toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });
    }
}
