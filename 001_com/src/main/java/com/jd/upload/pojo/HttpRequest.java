/*
 * Base for requests that supply a URL and parameters and hold an Android Context; getFile returns
 * null unless a subclass overrides it.
 */
package com.jd.upload.pojo;

import android.content.Context;

import java.io.File;

public abstract class HttpRequest {

	protected Context context;

	public HttpRequest(Context context) {
		this.context = context;
	}

	protected Object param;

	public abstract String getRequestURL();

	public File getFile() {
		return null;
	}

	public abstract Object getParamerters();

}
