/*
 * Parameter holder for the print-document check, adding one document id on top of the
 * Context-based fields that HttpParameter supplies.
 */
package com.jd.solroza.dmv.services;

import android.content.Context;

import com.jd.solroza.services.http.HttpParameter;

public class CheckPrintDocParameters extends HttpParameter{

	private String docId;
	
	public CheckPrintDocParameters(Context context) {
		super(context);
	}
	
	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}
}
