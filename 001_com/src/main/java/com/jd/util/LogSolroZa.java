/*
 * Each method writes the message twice, first to the Android logcat through android.util.Log and
 * then to the log4j Logger named by the same tag. Every call therefore reaches both outputs at the
 * matching level, and the overload with a Throwable passes it to both.
 */
package com.jd.util;

import android.util.Log;

import org.apache.log4j.Logger;

/**
 * 日志：输出到logcat，并经log4j写入SolrozaApplication配置的日志文件
 */
public class LogSolroZa {

	private static Logger getLogger(String tag) {
		return Logger.getLogger(tag);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
		getLogger(tag).debug(msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
		getLogger(tag).info(msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
		getLogger(tag).warn(msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
		getLogger(tag).error(msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
		getLogger(tag).error(msg, tr);
	}
}
