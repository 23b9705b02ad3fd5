/*
 * Lets the user publish either one video or up to nine photos as an album post, with a title,
 * description and a chosen date. initBusiness reads the launch extras and requests an upload
 * token. With a video, the token reply starts compression; the compressed file then goes to Qiniu
 * through the UploadManager, and the service's reply is saved to the server, which returns the
 * fid. With photos, each image is downscaled and posted on its own, its returned id goes into ids,
 * and a thumbnail is added to the FlowLayout ahead of the trailing add tile. Publish later sends
 * fid or the comma-joined ids, so it only goes through once those uploads have finished.
 */
package com.cyvaza.bbcat.activity.photo;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.galleryfinal.GalleryConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.easemob.util.PathUtil;
import com.obdatia.networkapp.network.HostSetting;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.AppUtils;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.InitUtil;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.http.UrlConverter;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.activity.PicScannerActivity;
import com.cyvaza.bbcat.bean.CircleVo;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.bean.UploadFileVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.method.DeletePhotoMethod;
import com.cyvaza.bbcat.utils.StringUtils;
import com.cyvaza.bbcat.utils.TimeUtils;
import com.cyvaza.bbcat.widget.FlowLayout;
import com.cyvaza.bbcat.widget.GlideImageLoader;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that builds and sends one album post; the inherited activity, makeView, toast and dialog
 * helpers come from SimpleActivity.
 */
public class SendPhotoActivity extends SimpleActivity {

    @ViewInject(R.id.tv_time)
    private TextView tv_time;

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @ViewInject(R.id.tv_publish)
    private TextView tv_publish;

    @ViewInject(R.id.fl_pics)
    private FlowLayout fl_pics;

    @ViewInject(R.id.et_title)
    private EditText et_title;

    @ViewInject(R.id.et_content)
    private EditText et_content;

    @ViewInject(R.id.rl_time)
    private RelativeLayout rl_time;

    /**
     * Never assigned here, so it stays null.
     */
    private String imagePath;

    /**
     * Built in init() before any upload; it reads the token field on each put call.
     */
    private UploadManager uploadManager;

    /**
     * Qiniu upload token, filled in asynchronously by getTolen; uploadVideo needs it, so
     * compression only starts from the token callback.
     */
    private String token;

    /**
     * Server id of the saved video, set by SaveServer; Publish refuses to send a video post while
     * it is null.
     */
    private String fid;

    /**
     * Every photo chosen so far, from the launch extras and from later picker results; the picker
     * uses it to cap how many more can be chosen and to filter out photos already chosen.
     */
    private List<PhotoInfo> mPhotoInfoList;

    /**
     * True from the start of compression until the video is saved or compression or upload fails;
     * Publish blocks a video post while it is set.
     */
    private boolean isUpload;


    /**
     * Photos passed in the launching intent; null when the screen is opened for a video.
     */
    private List<PhotoInfo> selectedList;

    /**
     * Uploaded photo ids, with each id used as both key and value, so a repeated id is stored only
     * once; Publish joins the values.
     */
    private Map<String, String> ids = new HashMap<>();

    /**
     * Shared retriever for the thumbnail and duration helpers; it is created in initBusiness and
     * released in onDestroy.
     */
    private MediaMetadataRetriever metadataRetriever;

    /**
     * compressVideoPath holds the transcoder's output file, which is what actually gets uploaded.
     */
    private String videoPath,compressVideoPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the native retriever once and clears the field, so a second pass does nothing.
        if (metadataRetriever != null) {
            try {
                metadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            metadataRetriever = null;
        }
    }

