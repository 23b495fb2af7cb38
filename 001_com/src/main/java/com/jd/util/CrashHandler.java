/*
 * A process-wide hook for uncaught exceptions. init remembers the previous default handler and
 * installs this singleton in its place. Each crash is logged and then passed on.
 */
package com.jd.util;

import android.content.Context;

/**
 * 未捕获异常：写入日志后交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler INSTANCE = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogSolroZa.e("[CrashHandler]", "uncaught exception in " + thread.getName(), ex);
		// Passing the exception on lets the previous handler end the process as before. If there
		// was no previous handler, the exception is only logged.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
