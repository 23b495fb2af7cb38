/*
 * An unbound started Service that starts the upload limit controller on each start command and
 * stops it when the service is destroyed.
 */
package com.jd.solroza.upload.limit;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jd.solroza.services.ServiceContainer;

/**
 * 定时从服务器更新企业的上传限制
 */
public class UploadLimitServices extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ServiceContainer.getInstance().getUploadLimitController(getApplicationContext()).begin();
		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// begin again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		ServiceContainer.getInstance().getUploadLimitController(getApplicationContext()).destroy();
		super.onDestroy();
	}
}
