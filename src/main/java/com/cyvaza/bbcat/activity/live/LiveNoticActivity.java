/*
 * Loads the expert live listings into one vertical list whose adapter holds three lists: playback,
 * live and foreshow entries. A single POST sends the device registration id. When the reply
 * carries a success flag, each array present under "data" is parsed with Gson and passed to the
 * matching adapter setter, and the list is refreshed once at the end. An unsuccessful flag shows
 * the server message as a toast, and a network failure changes nothing.
 */
package com.cyvaza.bbcat.activity.live;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.obdatia.networkapp.xutils.view.annotation.event.OnClick;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.adapter.LiveNoticeAdapter;
import com.cyvaza.bbcat.bean.LiveVo;
import com.cyvaza.bbcat.bean.PlayBackVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveNoticActivity extends BaseActivity {

    @ViewInject( R.id.tv_bar_title )
    TextView                           tv_bar_title;
    @ViewInject( R.id.iv_back )
    ImageView                          iv_back;
    @ViewInject( R.id.notice_recycleview )
    RecyclerView                       notice_recycleview;
    private LinearLayoutManager        linearLayoutManager;
    private LiveNoticeAdapter          liveNoticeAdapter;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_live_notic;
    }

    @Override
    public void initBusiness() {
        tv_bar_title.setText( "专家直播" );
        linearLayoutManager = new LinearLayoutManager( getActivity() );
        linearLayoutManager.setOrientation( LinearLayoutManager.VERTICAL );
        notice_recycleview.setLayoutManager( linearLayoutManager );
        liveNoticeAdapter = new LiveNoticeAdapter( this );
        notice_recycleview.setAdapter( liveNoticeAdapter );

        PostParams params = new PostParams();
        // The registration id kept by the application instance is sent as rid.
        params.put( "rid", BbcatApp.getInstance().getRegistrationid() );
        final String url = "http://v2.api.example/api/live/getlist";
        // The URL goes through SimpleUtils.buildUrl, and the parameters are passed separately.
        HttpUtils.postJSONObject( this,
                SimpleUtils.buildUrl( this, url ),
                params, new RespJSONObjectListener( this ) {
                    @Override
                    public void doFailed() {
                    }

                    @Override
                    public void getResp( JSONObject json ) {
                        Log.d( "000000", json.toString() );
                        // The generic response wrapper is parsed from the same JSON, only to read
                        // the success flag and the message.
                        RespVo liveRespVo = GsonTools.getVo( json.toString(), RespVo.class );
                        Gson gson = new Gson();
                        List<PlayBackVo> playBackVolist;
                        List<PlayBackVo> foreshowVolist;
                        List<LiveVo> liveVolist;
                        if ( liveRespVo.isSuccess() ) {
                            try {
                                if ( json.has( "data" ) ) {
                                    JSONObject dataobj = json.getJSONObject( "data" );
                                    // Each key is optional. When one is missing its setter is not
                                    // called, and the adapter keeps whatever list it held for that
                                    // kind.
                                    if ( dataobj.has( "playback" ) ) {
                                        JSONArray playbackArray = dataobj.getJSONArray( "playback" );
                                        // The anonymous TypeToken subclass carries the full
                                        // List<PlayBackVo> type, so Gson builds typed elements
                                        // instead of plain maps.
                                        playBackVolist = gson.fromJson(
                                                playbackArray.toString(),
                                                new TypeToken< List< PlayBackVo > >() {
                                                }.getType() );
                                        liveNoticeAdapter.setPlayBackVolist( playBackVolist );
                                    }
                                    if ( dataobj.has( "live" ) ) {
                                        JSONArray liveArray = dataobj.getJSONArray( "live" );
                                        liveVolist = gson.fromJson( liveArray.toString(), new TypeToken< List< LiveVo > >() {
                                        }.getType() );
                                        liveNoticeAdapter.setLiveVolist( liveVolist );
                                    }
                                    if ( dataobj.has( "foreshow" ) ) {
                                        JSONArray foreshowArray = dataobj.getJSONArray( "foreshow" );
                                        // Foreshow entries are parsed into the same PlayBackVo
                                        // type as the playback entries.
                                        foreshowVolist = gson.fromJson( foreshowArray.toString(), new TypeToken< List< PlayBackVo > >() {
                                        }.getType() );
                                        liveNoticeAdapter.setForeshowVolist( foreshowVolist );
                                    }

                                }
                                // Called once after all three setters, and also when the reply has
                                // no "data" key at all.
                                liveNoticeAdapter.notifyDataSetChanged();
                            } catch ( JSONException e ) {
                                e.printStackTrace();
                            }
                        } else {
                            activity.toast( liveRespVo.getMessage() );
                        }
                    }
                } );

    }


    @OnClick( R.id.iv_back )
    void Back( View view ) {
        finish();
    }
}
