/*
 * Remote folder names built from the device model in Build.MODEL and fixed once the class is
 * loaded.
 */
package com.jd.solroza.sync;

import android.os.Build;

/**
 * 云端的备份与上传文件夹名
 */
public class SyncFileConfig {

	public static final String REMOTE_FOLDER_NAME_UPLOAD = "Uploaded by " + Build.MODEL;

	public static final String REMOTE_FOLDER_NAME_BACKUP = Build.MODEL + " Backup";
}
