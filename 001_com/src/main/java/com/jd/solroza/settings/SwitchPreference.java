/*
 * Switch preference that inflates its own row layout. After the base class binds the row, it finds
 * the switch widget and clears its on and off texts, so the switch shows no label in either state.
 * The context kept from the constructor is used for inflation.
 */
package com.jd.solroza.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.widget.Switch;

public class SwitchPreference extends
		org.holoeverywhere.preference.SwitchPreference {

	private static final String TAG = "SwitchPreference";
	private Context context;
	private Switch switchButton;

	public SwitchPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public SwitchPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchPreference(Context context) {
		this(context, null);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = (View) li.inflate(
				R.layout.b2_0_preference_switch_layout, parent, false);
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The layout must contain a Switch with id switchWidget, or setTextOff throws
		// NullPointerException.
		switchButton = (Switch) view.findViewById(R.id.switchWidget);
		switchButton.setTextOff("");
		switchButton.setTextOn("");
	}

}
