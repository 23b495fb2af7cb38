/*
 * Shows the main settings screen: storage usage, a Wi-Fi-only backup switch, links to the recycle
 * bin and the photo backup settings, and a logout button. On create it fills the storage row from
 * the app state service. On every start it fetches settings from the server on a worker thread,
 * persists them, and refreshes the storage row on the UI thread. The backup settings screen
 * returns 200 or 500, which sets the backup row's summary. Logout sets LOGOUT_RESULT_CODE and
 * finishes; it runs from the logout dialog or when the server reports state "3". Both back paths
 * start a thread that may recycle the service container, then finish.
 */
package com.jd.solroza.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;

import com.actionbarsherlock.app.ActionBar;
import com.jd.solroza.BasePreferenceActivity;
import com.jd.solroza.dmv.openapi.services.SettingsParameter;
import com.jd.solroza.dmv.openapi.services.SettingsRequest;
import com.jd.solroza.dmv.openapi.services.SettingsResult;
import com.jd.solroza.dmv.ui.MyAlertDialog;
import com.jd.solroza.dmv.ui.RecycleBinActitvity;
import com.jd.solroza.services.ServiceContainer;
import com.jd.solroza.services.SolrozaException;
import com.jd.solroza.services.http.DefaultHttpConfig;
import com.jd.solroza.services.http.HttpResult;
import com.jd.solroza.services.http.IHttpListener;
import com.jd.solroza.services.http.RequestControl;

import org.holoeverywhere.preference.Preference;

public class B2_0_SettingsActivity extends BasePreferenceActivity {

	/**
	 * Result code set by logout() before finishing, so the launching activity can tell a logout
	 * apart from a normal close.
	 */
	protected static final int LOGOUT_RESULT_CODE = 1;
	private static final String TAG = "B2_0_SettingsActivity";
	private ButtonPreference logout;

	/**
	 * Read by the back-navigation threads; the service container is recycled only when this is
	 * true.
	 */
	private boolean isLogout = false;

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog.
	 */
	private static final int DIALOG_OPEN_BACKUP = 1;
	private static final int DIALOG_LOG_OUT = 2;

