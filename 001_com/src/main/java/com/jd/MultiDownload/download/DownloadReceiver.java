/*
 * Turns download state broadcasts back into Handler messages by unpacking the "msg" bundle built
 * by DownloadController and posting the result to the handler given at construction.
 */
package com.jd.MultiDownload.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class DownloadReceiver extends BroadcastReceiver {

	public static final String DOWNLOAD_STATE_CHANGE_ACTION = "com.jd.solroza.download.state.change";
	public static final String DOWNLOAD_NUMBER_CHANGE_ACTION = "com.jd.solroza.download.number.change";
	private Handler mHandler;

	public DownloadReceiver(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only state changes are forwarded; number-change broadcasts are ignored here.
		if(intent.getAction().equals(DOWNLOAD_STATE_CHANGE_ACTION)) {
			Bundle msgBundle = intent.getBundleExtra("msg");
			Message msg = new Message();
			// The event code goes into arg1, not what, so the receiving handler must switch on
			// arg1.
			msg.arg1 = msgBundle.getInt("what");
			msg.obj = msgBundle.getSerializable("obj");
			msg.setData(msgBundle.getBundle("data"));
			if(mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	}
}
