/*
 * Parameters for the share request: a string of document ids and a Boolean encode flag, which may
 * be null when never set, on top of the Context-derived fields of HttpParameter.
 */
package com.jd.solroza.dmv.services;

import android.content.Context;

import com.jd.solroza.services.http.HttpParameter;

public class ShareInfoParameters extends HttpParameter {
	
	private String docIds;
	
	private Boolean needEncode;

	public ShareInfoParameters(Context context) {
		super(context);
	}

	public String getDocIds() {
		return docIds;
	}

	public void setDocIds(String docIds) {
		this.docIds = docIds;
	}

	public Boolean getNeedEncode() {
		return needEncode;
	}

	public void setNeedEncode(Boolean needEncode) {
		this.needEncode = needEncode;
	}
	
}
