/*
 * Result carrying one success flag, which reads false until set.
 */
package com.jd.solroza.dmv.beans;

import com.jd.solroza.services.http.HttpResult;

public class SuccessResult extends HttpResult {

	private boolean success;

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
