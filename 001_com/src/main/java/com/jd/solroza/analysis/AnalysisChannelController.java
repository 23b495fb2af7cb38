/*
 * Keeps the Context passed to its constructor and defines no other behavior.
 */
package com.jd.solroza.analysis;

import android.content.Context;

/**
 * 数据收集控制服务
 */
public class AnalysisChannelController {

	private Context context;

	public AnalysisChannelController(Context context) {
		this.context = context;
	}
}
