/*
 * Downloads the APK from AppUpdateManager.m_APKURL into a fixed file under the app's files
 * directory, resuming a partial file with an HTTP Range request when the server allows it.
 * onStartCommand picks the target path, sets up the notification channel, posts a 0% notification
 * and starts a worker thread running updateRunnable. The worker reports progress by replacing the
 * notification and broadcasting UPDATE_RECEIVER intents that carry a flag extra. At the end it
 * posts a message to a Handler, which broadcasts the file URI on success, or a failure flag
 * followed by stopping the service.
 */
package com.tortatix.mini.updateengine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.tortatix.mini.kof97.FlurryAppManager;
import com.tortatix.mini.kof97.GameApp;
import com.tortatix.mini.kof97.LedoFileProvider;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdateService extends Service {

    private File updateDir = null;
    private File updateFile = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    /**
     * Byte count at the last progress notification. It lives on the service instance, so it keeps
     * its value across downloads.
     */
    private long mNotifiedSize = 0;

    private NotificationChannel mChannel = null;
    private NotificationManager updateNotificationManager = null;
    public static String s_strAppName = "拳皇97OL";
    /**
     * Notification channel id on Android 8.0 and newer; startNotify must pass the same id.
     */
    public static String s_strSuffix = "kof97ol";
    /**
     * Must be set before startNotify runs, because every builder uses it as the small icon.
     */
    public static int s_iconid;

    @Override
    public int onStartCommand(Intent i, int flags, int startId)
    {
        FlurryAppManager.log("AUS_onStartCommand");
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead. Both branches use the file name kof97.apk, so a later start can
        // find a partial file to resume.
        if(null != GameApp.getApp().getExternalFilesDir(null))
        {
            updateDir = new File(GameApp.getApp().getExternalFilesDir(null).getAbsolutePath(), AppUpdateManager.m_DownloadDir);
            updateFile = new File(updateDir.getPath(), "kof97" + ".apk");
        }
        else
        {
            updateDir = new File(GameApp.getApp().getFilesDir().getAbsolutePath(), AppUpdateManager.m_DownloadDir);
            updateFile = new File(updateDir.getPath(), "kof97" + ".apk");
        }

        s_iconid = GameApp.getApp().getUpdateResourceId("icon_kof", "drawable");
        // 设置含PendingIntent的Notification
        updateIntent = new Intent();
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        // 取出通知对象
        updateNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // 如果8.0以上要先创建通知渠道
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // 创建通道id
            String notifiSuffix = s_strSuffix;
            // 通道名
            String notifiName = s_strAppName;
            // 重要性(这里是IMPORTANCE_LOW)
            mChannel = new NotificationChannel(notifiSuffix, notifiName, NotificationManager.IMPORTANCE_LOW);
            mChannel.enableLights(false);
            mChannel.setDescription("just show notice");
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(false);
            // 振动模式
            long[] time = {100, 200, 300, 400, 500, 400, 300, 200, 400};
            // The pattern is stored on the channel, although vibration was disabled just above.
            mChannel.setVibrationPattern(time);
            updateNotificationManager.createNotificationChannel(mChannel);
        }

        // 第一次开始通知
        startNotify(this, s_strAppName, "0%", updatePendingIntent);

        // Network I/O on the main thread throws NetworkOnMainThreadException, so the download runs
        // on its own thread.
        Thread downLoadThread = new Thread(new updateRunnable());
        downLoadThread.start();
        return super.onStartCommand(i, flags, startId);
    }

    /**
     * 创建通知
     */
    public void startNotify(Context context, String title, String content, PendingIntent intent)
    {
        // Picks a builder by API level: the channel-aware Notification.Builder on 8.0 and newer,
        // NotificationCompat on 6.0 to 7.1, and the plain Notification.Builder on 4.1 to 5.1.
        // Below 4.1 nothing is posted.
        Notification notification = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){ //大于8.0
            //需要使用创建的通道id
            Notification.Builder builder = new Notification.Builder(context,s_strSuffix);
            builder.setAutoCancel(false)
                    .setContentIntent(intent)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setOngoing(false)
                    .setSmallIcon(s_iconid)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title)  // 标题
                    .setContentText(content) // 内容
                    .setSmallIcon(s_iconid)  // 设置小图标
                    .setContentIntent(intent)   //点击后的intent
                    .setAutoCancel(false)      // 用户单击通知后不自动删除
                    .setOngoing(false)        //不是正在运行的项目，能清除
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(false)
                    .setContentIntent(intent)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setOngoing(false)
                    .setSmallIcon(s_iconid)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        }
        if(notification != null){
            // Always uses id 0, so each call replaces the previous notification instead of adding
            // another.
            updateNotificationManager.notify(0,notification);
        }

    }

    @Override
    public IBinder onBind(Intent i)
    {
        return null;
    }
    /**
     * Performs one download and passes the outcome to updateHandler. Its constants serve both as
     * msg.what values and as the flag extra in broadcasts.
     */
    public class updateRunnable implements Runnable
    {
        public static final int DOWNLOAD_COMPLETE = 0;
        public static final int DOWNLOAD_FAIL = DOWNLOAD_COMPLETE + 1;
        public static final int DOWNLOADING = DOWNLOAD_FAIL + 1;

        // 先声明一个updateHandler对象
        private final Handler updateHandler = new Handler()
        {
            // 信息处理
            @SuppressWarnings("deprecation")
            @Override
            public void handleMessage(Message msg)
            {
                String name;
                String complete;
                String fail;
                try
                {
                    // Texts come from string resources, with hardcoded fallbacks if a lookup
                    // throws.
                    name = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_game_name", "string"));
                    complete = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_download_finish_tip", "string"));
                    fail = GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_download_fail_tip", "string"));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    name = "拳皇97OL";
                    complete = "下载完成,点击安装。";
                    fail = "下载失败，请重新开启客户端重试！";
                }
                switch (msg.what)
                {
                    // 下载完成，点击安装
                    case DOWNLOAD_COMPLETE:
                        // 把下载好的apk的Uri广播出去
                        FlurryAppManager.log("AUS_DOWNLOAD_COMPLETE");
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String PackageName = GameApp.getApp().getPackageName();
                            uri = LedoFileProvider.getUriForFile(GameApp.getApp(), PackageName + ".ledo.fileprovider", AppUpdateService.this.updateFile);
                        } else {
                            uri = Uri.fromFile(AppUpdateService.this.updateFile);
                        }
                        try {
                            Intent i = new Intent();
                            i.setAction("android.intent.action.UPDATE_RECEIVER");
                            i.putExtra("urifile", uri);
                            i.putExtra("flag", DOWNLOAD_COMPLETE);
                            // Lets whoever opens the URI read the APK without holding storage
                            // permission.
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                            AppUpdateService.this.sendBroadcast(i);
                        }catch (Exception e)
                        {
                        }
                        startNotify(AppUpdateService.this, name, complete, updatePendingIntent);
                        break;
                    // 下载失败
                    case DOWNLOAD_FAIL:
                    {
                        FlurryAppManager.log("AUS_DOWNLOAD_FAIL");
                        startNotify(AppUpdateService.this, name, fail, updatePendingIntent);
                        Intent i = new Intent();
                        i.setAction("android.intent.action.UPDATE_RECEIVER");
                        i.putExtra("flag", DOWNLOAD_FAIL);
                        sendBroadcast(i);
                    }
                    // 继续执行，停止服务
                    default:
                        stopSelf();
                        break;
                }
            }
        };

        /**
         * The Handler is created when updateRunnable is constructed on the main thread in
         * onStartCommand, so handleMessage runs there. One Message is obtained up front, and run
         * sets its what before sending it.
         */
        Message message = updateHandler.obtainMessage();
        /**
         * Last-Modified time of the server file, set by GetDownloadFileSize; 0 when the header is
         * absent.
         */
        private long mFileModified = 0;

        @Override
        public void run()
        {
            // Assumes success; the catch switches it to DOWNLOAD_FAIL.
            message.what = DOWNLOAD_COMPLETE;
            try
            {
                if (!updateDir.exists())
                {
                    updateDir.mkdirs();
                }

                if (!updateFile.exists())
                {
                    updateFile.createNewFile();
                }
                // 网络文件地址
                if (downloadUpdateFile(AppUpdateManager.m_APKURL, updateFile) > 0)
                {
                    // A result of 0 bytes sends no message, so no broadcast fires.
                    updateHandler.sendMessage(message);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                message.what = DOWNLOAD_FAIL;
                // 发送消息
                updateHandler.sendMessage(message);
            }
        }

        /**
         * Returns the number of bytes in saveFile after the transfer, or the existing length when
         * it already equals the server size. Exceptions are rethrown so that run reports
         * DOWNLOAD_FAIL.
         */
        public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception
        {
            HttpURLConnection httpConnection = null;
            InputStream is = null;
            RandomAccessFile fos = null;

            try
            {
                long currentSize = 0;
                if(saveFile.exists()) {
                    currentSize = saveFile.length();    //下载到的字节数
                }
                // Must run before the check below, because it also sets mFileModified.
                long fileSize = GetDownloadFileSize(downloadUrl);
                // 本地文件比服务器上的包旧或大, 是旧包: 从头下载
                if( mFileModified > saveFile.lastModified() || fileSize > 0 && fileSize < currentSize ) {
                    currentSize = 0;
                }
                // Example: 4000000 on both sides returns 4000000 without a second request. When
                // the server sends no length (-1), this shortcut never applies.
                if( fileSize > 0 && fileSize == currentSize ) {
                    return  currentSize;
                }

                long totalSize = 0;
                long updateTotalSize = 0;

                URL url = new URL(downloadUrl);
                httpConnection = (HttpURLConnection) url.openConnection();
                httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
                if (currentSize > 0)
                {
                    // Example: 1500000 bytes on disk sends "bytes=1500000-".
                    httpConnection.setRequestProperty("Range", "bytes=" + currentSize + "-");
                }
                httpConnection.setConnectTimeout(10000);
                httpConnection.setReadTimeout(20000);

                // A 206 reply keeps the offset; a 200 reply carries the whole body.
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    currentSize = 0;    // 服务器不支持断点, 发来整个文件
                }
                // Content length of this reply only, so the resumed offset is added. Example:
                // 1500000 on disk plus 2500000 remaining gives 4000000, shown as "3.81MB".
                updateTotalSize = httpConnection.getContentLength();
                totalSize = currentSize + updateTotalSize;
                String strdownloadtotalsize = String.format("%.2f", ((double)totalSize) / 1024 / 1024) + "MB";

                // 4xx and 5xx replies abort before the file is opened.
                if (httpConnection.getResponseCode()/100 == 4 ||
                        httpConnection.getResponseCode()/100 == 5 ) {
                    throw new Exception("fail!");
                }

                is = httpConnection.getInputStream();
                fos = new RandomAccessFile(saveFile, "rw");
                // Truncates the file to the resume offset, so after a 200 reply the old bytes are
                // dropped and writing restarts at 0.
                fos.setLength(currentSize);
                fos.seek(currentSize);
                int readsize = 0;
                String strdownloadsize = "";
                byte buffer[] = new byte[4096];
                String strname = "";
                try
                {
                    strname =GameApp.getApp().getString(GameApp.getApp().getUpdateResourceId("strinfo_downloading_tip", "string")) ;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    strname = "正在下载";
                }

                while ((readsize = is.read(buffer)) > 0)
                {
                    fos.write(buffer, 0, readsize);
                    currentSize += readsize;    //总的已下载大小目前等于总的完成大小
                    // 为了防止频繁的通知导致应用吃紧，这里是文件长度每增加100K通知一次
                    if (currentSize - mNotifiedSize > 100000)
                    {
                        mNotifiedSize = currentSize;

                        strdownloadsize = String.format("%.2f", ((double)currentSize) / 1024 / 1024) + "MB";
                        String Progress = strdownloadsize + "/" + strdownloadtotalsize;
                        // Example: 2000000 of 4000000 bytes yields "1.91MB/3.81MB  50.00%".
                        double nowPro = 100 * ((double)currentSize) / ((double)totalSize);
                        Progress += "  " + String.format("%.2f", nowPro) + "%";
                        startNotify(AppUpdateService.this, strname, Progress, updatePendingIntent);
                        Intent i = new Intent();
                        i.setAction("android.intent.action.UPDATE_RECEIVER");
                        i.putExtra("flag", DOWNLOADING);
                        i.putExtra("progress", Progress);
                        // Sends the same progress text as the notification so that a listening
                        // screen can show it.
                        AppUpdateService.this.sendBroadcast(i);
                    }
                }

                return currentSize;
            }
            catch (Exception e)
            {
                throw e;
            } finally {
                // 关闭资源
                if (httpConnection != null)
                {
                    httpConnection.disconnect();
                }
                if (is != null)
                {
                    is.close();
                }
                if (fos != null)
                {
                    fos.close();
                }
            }
        }

        /**
         * Opens a separate connection only to read Content-Length and Last-Modified. It returns -1
         * when the server gives no length, and 0 when the request throws, in which case
         * mFileModified is left unchanged.
         */
        long GetDownloadFileSize(String downloadUrl){
            long size = 0;
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                size = httpConnection.getContentLength();
                mFileModified = httpConnection.getLastModified();
                httpConnection.disconnect();
            }catch (Exception e){
                e.printStackTrace();
            }
            return  size;
        }
    }
}
