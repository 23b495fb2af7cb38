package com.jd.solroza.dmv.services;

import com.jd.solroza.services.http.HttpParameter;
import android.content.Context;

public class RegisterRefererParameters extends HttpParameter {
	public RegisterRefererParameters(Context context) {
		super(context);
	}
}
