/*
 * Login screen. login checks the two fields, posts a LoginRequest through the HTTP handler, and
 * handles the reply on the UI thread. After a successful reply, saveLogin writes the results to
 * AppStateService. onLoggedIn then either returns to a calling share flow or opens the root folder
 * list. The account field is prefilled from the last saved login account, which saveLogin updates.
 */
package com.jd.solroza.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import business.solroza.R;

import com.jd.solroza.BaseActivity;
import com.jd.solroza.dmv.beans.FolderInfo;
import com.jd.solroza.dmv.ui.FileListActivity;
import com.jd.solroza.dmv.ui.ShareFileActivity;
import com.jd.solroza.login.LoginParameters;
import com.jd.solroza.login.LoginRequest;
import com.jd.solroza.login.LoginResult;
import com.jd.solroza.services.AppStateService;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.http.DefaultHttpConfig;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.IHttpListener;
import com.jd.solroza.services.http.RequestControl;
import com.jd.util.T;

/**
 * 登录：向服务器(网络设置中的地址与端口)的 client/login 提交账号和密码，保存登录结果后进入文件列表；
 * 由其他应用分享进来时(IS_SHARE_FROM_OTHER_APP)登录后返回
 */
public class B2_0_LoginActivity extends BaseActivity {

	private EditText accountEdit;
	private EditText passwordEdit;
	private View progressView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		progressView = findViewById(R.id.progressBar);
		progressView.setVisibility(View.GONE);
		accountEdit = (EditText) findViewById(R.id.username);
		passwordEdit = (EditText) findViewById(R.id.password);
		// Prefills the account that saveLogin stored on the last successful login.
		accountEdit.setText(ServiceContainer.getInstance().getAppStateService().getLoginAccount(this));
		findViewById(R.id.email_sign_in_button).setOnClickListener(this);
		findViewById(R.id.config_btn).setOnClickListener(this);
	}

	@Override
	protected void switchClick(View view) {
		if (view.getId() == R.id.config_btn) {
			startActivity(new Intent(this, B2_0_NetConfigActivity.class));
		} else if (view.getId() == R.id.email_sign_in_button) {
			login();
		}
	}

	private void login() {
		// The account is trimmed, but the password is sent exactly as typed, including any
		// surrounding spaces.
		final String account = accountEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(account)) {
			T.show(this, R.string.error_username_empty);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			T.show(this, R.string.error_password_empty);
			return;
		}
		final LoginParameters parameters = new LoginParameters();
		parameters.setEmail(account);
		parameters.setApwd(password);
		// The progress view stays visible until a result or error callback hides it.
		progressView.setVisibility(View.VISIBLE);
		ServiceContainer.getInstance().getHttpHandler(new DefaultHttpConfig(), this)
				.doRequest(new LoginRequest(parameters, this), new IHttpListener() {

					@Override
					public void onRequestStart() {
					}

					@Override
					public void onRequestGetControl(RequestControl control) {
					}

					@Override
					public void onRequestUpdateProgress(int progress) {
					}

					@Override
					public void onRequestResult(HttpResult result) {
						final LoginResult loginResult = (LoginResult) result;
						// Request callbacks may arrive off the main thread, so the view and toast
						// work is posted with runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressView.setVisibility(View.GONE);
								// A state of "3" shows the login_account_already_quit message and
								// saves nothing. Any other state, including null, counts as
								// success.
								if ("3".equals(loginResult.getState())) {
									T.show(B2_0_LoginActivity.this, R.string.login_account_already_quit);
								} else {
									// Stores the output of getMD5Apwd, which is the raw password
									// when PWD_ENC_MD5 is off.
									saveLogin(account, parameters.getMD5Apwd(), loginResult);
									onLoggedIn();
								}
							}
						});
					}

					@Override
					public void onRequestError(final Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressView.setVisibility(View.GONE);
								// Uses the exception's message when it has one, and otherwise the
								// generic wrong-password text.
								T.show(B2_0_LoginActivity.this, TextUtils.isEmpty(e.getMessage())
										? getString(R.string.login_wrong_password) : e.getMessage());
							}
						});
					}

					@Override
					public void onRequestComplete() {
					}

					@Override
					public void onRequestCancelled() {
					}
				});
	}

	/**
	 * Saves the tokens, keys, root folder id and recycle-bin folder id from the reply, and turns
	 * on stay-signed-in. The account is saved twice: as the user account, which names the per-user
	 * download folder in FileUtil, and as the login account, which prefills this screen.
	 */
	private void saveLogin(String account, String md5Password, LoginResult result) {
		AppStateService state = ServiceContainer.getInstance().getAppStateService();
		state.setUserAccount(this, account);
		state.setLoginAccount(this, account);
		state.setMD5Password(this, md5Password);
		state.setAccessToken(this, result.getAccess_token());
		state.setRefreshToken(this, result.getRefresh_token());
		state.setResourceServer(this, result.getResource_server());
		state.setPrivateKey(this, result.getPrivatekey());
		state.setAdminPrivateKey(this, result.getAdminprivatekey());
		state.setRootDirId(this, result.getRootFolderId());
		state.setTrashDirId(this, result.getRecycleBinId());
		state.setStaySignIn(this, true);
	}

	private void onLoggedIn() {
		// When started by the share-from-other-app flow, this screen gives the caller RESULT_OK
		// and closes instead of opening the file list.
		if (getIntent().getBooleanExtra(ShareFileActivity.IS_SHARE_FROM_OTHER_APP, false)) {
			setResult(Activity.RESULT_OK);
			finish();
			return;
		}
		Intent intent = new Intent(this, FileListActivity.class);
		FolderInfo folder = new FolderInfo();
		folder.setId(ServiceContainer.getInstance().getAppStateService().getRootDirId(this));
		// The root folder is opened with allParentid "1" and the first-page flag. CLEAR_TOP
		// together with finish keeps the login screen off the back stack.
		folder.setAllParentid("1");
		folder.setName(getString(R.string.dmv_root_folder_name));
		intent.putExtra("BUNDLE_KEY_FOLDER", folder);
		intent.putExtra("BUNDLE_KEY_FIRST_PAGE", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
