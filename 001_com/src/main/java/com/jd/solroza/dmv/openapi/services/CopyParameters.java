/*
 * Request body naming a target by id and type, set through setters after construction; the context
 * goes to HttpParameter.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;
import com.jd.solroza.services.http.HttpParameter;

/**
 * 复制的请求体：目标文件夹 {"id":..,"type":"folder"}
 */
public class CopyParameters extends HttpParameter {

	private String id;
	private String type;

	public CopyParameters(Context context) {
		super(context);
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}
}
