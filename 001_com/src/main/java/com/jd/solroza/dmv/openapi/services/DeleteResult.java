/*
 * An HttpResult subtype for delete replies with no fields of its own.
 */
package com.jd.solroza.dmv.openapi.services;

import com.jd.solroza.services.http.HttpResult;

/**
 * <p>
 * 删除返回json
 */
public class DeleteResult extends HttpResult {

	private static final long serialVersionUID = 1L;
	public DeleteResult() {
		
	}
}
