/*
 * Sends each message to logcat and, as "tag: msg", to the java.util.logging global logger. log
 * writes at debug level to logcat but at INFO to the global logger. debug uses FINE, which the
 * global logger drops unless its level is lowered below the default INFO.
 */
package com.obnotro.utils;

import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 日志：输出到logcat，并写入SurApplication为全局Logger配置的日志文件
 */
public class Logger2 {

    private static final Logger FILE_LOGGER = Logger.getGlobal();

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
        FILE_LOGGER.log(Level.INFO, tag + ": " + msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
        FILE_LOGGER.log(Level.INFO, tag + ": " + msg, tr);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
        FILE_LOGGER.log(Level.FINE, tag + ": " + msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
        FILE_LOGGER.log(Level.INFO, tag + ": " + msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        FILE_LOGGER.log(Level.SEVERE, tag + ": " + msg, tr);
    }
}
