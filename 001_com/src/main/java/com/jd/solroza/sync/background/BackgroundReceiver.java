/*
 * On each broadcast, takes the shared background sync controller, calls doAgain on the receiving
 * thread, and then calls getUpdateTime on a new thread.
 */
package com.jd.solroza.sync.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jd.solroza.services.ServiceContainer;

/**
 * 同步完成后设定的闹钟(business.solroza.backgroundreceiver)到时：重新开始一轮后台同步
 */
public class BackgroundReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final BackgroundSyncController controller = ServiceContainer.getInstance()
				.getBackgroundSyncController(context.getApplicationContext());
		controller.doAgain();
		// onReceive runs on the main thread, so getUpdateTime is moved to a worker thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				controller.getUpdateTime();
			}
		}).start();
	}
}
