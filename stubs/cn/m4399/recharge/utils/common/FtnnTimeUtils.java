package cn.m4399.recharge.utils.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the time helper of the maker's other library, which can't be had here.
 */
public class FtnnTimeUtils {
	/** Seconds since the epoch as a date, e.g. 1700000000 gives "2023-11-14". */
	public static String formatDate(int seconds) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US)
				.format(new Date(seconds * 1000L));
	}
}
