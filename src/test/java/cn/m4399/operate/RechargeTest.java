/*
 * Checks OperateCenter.recharge against the server that ServerTestBase starts before each test.
 * The shared listener copies its three callback arguments into result, which each test asserts
 * right after recharge returns. One test logs in first and follows the order into PayCenter. The
 * other expects refusal codes, first with the server down and then with no login.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.m4399.recharge.PayCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends ServerTestBase {
	/**
	 * The slots hold isSuccess, resultCode and tradeNo, and stay null until the callback runs; the
	 * tests read them with no wait, so they expect the callback to have run before recharge
	 * returns.
	 */
	private final Object[] result = new Object[3];
	private final OperateCenter.OnRechargeFinishedListener listener = new OperateCenter.OnRechargeFinishedListener() {
		@Override
		public void onRechargeFinished(boolean isSuccess, int resultCode, String tradeNo) {
			result[0] = isSuccess;
			result[1] = resultCode;
			result[2] = tradeNo;
		}
	};

	@Test
	public void rechargeAfterLoginIsAnsweredUnpaid() {
		Activity game = StubServer.initGame("demo-game-key", new boolean[1]);
		StubServer.login(game, false);
		OperateCenter.getInstance().setSupportExcess(true);
		OperateCenter.getInstance().recharge(game, "wechat", "gem-60", "order-7", listener);
		assertEquals(false, result[0]);
		assertEquals(PayCenter.RESULT_UNPAID, result[1]);
		// PayCenter.pay builds the trade number as "T", the current time, "-" and an order count,
		// so it is never empty once pay has run.
		assertFalse(((String) result[2]).isEmpty());
		assertFalse(OperateCenter.getResultMsg((Integer) result[1]).isEmpty());
		// getLastOrder gives the order from the most recent pay call, so these checks see what
		// recharge copied into it from the login and the setSupportExcess call.
		PayCenter.Order order = PayCenter.getLastOrder();
		assertEquals(result[2], order.tradeNo);
		assertEquals("order-7", order.transNo);
		assertEquals("10001", order.uid);
		assertEquals("token-10001", order.accessToken);
		assertTrue(order.supportExcess);
	}

	@Test
	public void rechargeWithoutConfigOrBeforeLoginIsRefused() throws Exception {
		// The first half runs init with the server down and expects code 0x0042; the second half
		// runs init with the server up but never logs in, and expects 0x0044.
		StubServer.down();
		Activity game = StubServer.initGame("demo-game-key", new boolean[1]);
		OperateCenter.getInstance().recharge(game, "wechat", "gem-60", "order-8", listener);
		assertEquals(false, result[0]);
		assertEquals(0x0042, result[1]);
		// Destroying before the second init lets it start from scratch rather than reuse the state
		// built while the server was down.
		OperateCenter.getInstance().destroy();

		StubServer.up();
		game = StubServer.initGame("demo-game-key", new boolean[1]);
		OperateCenter.getInstance().recharge(game, "wechat", "gem-60", "order-9", listener);
		assertEquals(0x0044, result[1]);
	}
}
