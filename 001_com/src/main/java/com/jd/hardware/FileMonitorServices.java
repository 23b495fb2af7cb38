/*
 * Service that, on every start, reloads the saved OpenFileInfo and, if its state equals
 * START_OBSERVER, registers its path with the shared monitor controller; on destroy it calls
 * clearChanges on that controller.
 */
package com.jd.hardware;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jd.hardware.bean.OpenFileInfo;
import com.jd.solroza.services.ServiceContainer;

/**
 * 监控打开过的下载文件是否被修改：启动时恢复对上次打开文件的监控，停止时结束监控
 */
public class FileMonitorServices extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		OpenFileInfo openFileInfo = ServiceContainer.getInstance().getAppStateService().getOpenFileInfo(this);
		if (openFileInfo != null && openFileInfo.getFileState() == DownloadFileMonitorController.START_OBSERVER) {
			ServiceContainer.getInstance().getDownloadFileMonitorController(getApplicationContext())
					.addFile2Observer(openFileInfo.getFilePath());
		}
		// START_STICKY lets the system restart the service; the intent is not read, so a null
		// restart intent is handled.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		ServiceContainer.getInstance().getDownloadFileMonitorController(getApplicationContext()).clearChanges();
		super.onDestroy();
	}
}
