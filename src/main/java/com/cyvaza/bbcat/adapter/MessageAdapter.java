/*
 * Binds a list of MessageVo items into rows built from item_message. Each row shows the message
 * text and a picture that Glide loads from a URL built by SimpleUtils.getImageUrl. Tapping a row
 * opens BbcatWebViewActivity with that item's link. The delete helper posts an id, shows a dialog
 * until the response or the failure arrives, and removes the row on success. When the server says
 * a login is needed, it opens LoginActivity instead.
 */
package com.cyvaza.bbcat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.adapter.UltimatCommonAdapter;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.cyvaza.bbcat.BbcatWebViewActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.loginandregister.LoginActivity;
import com.cyvaza.bbcat.bean.MessageVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 消息管理
 */
public class MessageAdapter extends UltimatCommonAdapter<MessageVo, MessageAdapter.ViewHolder> {

  public MessageAdapter(BaseActivity activity, List<MessageVo> objects) {
    // ViewHolder's own constructor assigns none of its view fields, so they are filled through the
    // superclass, which receives ViewHolder.class, R.id.class and the row layout.
    super(activity, MessageAdapter.ViewHolder.class, R.id.class, objects, R.layout.item_message);
  }

  @Override
  public void onBindViewHolder(UltimateRecyclerviewViewHolder holder1, int position) {
    // Holders of any other type are left unbound.
    if (holder1 instanceof ViewHolder) {
      final ViewHolder holder = (ViewHolder) holder1;
      final MessageVo messageVo = getItem(position);
      holder.tv_title.setText(messageVo.getMessage());
      // Using the application context ties the image request to the app rather than to this
      // activity.
      Glide.with(activity.getApplicationContext()).load(SimpleUtils.getImageUrl(messageVo.getPic())).into(holder.iv_image);
      holder.rl_item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The link and the literal "1" are passed on unchanged to BbcatWebViewActivity.
          activity.skip(BbcatWebViewActivity.class, messageVo.getLink(), "1");
        }
      });
    }
  }


  public static class ViewHolder extends UltimateRecyclerviewViewHolder {
    RelativeLayout rl_item;
    ImageView iv_image;
    TextView tv_title;


    public ViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * position is captured when the request is sent, so it must still index the same row when the
   * response arrives.
   */
  private void delete(String id, final int position) {
    ((SimpleActivity) this.activity).showDialog();
    PostParams params = new PostParams();
    params.put("id", id);//收藏id
    HttpUtils.postJSONObject(activity, "http://v2.app.example/api//circle/doCollection", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(this.activity) {
      @Override
      public void getResp(JSONObject object) {
        ((SimpleActivity) MessageAdapter.this.activity).dismissDialog();
        // The reply is parsed into RespVo, and its flags choose between removing the row, going to
        // login, or doing nothing.
        RespVo<Object> vo = GsonTools.getVo(object.toString(), RespVo.class);
        if (vo.isSuccess()) {
          remove(position);
        } else if (vo.isNeedLogin()) {
          MessageAdapter.this.activity.skip(LoginActivity.class);
        }
      }

      // On failure only the dialog is closed, and the row stays in the list.
      @Override
      public void doFailed() {
        ((SimpleActivity) MessageAdapter.this.activity).dismissDialog();
      }
    });
  }

}
