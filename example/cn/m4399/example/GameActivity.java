/*
 * Sets up the shared OperateCenter with a game key and portrait orientation, then initialises it,
 * and logs in only once init reports success. Whatever the login outcome, its callback then starts
 * one recharge and one update check, so both are attempted even after a failed login. Every
 * callback prints its arguments, and any result code is turned into text through
 * OperateCenter.getResultMsg.
 */
package cn.m4399.example;

import android.app.Activity;
import android.os.Bundle;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.User;
import cn.m4399.operate.model.ApkCheckResult;

/**
 * The host game's part: configures and initialises the SDK, then logs in, recharges and checks
 * for an update, printing every callback's result.
 */
public class GameActivity extends Activity {
	/**
	 * The tests initialise the SDK with this same key, so the example and the tests work against
	 * the same game setup.
	 */
	static final String GAME_KEY = "demo-game-key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final OperateCenter center = OperateCenter.getInstance();
		center.setConfig(new OperateCenterConfig.Builder(this).setGameKey(GAME_KEY)
				.setOrientation(OperateCenterConfig.SCREEN_ORIENTATION_PORTRAIT).build());
		center.init(this, new OperateCenter.OnInitGloabListener() {
			@Override
			public void onInitFinished(boolean isSuccess, User currentUser) {
				System.out.println("onInitFinished(" + isSuccess + ", " + currentUser + ")");
				// On a failed init the chain stops here, and no login, recharge or update check is
				// made.
				if (isSuccess) {
					login(center);
				}
			}

			@Override
			public void onUserAccountLogout() {
				System.out.println("onUserAccountLogout()");
			}
		});
	}

	private void login(final OperateCenter center) {
		center.login(this, new OperateCenter.OnLoginFinishedListener() {
			@Override
			public void onLoginFinished(boolean isSuccess, int resultCode, User currentUser) {
				System.out.println("onLoginFinished(" + isSuccess + ", " + resultCode + ", "
						+ currentUser + "): " + OperateCenter.getResultMsg(resultCode));
				// This runs inside the login callback without checking isSuccess, so a failed
				// login still leads to a recharge attempt.
				center.recharge(GameActivity.this, "wechat", "gem-60", "order-1",
						new OperateCenter.OnRechargeFinishedListener() {
							@Override
							public void onRechargeFinished(boolean ok, int code, String tradeNo) {
								System.out.println("onRechargeFinished(" + ok + ", " + code + ", "
										+ tradeNo + "): " + OperateCenter.getResultMsg(code));
							}
						});
				// This starts right after the recharge request and does not wait for its callback,
				// so the two results can print in either order.
				center.checkUpdateApk(GameActivity.this, new OperateCenter.OnCheckFinishedListener() {
					@Override
					public void onCheckResponse(ApkCheckResult status, String apk) {
						System.out.println("onCheckResponse(" + status + ", " + apk + ")");
					}
				});
			}
		});
	}
}
