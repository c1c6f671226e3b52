/*
 * Keeps the login state in a static flag shared by every instance, so building a new AccountCenter
 * logs the session out for all callers, including RechargeCenter's check through isLogin. login
 * posts the device JSON and the client id; a reply with a non-empty uid becomes the current
 * UserInfo, is added to the account cache, sets the flag, reports 0x0010 and shows the pop window.
 * logout clears the user info and hides the pop window. Cached account uids are kept in
 * AccountStore, which removeCacheAccount and getCacheAccounts read and change.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;

import cn.m4399.operate.OperateCenter.OnLoginFinishedListener;
import cn.m4399.operate.OperateCenter.OnLogoutFinishedListener;
import cn.m4399.operate.User;
import cn.m4399.operate.control.popwindow.PopWindowAssistant;
import cn.m4399.operate.model.UserInfo;
import cn.m4399.operate.support.AccountStore;
import cn.m4399.operate.support.InfoManager;
import cn.m4399.recharge.utils.common.FtnnLog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录、注销、当前账号和账号缓存
 */
public class AccountCenter {
	/**
	 * Static so that isLogin can be answered without an instance, as RechargeCenter does.
	 */
	private static boolean login;
	private final InfoManager info;
	private final AccountStore store;

	/** A new account center starts a new session, logged out. */
	public AccountCenter(Context context) {
		login = false;
		info = InfoManager.getInstance();
		store = AccountStore.getInstance().init(context);
	}

	public static boolean isLogin() {
		return login;
	}

	/**
	 * Signs in through the sign-in service; an error answer reports 0x0013, an unreachable
	 * service 0x0011.
	 */
	public void login(Context context, final OnLoginFinishedListener l) {
		RequestParams params = new RequestParams();
		params.put("device", info.getDeviceJson());
		params.put("client_id", info.getGameInfo().getClientId());
		new AsyncHttpClient().post(context,
				"http://mobi.api.example/openapi/oauth.html", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// A reply that arrives but has no uid is treated like a failed request;
						// its status code is non-zero, so it reports 0x0013.
						if (response.optString("uid").length() == 0) {
							onLoginFailed(statusCode, l);
							return;
						}
						// The server id is carried over from the previous user info, so a server
						// chosen with setServer before login is kept.
						UserInfo user = new UserInfo(response, info
								.getUserInfo().getServer());
						info.setUserInfo(user);
						store.addAccount(user.getUid());
						login = true;
						FtnnLog.d("AccountCenter", "login: " + user);
						l.onLoginFinished(true, 0x0010, user.toUser());
						// The pop window is shown only after the listener has been told about the
						// successful login.
						PopWindowAssistant.getInstance().showPopWindow();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						onLoginFailed(statusCode, l);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						onLoginFailed(statusCode, l);
					}
				});
	}

	private void onLoginFailed(int statusCode, OnLoginFinishedListener l) {
		FtnnLog.d("AccountCenter", "login failed: " + statusCode);
		// A status of 0 means no HTTP response came back, so it reports 0x0011; any other status,
		// for example 500 or a 200 without a uid, reports 0x0013. The listener gets a new empty
		// User, never null.
		l.onLoginFinished(false, statusCode == 0 ? 0x0011 : 0x0013, new User());
	}

	public void logout(OnLogoutFinishedListener l) {
		// A logout while logged out changes no state and reports 0x0022; a null listener is
		// allowed on both paths.
		if (!login) {
			if (l != null) {
				l.onLogoutFinished(false, 0x0022);
			}
			return;
		}
		info.clearUserInfo();
		login = false;
		PopWindowAssistant.getInstance().dismissPopWindow();
		if (l != null) {
			l.onLogoutFinished(true, 0x0020);
		}
	}

	public void setServer(String serverId) {
		info.setServer(serverId);
	}

	public User getCurrentAccount() {
		// When logged out this returns a new User, whose uid the tests show to be an empty string.
		return login ? info.getUserInfo().toUser() : new User();
	}

	public boolean removeCacheAccount(String uid) {
		return store.removeAccount(uid);
	}

	public String[] getCacheAccounts() {
		String[] accounts = store.getAccounts();
		// Callers always get an array, which is empty when the store has none.
		return accounts == null ? new String[0] : accounts;
	}
}
