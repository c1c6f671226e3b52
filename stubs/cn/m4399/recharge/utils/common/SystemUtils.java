/*
 * Reads the network type, display metrics, Android ID, package info and meta-data from the
 * platform, falling back to "NONE", "" or null when a lookup fails.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Stand-in for the system helper of the maker's other library, which can't be had here: reads
 * what the callers need from the platform.
 */
public class SystemUtils {
	/** "WIFI", "MOBILE" and so on, or "NONE" without an active network. */
	public static String getActiveNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? "NONE" : info.getTypeName();
	}

	public static DisplayMetrics getResolution(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static String getUniqueID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	public static PackageInfo getPkgInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static ApplicationInfo getAppInfo(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static Object getMetadata(Context context, String key) {
		ApplicationInfo info = getAppInfo(context);
		Bundle meta = info == null ? null : info.metaData;
		return meta == null ? null : meta.get(key);
	}
}
