/*
 * Started service that asks the shared file sync controller to begin syncing on every start
 * command.
 */
package com.jd.solroza.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 启动时载入后台工作：按已保存的备份设置开始自动备份
 */
public class LoadingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ServiceContainer.getInstance().getFileSyncController(getApplicationContext()).beginSync();
		// START_STICKY has the system recreate the service after it is killed, which runs
		// beginSync again.
		return START_STICKY;
	}
}
