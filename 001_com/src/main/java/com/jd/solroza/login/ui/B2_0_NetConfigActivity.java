/*
 * A settings screen for viewing and editing the stored business server address and port. onCreate
 * loads both values from AppStateService into the two edit fields. The OK button saves both only
 * when neither field is empty, and otherwise shows a warning dialog. The restore button asks for
 * confirmation and then writes the built-in defaults. The back key and the action-bar button close
 * the screen without saving.
 */
package com.jd.solroza.login.ui;

import android.app.ActionBar;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import business.solroza.R;

import com.jd.solroza.AppConfig;
import com.jd.solroza.AppConfigList.PanConfig;
import com.jd.solroza.BaseActivity;
import com.jd.solroza.dmv.ui.MyAlertDialog;
import com.jd.solroza.services.ServiceContainer;
import com.jd.util.T;

public class B2_0_NetConfigActivity extends BaseActivity {

	private EditText addressEdit;

	private EditText portEdit;

	private Button okBtn, rebackBtn;

	private String address, port;

	/**
	 * Dialog ids passed to onCreateDialog. switchClick calls onCreateDialog directly with them
	 * rather than through showDialog, so each click builds a fresh dialog.
	 */
	private static final int RESTORE_CONFIG = 1;
	private static final int WARNING_NOT_EMPTY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.b2_0_activity_solroza_netconfig);

		// initUI must run before the fields are filled below, because it is what binds addressEdit
		// and portEdit.
		initActionBar();
		initUI();
		//初始化服务器地址
		address = ServiceContainer.getInstance().getAppStateService().getHttp_business(this);
		//初始化端口号
		port = ServiceContainer.getInstance().getAppStateService().getHttp_port(this);
		//设置EditText
		addressEdit.setText(address);
		portEdit.setText(port);
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = getActionBar();
		// The custom view replaces the home icon and title, and the inflated title layout supplies
		// the title text and a right-side button.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.show();
		Log.d("actionbar", "actionbar show");

		View titleView = View.inflate(this, R.layout.b2_0_acitonbar_title, null);
		TextView titleText = (TextView) titleView.findViewById(R.id.actionbar_title_text);
		titleText.setText(R.string.b2_0_netconfig_actionbar_title);
		titleText.setVisibility(View.VISIBLE);

		// The right-side button only finishes the activity and leaves the stored address and port
		// unchanged.
		Button cancelBtn = (Button) titleView.findViewById(R.id.actionbar_right_btn);
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setText(R.string.b2_0_netconfig_actionbar_back);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		actionBar.setCustomView(titleView);
	}
	

	private void initUI() {
		addressEdit = (EditText) findViewById(R.id.netconfig_address_edit);
		portEdit = (EditText) findViewById(R.id.netconfig_port_edit);
		okBtn = (Button) findViewById(R.id.netconfig_ok_btn);
		rebackBtn = (Button) findViewById(R.id.netconfig_reback_btn);
		
		// The activity itself is the listener for both buttons, and switchClick below picks the
		// action by view id.
		okBtn.setOnClickListener(this);
		rebackBtn.setOnClickListener(this);

	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for any id other than the two constants.
		Dialog dialog = null;
		MyAlertDialog dialogBuilder = null;
		switch (id) {
		case RESTORE_CONFIG:
			dialogBuilder = new MyAlertDialog(this);
			dialogBuilder.setTitle(getString(R.string.b2_0_netconfig_restore_dialog_title));
			dialogBuilder.setMessage(getString(R.string.b2_0_netconfig_restore_dialog_message));
			dialogBuilder.setCancelButton(getString(R.string.b2_0_dialog_cancel), null);
			dialogBuilder.setOkButton(getString(R.string.b2_0_dialog_ok), new MyAlertDialog.OnOkClickListener() {
				@Override
				public void onClick() {
					
					// The defaults are written first and then read back through the service, so
					// the edits show what was stored. The port default is turned into a String
					// because the service takes text.
					ServiceContainer.getInstance().getAppStateService().setHttp_business(getApplicationContext(), PanConfig.HTTP_BUSINESS);
					ServiceContainer.getInstance().getAppStateService().setHttp_port(getApplicationContext(), String.valueOf(AppConfig.HTTP_PORT));
					String address = ServiceContainer.getInstance().getAppStateService().getHttp_business(getApplicationContext());
					String port = ServiceContainer.getInstance().getAppStateService().getHttp_port(getApplicationContext());
					
					addressEdit.setText(address);
					portEdit.setText(port);

					T.show(B2_0_NetConfigActivity.this, R.string.b2_0_netconfig_restore_toast);

				}
			});
			dialog = dialogBuilder;
			break;
			
		case WARNING_NOT_EMPTY:
			dialogBuilder = new MyAlertDialog(this);
			dialogBuilder.setTitle(getString(R.string.b2_0_netconfig_ok_dialog_title));
			dialogBuilder.setMessage(getString(R.string.b2_0_netconfig_ok_dialog_message));
			// Cancel reloads both the fields and the edits from the stored values, which discards
			// whatever the user typed.
			dialogBuilder.setCancelButton(getString(R.string.b2_0_dialog_cancel), new MyAlertDialog.OnCancleClickListener() {
				@Override
				public void onClick() {
					address = ServiceContainer.getInstance().getAppStateService().getHttp_business(B2_0_NetConfigActivity.this);
					port = ServiceContainer.getInstance().getAppStateService().getHttp_port(B2_0_NetConfigActivity.this);
					
					addressEdit.setText(address);
					portEdit.setText(port);
				}
			});
			dialog = dialogBuilder;
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen without saving and returns true, so the event is not
		// passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void switchClick(View v) {
		switch (v.getId()) {
		case R.id.netconfig_ok_btn:
			// 配置点击确定按钮时配置业务服务器的地址
			String addressStr = addressEdit.getText().toString();
			String portStr = portEdit.getText().toString();
			// Both fields must be non-empty. For example, an address with port "" shows the
			// warning instead of saving. The port text is stored as typed, with no number check.
			if(!TextUtils.isEmpty(addressStr) && !TextUtils.isEmpty(portStr)){
				ServiceContainer.getInstance().getAppStateService().setHttp_business(getApplicationContext(), addressStr);
				ServiceContainer.getInstance().getAppStateService().setHttp_port(getApplicationContext(), portStr);
				
				// finish runs before the toast, and the toast still uses this activity as its
				// context.
				finish();

				T.show(this, R.string.b2_0_netconfig_ok_toast);
			}else{
				onCreateDialog(WARNING_NOT_EMPTY).show();
			}
			
			break;
			
		// Restore only asks for confirmation here; the defaults are written from the dialog's OK
		// handler.
		case R.id.netconfig_reback_btn:
			// 点击恢复出厂配置，重新初始化服务器地址信息
			onCreateDialog(RESTORE_CONFIG).show();
			break;

		}

	}


}
