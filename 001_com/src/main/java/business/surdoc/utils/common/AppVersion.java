/*
 * Reads the app's own package info to report its version name and version code, and reads the
 * default locale's language. Both version getters fall back when the package lookup fails: an
 * empty name or a code of 0.
 */
package business.surdoc.utils.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import business.surdoc.SurApplication;
import business.solroza.utils.ServiceLocator;

import java.util.Locale;

public class AppVersion {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks for no extra package data.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Remembers the running version code, which LocalUpgradeController compares against.
     */
    public static void update() {
        // Stored through the shared view state's prefs, with the application instance as the
        // Context.
        ServiceLocator.getInstance().getViewState().getPrefs().setVersionCode(getVersionCode(SurApplication.getInstance()));
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
