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
    public static String readChannelId(String dexFile) {
        if (dexFile == null || dexFile.equals("")) {
            return "";
        }
        File file = new File(dexFile);
        if (!file.exists()) {
            return "";
        }
        String channelId = "0";
        ZipInputStream zipInputStream = null;
        try {
            FileInputStream fis = new FileInputStream(dexFile);
            zipInputStream = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String tmpName = zipEntry.getName();
                FtnnLog.v("FtnnUtils", "parseChannelID search files "
                        + tmpName + " size " + zipEntry.getSize());
                if (tmpName.equals("assets/") && zipEntry.isDirectory()) {
                    zipInputStream.closeEntry();
                } else if (tmpName.contains("assets") && zipEntry.isDirectory()) {
                    channelId = tmpName.substring(tmpName.indexOf("/") + 1,
                            tmpName.length() - 1);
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
