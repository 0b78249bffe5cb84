/*
 * Dispatches on the integer "flag" extra of download broadcasts: on completion it opens the system
 * package installer on the "urifile" Uri, and during a download it forwards the "progress" string
 * to UpdateEngineActivity.NotifyDownLoadSize. A missing flag reads as -1 and does nothing.
 */
package com.tortatix.mini.updateengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 接收 AppUpdateService 的下载广播: 下载中显示进度, 下载完成打开安装界面
 */
public class UpdateProgressReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getIntExtra("flag", -1)) {
            case AppUpdateService.updateRunnable.DOWNLOAD_COMPLETE:
                Uri uri = intent.getParcelableExtra("urifile");
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(uri, "application/vnd.android.package-archive");
                // The read grant lets the installer open a content Uri it does not own; NEW_TASK
                // is needed because a receiver's context is not an activity.
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(install);
                break;
            case AppUpdateService.updateRunnable.DOWNLOADING:
                UpdateEngineActivity.NotifyDownLoadSize(intent.getStringExtra("progress"));
                break;
            default:
                break;
        }
    }
}
