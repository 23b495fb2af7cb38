/*
 * Preference row that only inflates a fixed divider layout, using the context kept from the
 * constructor; all other behaviour comes from the base Preference.
 */
package com.jd.solroza.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.preference.Preference;

public class DividePreference extends Preference {

	private Context context;

	public DividePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public DividePreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DividePreference(Context context) {
		this(context, null);
	}

	protected View onCreateView(ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the list adds the row itself.
		View layout = (View) li.inflate(R.layout.b2_0_preference_divide_layout,
				parent, false);
		return layout;
	}

}
