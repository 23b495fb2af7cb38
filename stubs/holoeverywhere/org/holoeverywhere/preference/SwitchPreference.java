package org.holoeverywhere.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

/**
 * Stand-in for org.holoeverywhere.preference.SwitchPreference (HoloEverywhere, not served): a Preference that keeps
 * an on/off value, flips it on click (if the change listener agrees) and shows it on the switch in its row.
 */
public class SwitchPreference extends Preference {

    private boolean checked;

    public SwitchPreference(Context context) {
        super(context);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        boolean changed = this.checked != checked;
        this.checked = checked;
        persistBoolean(checked);
        // Unlike Android's SwitchPreference, no notifyDependencyChange is sent here, so
        // preferences that depend on this one are not enabled or disabled when it flips.
        if (changed) {
            notifyChanged();
        }
    }

    @Override
    protected void onClick() {
        boolean newValue = !checked;
        if (callChangeListener(newValue)) {
            setChecked(newValue);
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setChecked(restorePersistedValue ? getPersistedBoolean(checked) : (Boolean) defaultValue);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        View switchView = findCheckable(view);
        if (switchView != null) {
            ((Checkable) switchView).setChecked(checked);
            switchView.setClickable(false);
        }
    }

    private static View findCheckable(View view) {
        if (view instanceof Checkable) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findCheckable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
