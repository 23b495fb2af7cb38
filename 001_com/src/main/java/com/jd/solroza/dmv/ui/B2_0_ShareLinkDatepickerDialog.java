/*
 * Builds a dialog with a date picker and a "forever" checkbox for a share link's expiry. The
 * constructor seeds both from defaultTime and lets the checkbox disable the picker. OK reports the
 * picked date, or -1 for all three values when forever is checked, and Cancel calls the cancel
 * listener. The listeners are read at click time, so they can be set after construction.
 */
package com.jd.solroza.dmv.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import business.solroza.R;

import java.util.Calendar;

/**
 * 选择分享链接的有效期：某天为止，或永久有效(回调的year为-1)
 */
public class B2_0_ShareLinkDatepickerDialog extends AlertDialog {

	public interface OnDateClickListener {
		void onClick(int year, int month, int day);
	}

	public interface OnDateCancelListener {
		void onClick();
	}

	private OnDateClickListener onDateClickListener;
	private OnDateCancelListener onDateCancelListener;

	/** @param defaultTime 当前有效期(毫秒)，0为永久 */
	public B2_0_ShareLinkDatepickerDialog(Context context, long defaultTime) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(context);
		final CheckBox forever = new CheckBox(context);
		forever.setText(R.string.b2_0_share_validity_period_forever);
		Calendar calendar = Calendar.getInstance();
		// Zero means forever, so in that case the picker opens on today instead of the epoch.
		if (defaultTime != 0) {
			calendar.setTimeInMillis(defaultTime);
		}
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		// Days before today cannot be picked.
		datePicker.setMinDate(System.currentTimeMillis() - 1000);
		forever.setChecked(defaultTime == 0);
		// The picker starts enabled only for a dated expiry; after that it follows the checkbox.
		datePicker.setEnabled(defaultTime != 0);
		forever.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				datePicker.setEnabled(!isChecked);
			}
		});
		layout.addView(datePicker);
		layout.addView(forever);
		setView(layout);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onDateClickListener != null) {
					if (forever.isChecked()) {
						// All three values are -1 for forever, so callers must test year before
						// using month or day.
						onDateClickListener.onClick(-1, -1, -1);
					} else {
						onDateClickListener.onClick(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					}
				}
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onDateCancelListener != null) {
					onDateCancelListener.onClick();
				}
			}
		});
	}

	public void setOnDateClickListener(OnDateClickListener onDateClickListener) {
		this.onDateClickListener = onDateClickListener;
	}

	public void setOnDateCancelListener(OnDateCancelListener onDateCancelListener) {
		this.onDateCancelListener = onDateCancelListener;
	}
}
