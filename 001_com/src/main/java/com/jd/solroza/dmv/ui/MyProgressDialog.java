/*
 * Progress dialog whose message is the document name, with the extension added once it is set.
 */
package com.jd.solroza.dmv.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 打开文档时的下载进度框，显示文档名
 */
public class MyProgressDialog extends ProgressDialog {

	private String docName;
	private String docExt;

	public MyProgressDialog(Context context) {
		super(context);
	}

	public void setDocName(String docName) {
		this.docName = docName;
		updateMessage();
	}

	public void setDocExt(String docExt) {
		this.docExt = docExt;
		updateMessage();
	}

	private void updateMessage() {
		// Either setter rebuilds the message, so the order of the calls does not matter.
		setMessage(docExt == null ? docName : docName + "." + docExt);
	}
}
