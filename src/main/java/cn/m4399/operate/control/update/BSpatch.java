package cn.m4399.operate.control.update;

import cn.m4399.recharge.utils.common.FtnnLog;

import io.sigpipe.jbsdiff.Patch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * 用bsdiff补丁把旧安装包合成为新安装包
 */
public class BSpatch {
	/**
	 * @return 0 on success, -1 when a file can't be read or written or the patch is bad
	 */
	public int applyPatch(String oldFile, String patchFile, String newFile) {
		try (OutputStream out = new FileOutputStream(newFile)) {
			Patch.patch(Files.readAllBytes(new File(oldFile).toPath()),
					Files.readAllBytes(new File(patchFile).toPath()), out);
			return 0;
		} catch (Exception e) {
			FtnnLog.e("BSpatch", "applyPatch failed: " + e);
			return -1;
		}
	}
}
