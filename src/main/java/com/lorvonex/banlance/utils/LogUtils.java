/*
 * Log helpers with empty bodies, so every call, including those from ShareUtils, is a no-op.
 */
package com.lorvonex.banlance.utils;

/**
 * 日志打印工具类，当前不输出任何日志
 */
public class LogUtils {

    public static void e(String log) {
    }

    public static void i(String log) {
    }

    public static void w(String log) {
    }

    public static void d(String log){
    }

}
