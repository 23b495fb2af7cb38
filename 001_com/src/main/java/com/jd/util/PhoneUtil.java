/*
 * Reads this app's own package version and shows or hides the soft keyboard. Both version getters
 * use one lookup that turns any exception into null, which they report as "" or 0.
 * getAndroidVersionName takes its Context from SolrozaApplication.getContext(), not from a
 * parameter.
 */
package com.jd.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jd.solroza.SolrozaApplication;

/**
 * 本应用的版本信息与软键盘
 */
public class PhoneUtil {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/** 本应用的版本名 */
	public static String getAndroidVersionName() {
		PackageInfo info = getPackageInfo(SolrozaApplication.getContext());
		return info == null ? "" : info.versionName;
	}

	/** 本应用的版本号 */
	public static int getAndroidVersionNumber(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** 显示或隐藏软键盘 */
	public static void changeInputStatus(Context context, View view, boolean show) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// EditDialog asks before its window makes the field: the keyboard goes to the window that takes the focus
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		} else {
			// The view is read only when hiding, to get its window token, so it must be non-null
			// whenever show is false.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
