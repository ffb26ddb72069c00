/*
 * Wraps android.util.Log with static calls that send info, verbose and warning messages under one
 * fixed tag. The calls produce output only after setDebug(true) has switched logging on, and
 * logging is off by default.
 */
package com.brivalin.comm;

import android.util.Log;

/**
 *
 * 【log日志打印类，方便对log进行管理】
 */
public class XLog {

    private static final String TAG = "xoSdk";

    /**
     * 是否输出
     * 在运营版本中，设置为false,不输出
     */
    private static boolean showLog = false;

    public static void setDebug(boolean flag) {
        // Logged under its own tag on every call, whether logging is being turned on or off.
        Log.v("hc", "setDebug=" + flag);
        showLog = flag;
    }

    public static void i(String msg) {
        if (showLog) {
            Log.i(TAG, msg);
        }
    }

    public static void v(String msg) {
        if (showLog) {
            Log.v(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (showLog) {
            Log.w(TAG, msg);
        }
    }

}
