/*
 * Passes straight through to the platform call for the external storage root directory.
 */
package com.jd.util;

import java.io.File;

/**
 * 外部存储的根目录
 */
public class Environment {

	public static File getExternalStorageDirectory() {
		return android.os.Environment.getExternalStorageDirectory();
	}
}
