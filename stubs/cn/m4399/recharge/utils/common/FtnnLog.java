package cn.m4399.recharge.utils.common;

import android.util.Log;

/**
 * Stand-in for the log helper of the maker's other library, which can't be had here: each level
 * goes to android.util.Log.
 */
public class FtnnLog {
	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
