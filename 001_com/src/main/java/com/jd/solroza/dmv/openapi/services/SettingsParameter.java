package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.services.http.HttpParameter;
import android.content.Context;

public class SettingsParameter extends HttpParameter {
	public SettingsParameter(Context context) {
		super(context);
	}
}
