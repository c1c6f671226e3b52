/*
 * Derives a channel id from an APK by scanning its zip entries for the first directory under
 * assets and taking that directory's name. It returns "" for a null, empty or missing path, and
 * "0" when no such directory is found or reading fails first.
 */
package cn.m4399.operate.util;

import android.util.Log;

import cn.m4399.recharge.utils.common.FtnnLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ChannelUtils {
    public static String readChannelId(String apkPath) {
        if (apkPath == null || apkPath.equals("")) {
            return "";
        }
        File file = new File(apkPath);
        if (!file.exists()) {
            return "";
        }
        // Stays "0" unless a channel directory is found.
        String channelId = "0";
        ZipInputStream zipInputStream = null;
        try {
            FileInputStream fis = new FileInputStream(apkPath);
            zipInputStream = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String entryName = zipEntry.getName();
                FtnnLog.v("FtnnUtils", "parseChannelID search files "
                        + entryName + " size " + zipEntry.getSize());
                // The assets root itself is skipped, as it names no channel.
                if (entryName.equals("assets/") && zipEntry.isDirectory()) {
                    zipInputStream.closeEntry();
                } else if (entryName.contains("assets") && zipEntry.isDirectory()) {
                    channelId = entryName.substring(entryName.indexOf("/") + 1,
                            entryName.length() - 1);
                    Log.d("FtnnUtils", "channel name " + channelId);
                    zipInputStream.closeEntry();
                    break;
                } else {
                    zipInputStream.closeEntry();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the zip stream also closes the wrapped file stream.
            try {
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return channelId;
    }
}
