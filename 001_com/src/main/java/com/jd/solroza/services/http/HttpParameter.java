/*
 * Base request parameter that holds a Context.
 */
package com.jd.solroza.services.http;

import android.content.Context;

/**
 * 请求参数的基类：子类的getter即为请求参数
 */
public class HttpParameter {

	/**
	 * transient keeps the Context out of Gson serialization.
	 */
	protected transient Context context;

	public HttpParameter(Context context) {
		this.context = context;
	}
}