	private SwitchPreference backupUseWifi;
	private boolean if_frist = false;
	private UseStorePreference usedStorage;
	private Preference skyDriveRecycle;
	private Preference photoBackpuSetting;
	private Preference service;
	private String usedSpace;
	private String allSpace;
	/**
	 * Parsed from the service's string and handed to UseStorePreference, which truncates it to an
	 * int for the bar, e.g. "37.8" shows as 37.
	 */
	private float usedPercent;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.b2_0_setting_layout);
		// The preferences must be inflated before the findPreference calls below, or those lookups
		// return null.
		addPreferencesFromResource(R.xml.b2_0_settings);

		// 消费列表的滑动事件
		getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true for ACTION_MOVE consumes drags so the list does not scroll; down
				// and up events still pass through, so taps keep working.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}

				return false;
			}
		});
	

		usedSpace = ServiceContainer.getInstance().getAppStateService()
				.getUsedSpace(this);

		allSpace = ServiceContainer.getInstance().getAppStateService()
				.getAllSpace(this);
		// Float.parseFloat throws if the service returns null or a non-numeric string, which would
		// abort onCreate.
		usedPercent = Float.parseFloat(ServiceContainer.getInstance()
				.getAppStateService().getUsedSpacePercent(this));

		// These casts need the XML to declare each key with the matching custom preference class;
		// a mismatch throws ClassCastException here.
		usedStorage = (UseStorePreference) findPreference("PREFERENCE_KEY_USED_STORAGE");
		usedStorage.setSelectable(false);
		usedStorage.setTitle(usedSpace);
		usedStorage.setSummary(allSpace);
		usedStorage.setProgress(usedPercent);

		backupUseWifi = (SwitchPreference) findPreference("PREFERENCE_KEY_BACKUP_USE_WIFI");
		backupUseWifi.setChecked(ServiceContainer.getInstance()
				.getAppStateService().isUseWifiOnly(this));
		backupUseWifi
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference p, Object newObj) {
						// Switching off is only stored after the confirmation dialog's OK;
						// switching on is stored at once. Returning true lets the switch show the
						// new state right away, which is why the dialog's Cancel sets it back to
						// checked.
						boolean isChecked = ((Boolean) newObj).booleanValue();
						if (!isChecked) {
							showDialog(DIALOG_OPEN_BACKUP);
						} else {
							setWifiOnly(isChecked);
						}

						return true;
					}

				});

		skyDriveRecycle = findPreference("PREFERENCE_KEY_SKYDRIVER_RECYCLE");
		// Clicks on these rows come to the activity; switchClick below opens the matching screen
		// by key.
		skyDriveRecycle.setOnPreferenceClickListener(this);
		photoBackpuSetting = findPreference("PREFERENCE_KEY_PHOTO_BACKUP_SETTING");
		photoBackpuSetting.setOnPreferenceClickListener(this);
		service = findPreference("PREFERENCE_KEY_SERVICE");

		logout = (ButtonPreference) findPreference("PREFERENCE_KEY_LOGOUT");
		// ButtonPreference keeps this listener and attaches it to its button each time the row is
		// bound.
		logout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_LOG_OUT);
			}
		});

		// The summary reflects the stored auto-backup flag at creation; onActivityResult updates
		// it when the backup screen returns.
		if (ServiceContainer.getInstance().getAppStateService()
				.isAutoBackup(this)) {
			photoBackpuSetting
					.setSummary(getString(R.string.b2_0_setting_backup_state_enabled));
		} else {
			photoBackpuSetting
					.setSummary(getString(R.string.b2_0_setting_backup_state_unenabled));
		}
	}

	public void initActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowCustomEnabled(true);
		ab.show();

		// 定义ActionBar的布局
		View titleView = View.inflate(this, R.layout.b2_0_acitonbar_title, null);
		ImageView backBtn = (ImageView) titleView
				.findViewById(R.id.actionbar_back_Btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChangedSettings always returns true, so isLogout alone decides whether the
				// container is recycled; finish() does not wait for this thread.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						if (isChangedSettings() && isLogout) {
							ServiceContainer.getInstance().recycle();
						}

					}

					private boolean isChangedSettings() {
						return true;
					}
				});
				thread.setName("SettingsActivity onStop ");
				thread.start();
				finish();
			}
		});
		TextView title = (TextView) titleView
				.findViewById(R.id.actionbar_title_text);
		title.setVisibility(View.VISIBLE);
		title.setText("设置");
		ab.setCustomView(titleView);
	}

	/**
	 * Runs each time the screen becomes visible, so storage figures are fetched again after
	 * returning from the recycle bin or backup screens.
	 */
	protected void onStart() {
		super.onStart();
		// 从服务器获取设置信息
		getSettingsInfo();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes come from BackupSettingsActivity.finish: 500 means auto-backup is off and 200
		// means on. Any other code leaves the summary unchanged.
		if (resultCode == 500) {
			// 关闭
			photoBackpuSetting
					.setSummary(getString(R.string.b2_0_setting_backup_state_unenabled));
		}
		if (resultCode == 200) {
			// 开启
			photoBackpuSetting
					.setSummary(getString(R.string.b2_0_setting_backup_state_enabled));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取设置信息，将获取的数据做本地持久化
	 */
	private void getSettingsInfo() {
		// The request is started from a worker thread; view updates in the result callback are
		// posted with runOnUiThread, so they run on the main thread whichever thread delivers the
		// result.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final SettingsParameter parameter = new SettingsParameter(
						B2_0_SettingsActivity.this);
				SettingsRequest request = new SettingsRequest(parameter,
						B2_0_SettingsActivity.this);
				ServiceContainer
						.getInstance()
						.getOpenApiHttpHandler(B2_0_SettingsActivity.this,
								new DefaultHttpConfig())
						.doRequest(request, new IHttpListener() {

							@Override
							public void onRequestUpdateProgress(int progress) {

							}

							@Override
							public void onRequestStart() {

							}

							@Override
							/**
							 * 获取的信息做本地持久化
							 */
							public void onRequestResult(HttpResult result) {
								// State "3" is treated as the account having quit: an error with
								// code 200 and a message id is built and passed to the listener's
								// onRequestError, then logout() closes the screen with
								// LOGOUT_RESULT_CODE.
								SettingsResult settings = (SettingsResult) result;
								if (settings.getState().equals("3")) {
									SolrozaException error = new SolrozaException(
											200);
									error.setMsgId(R.string.login_account_already_quit);
									onRequestError(error);
									logout();
								} else {
									// Persisting comes first so the values read back from the app
									// state service below are the newly fetched ones.
									settings.persistent(B2_0_SettingsActivity.this);
									// When the activity is already finishing, the rows are not
									// refreshed.
									if(!isFinishing()){
										runOnUiThread(new Runnable() {
									
											@Override
											public void run() {
												usedStorage.setTitle(ServiceContainer.getInstance().getAppStateService().getUsedSpace(B2_0_SettingsActivity.this));
												usedStorage.setSummary(ServiceContainer.getInstance().getAppStateService().getAllSpace(B2_0_SettingsActivity.this));
												usedStorage
														.setProgress(Float.parseFloat(ServiceContainer.getInstance().getAppStateService().getUsedSpacePercent(B2_0_SettingsActivity.this)));
											}
										});
									}
								}
							}

							@Override
							public void onRequestGetControl(RequestControl control) {

							}

							@Override
							public void onRequestError(Exception e) {

							}

							@Override
							public void onRequestComplete() {

							}

							@Override
							public void onRequestCancelled() {

							}
						});
			}
		});
		thread.start();
	}

	/**
	 * Called directly when the switch turns on, and from the dialog's OK when it turns off.
	 */
	private void setWifiOnly(boolean enabled) {
		ServiceContainer.getInstance().getAppStateService()
				.setUseWifiOnly(this, enabled);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each case builds and shows its own MyAlertDialog; the method then returns whatever the
		// base class gives for the id.
		switch (id) {
		case DIALOG_OPEN_BACKUP:
			MyAlertDialog alertDialog = new MyAlertDialog(this);
			alertDialog.setTitle(getString(R.string.b2_0_alert_dialog_prompt));
			alertDialog
					.setMessage(getString(R.string.settings_backup_turnoff_wifi_message));
			alertDialog.setCancelButton(getString(R.string.Cancel),
					new MyAlertDialog.OnCancleClickListener() {

						@Override
						public void onClick() {
							// Puts the switch back on, because the change listener already let it
							// turn off and nothing was stored.
							backupUseWifi.setChecked(true);
						}
					});
			alertDialog.setOkButton(getString(R.string.OK),
					new MyAlertDialog.OnOkClickListener() {

						@Override
						public void onClick() {
							setWifiOnly(false);
						}
					});

			alertDialog.show();

			break;

		case DIALOG_LOG_OUT:
			MyAlertDialog dialog = new MyAlertDialog(this);
			dialog.setTitle(getString(R.string.settings_log_out));
			dialog.setMessage(getString(R.string.settings_logout_message));
			dialog.setCancelButton(getString(R.string.Cancel),
					new MyAlertDialog.OnCancleClickListener() {

						@Override
						public void onClick() {
						}
					});
			dialog.setOkButton(getString(R.string.OK),
					new MyAlertDialog.OnOkClickListener() {

						@Override
						public void onClick() {
							logout();
						}
					});
			dialog.show();
			break;
		}
		return super.onCreateDialog(id);
	}

	private static final int DIALOG_INVALIED_PATH = 4;

	@Override
	protected void onResume() {
		Boolean ifPassWord = Boolean.valueOf(ServiceContainer.getInstance()
				.getAppStateService().getIfPasslock(this));

		super.onResume();
	}


	/**
	 * 这里只需把界面关闭，根据配置保存中定义的结果来处理logout
	 */
	private void logout() {
		// Result code 1 tells the caller a logout happened.
		this.setResult(LOGOUT_RESULT_CODE);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Matches the action bar back button: the same recycle thread, then finish. Returning true
		// consumes the key, so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					if (isChangedSettings() && isLogout) {
						ServiceContainer.getInstance().recycle();
					}

				}

				private boolean isChangedSettings() {
					return true;
				}
			});
			thread.setName("SettingsActivity onStop ");
			thread.start();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void finish() {
		super.finish();
	}

	
	/**
	 * Each key is tested on its own. The backup screen is started for a result so onActivityResult
	 * can refresh its summary.
	 */
	@Override
	public void switchClick(Preference preference) {
		String key = preference.getKey();
		Log.e(TAG, "key:" + key);
		if ("PREFERENCE_KEY_LOGOUT".equals(key)) {
			this.showDialog(DIALOG_LOG_OUT);
		}
		if ("PREFERENCE_KEY_SKYDRIVER_RECYCLE".equals(key)) {
			Intent i = new Intent(this, RecycleBinActitvity.class);
			startActivity(i);
		}
		if ("PREFERENCE_KEY_PHOTO_BACKUP_SETTING".equals(key)) {
			Intent i = new Intent(this, BackupSettingsActivity.class);
			startActivityForResult(i, 0);
		} 
		
	}

	
}
