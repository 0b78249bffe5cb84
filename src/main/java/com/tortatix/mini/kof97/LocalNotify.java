/*
 * Schedules local notifications through AlarmManager and posts them when the alarm broadcast
 * arrives. init stores the activity, icon and app name in static fields that scheduling relies on.
 * addAlarm turns an epoch-seconds time into a one-shot, daily or weekly alarm whose broadcast
 * Intent carries everything LocalNotifyReceiver needs. The receiver then calls
 * notifyByAlarmByReceiver to show a notification that opens the stored activity class. A static
 * map records which alarm ids are set so cancelAllAlarm can cancel them.
 */
package com.tortatix.mini.kof97;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;
import java.util.Map;

public class LocalNotify {
	public static Activity s_activity = null;
	/**
	 * Stays 0 if init ran without GameApp; LocalNotifyReceiver drops any alarm whose icon id is 0.
	 */
	public static int s_iconid = 0;
	public static String s_strAppName = ""; 
	/**
	 * Used both as the prefix of each alarm's Intent action and as the notification channel id.
	 */
	public static String s_strSuffix = "kof97ol";
	/**
	 * Cancelled ids stay in the map with false rather than being removed.
	 */
	private static HashMap<Integer, Boolean> s_mapAlarmIDSet = new HashMap<Integer, Boolean>();//id，是否被设置
	
	/**
	 * Must run before addAlarm; without it s_activity is null and scheduling silently does
	 * nothing. Without GameApp the icon id stays 0 and a fixed name is used.
	 */
	static public void init(Activity current) {
		s_activity = current;
		if(GameApp.getApp() != null) {
			s_iconid = GameApp.getApp().getUpdateResourceId("icon_kof", "drawable");
			s_strAppName = s_activity.getString(GameApp.getApp().getUpdateResourceId("app_name", "string"));
		}
		else {
			s_strAppName = "拳皇97OL";
		}	
	}
	
	/**
	 * timeSec is an epoch time in seconds. iRepeat 1 repeats daily, 2 repeats weekly, and any
	 * other value fires once. The id is marked as set before scheduling, even when a one-shot time
	 * has passed and nothing is scheduled.
	 */
	static public void addAlarm(int id, long timeSec, int iRepeat, String content) {
		// 计算触发时刻
		long timeMillSec = timeSec * 1000;
		long currentMillSec = System.currentTimeMillis();
		
		Boolean bSet = s_mapAlarmIDSet.get(id);
		if(bSet == null || bSet == false) {
			s_mapAlarmIDSet.put(id, true);
		}
		
		if(iRepeat == 1) {
			if(timeMillSec < currentMillSec) {
				// A past daily time moves forward one day (86,400,000 ms) only once; for example,
				// 08:00 requested at 09:00 becomes 08:00 tomorrow, but a time more than a day back
				// stays in the past.
				timeMillSec += 24 * 60 * 60 * 1000;
			}
			setRepeatingAlarm(timeMillSec, 24 * 60 * 60 * 1000, id, content);
		} else if (iRepeat == 2) {
			if(timeMillSec < currentMillSec) {
				// 7 * 24 * 60 * 60 * 1000 = 604,800,000 still fits in an int, so the product does
				// not overflow before widening to long.
				timeMillSec += 7 * 24 * 60 * 60 * 1000;
			}
			setRepeatingAlarm(timeMillSec,  7 * 24 * 60 * 60 * 1000, id, content);
		} else {
			// One-shot alarms in the past are dropped, not fired late.
			if(timeMillSec >= currentMillSec) {
				setAlarm(timeMillSec, id, content);
			}
		}
	}
	
