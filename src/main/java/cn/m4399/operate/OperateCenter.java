/*
 * A process-wide singleton facade through which a game drives the SDK: it holds the
 * OperateCenterConfig and forwards login, logout, recharge and update calls to helper objects.
 * init must run after setConfig, because it reads the application context from the config, and
 * before any account or recharge method, because it is what creates accountCenter and
 * rechargeCenter. init stores the game's listener in CallbackHolder, loads InfoManager, then
 * builds the collector and the account and recharge centers before asking ConfigLoader to load.
 * Once the loaded JSON reaches onConfigInited it is fed to the collector and the recharge center,
 * then the floating window and the automatic update check start.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.control.accountcenter.AccountCenter;
import cn.m4399.operate.control.collect.DataCollector;
import cn.m4399.operate.control.config.ConfigLoader;
import cn.m4399.operate.control.popwindow.PopWindowAssistant;
import cn.m4399.operate.control.recharge.RechargeCenter;
import cn.m4399.operate.control.update.GameUpdateController;
import cn.m4399.operate.model.ApkCheckResult;
import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.operate.support.CallbackHolder;
import cn.m4399.operate.support.InfoManager;
import cn.m4399.operate.support.ResultMessages;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.io.File;

import org.json.JSONObject;

public class OperateCenter {
	/**
	 * Created lazily by getInstance and set back to null by destroy, so the next getInstance after
	 * a destroy returns a fresh object with no config.
	 */
	private static OperateCenter instance;
	private Context appContext;
	/**
	 * Read by init and, through getConfig, by InfoManager's constructor, so setConfig has to come
	 * before either of them runs.
	 */
	private OperateCenterConfig config;
	private DataCollector dataCollector;
	private ConfigLoader configLoader;
	private AccountCenter accountCenter;
	private RechargeCenter rechargeCenter;

	public interface OnInitGloabListener {
		public void onInitFinished(boolean isSuccess, User currentUser);

		public void onUserAccountLogout();
	}

	public interface OnLoginFinishedListener {
		public void onLoginFinished(boolean isSuccess, int resultCode,
				User currentUser);
	}

	public interface OnSwitchUserAccountListener {
		public void onSwitchUserAccountFinished(User currentUser);
	}

	public interface OnLogoutFinishedListener {
		public void onLogoutFinished(boolean isSuccess, int resultCode);
	}

	public interface OnRechargeFinishedListener {
		public void onRechargeFinished(boolean isSuccess, int resultCode,
				String tradeNo);
	}

	public interface OnCheckFinishedListener {
		public void onCheckResponse(ApkCheckResult status, String apk);
	}

	public interface OnUpdateListener {
		public void onUpdateStart();

		public boolean onUpdateSuccess(File apk);

		public void onUpdateProgress(long max, long progress);

		public void onUpdateFail(int status);
	}

	private OperateCenter() {
	}

	/**
	 * Tears down the collector, the floating window and the update controller, then drops the
	 * singleton. Any Throwable is printed and swallowed, so a failure part way through leaves
	 * instance still set.
	 */
	public void destroy() {
		try {
			dataCollector.finalize();
			PopWindowAssistant.getInstance().destroy();
			GameUpdateController.destroy();
			super.finalize();
			OperateCenter.instance = null;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setConfig(OperateCenterConfig config) {
		this.config = config;
	}

	public OperateCenterConfig getConfig() {
		return config;
	}

	/**
	 * The lock covers only the null check and creation, so concurrent first calls still end up
	 * sharing one object.
	 */
	public static OperateCenter getInstance() {
		synchronized (OperateCenter.class) {
			if (instance == null) {
				instance = new OperateCenter();
			}
		}
		return instance;
	}

	/**
	 * Requires a config from setConfig, since config.getAppContext() is dereferenced without a
	 * null check. The context argument is used only by the update check, while every helper is
	 * built from the config's application context.
	 */
	public void init(final Context context, final OnInitGloabListener listener) {
		FtnnLog.d("OperateCenter", "Before init, OperateCenterConfig: "
				+ config);

		// set callbacks, before other steps!
		CallbackHolder.getInstance().setInitListener(listener);

		appContext = config.getAppContext();
		FtnnRes.init(appContext);

		// init Info Manager: read saved properties, device info, apk info...
		InfoManager.getInstance().init(appContext);

		// create configLoader
		configLoader = new ConfigLoader(appContext);

		// create data collector
		dataCollector = new DataCollector(appContext);

		// create account center
		accountCenter = new AccountCenter(appContext);

		// create recharge center
		rechargeCenter = new RechargeCenter(appContext);

		// load configuration
		configLoader.load(new ConfigLoader.InitCallback() {
			// Takes the loaded configuration and passes it to the collector and the recharge
			// center before the floating window and the update check start, since both helpers are
			// handed this result.
			@Override
			public void onConfigInited(JSONObject result) {
				FtnnLog.v("OperateCenter",
						"OperateCenter, init, onConfigInited: " + result);

				// start DataCollector
				dataCollector.start(result);

				// init RechargeCenter
				rechargeCenter.init(result);

				// 显示浮动框
				PopWindowAssistant.getInstance().showPopWindow();

				// auto check update
				GameUpdateController.getInstance(context).autoCheckUpdate(
						context);
			}

			// Passes the outcome directly to the listener given to init, the same one stored in
			// CallbackHolder.
			@Override
			public void onInitFinished(boolean isSuccess, User currentUser) {

				// notify the game that initialization has finished.
				listener.onInitFinished(isSuccess, currentUser);
			}
		});
	}

	public void setSwitchUserAccountListener(OnSwitchUserAccountListener l) {
		CallbackHolder.getInstance().setSwitchUserAccountListener(l);
	}

	/**
	 * When the game has automatic update turned on, this logs and returns without calling l, so
	 * the caller never gets a check result.
	 */
	public void checkUpdateApk(Context activity, OnCheckFinishedListener l) {
		// 已启用自动升级时不允许手动升级
		if (InfoManager.getInstance().getGameInfo().isAutoUpdate()) {
			FtnnLog.i("OperateCenter",
					"Autoupdae has been adapted, and manual update is fobit.");
			return;
		}

		// The check listener is set on the shared controller before checkApk so that the result of
		// this check goes to l.
		GameUpdateController gc = GameUpdateController.getInstance(activity);

		// 设置检查时回调
		gc.setCheckListener(l);
		gc.checkApk();
	}

	/**
	 * Upgrade info and listener have to be set on the shared controller before downloadApk,
	 * because the download reads them from it.
	 */
	public void doUpdate(Context context, GameUpgradeInfo info,
			OnUpdateListener l) {
		GameUpdateController.getInstance(context).setUpgradeInfo(info);
		GameUpdateController.getInstance(context).setUpdateListener(l);
		GameUpdateController.getInstance(context).downloadApk();
	}

	/**
	 * The context is cast to Activity so it can be given to the floating window, so passing a
	 * non-Activity context throws ClassCastException.
	 */
	public void login(Context context, OnLoginFinishedListener l) {
		accountCenter.login(context, l);
		PopWindowAssistant.getInstance().setActivity((Activity) context);
	}

	/**
	 * Logs out with no listener, so the logout result is not reported, and then runs the same
	 * login flow as login.
	 */
	public void switchAccount(Context context, OnLoginFinishedListener l) {
		logout(null);
		accountCenter.login(context, l);
		PopWindowAssistant.getInstance().setActivity((Activity) context);
	}

	public void setServer(String serverId) {
		accountCenter.setServer(serverId);
	}

	public void logout(OnLogoutFinishedListener l) {
		accountCenter.logout(l);
	}

	public User getCurrentAccount() {
		return accountCenter.getCurrentAccount();
	}

	public boolean removeCacheAccount(String uid) {
		return accountCenter.removeCacheAccount(uid);
	}

	public String[] getCacheAccounts() {
		return accountCenter.getCacheAccounts();
	}

	public boolean isLogin() {
		return AccountCenter.isLogin();
	}

	public void recharge(Context context, String rechargeType,
			String serviceCode, String transNo, OnRechargeFinishedListener l) {
		rechargeCenter.recharge(context, rechargeType, serviceCode, transNo, l);
	}

	/**
	 * SparseArray.get falls back to the unknown-circumstance string for any code missing from
	 * ResultMessages, so this never returns null for an unmapped code.
	 */
	public static String getResultMsg(int resultCode) {
		return ResultMessages.messages.get(resultCode,
				FtnnRes.RStringStr("m4399_ope_sdk_unknown_circumstance"));
	}

	public void setSupportExcess(boolean supportExcess) {
		rechargeCenter.setSupportExcess(supportExcess);
	}

	public String getVersion() {
		return InfoManager.getInstance().getVersion();
	}
}
