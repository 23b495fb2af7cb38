package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.services.http.HttpParameter;
import android.content.Context;

public class MoveParameters extends HttpParameter {
	public MoveParameters(Context context) {
		super(context);
	}
}
