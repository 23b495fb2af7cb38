/*
 * Request parameter for the space update call, adding nothing to HttpParameter's context setup.
 */
package com.jd.solroza.sync.background;

import android.content.Context;

import com.jd.solroza.services.http.HttpParameter;

public class UpdateParameter extends HttpParameter {

	public UpdateParameter(Context context) {
		super(context);
	}

}
