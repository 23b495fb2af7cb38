/*
 * Read-only push result with a message string and an error string; this class gives neither field
 * a setter.
 */
package com.jd.solroza.push;

import com.jd.solroza.services.http.HttpResult;

/**
 * 推送消息：{"message":..,"err":..}
 */
public class PushResult extends HttpResult {

	private String message;
	private String err;

	public String getMessage() {
		return message;
	}

	public String getErr() {
		return err;
	}
}
