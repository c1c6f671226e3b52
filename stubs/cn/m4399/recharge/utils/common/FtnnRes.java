package cn.m4399.recharge.utils.common;

import android.content.Context;

/**
 * Stand-in for the resource helper of the maker's other library, which can't be had here: looks
 * a resource up by name in the app's package. It is handed the application Context once.
 */
public class FtnnRes {
	private static Context context;

	public static void init(Context appContext) {
		context = appContext.getApplicationContext();
	}

	private static int id(String name, String type) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public static String RStringStr(String name) {
		return context.getString(id(name, "string"));
	}

	public static int RLayout(String name) {
		return id(name, "layout");
	}

	public static int RId(String name) {
		return id(name, "id");
	}

	public static int RDrawable(String name) {
		return id(name, "drawable");
	}
}
