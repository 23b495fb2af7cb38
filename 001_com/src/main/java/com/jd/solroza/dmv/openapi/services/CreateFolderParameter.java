package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.services.http.HttpParameter;
import android.content.Context;

public class CreateFolderParameter extends HttpParameter {
	public CreateFolderParameter(Context context) {
		super(context);
	}
}
