package com.jd.solroza.sync.background;

import com.jd.solroza.services.http.HttpParameter;
import android.content.Context;

public class UpdateFileParameter extends HttpParameter {
	public UpdateFileParameter(Context context) {
		super(context);
	}
}
