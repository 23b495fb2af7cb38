package org.holoeverywhere.preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import org.holoeverywhere.LayoutInflater;

/**
 * Stand-in for org.holoeverywhere.preference.PreferenceActivity (HoloEverywhere, not served): ActionBarSherlock's
 * PreferenceActivity whose layout inflater is HoloEverywhere's and whose preferences are HoloEverywhere Preferences.
 */
public class PreferenceActivity extends SherlockPreferenceActivity {

    private LayoutInflater inflater;

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                inflater = new LayoutInflater((android.view.LayoutInflater) super.getSystemService(name), this);
            }
            return inflater;
        }
        return super.getSystemService(name);
    }

    @Override
    public Preference findPreference(CharSequence key) {
        return (Preference) super.findPreference(key);
    }
}