	static private void setAlarm(long timeMillSec, int id, String content) {
		if(s_activity == null) return;
		AlarmManager am = (AlarmManager)s_activity.getSystemService(Context.ALARM_SERVICE);
		// 创建激活的目标
		Intent intent = new Intent(s_activity.getApplicationContext(), LocalNotifyReceiver.class);
		intent.putExtra("classname", s_activity.getClass().getCanonicalName());
		intent.putExtra("content", content);
		intent.putExtra("appname", LocalNotify.s_strAppName);
		intent.putExtra("iconid", LocalNotify.s_iconid);
		// Request code and action both derive from id, so each id gets its own PendingIntent.
		// Re-adding an id with FLAG_UPDATE_CURRENT replaces its extras and reschedules it instead
		// of adding a second alarm.
		intent.putExtra("index", id);
		intent.setAction(s_strSuffix + id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(s_activity.getApplicationContext(), 
        		id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, timeMillSec, pendingIntent);
	}
	
	static private void setRepeatingAlarm(long timeMillSec, long interval, int id, String content) {
		if(s_activity == null) return;
		AlarmManager am = (AlarmManager)s_activity.getSystemService(Context.ALARM_SERVICE);
		// 创建激活的目标
		Intent intent = new Intent(s_activity.getApplicationContext(), LocalNotifyReceiver.class);
		intent.putExtra("classname", s_activity.getClass().getCanonicalName());
		intent.putExtra("content", content);
		intent.putExtra("appname", LocalNotify.s_strAppName);
		intent.putExtra("iconid", LocalNotify.s_iconid);
		intent.putExtra("index", id);
		intent.setAction(s_strSuffix + id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(s_activity.getApplicationContext(), 
        		id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.setRepeating(AlarmManager.RTC_WAKEUP, timeMillSec, interval, pendingIntent);
	}
	
	/**
	 * Called from LocalNotifyReceiver with the values stored in the alarm's extras. index is both
	 * the PendingIntent request code and the notification id, so a newer notification with the
	 * same index replaces the old one. Below API 16 no builder runs, notification stays null and
	 * nothing is posted.
	 */
	static public void notifyByAlarmByReceiver(final Context context, String className, String title, String content, int index) {
		// 无context
		if(context == null)
			return;
		
        NotificationManager nManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 如果无notificationManager则重新获取
        if(nManager == null)
        	nManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        // A tap opens the activity class recorded when the alarm was set, resolved inside this
        // app's package.
        intent.setClassName(context.getPackageName(), className);
        PendingIntent pi = PendingIntent.getActivity(
        		context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= 26) {
            // API 26 and up needs a channel; its id s_strSuffix matches the id passed to the
            // builder below.
            NotificationChannel channel = new NotificationChannel(s_strSuffix, s_strAppName, NotificationManager.IMPORTANCE_HIGH);
			// 配置通知渠道的属性
			channel.enableLights(true);// 设置是否显示通知指示灯
			channel.setDescription("just show notice");// 设置渠道描述
			channel.setLightColor(Color.GREEN);// 设置需要指示灯时的颜色
			channel.enableVibration(true);// 以下是与震动有关的内容
			channel.setVibrationPattern(new long[] {100, 200, 300, 400, 500, 400, 300, 200, 400});
			nManager.createNotificationChannel(channel);
			
	        Notification.Builder builder = new Notification.Builder(context, s_strSuffix);
	        builder.setAutoCancel(true).setContentIntent(pi).setContentTitle(title).setContentText(content)
	                .setOngoing(false).setSmallIcon(s_iconid).setWhen(System.currentTimeMillis());
	        notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= 23) {// 兼容android6
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);//用于兼容现在或后面的android版本        
	        builder.setContentTitle(title).setContentText(content)
	                .setSmallIcon(s_iconid).setContentIntent(pi).setAutoCancel(true)
	                .setOngoing(false).setWhen(System.currentTimeMillis());
	        notification=builder.build();
        }
        else if(Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 22) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(true).setContentIntent(pi).setContentTitle(title).setContentText(content)
                    .setOngoing(false).setSmallIcon(s_iconid).setWhen(System.currentTimeMillis());
            notification = builder.build();
        }
        
        if(notification != null) {
        	nManager.notify(index, notification);	
        }
	}
	
	/**
	 * Rebuilds an Intent with the same component, action and request code used when scheduling;
	 * PendingIntent matching ignores extras, so this finds the alarm that was set. The map entry
	 * is then set to false but kept.
	 */
	static private void cancelAlarm(int id) {
		if(s_activity == null) return;
		try {
			AlarmManager am = (AlarmManager)s_activity.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(s_activity.getApplicationContext(), LocalNotifyReceiver.class);
			intent.setAction(s_strSuffix + id);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(s_activity.getApplicationContext(),
					id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pendingIntent);
			Boolean bSetted = s_mapAlarmIDSet.get(id);
			if(bSetted != null && bSetted) {
				s_mapAlarmIDSet.put(id, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static public void cancelAllAlarm() {
		if(s_activity == null) return;
		// cancelAlarm only overwrites the value of an existing key, which is not a structural
		// change to the HashMap, so the iteration does not throw ConcurrentModificationException.
		for(Map.Entry<Integer, Boolean> entry : s_mapAlarmIDSet.entrySet()) {
		    Integer id = entry.getKey();
		    Boolean bSetted = entry.getValue();
		    if(bSetted != null && bSetted) {
		    	cancelAlarm(id);
		    }
		}
	}
}
