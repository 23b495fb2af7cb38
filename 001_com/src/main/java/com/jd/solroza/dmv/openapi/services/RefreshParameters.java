package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.services.http.HttpParameter;
import android.content.Context;

public class RefreshParameters extends HttpParameter {
	public RefreshParameters(Context context) {
		super(context);
	}
}
