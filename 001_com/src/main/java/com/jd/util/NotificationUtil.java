/*
 * Posts and clears status-bar notices, and handles a forced logout. The three send methods share
 * one private builder and differ only in their fixed id and system icon. Because each kind keeps
 * one id, a new backup, upload-error or push notice replaces the earlier one of that kind rather
 * than stacking. logout first resets app state through ServiceContainer's app-state service, then
 * cancels the backup and upload notices, and last starts the activity registered for the login
 * action.
 */
package com.jd.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.jd.solroza.services.ServiceContainer;

/**
 * 通知栏消息与登出
 */
public class NotificationUtil {

	/** 备份完成的通知 */
	private static final int ID_BACKUP = 9999;
	/** 上传错误的通知 */
	private static final int ID_UPLOAD = 10000;
	/** 推送消息的通知 */
	private static final int ID_PUSH = 10001;

	/**
	 * With auto-cancel, a tap on the notice removes it, and NotificationManager.notify with an id
	 * that is already shown updates that notice in place.
	 */
	private static void notify(Context context, int id, int icon, String title, String message) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(icon).setContentTitle(title).setContentText(message).setAutoCancel(true);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(id, builder.build());
	}

	public static void sendBackupFinishNotify(Context context, String title, String message) {
		notify(context, ID_BACKUP, android.R.drawable.stat_sys_upload_done, title, message);
	}

	public static void sendUpload507Notify(Context context, String title, String message) {
		notify(context, ID_UPLOAD, android.R.drawable.stat_notify_error, title, message);
	}

	public static void sendPushNotify(Context context, String title, String message) {
		notify(context, ID_PUSH, android.R.drawable.stat_notify_chat, title, message);
	}

	public static void cancelNotification(Context context, int id) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);
	}

	/** 登录失效：清除登录状态，回到登录画面 */
	public static void logout(Context context) {
		ServiceContainer.getInstance().getAppStateService().reset(context);
		cancelNotification(context, ID_BACKUP);
		cancelNotification(context, ID_UPLOAD);
		Intent intent = new Intent("solroza_business.action.login");
		// CLEAR_TOP drops any activities above an existing login activity. NEW_TASK is required
		// because startActivity is called on a Context that need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
