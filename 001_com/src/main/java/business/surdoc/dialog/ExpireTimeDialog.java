/*
 * Builds a DatePickerDialog that opens on the stored expiry when it is positive, otherwise on
 * today. The choice is reported on RxBus rather than returned to a caller.
 */
package business.surdoc.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import business.solroza.dialog.BaseDialog;
import business.surdoc.R;
import business.surdoc.utils.rxbus.RxBus;

import java.util.Calendar;

/**
 * 分享链接有效期：选日期发出该日结束的时间（tag 24），“永久有效”发出 0
 */
public class ExpireTimeDialog extends BaseDialog implements DatePickerDialog.OnDateSetListener {

    private long expireTime;

    public static ExpireTimeDialog newInstance(long expireTime) {
        ExpireTimeDialog dialog = new ExpireTimeDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("BUNDLE_EXPIRE_TIME", expireTime);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected void readArguments() {
        expireTime = getArguments().getLong("BUNDLE_EXPIRE_TIME");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read again here so expireTime holds the argument before the picker's start date is
        // chosen.
        readArguments();
        Calendar calendar = Calendar.getInstance();
        // Zero or a negative value leaves the calendar at the current time, so a link with no
        // expiry opens on today's date.
        if (expireTime > 0) {
            calendar.setTimeInMillis(expireTime);
        }
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.share_validity_period_forever),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Posted as 0L rather than int 0, so subscribers of tag 24 always receive
                        // a Long.
                        RxBus.getInstance().post(24, 0L);
                    }
                });
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Uses 23:59:59 of the chosen day, so the link stays valid through that whole day. The
        // milliseconds stay those of the current time, because this Calendar.set does not touch
        // them. The month is zero-based, both from DatePicker and in Calendar.
        calendar.set(year, month, dayOfMonth, 23, 59, 59);
        RxBus.getInstance().post(24, calendar.getTimeInMillis());
    }
}
