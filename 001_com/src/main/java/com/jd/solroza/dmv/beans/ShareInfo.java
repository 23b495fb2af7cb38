/*
 * Share result holding the sharer's first name, a result flag and one string map per document.
 * docs starts as an empty list, so it is empty, not null, when nothing assigns it.
 */
package com.jd.solroza.dmv.beans;

import com.jd.solroza.services.http.HttpResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分享结果：分享者与分享的文档(docId, docName, docUrlLong, docUrl)
 */
public class ShareInfo extends HttpResult {

	private String firstName;
	private boolean result;
	private List<Map<String, String>> docs = new ArrayList<Map<String, String>>();

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public List<Map<String, String>> getDocs() {
		return docs;
	}
}
