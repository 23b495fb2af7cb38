/*
 * Push request parameters made of a locale string and a date string, each read and written through
 * plain accessors. The Context is passed up to HttpParameter.
 */
package com.jd.solroza.push;

import android.content.Context;

import com.jd.solroza.services.http.HttpParameter;

/**
 * 推送消息的请求参数：语言与上次取得推送的时间
 */
public class PushParameters extends HttpParameter {

	private String locale;
	private String date;

	public PushParameters(Context context) {
		super(context);
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
