/*
 * Base for preference screens: it sets its theme before creation, registers with the application
 * object in onCreate and unregisters in finish, and passes a preference click to the subclass's
 * switchClick only if no other click was accepted in the previous 500 ms.
 */
package com.jd.solroza;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import business.solroza.R;

import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.PreferenceActivity;

public abstract class BasePreferenceActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {
	public int HOLOTHEME = R.style.b2_0_style_pre;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate to apply to the screen.
		setTheme(HOLOTHEME);
		super.onCreate(savedInstanceState);
		((SolrozaApplication) getApplication()).addActivity(this);

	}

	@Override
	public void finish() {

		((SolrozaApplication) getApplication()).removeActivity(this);
		super.finish();
	}

	abstract public void switchClick(Preference preference);

	private boolean isCanClick = true;

	/**
	 * Returns false in every case, so the click is never reported as consumed, whether it was
	 * passed on or dropped.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Ignore further clicks for 500 ms
		if (isCanClick) {
			isCanClick = false;
			switchClick(preference);
			// The handler's message, sent 500 ms after the click, sets isCanClick again.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					isCanClick = true;
				}
			};
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}, 500);
		}
		return false;
	}

}
