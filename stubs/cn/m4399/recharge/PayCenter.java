package cn.m4399.recharge;

import android.content.Context;

/**
 * Stand-in for the maker's payment library, a billing service that isn't rebuilt here. It takes
 * an order, gives it a trade number and always answers unpaid, with its own code RESULT_UNPAID.
 */
public class PayCenter {
	public static final int RESULT_UNPAID = 0x0041;
	private static int orders;
	private static Order lastOrder;

	public static class Order {
		public String type;
		public String serviceCode;
		public String transNo;
		public String uid;
		public String accessToken;
		public String server;
		public String gameKey;
		public boolean supportExcess;
		public String tradeNo;
	}

	public interface PayListener {
		void onPayFinished(boolean paid, int code, String tradeNo);
	}

	/** Ready when the game union key is known. */
	public static boolean init(Context context, String gameUnion, String clientId) {
		return gameUnion != null && gameUnion.length() > 0;
	}

	public static void pay(Context context, Order order, PayListener listener) {
		order.tradeNo = "T" + System.currentTimeMillis() + "-" + (++orders);
		lastOrder = order;
		listener.onPayFinished(false, RESULT_UNPAID, order.tradeNo);
	}

	/** The order handed on last, or null. */
	public static Order getLastOrder() {
		return lastOrder;
	}
}
