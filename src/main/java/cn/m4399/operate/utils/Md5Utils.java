/*
 * Returns the MD5 of a file's contents as lowercase hex, or null when the file can't be read.
 */
package cn.m4399.operate.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	/**
	 * 文件的MD5，小写十六进制；读取失败时返回null
	 */
	public static String getFileMd5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The file is read in 8 KB chunks, so memory use does not grow with the file size.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02x turns each byte, negative ones included, into exactly two digits, so a byte
				// 0x0a gives "0a" and -1 gives "ff", and the 16-byte digest becomes 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		}
	}
}
