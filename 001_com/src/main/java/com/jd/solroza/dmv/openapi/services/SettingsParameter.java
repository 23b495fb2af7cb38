/*
 * Request parameter holder for the user settings call; it only passes the Android context on to
 * HttpParameter.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.jd.solroza.services.http.HttpParameter;

/**
 * 获取用户设置信息的参数
 */
public class SettingsParameter extends HttpParameter {

	public SettingsParameter(Context context) {
		super(context);
	}
}
