/*
 * Shows a splash image and, after a five-second timer, routes the user onward: push launches go to
 * MainActivity with their extras forwarded, the first launch goes to FirstInstallActivity, and
 * other launches show the last stored ad with a three-second skippable countdown, or go straight
 * to MainActivity when there is no ad or its image file is missing. The timer task runs off the UI
 * thread, so the ad display is posted through the handler. onDestroy cancels the timer so a
 * pending route cannot fire after the screen is gone.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.utils.SpUtil;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.api.AdvertisementDao;
import com.cyvaza.bbcat.bean.Ad;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.utils.AdvertiseUtil;
import com.cyvaza.bbcat.widget.CircleTextProgressbar;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WelcomeActivity extends BaseActivity {
    private ImageView iv_welcome;


    private boolean isPush = false;
    String news_id = "";
    String url = "";
    String flush = "";
    String qid = "";
    //广告布局
    private ImageView iv_ad_image;
    private CircleTextProgressbar pb_circle;
    private List<Ad> alist;
    private Ad mAdver = null;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When this activity is launched into a task that already has activities below it, it
        // closes at once instead of running the splash flow a second time.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        Intent mIntent = getIntent();
        isPush = mIntent.getBooleanExtra("push", false);

        // The keys "0" and "1" hold the news id and url, and the push branch passes them to
        // MainActivity under the same keys.
        news_id = mIntent.getStringExtra("0");
        url = mIntent.getStringExtra("1");
        flush = mIntent.getStringExtra("flush");
        qid = mIntent.getStringExtra("qid");

        iv_welcome = (ImageView) findViewById(R.id.iv_welcome);

        iv_ad_image = (ImageView) findViewById(R.id.iv_ad_image);
        iv_ad_image.setVisibility(View.GONE);

        pb_circle = (CircleTextProgressbar) findViewById(R.id.pb_circle);
        // Tapping the countdown skips the rest of the ad and opens MainActivity at once.
        pb_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pb_circle.setVisibility(View.GONE);
                pb_circle.stop();
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // The countdown reports progress, and a value of zero means the three seconds set in the
        // handler have run out.
        pb_circle.setmCountdownProgressListener(new CircleTextProgressbar.OnCountdownProgressListener() {
            @Override
            public void onProgress(int what, int progress) {
                if (progress == 0) {
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // The ad list is read once here, before the timer fires, and the handler later takes only
        // its last element.
        alist = AdvertisementDao.getAdDataList();

        pb_circle.setVisibility(View.GONE);

        Glide.with(getApplicationContext()).load(R.drawable.welcome).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(new GlideDrawableImageViewTarget(iv_welcome, 1));

        mTimer = new Timer();
        // The task runs once, 5000 ms after scheduling, on the Timer's own background thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isPush) {

                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    intent.putExtra("push", isPush);
                    intent.putExtra("1", url);
                    intent.putExtra("0", news_id);
                    intent.putExtra("flush", flush);
                    intent.putExtra("qid", qid);
                    startActivity(intent);
                    finish();
                } else {
                    // The flag defaults to true, so a missing key counts as a first launch.
                    // commit() writes it synchronously before leaving, so the next launch reads
                    // false.
                    SharedPreferences pref = getSharedPreferences("sp_bbcat", Context.MODE_PRIVATE);
                    boolean isFirstInstall = pref.getBoolean("firstinstall", true);
                    if (isFirstInstall) {
                        pref.edit().putBoolean("firstinstall", false).commit();
                        Intent intent = new Intent(WelcomeActivity.this, FirstInstallActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        if (alist != null && alist.size() > 0) {
                            // Showing the ad touches views, so it is sent to the handler rather
                            // than run on the timer thread.
                            handler.sendEmptyMessage(0);
                        } else {
                            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        }, 5000);
    }

    /**
     * Created during construction on the main thread, this handler runs handleMessage on the UI
     * thread. It assumes alist is non-empty, which the timer checks before sending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mAdver = alist.get(alist.size() - 1);
            File mAdverFile = new File(mAdver.getAndroidimg());

            // If the stored image path no longer exists on disk, the ad is skipped and
            // MainActivity opens directly.
            if (mAdverFile.exists()) {
                Bitmap image = AdvertiseUtil.scaleImgSize(mAdverFile);
                new BitmapDrawable(image);
                Glide.with(getApplicationContext())
                        .load(mAdverFile).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().into(new GlideDrawableImageViewTarget(iv_ad_image, 1));
                iv_ad_image.setVisibility(View.VISIBLE);
                //倒计时3秒
                pb_circle.setVisibility(View.VISIBLE);
                // A value of 3000 ms gives the three-second countdown, and the progress listener
                // navigates when it reaches zero.
                pb_circle.setTimeMillis(3000);
                pb_circle.reStart();
            } else {
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    public void initBusiness() {
        // For a logged-in user whose stored "isbind" flag is false, this calls
        // SimpleUtils.BindloginOut.
        if (SimpleUtils.isLogin(activity)) {
            SpUtil sp = new SpUtil(activity, "sp_bbcat");
            boolean isbind = sp.getBoolValue("isbind");

            if (!isbind) {

                SimpleUtils.BindloginOut(activity);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the first one right after onCreate.
        AdvertiseUtil.getLoadingAd(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling discards the pending five-second task if it has not run yet.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    // 判断广告投放期限
    private boolean isDeadline(final Ad mAdver) {
        boolean isHave = false;
        // Appending "000" to the end value multiplies it by 1000 through string concatenation, so
        // an end of "12" becomes 12000 before it is compared with the current time in
        // milliseconds.
        long mAdverEndTime = Long.parseLong(mAdver.getEnd() + "000");
        // 当前时间已超过投放截止期
        if (AdvertiseUtil.getCurrentDateMil() > mAdverEndTime) {
            isHave = true;
        }
        return isHave;

    }

    @Override
    public int setLayoutResID() {
        return R.layout.activity_welcome;
    }
}
