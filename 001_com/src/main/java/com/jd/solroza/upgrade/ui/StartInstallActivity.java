/*
 * Upgrade prompt. It reads the upgrade type from the intent and shows a dialog. On confirmation it
 * either asks the upgrade controller to send a notification and closes, or, when the upgrade is
 * forced, starts a download through the controller with this activity's handler. Progress and the
 * outcome come back to that handler as messages. The forced dialog has no cancel button and cannot
 * be cancelled, and the handler finishes the activity once the download completes or fails.
 */
package com.jd.solroza.upgrade.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import business.solroza.R;

import com.jd.solroza.dmv.ui.MyAlertDialog;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.upgrade.UpgradController;
import com.jd.solroza.upgrade.check.CheckUpgradeResult;
import com.jd.util.T;

/**
 * 有新版本时询问升级(UPGRAGE_TYPE)：可选升级在后台下载并在通知栏提示安装，必须升级时下载完成后立即安装
 */
public class StartInstallActivity extends Activity {

	private UpgradController upgradController;
	private ProgressDialog progressDialog;

	/**
	 * The handler is created during field initialization on the main thread, so the controller's
	 * messages are handled there and can safely touch the dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The progress dialog exists only after the controller posts MSG_SHOW_WAIT. Any
			// MSG_PROGRESS that arrives earlier is dropped by the null check below.
			case UpgradController.MSG_SHOW_WAIT:
				progressDialog = new ProgressDialog(StartInstallActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage(getString(R.string.force_upgrade_dialog_content1));
				progressDialog.setCancelable(false);
				progressDialog.show();
				break;
			case UpgradController.MSG_PROGRESS:
				if (progressDialog != null) {
					// arg1 is applied directly as the progress value, against the dialog's default
					// maximum of 100.
					progressDialog.setProgress(msg.arg1);
				}
				break;
			case UpgradController.MSG_FORCE_DOWNLOAD_COMPLETE:
				// The progress dialog is dismissed before install and finish so it does not
				// outlive the finishing activity.
				dismissProgress();
				upgradController.install();
				finish();
				break;
			case UpgradController.MSG_SHOW_ERROR:
				dismissProgress();
				T.show(StartInstallActivity.this, R.string.default_error_string);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		upgradController = ServiceContainer.getInstance().getUpgradeController(this);
		// A missing extra defaults to an optional upgrade, so only an explicit 72 forces the
		// upgrade.
		final boolean force = getIntent().getIntExtra("UPGRAGE_TYPE", CheckUpgradeResult.CODE_UPGRADE)
				== CheckUpgradeResult.CODE_FORCE_UPGRADE;
		MyAlertDialog dialog = new MyAlertDialog(this);
		dialog.setTitle(getString(R.string.force_upgrade_dialog_title));
		if (force) {
			dialog.setMessage(getString(R.string.force_upgrade_dialog_content));
			dialog.setCancelable(false);
		} else {
			dialog.setCancelButton(getString(android.R.string.cancel), new MyAlertDialog.OnCancleClickListener() {
				@Override
				public void onClick() {
					finish();
				}
			});
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}
		dialog.setOkButton(getString(R.string.force_upgrade_dialog_ok), new MyAlertDialog.OnOkClickListener() {
			@Override
			public void onClick() {
				if (force) {
					upgradController.forceUpgrade(handler);
				} else {
					// The optional path never uses the handler, so the activity can finish as soon
					// as the notification is requested.
					upgradController.sendNotification();
					finish();
				}
			}
		});
		dialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
