package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.services.http.HttpParameter;
import android.content.Context;

public class CopyParameters extends HttpParameter {
	public CopyParameters(Context context) {
		super(context);
	}
}
