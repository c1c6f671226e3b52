/*
 * Holds the game's configuration: its identity, version data and feature switches such as auto
 * update and the forum id. GameUpdateController reads versionCode and apkMd5 for the update check,
 * apkPath as the installed APK that a patch is applied to, and autoUpdate to decide on an
 * automatic check.
 */
package cn.m4399.operate.model;

import cn.m4399.recharge.utils.common.FtnnLog;

public class GameInfo {

	private String name;
	private String pkgName;
	private String version;
	private String gameKey;
	private String gameUnion;
	private String channel;
	private int versionCode;
	private String apkMd5;
	private String apkPath;
	
	/**
	 * -1 means no forum. isForumsEnabled treats only values above zero as enabled, so 0 also
	 * counts as disabled.
	 */
	private int forumsId = -1;
	
	private String clientId;
	/** 是否开启自动检查更新 */
	private boolean autoUpdate;
	private boolean forceUpdate;
	/** 是否显示浮动框 */
	private boolean showPopWindow;

	/**
	 * Only four fields are set here. The rest keep Java defaults (null, 0 or false), and forumsId
	 * stays at -1, until their setters are called.
	 */
	public GameInfo(String name, String pkgName, String version, String gameKey) {
		setName(name);
		setPkgName(pkgName);
		setVersion(version);
		setGameKey(gameKey);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getGameKey() {
		return gameKey;
	}

	public void setGameKey(String gameKey) {
		this.gameKey = gameKey;
	}

	public String getGameUnion() {
		return gameUnion;
	}

	public void setGameUnion(String gameUnion) {
		this.gameUnion = gameUnion;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getApkMd5() {
		return apkMd5;
	}

	public void setApkMd5(String apkMd5) {
		this.apkMd5 = apkMd5;
	}

	public String getApkPath() {
		return apkPath;
	}

	public void setApkPath(String apkPath) {
		this.apkPath = apkPath;
	}

	@Override
	public String toString() {
		// Prints whether the forum is enabled rather than the id itself. It leaves out
		// versionCode, apkMd5, apkPath and showPopWindow.
		return new StringBuilder().append("GameInfo: [").append(name)
				.append(", ").append(pkgName).append(", ").append(version)
				.append(", ").append(gameKey).append(", ").append(gameUnion)
				.append(", ").append(channel).append(", ")
				.append(forumsId > 0).append(", ").append(clientId)
				.append(", ").append(autoUpdate).append(", ")
				.append(forceUpdate).append("]").toString();
	}

	public void setForumsId(int forumsId) {
		FtnnLog.v("GameInfo", "setForums ID " + forumsId);
		this.forumsId = forumsId;
	}

	public int getForumsId() {
		return forumsId;
	}
	
	public boolean isForumsEnabled() {
		if (forumsId > 0) {
			return true;
		}
		return false;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public boolean isAutoUpdate() {
		return autoUpdate;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public boolean isShowPopWindow() {
		return showPopWindow;
	}

	public void setShowPopWindow(boolean showPopWindow) {
		this.showPopWindow = showPopWindow;
	}
}
