package com.jd.solroza.sync.background;

import com.jd.solroza.services.http.HttpParameter;
import android.content.Context;

public class UpdateFolderParameter extends HttpParameter {
	public UpdateFolderParameter(Context context) {
		super(context);
	}
}
