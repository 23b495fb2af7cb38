/*
 * A DialogFragment that shows an indeterminate please-wait ProgressDialog and passes its
 * cancellation to an optional listener set by the caller.
 */
package com.jd.solroza.dmv.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import business.solroza.R;

/**
 * 等待进度框；取消时通知OnCancelListener
 */
public class ProgressDialogFragment extends DialogFragment {

	public interface OnCancelListener {
		void onCancel();
	}

	private OnCancelListener onCancelListener;

	public void setOnCancelListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(getString(R.string.please_wait));
		dialog.setIndeterminate(true);
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (onCancelListener != null) {
			onCancelListener.onCancel();
		}
	}
}
