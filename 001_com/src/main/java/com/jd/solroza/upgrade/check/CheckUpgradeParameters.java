/*
 * Carries a client type string and a version string for an upgrade check. Both stay null until
 * set, and the Context is passed up to HttpParameter.
 */
package com.jd.solroza.upgrade.check;

import android.content.Context;

import com.jd.solroza.services.http.HttpParameter;

/**
 * 检查升级的参数：客户端类型与当前版本名
 */
public class CheckUpgradeParameters extends HttpParameter {

	private String type;
	private String version;

	public CheckUpgradeParameters(Context context) {
		super(context);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
