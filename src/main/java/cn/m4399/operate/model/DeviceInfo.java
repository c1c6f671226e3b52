/*
 * Plain holder for a fixed set of device properties. All of them are set through the constructor's
 * setters and read back by getters and toString.
 */
package cn.m4399.operate.model;

public class DeviceInfo {
	private String networkType;
	private String id;
	/**
	 * 手机分辨率宽度
	 */
	private int width;
	/**
	 * 手机分辨率高度
	 */
	private int height;
	private String model;
	private String systemVersion;
	private String sdkVersion;

	public DeviceInfo(String networkType, String id, int width, int height,
			String model, String systemVersion, String sdkVersion) {
		setNetworkType(networkType);
		setId(id);
		setWidth(width);
		setHeight(height);
		setModel(model);
		setSystemVersion(systemVersion);
		setSdkVersion(sdkVersion);
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	/**
	 * 当前设备的平台： Android
	 * @return 平台信息：Android
	 */
	public static String getPlatform() {
		return "Android";
	}

	@Override
	public String toString() {
		// Prints the platform first, then network type, id, width, height, model, system version
		// and SDK version in that order. Null fields print as "null".
		return new StringBuilder().append("DeviceInfo: [")
				.append(getPlatform()).append(", ").append(this.getNetworkType())
				.append(", ").append(this.getId()).append(", ")
				.append(this.getWidth()).append(", ").append(this.getHeight())
				.append(", ").append(this.getModel()).append(", ")
				.append(this.getSystemVersion()).append(", ")
				.append(this.getSdkVersion()).append("]").toString();
	}
}
