/*
 * Pairs an UploadFile with the RequestControl of its request, so one object carries both the file
 * being uploaded and the handle to its request.
 */
package com.jd.upload.pojo;

import com.jd.solroza.dmv.beans.UploadFile;
import com.jd.solroza.services.http.RequestControl;

public class UploadEntity {
	/**
	 * Both fields can be replaced after construction through the setters, and neither the
	 * constructor nor the setters reject null.
	 */
	private RequestControl mControl;
	private UploadFile mUploadFile = null;

	public UploadEntity(RequestControl control, UploadFile uploadFile) {
		mUploadFile = uploadFile;
		mControl = control;
	}

	public RequestControl getControl() {
		return mControl;
	}

	public void setControl(RequestControl mControl) {
		this.mControl = mControl;
	}

	public UploadFile getUploadFile() {
		return mUploadFile;
	}

	public void setUploadFile(UploadFile mUploadFile) {
		this.mUploadFile = mUploadFile;
	}

}
