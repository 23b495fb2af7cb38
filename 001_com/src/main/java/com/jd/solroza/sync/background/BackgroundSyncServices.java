/*
 * On each start command, launches an update-time check through the shared sync controller unless
 * the static start flag reads 1. When the service is destroyed, it stops that controller's sync.
 * The flag is read and written under the class lock.
 */
package com.jd.solroza.sync.background;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jd.solroza.services.ServiceContainer;

/**
 * 后台与服务器同步文件与文件夹列表：启动时查询云端的更新时间，有更新则开始同步
 */
public class BackgroundSyncServices extends Service {

	/** 1:正在同步 0:未同步 */
	private static int start = 0;

	public static synchronized int isStart() {
		return start;
	}

	public static synchronized void setStart(int isStart) {
		start = isStart;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This class only reads the flag. While it stays 0, every start command launches another
		// getUpdateTime thread.
		if (isStart() == 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServiceContainer.getInstance().getBackgroundSyncController(getApplicationContext()).getUpdateTime();
				}
			}).start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// stopSync runs before super.onDestroy, on the main thread.
		ServiceContainer.getInstance().getBackgroundSyncController(getApplicationContext()).stopSync();
		super.onDestroy();
	}
}
