/*
 * Holds a result code string; the class has only a setter and no getter.
 */
package com.jd.solroza.dmv.services;

import com.jd.solroza.services.http.HttpResult;

/**
 * 生成SVG请求返回的结果码
 */
public class AddSvgResult extends HttpResult {

	private String code;

	public void setCode(String code) {
		this.code = code;
	}
}
