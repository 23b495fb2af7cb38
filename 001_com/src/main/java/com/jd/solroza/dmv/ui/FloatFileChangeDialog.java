/*
 * Asks whether a locally changed file should be uploaded over the copy on the server. The OK
 * button is hidden unless upload is allowed. Either button calls the matching listener method, if
 * one is set, and then closes the dialog.
 */
package com.jd.solroza.dmv.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import business.solroza.R;

import com.jd.solroza.dmv.beans.FileInfo;
import com.jd.solroza.dmv.beans.PermissionInfo;

/**
 * 打开过的下载文件在本地被修改：确认则上传覆盖云端文件(所在文件夹允许上传时)，取消则不再监控
 */
public class FloatFileChangeDialog extends Dialog implements View.OnClickListener {

	public interface FileChangeDialogListener {
		/** 确认上传覆盖 */
		void onSyncFileClick();

		/** 不上传 */
		void onCancel();
	}

	private PermissionInfo permissionInfo;
	private FileChangeDialogListener fileChangeDialogListener;

	public FloatFileChangeDialog(Context context, FileInfo fileInfo, PermissionInfo permissionInfo) {
		super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
		this.permissionInfo = permissionInfo;
		setTitle(fileInfo.getName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_dialog_layout);
		Button okButton = (Button) findViewById(R.id.ok_button);
		// A null PermissionInfo counts as allowed, so the OK button shows when no permission data
		// is given.
		boolean canUpload = permissionInfo == null || permissionInfo.isUpload();
		okButton.setVisibility(canUpload ? View.VISIBLE : View.GONE);
		okButton.setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);
	}

	public void setFileChangeDialogListener(FileChangeDialogListener fileChangeDialogListener) {
		this.fileChangeDialogListener = fileChangeDialogListener;
	}

	@Override
	public void onClick(View v) {
		if (fileChangeDialogListener != null) {
			// Any view other than the OK button is handled as cancel.
			if (v.getId() == R.id.ok_button) {
				fileChangeDialogListener.onSyncFileClick();
			} else {
				fileChangeDialogListener.onCancel();
			}
		}
		// The dialog closes even when no listener is set.
		dismiss();
	}
}
