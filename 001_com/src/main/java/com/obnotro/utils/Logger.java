/*
 * Forwards each message unchanged to Logger2.log.
 */
package com.obnotro.utils;

/**
 * 日志（同Logger2.log）
 */
public class Logger {

    public static void log(String tag, String msg) {
        Logger2.log(tag, msg);
    }
}
