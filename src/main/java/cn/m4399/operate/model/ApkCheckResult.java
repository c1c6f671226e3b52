/*
 * Turns the update service's JSON reply into a status code and, when an update is available, a
 * GameUpgradeInfo that GameUpdateController acts on.
 */
package cn.m4399.operate.model;

import org.json.JSONObject;

public class ApkCheckResult {

	/**
	 * Code held by the no-argument constructor until setCode is called, for example when
	 * onCheckFailed sets APK_CHECK_ERROR.
	 */
	public static final int APK_CHECK_NOT_FINISHED = -1;
	public static final int APK_CHECK_SUCCESS_NOT_NEED_UPDATE = 0;
	public static final int APK_CHECK_SUCCESS_NEED_UPDATE = 1;
	public static final int APK_CHECK_ERROR = 10;
	
	private int code = APK_CHECK_NOT_FINISHED;
	private GameUpgradeInfo newApkInfo = null;
	
	public ApkCheckResult() {
		
	}
	
	public ApkCheckResult(JSONObject json) {
		// A missing or non-numeric "code" makes parseInt throw NumberFormatException. Code 100
		// without a "result" object counts as an error, so NEED_UPDATE always comes with
		// newApkInfo set.
		int responseCode = Integer.parseInt(json.optString("code"));
		JSONObject result = json.optJSONObject("result");
		if (responseCode == 101) {// 101--当前版本是最新
			code = APK_CHECK_SUCCESS_NOT_NEED_UPDATE;
		} else if (responseCode == 100 && result != null) {//100--有新版本信息
			code = APK_CHECK_SUCCESS_NEED_UPDATE;
			newApkInfo = new GameUpgradeInfo(result);
		} else {// 其余视为错误
			code = APK_CHECK_ERROR;
		}
	}
	
	/**
	 * 此次检查更新的返回状态码
	 * 
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * 设置状态为此次检查更新的返回状态码
	 * 
	 * @param code
	 *            the code to set
	 */
	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * 检查返回的新APK信息
	 * 
	 * @return the newApkInfo
	 */
	public GameUpgradeInfo getNewApkInfo() {
		return newApkInfo;
	}

	/**
	 * 设置新APK信息
	 * 
	 * @param newApkInfo
	 *            the newApkInfo to set
	 */
	public void setNewApkInfo(GameUpgradeInfo newApkInfo) {
		this.newApkInfo = newApkInfo;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("CheckApkResult: [ ")
				.append(getCode()).append(", ").append(getNewApkInfo())
				.append("]").toString();
	}

}
