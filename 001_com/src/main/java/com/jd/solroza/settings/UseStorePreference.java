/*
 * Preference row with a progress bar for storage use. setProgress only stores the value.
 * onBindView truncates it to an int and applies it to the bar, so a new value shows only when the
 * row is next bound.
 */
package com.jd.solroza.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.R;

import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.widget.ProgressBar;

public class UseStorePreference extends Preference {
	private Context context;
	private ProgressBar progressBar;
	/**
	 * Stored as given; for example 37.8 shows as 37 on the bar.
	 */
	private float percent;

	public UseStorePreference(Context context) {
		this(context, null);
	}

	public UseStorePreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UseStorePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = (View) li.inflate(R.layout.b2_0_preference_use_store,
				parent, false);
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		// The layout must contain a ProgressBar with id progressbar, or this throws
		// NullPointerException.
		progressBar.setProgress((int) percent);
		super.onBindView(view);
	}

	public void setProgress(float percent) {
		this.percent = percent;
	}

}
