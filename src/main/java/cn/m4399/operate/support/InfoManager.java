/*
 * Collects device, game and user data and mirrors it to a property store so it survives restarts.
 * init gathers everything in a fixed order: first the store, then device, game and user info. Each
 * setXxxInfo call writes its fields back to the store, and getDeviceJson combines all three into
 * the JSON string the SDK sends. The constructor reads the debug flag from OperateCenter's config,
 * so that config has to be set before the first getInstance.
 */
package cn.m4399.operate.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.model.DeviceInfo;
import cn.m4399.operate.model.GameInfo;
import cn.m4399.operate.model.UserInfo;
import cn.m4399.operate.util.ChannelUtils;
import cn.m4399.operate.utils.Md5Utils;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoManager {
	/**
	 * Package-visible rather than private, so classes in this package can reach the singleton
	 * directly.
	 */
	static InfoManager instance;
	protected Context appContext;
	private PropertyUtils propertyStore;
	private DeviceInfo deviceInfo = null;
	private GameInfo gameInfo = null;
	private UserInfo userInfo = null;
	private boolean debugEnabled;
	private String gameStoreUrl;

	/**
	 * The debug flag is read only once, so later config changes do not affect it.
	 */
	private InfoManager() {
		debugEnabled = OperateCenter.getInstance().getConfig().isDebugEnabled();
	}

	public static InfoManager getInstance() {
		synchronized (InfoManager.class) {
			if (instance == null) {
				instance = new InfoManager();
			}
		}
		return instance;
	}

	/**
	 * propertyStore has to exist before initGameInfo and initUserInfo, since get() dereferences it
	 * without a check. initGameInfo reads client_id and game_union saved by earlier runs.
	 */
	public void init(Context appCx) {
		appContext = appCx;
		propertyStore = new PropertyUtils(appContext, "ope_sdk", "device");
		initDeviceInfo();
		initGameInfo();
		initUserInfo();
	}

	private void initDeviceInfo() {
		String network = SystemUtils.getActiveNetworkType(appContext);
		DisplayMetrics metrics = SystemUtils.getResolution(appContext);
		String id = SystemUtils.getUniqueID(appContext);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		String model = Build.MODEL;
		String firmware = Build.VERSION.RELEASE;
		String apiLevel = Build.VERSION.SDK;
		DeviceInfo devInfo = new DeviceInfo(network, id, width, height, model,
				firmware, apiLevel);

		FtnnLog.d("Device", "DeviceInfo inited: " + devInfo);
		setDeviceInfo(devInfo);
	}

	/**
	 * Name and key come from manifest metadata, falling back to the config. Package name, version
	 * and apk path stay empty, and versionCode stays 0, when the system lookups return null.
	 */
	private void initGameInfo() {
		String name = readGameName(), pkgName = "", version = "", key = readGameKey();
		String apkPath = "", clientId = get("client_id", ""), union = get(
				"game_union", "");
		int versionCode = 0;
		PackageInfo pkgInfo = SystemUtils.getPkgInfo(appContext);

		if (pkgInfo != null) {
			pkgName = pkgInfo.packageName;
			version = pkgInfo.versionName;
			versionCode = pkgInfo.versionCode;
		}
		ApplicationInfo appInfo = SystemUtils.getAppInfo(appContext);
		if (appInfo != null) {
			apkPath = appInfo.sourceDir;
		}

		GameInfo gameInfo = new GameInfo(name, pkgName, version, key);
		gameInfo.setApkPath(apkPath);
		// The MD5 is null when no apk path was found or the file cannot be read.
		gameInfo.setApkMd5(computeFileMd5(gameInfo.getApkPath()));
		gameInfo.setClientId(clientId);
		gameInfo.setGameUnion(union);
		gameInfo.setVersionCode(versionCode);
		// The channel is taken from the apk at apkPath.
		gameInfo.setChannel(ChannelUtils.readChannelId(apkPath));

		FtnnLog.d("Device", "GameInfo inited: " + gameInfo);
		setGameInfo(gameInfo);
	}

	private String computeFileMd5(String path) {
		if (path == null || "".equals(path)) {
			return null;
		}

		File file = new File(path);

		if (file.exists() && file.canRead()) {
			return Md5Utils.getFileMd5(file);
		}

		return null;
	}

	/**
	 * Rebuilds the user from values saved by earlier runs. A first run gets empty strings, server
	 * "0" and account type "4399".
	 */
	private void initUserInfo() {
		UserInfo userInfo = new UserInfo(get("state", ""), get("code", ""),
				get("USER_NAME", ""), get("NICK", ""), get("UID", ""), "",
				get("SERVER_SERIAL", "0"), "", "", get("account_type", "4399"));

		FtnnLog.d("Device", "UserInfo inited: " + userInfo);
		setUserInfo(userInfo);
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	/**
	 * Every field is written to the store at once, with the resolution stored as width*height, for
	 * example "1080*1920".
	 */
	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;

		HashMap<String, String> props = new HashMap<String, String>();
		props.put("NET_WORKTYPE", deviceInfo.getNetworkType());
		props.put("DEVICE_IDENTIFIER", deviceInfo.getId());
		props.put("SCREEN_RESOLUTION", new StringBuilder().append(deviceInfo.getWidth()).append("*").append(deviceInfo.getHeight()).toString());
		props.put("DEVICE_MODEL", deviceInfo.getModel());
		props.put("SYSTEM_VERSION", deviceInfo.getSystemVersion());
		props.put("PLATFORM_TYPE", "Android");
		props.put("SDK_VERSION", deviceInfo.getSdkVersion());
		props.put("DEBUG", String.valueOf(debugEnabled));

		setProperties(props);
	}

	public GameInfo getGameInfo() {
		return gameInfo;
	}

	/**
	 * Stores the channel with String.valueOf, so a missing channel is written as "null".
	 */
	public void setGameInfo(GameInfo gameInfo) {
		this.gameInfo = gameInfo;

		HashMap<String, String> props = new HashMap<String, String>();
		props.put("GAME_KEY", gameInfo.getGameKey());
		props.put("CANAL_IDENTIFIER", String.valueOf(gameInfo.getChannel()));
		props.put("GAME_VERSION", gameInfo.getVersion());
		props.put("BID", gameInfo.getPkgName());
		props.put("client_id", gameInfo.getClientId());

		setProperties(props);
	}

	/**
	 * Persisted as "client_id", which initGameInfo reads back on the next init.
	 */
	public void setClientId(String clientId) {
		// Needs init to have run first, because gameInfo is only created there.
		gameInfo.setClientId(clientId);
		setProperty("client_id", clientId);
	}

	public void setGameUnion(String union) {
		gameInfo.setGameUnion(union);
		setProperty("game_union", union);
	}

	/**
	 * Needs init to have run, so that userInfo exists. The server id is saved as SERVER_SERIAL and
	 * initUserInfo restores it next time.
	 */
	public void setServer(String serverId) {
		userInfo.setServer(serverId);
		setProperty("SERVER_SERIAL", serverId);
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;

		HashMap<String, String> props = new HashMap<String, String>();
		props.put("USER_NAME", userInfo.getName());
		props.put("NICK", userInfo.getNick());
		props.put("UID", userInfo.getUid());
		props.put("access_token", userInfo.getAccessToken());
		props.put("state", userInfo.getState());
		props.put("code", userInfo.getCode());
		props.put("bindedphone", userInfo.getBindedPhone());
		props.put("account_type", userInfo.getAccountType());
		props.put("SERVER_SERIAL", userInfo.getServer());
		setProperties(props);
	}

	/**
	 * Writes empty values over the saved user properties, but keeps server "0" and account type
	 * "4399" as defaults.
	 */
	public void clearUserInfo() {
		setUserInfo(new UserInfo("", "", "", "", "", "", "0", "", "", "4399"));
	}

	/**
	 * Returns "{}" when building the JSON fails. It needs init to have run, because deviceInfo,
	 * gameInfo and userInfo are dereferenced.
	 */
	public String getDeviceJson() {
		String device = "{}";
		JSONObject jsonObj = new JSONObject();
		// The network type is read again on each call, so the JSON shows the current connection
		// rather than the one seen at init.
		refreshNetworkType();
		String debug = (debugEnabled ? "true" : "false");

		try {
			jsonObj.put("NETWORK_TYPE", deviceInfo.getNetworkType());
			jsonObj.put("DEVICE_IDENTIFIER", deviceInfo.getId());
			jsonObj.put("SCREEN_RESOLUTION", new StringBuilder().append(deviceInfo.getWidth()).append("*").append(deviceInfo.getHeight()).toString());
			jsonObj.put("DEVICE_MODEL", deviceInfo.getModel());
			jsonObj.put("SYSTEM_VERSION", deviceInfo.getSystemVersion());
			jsonObj.put("PLATFORM_TYPE", DeviceInfo.getPlatform());
			// Here SDK_VERSION is the constant from getVersion, whereas setDeviceInfo stores
			// deviceInfo.getSdkVersion.
			jsonObj.put("SDK_VERSION", getVersion());

			jsonObj.put("GAME_KEY", gameInfo.getGameKey());
			jsonObj.put("CANAL_IDENTIFIER", gameInfo.getChannel());
			jsonObj.put("SERVER_SERIAL", userInfo.getServer());
			jsonObj.put("GAME_VERSION", gameInfo.getVersion());
			jsonObj.put("BID", gameInfo.getPkgName());

			jsonObj.put("UID", userInfo.getUid());
			// DEBUG is sent as the string "true" or "false", not as a JSON boolean.
			jsonObj.put("DEBUG", debug);

			device = jsonObj.toString();
		} catch (JSONException e) {
			FtnnLog.e("Device", "Failed to create device JSON String: "
					+ e.getMessage());
		}
		return device;
	}

	/**
	 * Builds the normal device JSON and then replaces UID with the given value. If getDeviceJson
	 * fell back to "{}", the result holds only that UID.
	 */
	public String getDeviceJsonWithUid(String uid) {
		String device = "{}";
		JSONObject jsonObj = null;

		try {
			jsonObj = new JSONObject(getDeviceJson());
			if (jsonObj != null) {
				jsonObj.put("UID", uid);
				device = jsonObj.toString();
			}
		} catch (JSONException e) {
			FtnnLog.e("Device",
					"Failed to create device JSON String with new uid: "
							+ e.getMessage());
		}

		return device;
	}

	@Override
	public String toString() {
		// Needs init to have run, because each info object is dereferenced.
		StringBuilder s = new StringBuilder();
		s.append("Device: \n").append(getDeviceInfo().toString()).append("\n")
				.append(getGameInfo().toString()).append("\n")
				.append(getUserInfo().toString());

		return s.toString();
	}

	/**
	 * The network type is persisted as NET_WORKTYPE.
	 */
	private void refreshNetworkType() {
		// Requires deviceInfo, which initDeviceInfo sets.
		String networkType = SystemUtils.getActiveNetworkType(appContext);
		deviceInfo.setNetworkType(networkType);
		setProperty("NET_WORKTYPE", networkType);
	}

	/**
	 * Unlike the setters below, this has no null guard, so reading before init throws.
	 */
	private String get(String key, String defVal) {
		return propertyStore.getProperty(key, defVal);
	}

	/**
	 * Writes that happen before init are skipped, while the in-memory objects still get updated.
	 */
	private void setProperty(String key, String val) {
		if (propertyStore != null) {
			propertyStore.setProperty(key, val);
		}
	}

	private void setProperties(HashMap<String, String> prop) {
		if (propertyStore != null && prop != null) {
			propertyStore.setProperties(prop);
		}
	}

	/**
	 * Returns the metadata value as a string, or null when the key is absent, which lets the
	 * callers fall back to the config.
	 */
	private String readMetadata(Context appContext, String key) {
		Object obj = SystemUtils.getMetadata(appContext, key);

		if (obj == null) {
			return null;
		} else {
			return obj.toString();
		}
	}

	private String readGameKey() {
		String key = readMetadata(appContext, "gamekey");

		if (key == null) {
			key = OperateCenter.getInstance().getConfig().getGameKey();
		}
		return key;
	}

	private String readGameName() {
		String name = readMetadata(appContext, "name");
		if (name == null) {
			name = OperateCenter.getInstance().getConfig().getGameName();
		}
		return name;
	}

	/**
	 * A fixed SDK version that getDeviceJson sends as SDK_VERSION and OperateCenter.getVersion
	 * exposes.
	 */
	public String getVersion() {
		return "2.1.0.4";
	}

	public String getGameStoreUrl() {
		return gameStoreUrl;
	}

	public void setGameStoreUrl(String gameStoreUrl) {
		this.gameStoreUrl = gameStoreUrl;
	}
}
