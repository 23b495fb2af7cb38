/*
 * Preference row that inflates a custom layout holding a button. A listener given to
 * setOnClickListener is stored and attached to the button in onBindView. So one set before binding
 * takes effect, and one set later waits for the next bind.
 */
package com.jd.solroza.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import business.solroza.R;

import org.holoeverywhere.LayoutInflater;
import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.widget.Button;

public class ButtonPreference extends Preference {

	private Context context;
	private View.OnClickListener mOnClickListener;
	private Button button;

	public ButtonPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public ButtonPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ButtonPreference(Context context) {
		this(context, null);
	}

	protected View onCreateView(ViewGroup parent) {
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the preference list adds the returned row itself.
		View layout = (View) li.inflate(R.layout.b2_0_preference_logout_layout,
				parent, false);
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		button = (Button) view.findViewById(R.id.logout_btn);
		// Without a stored listener the button keeps no click handler from this class.
		if (mOnClickListener != null) {
			button.setOnClickListener(mOnClickListener);
		}
		super.onBindView(view);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

}
