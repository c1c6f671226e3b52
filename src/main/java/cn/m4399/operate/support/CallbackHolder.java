/*
 * A singleton that holds the game's init and account-switch listeners so other SDK parts can fetch
 * them. OperateCenter.init sets the init listener and setSwitchUserAccountListener sets the other.
 * Each setter replaces the previous value.
 */
package cn.m4399.operate.support;

import cn.m4399.operate.OperateCenter;

public class CallbackHolder {
	private static CallbackHolder instance;
	private OperateCenter.OnInitGloabListener initListener;
	private OperateCenter.OnSwitchUserAccountListener switchAccountListener;

	public static CallbackHolder getInstance() {
		synchronized (CallbackHolder.class) {
			if (instance == null) {
				instance = new CallbackHolder();
			}
		}
		return instance;
	}

	public OperateCenter.OnInitGloabListener getInitListener() {
		return initListener;
	}

	public void setInitListener(OperateCenter.OnInitGloabListener listener) {
		this.initListener = listener;
	}

	public OperateCenter.OnSwitchUserAccountListener getSwitchAccountListener() {
		return switchAccountListener;
	}

	public void setSwitchUserAccountListener(OperateCenter.OnSwitchUserAccountListener l) {
		this.switchAccountListener = l;
	}

}
