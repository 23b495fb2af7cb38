/*
 * Request parameters shared by both SVG requests, adding a single document id to the Context-based
 * fields that HttpParameter supplies.
 */
package com.jd.solroza.dmv.services;

import android.content.Context;

import com.jd.solroza.services.http.HttpParameter;

public class AddSvgParameters extends HttpParameter {
	
	private String docId;
	
	public AddSvgParameters(Context context) {
		super(context);
	}
	
	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}
}
