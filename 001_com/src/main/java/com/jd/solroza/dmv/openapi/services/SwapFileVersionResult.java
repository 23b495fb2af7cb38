/*
 * Gson target whose boxed success flag stays null when the reply lacks it; FileVersionListActivity
 * treats only TRUE as success.
 */
package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.services.http.HttpResult;

/**
 * 切换版本的结果
 */
public class SwapFileVersionResult extends HttpResult {

	private Boolean success;

	public Boolean getSuccess() {
		return success;
	}

	public void setSuccess(Boolean success) {
		this.success = success;
	}
}
