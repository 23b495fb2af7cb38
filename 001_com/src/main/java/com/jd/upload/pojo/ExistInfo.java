/*
 * An HttpResult that keeps a reply body as unparsed text for the caller to interpret.
 */
package com.jd.upload.pojo;

import com.jd.solroza.services.http.HttpResult;

/**
 * 接口返回的原始JSON文本(文件是否存在、上传地址、偏移量等)
 */
public class ExistInfo extends HttpResult {

	private static final long serialVersionUID = 1L;

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
