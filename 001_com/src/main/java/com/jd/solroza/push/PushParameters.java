package com.jd.solroza.push;

import com.jd.solroza.services.http.HttpParameter;
import android.content.Context;

public class PushParameters extends HttpParameter {
	public PushParameters(Context context) {
		super(context);
	}
}
