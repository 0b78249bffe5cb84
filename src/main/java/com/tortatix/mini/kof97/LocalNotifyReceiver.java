/*
 * Receives each alarm broadcast set by LocalNotify and turns its extras into a posted
 * notification.
 */
package com.tortatix.mini.kof97;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalNotifyReceiver extends BroadcastReceiver {
 
    @Override
    public void onReceive(Context context, Intent intent) {
        String className = intent.getStringExtra("classname");
        String appName = intent.getStringExtra("appname");
        String content = intent.getStringExtra("content");
        int index = intent.getIntExtra("index", 0);		//整数类型数据的键值，默认是0
        int iconid = intent.getIntExtra("iconid", 0);
        // Without an activity class to open or an icon id the notification cannot be built, so the
        // alarm is dropped.
        if(className == null || className.equals("") || iconid == 0)
        	return;
        
        // The alarm may start a fresh process in which LocalNotify.init never ran.
        LocalNotify.s_iconid = iconid;
        LocalNotify.s_strAppName = appName;
        // Errors while building or posting are only printed.
        try {
        	LocalNotify.notifyByAlarmByReceiver(context, className, appName, content, index);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
