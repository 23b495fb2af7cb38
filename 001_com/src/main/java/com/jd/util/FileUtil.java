/*
 * Builds the app's cache folders, the per-account download root and small file helpers. Each cache
 * folder is a named subfolder of the external cache, or of the internal cache when the external
 * one is null, and getCacheDirectory creates it on first request. The helpers delete files while
 * keeping folders, check folder availability and folder names, take the last path segment, match
 * suffixes ignoring case, and open a file in another app through a view intent.
 */
package com.jd.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.jd.solroza.services.ServiceContainer;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * 本地文件与缓存目录
 */
public class FileUtil {

	private static File getCacheDirectory(Context context, String name) {
		// getExternalCacheDir returns null when shared storage is unavailable, so the internal
		// cache is the fallback.
		File root = context.getExternalCacheDir();
		if (root == null) {
			root = context.getCacheDir();
		}
		File dir = new File(root, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** 预览下载的缓存目录 */
	public static File getPreviewCacheDirectory(Context context) {
		return getCacheDirectory(context, "preview");
	}

	/** 预览解密后的临时目录 */
	public static File getPreviewTempCacheDirectory(Context context) {
		return getCacheDirectory(context, "preview_temp");
	}

	/** 下载的缓存目录 */
	public static File getDownloadCacheDirectory(Context context) {
		return getCacheDirectory(context, "download");
	}

	/** 自动备份上传的缓存目录 */
	public static File getAutoCacheDirectory(Context context) {
		return getCacheDirectory(context, "auto");
	}

	/** 当前用户的下载根目录，以分隔符结尾 */
	public static String getCurrentUserDownloadRootFolder(Context context) {
		// The result ends with a separator so a file name can be appended directly, e.g. storage
		// root + "/SolroZa_Business_DownLoads/" + account + "/".
		return new StringBuilder(android.os.Environment.getExternalStorageDirectory().toString())
				.append(File.separator).append("SolroZa_Business_DownLoads").append(File.separator)
				.append(ServiceContainer.getInstance().getAppStateService().getUserAccount(context))
				.append(File.separator).toString();
	}

	/** 删除目录下的所有文件，保留目录 */
	public static void delAll_OnlyFile(File dir) throws IOException {
		// listFiles gives null when dir is not a readable directory, and that case counts as
		// nothing to delete. Subfolders are emptied but kept. The first file that cannot be
		// deleted stops the walk with an IOException.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delAll_OnlyFile(f);
			} else if (!f.delete()) {
				throw new IOException("can not delete " + f.getAbsolutePath());
			}
		}
	}

	/** 目录是否存在且可用 */
	public static boolean checkFolderAvailability(File dir) {
		return dir != null && dir.exists() && dir.isDirectory() && dir.canRead();
	}

	/** 文件夹名不能为空，也不能含有 \ / : * ? " < > | */
	public static boolean checkFolderName(String name) {
		// A null, empty or blank name is refused, and so is any name containing one of the nine
		// characters. For example "a:b" and " " give false, "Plans" gives true.
		return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.trim()) && !name.matches(".*[\\\\/:*?\"<>|].*");
	}

	/** 路径的最后一段(带扩展名的文件名) */
	public static String getFileNameWithDot(String path) {
		if (path == null) {
			return null;
		}
		// With no separator, lastIndexOf is -1 and the whole string comes back. A path ending in a
		// separator gives "".
		return path.substring(path.lastIndexOf(File.separator) + 1);
	}

	/** 文件名是否以数组中某个后缀结尾(不分大小写) */
	public static boolean checkEndsWithInStringArray(String name, String[] suffixes) {
		// Both sides are lowered with the default locale, so "Report.PDF" matches ".pdf". An empty
		// array gives false, and name must not be null.
		String lower = name.toLowerCase(Locale.getDefault());
		for (String suffix : suffixes) {
			if (lower.endsWith(suffix.toLowerCase(Locale.getDefault()))) {
				return true;
			}
		}
		return false;
	}

	/** 用能打开此类型的应用打开文件 */
	public static boolean openFile(Context context, File file) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.getDefault()));
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.setDataAndType(business.solroza.utils.FileUtils.getFileUri(file), type);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			// false means no installed activity handles the intent.
			return false;
		}
	}
}
