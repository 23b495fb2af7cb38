/*
 * Only forwards context and config to HttpOpenApiRequestHandler and adds no members, so it behaves
 * exactly as that base class.
 */
package com.jd.solroza.dmv.openapi.services;

import android.content.Context;

import com.jd.solroza.services.http.HttpConfig;
import com.jd.solroza.services.http.HttpOpenApiRequestHandler;

/**
 * 删除、回收、还原、清空回收站的OpenAPI请求，用自己的线程池执行
 */
public class HttpOpenApiDeleteRequestHandler extends HttpOpenApiRequestHandler {

	public HttpOpenApiDeleteRequestHandler(Context context, HttpConfig config) {
		super(context, config);
	}
}
