package com.jd.solroza.upgrade.check;

import com.jd.solroza.services.http.HttpParameter;
import android.content.Context;

public class CheckUpgradeParameters extends HttpParameter {
	public CheckUpgradeParameters(Context context) {
		super(context);
	}
}
