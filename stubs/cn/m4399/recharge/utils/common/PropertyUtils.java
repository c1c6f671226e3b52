package cn.m4399.recharge.utils.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the property store of the maker's other library, which can't be had here: a small
 * key/value file, folder/name under the app's files folder, written on every change. A null value
 * removes its key.
 */
public class PropertyUtils {
	private final File file;
	private final Properties props = new Properties();

	public PropertyUtils(Context context, String folder, String name) {
		file = new File(new File(context.getFilesDir(), folder), name);
		if (file.exists()) {
			try (FileInputStream in = new FileInputStream(file)) {
				props.load(in);
			} catch (IOException e) {
				FtnnLog.e("PropertyUtils", "read " + file + ": " + e);
			}
		}
	}

	public String getProperty(String key) {
		return props.getProperty(key);
	}

	public String getProperty(String key, String defVal) {
		return props.getProperty(key, defVal);
	}

	public void setProperty(String key, String value) {
		put(key, value);
		save();
	}

	public void setProperties(Map<String, String> values) {
		for (Map.Entry<String, String> e : values.entrySet()) {
			put(e.getKey(), e.getValue());
		}
		save();
	}

	private void put(String key, String value) {
		if (value == null) {
			props.remove(key);
		} else {
			props.setProperty(key, value);
		}
	}

	private void save() {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		} catch (IOException e) {
			FtnnLog.e("PropertyUtils", "write " + file + ": " + e);
		}
	}
}
