/*
 * Lists the albums of one category in a three-column grid, and each tap opens AlbumListActivity
 * for that album. Loading takes two steps. getAlbumIdList posts the category id to the server and
 * takes the album id string from data.albums. getAlbumInfoList then asks the audio SDK's
 * CommonRequest.getBatch for those albums and appends them to the adapter. The category id and an
 * album type come from the arguments read in setListener, and the type is passed to the adapter.
 */
package com.cyvaza.bbcat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.obdatia.networkapp.fragment.BaseFragment;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.adapter.AblumAdapter;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.netUtils.HttpUtil;
import com.cyvaza.bbcat.ximalaya.AlbumListActivity;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故事 音乐列表
 */
public class StroyAndMusicFragment extends BaseFragment {

    /**
     * Argument keys; the album id argument is sent as the "cid" field of the album request.
     */
    private static final String ARG_PARAM1 = "albumId";
    private static final String ARG_PARAM2 = "album_type";

    @ViewInject(R.id.album_recycler_view)
    private RecyclerView album_recycler_view;
    private String albumId;
    private String album_type;
    private AblumAdapter mAlbumAdapter;

    public StroyAndMusicFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param albumId Parameter 1.
     * @return A new instance of fragment StroyAndMusicFragment.
     */
    public static StroyAndMusicFragment newInstance(String albumId, String type) {
        StroyAndMusicFragment fragment = new StroyAndMusicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, albumId);
        args.putString(ARG_PARAM2, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_stroy_and_music;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void setListener() {
        // Arguments are read here rather than in onCreate or onAttach; without arguments both
        // fields stay null.
        if (getArguments() != null) {
            albumId = getArguments().getString(ARG_PARAM1);
            album_type = getArguments().getString(ARG_PARAM2);
        }
        // The request starts before the adapter is created; results reach mAlbumAdapter only in
        // the SDK callback of the second step.
        getAlbumIdList(albumId);
        album_recycler_view.setLayoutManager(new GridLayoutManager(activity, 3));
        mAlbumAdapter = new AblumAdapter(getActivity(), album_type);
        album_recycler_view.setAdapter(mAlbumAdapter);

        mAlbumAdapter.setOnItemClickListener(new AblumAdapter.OnItemClickListener() {
            // Opens AlbumListActivity through the host SimpleActivity's skip with the album's id,
            // title and play count; the host must be a SimpleActivity or the cast throws
            // ClassCastException.
            @Override
            public void onItemClick(Album album, int file) {
                ((SimpleActivity) getActivity()).skip(AlbumListActivity.class, album.getId(), album.getAlbumTitle(), album.getPlayCount());
            }
        });
    }

    /**
     * First step: the reply is parsed into RespVo for its success flag and message. On success,
     * data.albums is read as a string and handed to getAlbumInfoList; on failure, the message is
     * shown as a toast.
     */
    public void getAlbumIdList(String ids) {
        PostParams params = new PostParams();
        params.put("cid", ids);
        HttpUtil.postJSONObject(activity, "http://v2.app.example/api/story/getalbums", params, new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject jsonObject) {
                RespVo respVo = GsonTools.getVo(jsonObject.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    if (jsonObject.has("data")) {
                        try {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            // A reply without data or albums ends here, and nothing is added to
                            // the grid.
                            if (jsonObject1.has("albums")) {
                                String albums = jsonObject1.getString("albums");
                                getAlbumInfoList(albums);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    activity.toast(respVo.getMessage());
                }
            }

            @Override
            public void doFailed() {
            }
        });
    }

    /**
     * Second step: the ids string is passed unchanged as the "ids" parameter of getBatch. Each
     * success appends the returned albums, and errors leave the grid as it is.
     */
    public void getAlbumInfoList(String ids) {

        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);
        CommonRequest.getBatch(params, new IDataCallBack<BatchAlbumList>() {
            @Override
            public void onSuccess(BatchAlbumList albumList) {
                mAlbumAdapter.addItem(albumList.getAlbums());
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
