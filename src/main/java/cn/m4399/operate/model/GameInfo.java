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
	private String patchMd5;
	
	private int forcumsId = -1;
	
	private String gameExtra;
	/** 是否开启自动检查更新 */
	private boolean autoUpdate;
	private boolean forceUpdate;
	/** 是否显示浮动框 */
	private boolean showPopWindow;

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

	public String getPatchMd5() {
		return patchMd5;
	}

	public void setPatchMd5(String patchMd5) {
		this.patchMd5 = patchMd5;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("GameInfo: [").append(name)
				.append(", ").append(pkgName).append(", ").append(version)
				.append(", ").append(gameKey).append(", ").append(gameUnion)
				.append(", ").append(channel).append(", ")
				.append(forcumsId > 0).append(", ").append(gameExtra)
				.append(", ").append(autoUpdate).append(", ")
				.append(forceUpdate).append("]").toString();
	}

	public void setForumsId(int forcumsId) {
		FtnnLog.v("GameInfo", "setForcums ID " + forcumsId);
		this.forcumsId = forcumsId;
	}

	public int getForumsId() {
		return forcumsId;
	}
	
	public boolean isForumsEnabled() {
		if (forcumsId > 0) {
			return true;
		}
		return false;
	}

	public String getGameExtra() {
		return gameExtra;
	}

	public void setGameExtra(String gameExtra) {
		this.gameExtra = gameExtra;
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