    @Override
    public void initBusiness() {
        // The video branch comes first, so if both extras are present only the video is shown and
        // uploaded.
        Intent intent = getIntent();
        videoPath=intent.getStringExtra("videoPath");
        selectedList = (List<PhotoInfo>) intent.getSerializableExtra("PicturePath");
        mPhotoInfoList = new ArrayList<>();
        // The token request is asynchronous; init() and initView() below run before its reply
        // arrives.
        getTolen();
        init();
        initView();
        // Must exist before getVideoPhoto below, which uses this shared retriever.
        if(metadataRetriever==null) {
            metadataRetriever = new MediaMetadataRetriever();
        }
        if(StringUtils.isNotEmpty(videoPath)){
            Bitmap bitmap=getVideoPhoto(videoPath);
            // Three tiles per row: with a 1080 px wide screen, (1080 - 80) / 3 = 333 px square
            // tiles.
            int width=(AppUtils.getWidth(activity)-80)/3;
            View view=makeView(R.layout.item_photo);
            RelativeLayout rl_playImageView=(RelativeLayout)view.findViewById(R.id.playImageView);
            rl_playImageView.setVisibility(View.VISIBLE);
            ImageView imageView=(ImageView)view.findViewById(R.id.iv_image);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, width);
            params.leftMargin=18;
            view.setLayoutParams(params);
            imageView.setImageBitmap(bitmap);
            // Tapping the play overlay opens the original, uncompressed file in the player with no
            // transition animation.
            rl_playImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent newIntent = new Intent(SendPhotoActivity.this, VideoPlayActivity.class);
                    newIntent.putExtra("file_path", videoPath);
                    startActivity(newIntent);
                    overridePendingTransition(0, 0);
                }
            });
            fl_pics.addView(view);
        }else if(selectedList!=null){
            // Each uploadImage call below also shows the dialog, and each reply dismisses it.
            showDialog();
            PhotoInfo photo = new PhotoInfo();
            photo.setPhotoPath(imagePath);
            mPhotoInfoList.addAll(selectedList);

            int width=(AppUtils.getWidth(activity)-80)/3;
            // This first view is the add tile, so it stays the last child; photo thumbnails are
            // inserted before it.
            View view=makeView(R.layout.item_photo);
            ImageView imageView=(ImageView)view.findViewById(R.id.iv_image);
            LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, width);
            params.leftMargin=18;
            params.bottomMargin=18;
            view.setLayoutParams(params);
            imageView.setImageResource(R.drawable.babydiary_add_note);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GalleryConfig.Builder builder = new GalleryConfig.Builder(activity);
                    builder.imageloader(new GlideImageLoader());
                    // 是否开启多选模式
                    builder.mutiSelect();
                    // Limits the picker to the slots left out of nine: with 3 photos chosen, at
                    // most 6 more.
                    builder.mutiSelectMaxSize(9 - mPhotoInfoList.size());
                    builder.filter(mPhotoInfoList);
                    builder.showCamera();
                    GalleryFinal.open(builder.build());
                }
            });
            fl_pics.addView(view);

            // Starts one independent upload per photo, so thumbnails appear in the order the
            // replies arrive, not the order chosen.
            for (PhotoInfo photoInfo : selectedList) {
                uploadImage(photoInfo.getPhotoPath());
            }
        }
    }

    /**
     * Builds the Qiniu uploader; it must run before uploadVideo, which uses uploadManager.
     */
    public void init() {
        // Files above the 1 MiB threshold are sent in 512 KiB chunks, so a 3 MiB video goes up in
        // 6 pieces.
        Configuration config = new Configuration.Builder().chunkSize(512 * 1024)        // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时
                .responseTimeout(60)          // 服务器响应超时
                .zone(Zone.zone1)        // 设置七牛云上空间所在的Zone
                .urlConverter(new UrlConverter() {
                    @Override
                    public String convert(String url) {
                        // Every upload URL is passed through HostSetting.rewrite before the
                        // request is made.
                        return HostSetting.rewrite(url);
                    }
                })
                .build();
        uploadManager = new UploadManager(config);
    }

    //初始化View
    private void initView() {
        // The text is in year-month-day form with dashes, which ShowTimeSelecter parses back and
        // Publish sends as publish_time.
        tv_time.setText(TimeUtils.getNowDate());
        tv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Publish();
            }
        });
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        rl_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowTimeSelecter();
            }
        });
    }

    //获取七牛上传的token
    public void getTolen() {
        // Requests an upload token; on success it stores the token and, for a video post, starts
        // compression. A failed reply only shows the server message.
        PostParams params = new PostParams();
        params.put("access", "YOUR_ACCESS_ID");
        HttpUtils.postJSONObject(activity, "http://v2.photoapp.example/api/album/gettoken", SimpleUtils.buildUrl(activity, params),
                new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject obj) {
                        RespVo respVo = GsonTools.getVo(obj.toString(), RespVo.class);
                        if (respVo.isSuccess()) {
                            try {
                                // optJSONObject returns null when "data" is missing, and getString
                                // throws JSONException when "token" is missing; only the
                                // JSONException is caught here.
                                token = obj.optJSONObject("data").getString("token");
                                if(StringUtils.isNotEmpty(videoPath)){
                                   compressVideoResouce(SendPhotoActivity.this,videoPath);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            toast(respVo.getMessage());
                        }
                    }

                    @Override
                    public void doFailed() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Uploads the compressed file with the current token and no explicit key. On success the
     * service's JSON reply is handed to SaveServer; on failure the dialog closes and isUpload is
     * cleared so the user can retry.
     */
    public void uploadVideo(String videoPath){
        uploadManager.put(videoPath, null, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if(info.isOK())
                        {
                            Log.i("qiniu", "Upload Success");
                            SaveServer(res.toString());
                        }
                        else
                        {
                            Log.i("qiniu", "Upload Fail");
                            dismissDialog();
                            isUpload = false;
                            toast("视频上传失败，请重试");
                        }
                        // Logs the key, the response info and the body for both outcomes.
                        Log.i("qiniu", key + ",\r\n " + info + ",\r\n " + res);
                    }
                }, null);
    }

    //保存到服务器
    public void SaveServer(String info) {
        // Sends the raw Qiniu reply to the server, which answers with the fid that Publish
        // attaches to the video post.
        PostParams params = new PostParams();
        params.put("info", info);
        HttpUtils.postJSONObject(activity, "http://v2.photoapp.example/api/album/qiniuSave", SimpleUtils.buildUrl(activity, params),
                new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject obj) {
                        dismissDialog();
                        RespVo respVo = GsonTools.getVo(obj.toString(), RespVo.class);
                        if (respVo.isSuccess()) {
                            try {
                                fid = obj.optJSONObject("data").getString("fid");
                                // isUpload is only cleared when the fid is read, so a reply
                                // without fid leaves Publish blocked.
                                isUpload = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            toast(respVo.getMessage());
                        }
                    }

                    @Override
                    public void doFailed() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Validates and posts the album entry. On success it posts a RefreshEvent on the default
     * EventBus and closes the screen.
     */
    public void Publish() {
        PostParams params = new PostParams();
        params.put("description", et_content.getText().toString());
        params.put("title", et_title.getText().toString());
        String files = "";
        // Joins the ids with commas in HashMap order, which is unspecified: ids 12 and 15 may give
        // "12,15" or "15,12".
        for (String s : ids.keySet()) {
            String id = ids.get(s);
            if (Utils.isEmpty(files)) {
                files = id;
            } else {
                files += "," + id;
            }
        }
        if(StringUtils.isNotEmpty(videoPath)){
            // The params are filled before the check below; if the check fails, nothing is sent.
            params.put("files", fid);
            params.put("type","1");
            // Covers both compression in progress and an upload not yet saved, because fid stays
            // null until SaveServer succeeds.
            if (isUpload || fid == null) {
                toast("视频正在上传，请稍候！");
                return;
            }
        }else{
            params.put("files", files);
            params.put("type","2");
            // A photo post needs at least one photo whose upload succeeded; thumbnails still
            // uploading do not count yet.
            if (ids == null || ids.size() == 0) {
                toast("请选择要发布的照片");
                return;
            }
        }

        params.put("publish_time", tv_time.getText().toString());
        HttpUtils.postJSONObject(activity, "http://v2.photoapp.example/api/album/push", SimpleUtils.buildUrl(activity, params),
                new RespJSONObjectListener(activity) {
                    @Override
                    public void getResp(JSONObject obj) {
                        dismissDialog();
                        RespVo respVo = GsonTools.getVo(obj.toString(), RespVo.class);
                        if (respVo.isSuccess()) {
                            toast("发布成功");
                            DeletePhotoMethod.RefreshEvent event = new DeletePhotoMethod.RefreshEvent();
                            EventBus.getDefault().post(event);
                            finish();
                        } else {
                            toast(respVo.getMessage());
                        }
                    }

                    @Override
                    public void doFailed() {
                        dismissDialog();
                    }
                });
    }

    /**
     * Posts a downscaled copy of one photo. On success it records the returned id and inserts a
     * thumbnail with delete and preview handlers ahead of the add tile.
     */
    private void uploadImage(final String path) {
        showDialog();
        PostParams params = new PostParams();
        String child = "tempFile";
        // Makes sure the tempFile folder exists before the downscaled bitmap is written into it.
        InitUtil.createAdFolder(this, "tempFile");
        params.put("file", Utils.saveBitmapFile(this, getSmallBitmap(path), child));
        HttpUtils.postJSONObject(activity, "http://v2.photoapp.example/api//index/uploadPicture", params, new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject obj) {
                dismissDialog();
                RespVo respVo = GsonTools.getVo(obj.toString(), RespVo.class);
                if (respVo.isSuccess()) {
                    final UploadFileVo fileVo = respVo.getData(activity, obj, UploadFileVo.class);
                    // The same id is used as key and value so the delete handler can remove it by
                    // id.
                    ids.put(fileVo.getId() + "", fileVo.getId() + "");

                    // Captured as final because the delete handler below rebuilds the add tile at
                    // this same size.
                    final int width=(AppUtils.getWidth(activity)-80)/3;
                    final View view=makeView(R.layout.item_photo);
                    ImageView imageView=(ImageView)view.findViewById(R.id.iv_image);
                    final ImageView delete=(ImageView)view.findViewById(R.id.iv_delete);
                    delete.setVisibility(View.VISIBLE);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            fl_pics.removeView(view);
                            // Removes the first list entry with this path, so a photo chosen twice
                            // loses only one entry.
                            ids.remove(fileVo.getId() + "");
                            for (PhotoInfo info : mPhotoInfoList) {
                                if (info.getPhotoPath().equals(path)) {
                                    mPhotoInfoList.remove(info);
                                    break;
                                }
                            }
                            // Eight children and eight ids can only mean the add tile was gone
                            // because all nine slots were full; after this delete it is restored.
                            // With the tile present, seven photos plus the tile give eight
                            // children but only seven ids, so nothing is added.
                            if(fl_pics.getChildCount()==8 && ids.size()==8){
                                final View view2=makeView(R.layout.item_photo);
                                ImageView view_image=(ImageView)view2.findViewById(R.id.iv_image);
                                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, width);
                                params.leftMargin=18;
                                params.bottomMargin=18;
                                view2.setLayoutParams(params);
                                view_image.setImageResource(R.drawable.babydiary_add_note);
                                view2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        GalleryConfig.Builder builder = new GalleryConfig.Builder(activity);
                                        builder.imageloader(new GlideImageLoader());
                                        // 是否开启多选模式
                                        builder.mutiSelect();
                                        // Same slot limit as the first add tile, computed when the
                                        // tile is tapped.
                                        builder.mutiSelectMaxSize(9 - mPhotoInfoList.size());
                                        builder.filter(mPhotoInfoList);
                                        builder.showCamera();
                                        GalleryFinal.open(builder.build());
                                    }
                                });
                                fl_pics.addView(view2);
                            }
                        }
                    });
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the scanner with a single-item list holding the local path,
                            // starting at position "0".
                            ArrayList<CircleVo.ItemCircle.Cover> arrayList = new ArrayList<CircleVo.ItemCircle.Cover>();
                            CircleVo.ItemCircle.Cover cover = new CircleVo.ItemCircle.Cover();
                            cover.setPath(path);
                            arrayList.add(cover);
                            skip(PicScannerActivity.class, arrayList, "0");
                        }
                    });
                    LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, width);
                    params.leftMargin=18;
                    view.setLayoutParams(params);

                    view.setTag(path);
                    // The thumbnail comes from the local file through Utils.getSmallBitmap, not
                    // from the server.
                    Bitmap bitmap = Utils.getSmallBitmap(path);
                    imageView.setImageBitmap(bitmap);
                    // Inserts just before the last child, which is the add tile while fewer than
                    // nine photos are shown.
                    fl_pics.addView(view, fl_pics.getChildCount() - 1);
                    // Ten children means nine photos plus the add tile, so the tile at index 9 is
                    // removed to stop further picks.
                    if (fl_pics.getChildCount() == 10) {
                        fl_pics.removeViewAt(9);
                    }
                } else {
                    toast("获取图片失败,请重试");
                }
            }

            @Override
            public void doFailed() {
                dismissDialog();
            }
        });
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes with a sample
     * size chosen to land near 400×400.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Must run between the two decodes, because outWidth and outHeight are only filled in by
        // the bounds-only pass.
        options.inSampleSize = calculateInSampleSize(options, 400, 400);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Returns 1 when the image already fits, otherwise the smaller of the rounded height and width
     * ratios. For example, 1600×1200 against 400×400 gives round(3.0) = 3 for height and 4 for
     * width, so 3 is used and the longer side stays at or above the request.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    private Bitmap getVideoPhoto(String videoPath) {
        metadataRetriever.setDataSource(videoPath);
        // With no time given, the retriever returns a representative frame, which is used as the
        // video thumbnail.
        Bitmap bitmap = metadataRetriever.getFrameAtTime();
        return bitmap;
    }

    private int getVideoDuration(String videoPath) {
        metadataRetriever.setDataSource(videoPath);
        // The duration metadata is in milliseconds; parseInt throws if the value is missing or not
        // numeric.
        int duration = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        return duration;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results carrying request code 1002 and result code 1000; the chosen photos
        // are read from the "gallery_result_list_data" extra.
        if (requestCode == 1002 && resultCode == 1000) {
            List<PhotoInfo> selectedList = (List<PhotoInfo>) data.getSerializableExtra("gallery_result_list_data");
            if (selectedList != null) {
                // Added to the list before uploading so the slot limit counts them even while
                // their uploads are still running.
                mPhotoInfoList.addAll(selectedList);
                for (PhotoInfo photoInfo : selectedList) {
                    uploadImage(photoInfo.getPhotoPath());
                }
            }
        }
    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_send_photo;
    }

    public void ShowTimeSelecter() {
        Calendar calendar = Calendar.getInstance();
        int mYear, mMonth, mDay;
        // Reuses the date shown if it splits into exactly three dash-separated parts, otherwise
        // starts at today; split never returns null, and Integer.valueOf throws on a part that is
        // not a number.
        String strtime = tv_time.getText().toString().trim();
        String[] s = strtime.split("-");
        if (s == null || s.length != 3) {
            mYear = calendar.get(Calendar.YEAR);
            // The month is kept 1-based here to match the text, then converted to the picker's
            // 0-based month when the dialog is built.
            mMonth = calendar.get(Calendar.MONTH) + 1;
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
        } else {

            mYear = Integer.valueOf(s[0]);
            mMonth = Integer.valueOf(s[1]);
            mDay = Integer.valueOf(s[2]);
        }
        DatePickerDialog dpd = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // The picker month is 0-based, so 1 is added back to keep the text in the same
                // form the parser above expects.
                tv_time.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

            }
        }, mYear, mMonth - 1, mDay) {

            // Overrides the dialog's onStop with an empty body, so the superclass version is not
            // called.
            @Override
            protected void onStop() {
            }
        };
        dpd.show();
    }


    /**
     * Transcodes the video at its own width and height and the bitrate at index 6. Success hands
     * the output to uploadVideo; failure clears isUpload and reports on the UI thread.
     */
    public void compressVideoResouce(Context mContext, String videoPath) {

        if (TextUtils.isEmpty(videoPath))
        {
            return;
        }
        // Set before anything else so Publish is blocked from this point on.
        isUpload=true;
        showDialogforTxt("视频压缩中...");

        //转码配置项
        String tag = System.currentTimeMillis()+"";
        // A millisecond timestamp names the output, giving each run its own file under the
        // compress folder.
        PLShortVideoTranscoder mShortVideoTranscoder = new PLShortVideoTranscoder(mContext, videoPath, PathUtil.getInstance().getVideoPath() + "compress/" + tag + ".mp4");

        // A separate local retriever reads the dimensions and is released right away, leaving the
        // shared field untouched.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        media.setDataSource(videoPath);
        String height = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String weight = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String rotation = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Index 6 of the bitrate table gives 2500 * 1000 = 2,500,000.
        mShortVideoTranscoder.transcode(Integer.parseInt(weight), Integer.parseInt(height), getEncodingBitrateLevel(6), false, new PLVideoSaveListener() {
            @Override
            public void onSaveVideoSuccess(String destFile) {

                // uploadVideo is called directly from this callback, while the failure path below
                // switches to the UI thread first.
                compressVideoPath=destFile;
                uploadVideo(compressVideoPath);
            }

            @Override
            public void onSaveVideoFailed(final int errorCode) {
                SendPhotoActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        isUpload = false;
                        toast("视频压缩失败，请重试");
                        switch (errorCode) {

                        }
                    }
                });
            }

            @Override
            public void onSaveVideoCanceled() {

            }

            @Override
            public void onProgressUpdate(float percentage) {
            }
        });

    }

    //获取视频压缩参数
    private int getEncodingBitrateLevel(int progress) {
        // Plain array lookup: 0 to 8 map to 500 * 1000 up to 8000 * 1000, and any other index
        // throws ArrayIndexOutOfBoundsException.
        return ENCODING_BITRATE_LEVEL_ARRAY[progress];
    }

    /**
     * Nine rising bitrates indexed by quality level; compression always uses level 6.
     */
    public static final int[] ENCODING_BITRATE_LEVEL_ARRAY = new int[]{
            500 * 1000, 800 * 1000, 1000 * 1000, 1200 * 1000, 1600 * 1000, 2000 * 1000, 2500 * 1000, 4000 * 1000, 8000 * 1000
    };

}
