/*
 * Relays two upload broadcasts to a Handler as Messages. A state change unpacks the "msg" bundle
 * into arg1, obj and data. A count change puts the ALL_NUMBER extra in arg1 and sets what to 0.
 */
package com.jd.solroza.dmv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 上传状态与上传数量的广播，转给界面的Handler：
 * 状态变化时 arg1 为消息码、obj 为上传记录；数量变化时 what=0、arg1 为上传记录数
 */
public class UploadReceiver extends BroadcastReceiver {

	public static final String UPLOAD_STATE_CHANGE_ACTION = "com.jd.solroza.upload.state.change";
	public static final String UPLOAD_NUMBER_CHANGE_ACTION = "com.jd.solroza.upload.number.change";

	private Handler mHandler;

	public UploadReceiver(Handler handler) {
		mHandler = handler;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no handler there is nobody to notify, so the broadcast is dropped.
		if (mHandler == null) {
			return;
		}
		Message msg = new Message();
		if (UPLOAD_STATE_CHANGE_ACTION.equals(intent.getAction())) {
			Bundle msgBundle = intent.getBundleExtra("msg");
			msg.arg1 = msgBundle.getInt("what");
			msg.obj = msgBundle.getSerializable("obj");
			msg.setData(msgBundle.getBundle("data"));
		} else if (UPLOAD_NUMBER_CHANGE_ACTION.equals(intent.getAction())) {
			msg.what = 0;
			// A missing count extra yields 0.
			msg.arg1 = intent.getIntExtra("ALL_NUMBER", 0);
		} else {
			return;
		}
		mHandler.sendMessage(msg);
	}
}
