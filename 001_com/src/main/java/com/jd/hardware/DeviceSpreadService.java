/*
 * Only stores the Context given to its constructor; it defines no other behavior.
 */
package com.jd.hardware;

import android.content.Context;

/**
 * 设备推广统计服务
 */
public class DeviceSpreadService {

	private Context context;

	public DeviceSpreadService(Context context) {
		this.context = context;
	}
}
