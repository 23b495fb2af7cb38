/*
 * Preference row that inflates a fixed text layout with the context kept from the constructor;
 * binding and clicks are left to the base Preference.
 */
package com.jd.solroza.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.preference.Preference;

public class TextPreference extends Preference {

	private Context context;

	public TextPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public TextPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextPreference(Context context) {
		this(context, null);
	}

	protected View onCreateView(ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = (View) li.inflate(R.layout.b2_0_preference_text_layout,
				parent, false);
		return layout;
	}

}
