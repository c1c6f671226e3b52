/*
 * Checks that the payment library is initialised and that a user is logged in, builds a
 * PayCenter.Order from the current UserInfo and the game key, and passes PayCenter's result to the
 * game's listener without changing it.
 */
package cn.m4399.operate.control.recharge;

import android.content.Context;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenter.OnRechargeFinishedListener;
import cn.m4399.operate.control.accountcenter.AccountCenter;
import cn.m4399.operate.model.UserInfo;
import cn.m4399.operate.support.InfoManager;
import cn.m4399.recharge.PayCenter;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;

/**
 * 充值：把订单交给支付库，并把结果交回游戏
 */
public class RechargeCenter {
	private final Context context;
	private boolean supportExcess;
	private boolean inited;

	public RechargeCenter(Context context) {
		this.context = context;
		// Read once from the config at construction; setSupportExcess can override it later for
		// the following orders.
		supportExcess = OperateCenter.getInstance().getConfig().isSupporExcess();
	}

	public void init(JSONObject config) {
		// Stays false until PayCenter.init returns true; calling init again overwrites the earlier
		// result.
		inited = PayCenter.init(context, config.optString("key"),
				config.optString("client_id"));
	}

	/**
	 * Reports 0x0042 before a successful init and 0x0044 with nobody logged in, without calling
	 * the payment library.
	 */
	public void recharge(Context ctx, String rechargeType, String serviceCode,
			String transNo, final OnRechargeFinishedListener l) {
		UserInfo user = InfoManager.getInstance().getUserInfo();
		// The init check comes before the login check, so an uninitialised center reports 0x0042
		// even when nobody is logged in.
		if (!inited) {
			l.onRechargeFinished(false, 0x0042, "");
			return;
		}
		// Both the shared login flag and a non-empty access token are needed; a logged-in user
		// without a token also gets 0x0044.
		if (!AccountCenter.isLogin() || StringUtils.isEmpty(user.getAccessToken())) {
			l.onRechargeFinished(false, 0x0044, "");
			return;
		}
		PayCenter.Order order = new PayCenter.Order();
		order.type = rechargeType;
		order.serviceCode = serviceCode;
		order.transNo = transNo;
		order.uid = user.getUid();
		order.accessToken = user.getAccessToken();
		order.server = user.getServer();
		order.gameKey = InfoManager.getInstance().getGameInfo().getGameKey();
		// The flag in effect when recharge is called is copied into the order, so a later
		// setSupportExcess does not change an order already sent.
		order.supportExcess = supportExcess;
		PayCenter.pay(ctx, order, new PayCenter.PayListener() {
			@Override
			public void onPayFinished(boolean paid, int code, String tradeNo) {
				l.onRechargeFinished(paid, code, tradeNo);
			}
		});
	}

	public void setSupportExcess(boolean supportExcess) {
		this.supportExcess = supportExcess;
	}
}
