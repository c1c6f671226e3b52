package cn.m4399.recharge.utils.common;

/**
 * Stand-in for the string helper of the maker's other library, which can't be had here.
 */
public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
