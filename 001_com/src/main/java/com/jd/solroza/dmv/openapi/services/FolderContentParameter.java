package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.services.http.HttpParameter;
import android.content.Context;

public class FolderContentParameter extends HttpParameter {
	public FolderContentParameter(Context context) {
		super(context);
	}
}
