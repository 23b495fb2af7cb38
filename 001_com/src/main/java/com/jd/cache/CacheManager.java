/*
 * Process-wide singleton that remembers, per download directory path, the files opened from it;
 * both methods are synchronized so all threads share one map.
 */
package com.jd.cache;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内存中记录各下载目录里已打开的文件
 */
public class CacheManager {

	private static CacheManager instance;

	private Map<String, List<File>> memory = new HashMap<String, List<File>>();

	private CacheManager(Context context) {
	}

	public static synchronized CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context);
		}
		return instance;
	}

	public synchronized void addPathToMemory(String path, File file) {
		List<File> files = memory.get(path);
		if (files == null) {
			files = new ArrayList<File>();
			memory.put(path, files);
		}
		// Duplicates are skipped by File.equals, which compares paths, so adding the same file
		// twice keeps one entry.
		if (!files.contains(file)) {
			files.add(file);
		}
	}
}
