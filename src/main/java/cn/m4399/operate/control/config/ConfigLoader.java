/*
 * Asks SdkConfigProvider for the config and turns the outcome into InitCallback calls. On success,
 * onConfigInited gets the JSON first and onInitFinished(true) follows. On failure, only
 * onInitFinished(false) is called. In both cases the current account is read at the moment of the
 * callback.
 */
package cn.m4399.operate.control.config;

import android.content.Context;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.support.SdkConfigProvider;

import org.json.JSONObject;

/**
 * 加载在线配置（失败时用缓存），完成后通知初始化结果
 */
public class ConfigLoader {
	public interface InitCallback {
		void onConfigInited(JSONObject result);

		void onInitFinished(boolean isSuccess, User currentUser);
	}

	private final SdkConfigProvider provider;

	public ConfigLoader(Context context) {
		provider = new SdkConfigProvider(context);
	}

	public void load(final InitCallback callback) {
		provider.requestConfig(false, new SdkConfigProvider.ConfigCallback() {
			@Override
			public void onConfigLoaded(JSONObject object) {
				// The config is handed over before success is reported, so whatever onConfigInited
				// sets up is ready when the game's init listener runs.
				callback.onConfigInited(object);
				callback.onInitFinished(true, currentUser());
			}

			@Override
			public void onConfigFailed() {
				callback.onInitFinished(false, currentUser());
			}
		});
	}

	private User currentUser() {
		return OperateCenter.getInstance().getCurrentAccount();
	}
}
