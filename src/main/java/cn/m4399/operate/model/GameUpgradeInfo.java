package cn.m4399.operate.model;

import cn.m4399.recharge.utils.common.FtnnTimeUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GameUpgradeInfo implements Serializable {

	/**
	 * 将要更新的版本号
	 */
	private String version;
	
	/**
	 * 将要更新的versionCode
	 */
	private int versionCode;
	
	/**
	 * 更新日期
	 */
	private String date;
	
	/**
	 * 是否需要强制更新
	 */
	private int compel;
	
	/**
	 * 文件的MD5
	 */
	private String md5FileApk;
	
	private String md5FilePatch;
	
	/**
	 * 游戏大小
	 */
	private String gameSize;
	
	private long gameSizeByte;
	
	/**
	 * 下载Apk的链接
	 */
	private String downApkUrl;
	
	/**
	 * 补丁下载链接
	 */
	private String patchUrl;
	
	/**
	 * 补丁大小
	 */
	private String patchSize;
	
	/**
	 * 更新信息
	 */
	private String updateMsg;

	/**
	 * 是否已经下载过
	 */
	private boolean haveDownApk;
	
	public long getGameSizeByte() {
		return gameSizeByte;
	}

	public void setGameSizeByte(long gameSizeByte) {
		this.gameSizeByte = gameSizeByte;
	}

	/**
	 * 是否以及下载过APK
	 * @return the haveDownApk
	 */
	public boolean isHaveDownApk() {
		return haveDownApk;
	}

	/**
	 * 设置是否已经下载过apk true or false
	 * @param haveDownApk the haveDownApk to set
	 */
	public void setHaveDownApk(boolean haveDownApk) {
		this.haveDownApk = haveDownApk;
	}

	/**
	 * 获取新包的Versioncode
	 * @return the versionCode
	 */
	public int getVersionCode() {
		return versionCode;
	}

	/**
	 * 设置新包的versionCode
	 * @param versionCode the versionCode to set
	 */
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * 获取新包的MD5值
	 * @return the md5FileApk
	 */
	public String getMd5File_Apk() {
		return md5FileApk;
	}

	/**
	 * 设置新包的md5
	 * @param md5FileApk the md5FileApk to set
	 */
	public void setMd5File_Apk(String md5FileApk) {
		this.md5FileApk = md5FileApk;
	}

	/**
	 * @return the md5FilePatch
	 */
	public String getMd5File_patch() {
		return md5FilePatch;
	}

	/**
	 * @param md5FilePatch the md5FilePatch to set
	 */
	public void setMd5File_patch(String md5FilePatch) {
		this.md5FilePatch = md5FilePatch;
	}

	/**
	 * @return the downApkUrl
	 */
	public String getDownApkUrl() {
		return downApkUrl;
	}

	/**
	 * @param downApkUrl the downApkUrl to set
	 */
	public void setDownApkUrl(String downApkUrl) {
		this.downApkUrl = downApkUrl;
	}

	/**
	 * @return the patchUrl
	 */
	public String getPatchUrl() {
		return patchUrl;
	}

	/**
	 * @param patchUrl the patchUrl to set
	 */
	public void setPatchUrl(String patchUrl) {
		this.patchUrl = patchUrl;
	}

	/**
	 * 初始化ApkInfo对象，通过json
	 * @param obj
	 */
	public GameUpgradeInfo(JSONObject obj) {
		parseFields(obj);
	}
	
	private void parseFields(JSONObject json) {
		// version
		this.version = json.optString("version");
		// versioncode
		this.versionCode = json.optInt("versioncode");
		// md5_file
		this.md5FileApk = json.optString("md5_file");
		// date
		this.date = FtnnTimeUtils.formatDate(json.optInt("dateline"));
		// size
		this.gameSize = json.optString("size");
		// size_byte
		this.gameSizeByte = json.optLong("size_byte");
		// downurl
		this.downApkUrl = json.optString("downurl");
		// patchURL
		this.patchUrl = json.optString("patch");
		// patchSize
		this.patchSize = json.optString("patchSize");
		// patchMd5
		this.md5FilePatch = json.optString("patchMd5");
		// updateMsg
		this.updateMsg = json.optString("update_info");
		// compel
		this.compel = json.optInt("is_compel");
	}
	/**
	 * 获取新apk版本号
	 * @return 版本号
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * 设置新apk版本号
	 * @param versionSource 新apk版本号
	 */
	public void setVersion(String versionSource) {
		this.version = versionSource;
	}
	
	/**
	 * 获取新apk更新日期
	 * @return 日期
	 */
	public String getDate() {
		return date;
	}
	
	/**
	 * 设置Apk更新信息日期
	 * @param date
	 */
	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * 返回描述是否强制更新字段
	 * @return 如果为1，则为强制更新，其余为普通更新
	 */
	public int isCompel() {
		return compel;
	}

	/**
	 * 设置是否强制更新
	 * @param force 如果为1，则为强制更新，其余为普通更新
	 */
	public void setIsCompel(int force) {
		this.compel = force;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("ApkInfo: [").append(version)
				.append(", ").append(versionCode).append(", ").append(date)
				.append(", ").append(md5FileApk).append(",").append(gameSizeByte)
				.append(", ").append(compel).append(", ")
				.append(downApkUrl).append(",").append(patchSize).append(", ")
				.append(updateMsg).append(", ").append(patchUrl).append("]")
				.toString();
	}

	public boolean checkHavePatch() {
		if (patchUrl == null || "".equals(patchUrl)) {
			return false;
		}
		return true;
	}

	/**
	 * @return the updateMsg
	 */
	public String getUpdateMsg() {
		return updateMsg;
	}
	
	public void setPatchSize(String patchSize) {
		this.patchSize = patchSize;
	}
	
	public String getPatchSize() {
		return patchSize;
	}
	
	public void setGameSize(String gameSize) {
		this.gameSize = gameSize;
	}
	
	public String getGameSize() {
		return gameSize;
	}
}
