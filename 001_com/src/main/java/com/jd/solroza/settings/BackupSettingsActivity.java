/*
 * Backup settings screen with a master auto-backup switch, three dependent switches and a
 * photo-album row. Each change is written straight to the app state service. Turning the master
 * off clears and disables the dependents and the album row; turning all three dependents off turns
 * the master off too. finish() reports the master state to the caller as 200 or 500 and, if
 * anything changed, notifies the file sync controller on a background thread.
 */
package com.jd.solroza.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import business.solroza.R;

import com.actionbarsherlock.app.ActionBar;
import com.jd.solroza.BasePreferenceActivity;
import com.jd.solroza.SolrozaApplication;
import com.jd.solroza.dmv.ui.BackupAlbumActivity;
import com.jd.solroza.services.ServiceContainer;

import org.holoeverywhere.preference.Preference;

/**
 * 备份设置页面
 */

public class BackupSettingsActivity extends BasePreferenceActivity implements
		Preference.OnPreferenceChangeListener {

	private SwitchPreference autoBackup;
	private SwitchPreference stopBackup;
	private SwitchPreference backupPhoto;
	private SwitchPreference backupVideo;
	private TextPreference photoAlbum;

	/**
	 * Set by every change handler and by opening the album screen; read at finish to decide
	 * whether the sync controller is notified.
	 */
	private boolean isChangedSettings = false;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.b2_0_setting_layout);
		addPreferencesFromResource(R.xml.b2_0_backup_settings);

		// 消费列表的滑动事件
		getListView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}

				return false;
			}
		});

                ((SolrozaApplication) getApplication()).addActivity(this);
		autoBackup = (SwitchPreference) findPreference("PREFERENCE_KEY_AUTO_BACKUP");
		autoBackup.setOnPreferenceChangeListener(this);
		stopBackup = (SwitchPreference) findPreference("PREFERENCE_KEY_BELOW_ELWCTRICITY_15_STOP_BACKUP");
		stopBackup.setOnPreferenceChangeListener(this);
		backupPhoto = (SwitchPreference) findPreference("PREFERENCE_KEY_BACKUP_PHOTO");
		backupPhoto.setOnPreferenceChangeListener(this);
		backupVideo = (SwitchPreference) findPreference("PREFERENCE_KEY_BACKUP_VIDEO");
		backupVideo.setOnPreferenceChangeListener(this);
		photoAlbum = (TextPreference) findPreference("PREFERENCE_KEY_PHOTO_ALBUM");
		photoAlbum.setOnPreferenceClickListener(this);

		// The switches are loaded from stored state before the consistency step below.
		autoBackup.setChecked(ServiceContainer.getInstance()
				.getAppStateService().isAutoBackup(this));
		stopBackup.setChecked(ServiceContainer.getInstance()
				.getAppStateService().isBelow15StopBackup(this));
		backupPhoto.setChecked(ServiceContainer.getInstance()
				.getAppStateService().isCameraUpload(this));
		backupVideo.setChecked(ServiceContainer.getInstance()
				.getAppStateService().isVideoUpload(this));
		// When auto-backup is stored off, the dependents are cleared, stored as false and
		// disabled. That also sets isChangedSettings, so leaving the screen notifies the sync
		// controller even without user edits.
		if (!autoBackup.isChecked()) {
			autoBackupChanged(false);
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
				finish();
			}
		});
		TextView title = (TextView) titleView
				.findViewById(R.id.actionbar_title_text);
		title.setVisibility(View.VISIBLE);
		title.setText(R.string.b2_0_actionbar_backup_album_title);
		ab.setCustomView(titleView);
	}

	/**
	 * 返回时将是否开启自动备份返回给setting首页 通知是否是开启 来设置提示语
	 */
	@Override
	public void finish() {
		// 200 means on and 500 off, read by B2_0_SettingsActivity.onActivityResult. The result
		// must be set before super.finish() to reach the caller.
		if(autoBackup.isChecked())
			setResult(200);
		else setResult(500);	
		
		// The flag is read when the thread runs; super.finish() does not wait for the
		// notification.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// 通知同步控制器设置已改变
				if (isChangedSettings()) {
					ServiceContainer
							.getInstance()
							.getFileSyncController(BackupSettingsActivity.this)
							.onSettingChange();
				}

			}

			private boolean isChangedSettings() {
				return isChangedSettings;
			}
		});
		thread.setName("SettingsActivity onStop ");
		thread.start();
		super.finish();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		// Keys must match those in the backup settings XML; a key not listed falls through, and
		// every change is accepted by returning true.
		switch (key) {
		case "PREFERENCE_KEY_AUTO_BACKUP":
			ServiceContainer.getInstance().getAppStateService()
					.setAutoBackup(this, (Boolean) newValue);
			// Turning on re-checks, stores and re-enables all three dependents; turning off clears
			// and disables them.
			autoBackupChanged((Boolean) newValue);
			isChangedSettings = true;

			break;
		case "PREFERENCE_KEY_BELOW_ELWCTRICITY_15_STOP_BACKUP":
			ServiceContainer.getInstance().getAppStateService()
					.setBelow15StopBackup(this, (Boolean) newValue);
			// The switch is set explicitly because, while this listener runs, the preference does
			// not yet hold newValue; otherBackupChanged reads the checked states.
			stopBackup.setChecked((Boolean) newValue);
			otherBackupChanged();
			break;
		case "PREFERENCE_KEY_BACKUP_PHOTO":
			ServiceContainer.getInstance().getAppStateService()
					.setCameraUpload(this, (Boolean) newValue);
			backupPhoto.setChecked((Boolean) newValue);
			otherBackupChanged();
			break;
		case "PREFERENCE_KEY_BACKUP_VIDEO":
			ServiceContainer.getInstance().getAppStateService()
					.setVideoUpload(this, (Boolean) newValue);
			backupVideo.setChecked((Boolean) newValue);
			otherBackupChanged();
			break;
		}
		return true;

	}

	/**
	 * Applies one value to all three dependents' checked and enabled states and to the stored
	 * flags; the album row is only enabled or disabled. Example: false leaves all three unchecked,
	 * stored false and greyed out.
	 */
	private void autoBackupChanged(boolean newValue) {
		stopBackup.setChecked(newValue);
		backupPhoto.setChecked(newValue);
		backupVideo.setChecked(newValue);

		ServiceContainer.getInstance().getAppStateService()
				.setBelow15StopBackup(this, newValue);
		ServiceContainer.getInstance().getAppStateService()
				.setCameraUpload(this, newValue);
		ServiceContainer.getInstance().getAppStateService()
				.setVideoUpload(this, newValue);
		stopBackup.setEnabled(newValue);
		backupPhoto.setEnabled(newValue);
		backupVideo.setEnabled(newValue);
		photoAlbum.setEnabled(newValue);
		isChangedSettings = true;
	}

	private void otherBackupChanged() {
		// Only when all three are off is the master forced off; a single remaining dependent keeps
		// it on.
		if (!stopBackup.isChecked() && !backupPhoto.isChecked()
				&& !backupVideo.isChecked()) {
			autoBackup.setChecked(false);
			autoBackupChanged(false);
		}
		isChangedSettings = true;
	}

	@Override
	public void switchClick(Preference preference) {
		String key = preference.getKey();
		// Opening the album screen counts as a change, so finish notifies the sync controller.
		if ("PREFERENCE_KEY_PHOTO_ALBUM".equals(key)) {
			Intent i = new Intent(this, BackupAlbumActivity.class);
			startActivity(i);
			isChangedSettings = true;
		}
	}

}
