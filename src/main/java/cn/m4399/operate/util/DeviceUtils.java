/*
 * Small device helpers: converting dp to pixels with the app's display density, and checking
 * whether external storage is mounted.
 */
package cn.m4399.operate.util;

import android.os.Environment;

import cn.m4399.operate.OperateCenter;
import cn.m4399.recharge.utils.common.FtnnLog;

public class DeviceUtils {
    public static int dip2px(float dipValue) {
        float scale = OperateCenter.getInstance().getConfig().getAppContext()
                .getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for positive input: density 2.0 and 10.3
        // dp give 21.1, hence 21.
        return (int) (dipValue * scale + 0.5f);
    }

    public static boolean isSdcardMounted() {
        String status = Environment.getExternalStorageState();
        FtnnLog.d("DeviceUtils", "SDCard exits " + status);
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            return true;
        }
        return false;
    }
}
