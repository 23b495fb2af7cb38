package com.jd.solroza.dmv.services;

import com.jd.solroza.services.http.HttpParameter;
import android.content.Context;

public class ReferrerParameters extends HttpParameter {
	public ReferrerParameters(Context context) {
		super(context);
	}
}
