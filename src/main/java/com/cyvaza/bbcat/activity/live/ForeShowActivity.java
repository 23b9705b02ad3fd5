/*
 * Shows the preview page of an upcoming live broadcast, identified by the "id" intent extra.
 * LiveMethod.getLiveDetail fetches the broadcast. If its callback receives a non-null PlayBackVo,
 * the page fills in the title, the cover image, the labelled start time, the host's nickname and
 * the description. The back icon closes the screen.
 */
package com.cyvaza.bbcat.activity.live;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.bean.PlayBackVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.method.LiveMethod;

public class ForeShowActivity extends BaseActivity {

    @ViewInject( R.id.tv_bar_title )
    TextView  tv_bar_title;
    @ViewInject( R.id.title )
    TextView  title;
    @ViewInject( R.id.cover_img )
    ImageView cover_img;
    @ViewInject( R.id.live_date )
    TextView  live_date;
    @ViewInject( R.id.live_name )
    TextView  live_name;
    @ViewInject( R.id.live_des )
    TextView  live_des;
    private String id;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_fore_show;
    }

    @Override
    public void initBusiness() {
        tv_bar_title.setText( "直播预告" );
        // The id is passed on exactly as received, including null when the extra is absent.
        id = getIntent().getStringExtra( "id" );
        LiveMethod.getLiveDetail( ForeShowActivity.this, id, new LiveMethod.OnResultlinter() {
            @Override
            public void OnResult( Object object ) {
                // The callback result is cast to PlayBackVo, and a null result leaves every field
                // unchanged.
                PlayBackVo playBackVo = ( PlayBackVo ) object;
                if ( playBackVo != null ) {
                    title.setText( playBackVo.getTitle() );
                    Glide.with( ForeShowActivity.this ).load( SimpleUtils.getImageUrl( playBackVo.getCover() ) ).into(
                            cover_img );
                    live_date.setText( "直播时间：" + playBackVo.getStart_time() );
                    // The host name is read from the nickname of the broadcast's nested user
                    // object.
                    live_name.setText( "直播专家：" + playBackVo.getUser().getNickname() );
                    live_des.setText( playBackVo.getDescription() );
                }
            }
        } );

    }

    /**
     * Bound to the back icon through the annotation rather than a listener set in code.
     */
    @OnClick( R.id.iv_back )
    void Back( View view ) {
        finish();

    }
}
