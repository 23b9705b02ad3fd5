/*
 * Downloads an APK from a given URL into external storage, checks that its signatures equal this
 * app's own, and opens the system installer for it. A start command with a "url" extra, or a bound
 * client using MyBinder, calls HCUpdateStart. That sets the target file and starts a worker thread
 * running updateRunnable, which streams the file through downloadUpdateFile. The worker posts
 * progress, completion or failure messages to updateHandler, which updates downloadState and
 * downloadProgress, and clients poll these through HCUpdateState and HCUpdateProgress. After a
 * completion or failure message the service stops itself.
 */
package com.cyvaza.bbcat.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.obdatia.networkapp.network.HostSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class BbcatUpdateService extends Service {
    /**
     * These codes travel in Message.what from the worker thread to updateHandler.
     */
    private static final int DOWNLOAD_COMPLETE = 0;
    private static final int DOWNLOAD_FAIL = 1;
    private static final int DOWNLOAD_PROGRESS = 2;

    /**
     * This is static, so every instance shares it; HCUpdateStart writes it and the worker thread
     * reads it.
     */
    private static String updateUrl = "";
    // 0:未开始 1:下载中 2:完成 3:失败
    private int downloadState = 0;
    /**
     * Holds the last percentage (0–100) posted by downloadUpdateFile; it is never updated when the
     * server gives no content length.
     */
    private int downloadProgress = 0;

    private File updateDir = null;
    private File updateFile = null;
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    private BbcatApp app = null;

    /**
     * 获得Binder代理
     */
    private MyBinder myBinder = new MyBinder();

    //通过binder实现调用者Client与Service之间的通信
    public class MyBinder extends Binder {
        public void MyBinder(){
        }

        /**
         * Hands a bound client the service itself, so the client can call HCUpdateStart and poll
         * state and progress directly.
         */
        public BbcatUpdateService getService()
        {
            return BbcatUpdateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * 返回升级状态
     */
    public int HCUpdateState() {
        return downloadState;
    }

    /**
     * 返回当前下载的进度
     */
    public int HCUpdateProgress() {
        return downloadProgress;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * 开始升级
     */
    public void HCUpdateStart(String appUrl ) {
        updateUrl = appUrl;
        // If storage is not mounted, updateDir and updateFile keep their earlier values; on a
        // first call they are null, so the worker throws and the catch posts DOWNLOAD_FAIL.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            updateDir = new File(Environment.getExternalStorageDirectory(), "bbcat/");
            updateFile = new File(updateDir.getPath(), "bbcat.apk");
        }
        // The state goes back to 0 here, and downloadUpdateFile moves it to 1 once the worker
        // actually begins.
        downloadState = 0;

        updateNotification = new Notification();
        updateIntent = new Intent(this, MainActivity.class);

        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        updateNotification.icon = R.mipmap.ic_launcher;
        updateNotification.tickerText = "开始下载";
        // The network work runs off the caller's thread, and results come back only through
        // updateHandler messages.
        new Thread(new updateRunnable()).start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // When the service is restarted with a null intent, no download is started.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String appUrl = intent.getStringExtra("url");
        HCUpdateStart(appUrl);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that created the service, so the
     * Toast and startActivity below run on that thread rather than the worker.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_COMPLETE:
                {
                    updateNotification.flags = updateNotification.flags |  Notification.FLAG_AUTO_CANCEL;
                    Uri uri = Uri.fromFile(updateFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // A Service has no task of its own, so starting an activity from it needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    updatePendingIntent = PendingIntent.getActivity(BbcatUpdateService.this, 0, intent, 0);
                    updateNotification.defaults = Notification.DEFAULT_SOUND;
                    updateNotification.tickerText = "下载完成";
                    startActivity(intent);
                    stopService(updateIntent);
                    stopSelf();
                    // The state is set after stopSelf, but a client still holding the service
                    // reference will read 2.
                    downloadState = 2;
                    break;
                }
                case DOWNLOAD_PROGRESS:
                {
                    downloadProgress = msg.arg1;
                    break;
                }
                case DOWNLOAD_FAIL:
                    downloadState = 3;
                    Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                    stopSelf();
                    break;

                default:
                    stopService(updateIntent);
                    stopSelf();
                    break;
            }
        }
    };

    class updateRunnable implements Runnable {
        /**
         * One Message is obtained when the runnable is built and is sent at most once, as either
         * COMPLETE or FAIL.
         */
        Message message = updateHandler.obtainMessage();

        public void run() {
            try {
                if (!updateDir.exists())
                    updateDir.mkdirs();
                if (!updateFile.exists())
                    updateFile.createNewFile();
                // Only a positive byte count counts as success; a zero-byte body sends no message,
                // which leaves downloadState at 1 and the service running.
                if (downloadUpdateFile(updateHandler, updateUrl, updateFile) > 0) {
                    // A signature mismatch is turned into an exception so that it follows the same
                    // DOWNLOAD_FAIL path as network errors.
                    if (!isSignedLikeThisApp(updateFile)) {
                        throw new Exception("fail!");
                    }
                    message.what = DOWNLOAD_COMPLETE;
                    updateHandler.sendMessage(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                updateHandler.sendMessage(message);
            }
        }
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, and its signature
     * array equals this package's array element by element in the same order; a parse failure or
     * missing own package gives false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, own.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the number of bytes written. Any 404 or I/O error propagates to the caller, which
     * posts DOWNLOAD_FAIL.
     */
    public long downloadUpdateFile(Handler handler, String httpUrl, File saveFile) throws Exception {
        long count = 0;
        int tmpFileSize = 0;
        downloadState = 1;
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            // The URL is passed through HostSetting.rewrite before it is opened.
            URL urlStr = new URL(HostSetting.rewrite(httpUrl));
            urlConnection = (HttpURLConnection) urlStr.openConnection();
            urlConnection.setRequestProperty("User-Agent", "PacificHttpClient");
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(20 * 1000);
            // getContentLength returns -1 when the length is unknown, and the skip inside the loop
            // then suppresses all progress messages.
            tmpFileSize = urlConnection.getContentLength();
            if (urlConnection.getResponseCode() == 404) {
                throw new Exception("fail!");
            }

            is = urlConnection.getInputStream();
            // Opening with false truncates any earlier bbcat.apk rather than appending to it.
            os = new FileOutputStream(saveFile, false);
            byte buffer[] = new byte[4096];
            int readsize = 0;
            int progress=0;
            while ((readsize = is.read(buffer)) > 0) {
                Message message = new Message();

                os.write(buffer, 0, readsize);
                count += readsize;

                if (tmpFileSize <= 0) continue;

                // Messages are throttled to roughly every 10%. With a 100000-byte file, the first
                // 4096-byte chunk reports 4% and sets progress to 10; the next report waits until
                // the percent reaches 21, which sets progress to 20, then 31, and so on.
                if((progress!=0)&&((int) (count * 100 / tmpFileSize)-10 <= progress))continue;//with 10%

                progress +=10;
                message.what = DOWNLOAD_PROGRESS;
                // count is a long, so count * 100 cannot overflow before the division; for
                // example, 50000 * 100 / 100000 gives 50.
                message.arg1 = (int) ((count * 100) / tmpFileSize);
                handler.sendMessage(message);
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
        return count;
    }
}
