/*
 * Tests the account flow under Robolectric against StubServer, with each test starting from a game
 * that has been initialised with the demo key. The tests cover a login followed by a switch, the
 * account cache and its removals, and the result codes of two logouts in a row. They also cover
 * the codes for an unreachable service and for an error answer, a server id that goes out in the
 * device JSON and survives a destroy and re-init, and the cache's limit and order.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.m4399.operate.support.AccountStore;
import cn.m4399.operate.support.InfoManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestBase {
	private final OperateCenter center = OperateCenter.getInstance();
	private Activity game;

	@Before
	public void setUp() throws Exception {
		// The one-element array receives the init result, which these tests do not check.
		game = StubServer.initGame("demo-game-key", new boolean[1]);
	}

	@Test
	public void loginSwitchLogoutAndCachedAccounts() throws Exception {
		// StubServer.login returns {isSuccess, resultCode, user}, the same values the login
		// listener gets.
		Object[] first = StubServer.login(game, false);
		assertEquals(true, first[0]);
		assertEquals(0x0010, first[1]);
		assertEquals("10001", ((User) first[2]).getUid());
		assertEquals("player_one", center.getCurrentAccount().getName());
		assertTrue(center.isLogin());
		assertArrayEquals(new String[] {"10001"}, center.getCacheAccounts());

		StubServer.setAccount("{\"uid\":\"10002\",\"username\":\"player_two\",\"access_token\":\"t2\"}");
		Object[] second = StubServer.login(game, true);
		assertEquals(0x0010, second[1]);
		assertEquals("10002", center.getCurrentAccount().getUid());
		// The cache lists the newest login first.
		assertArrayEquals(new String[] {"10002", "10001"}, center.getCacheAccounts());

		assertTrue(center.removeCacheAccount("10001"));
		// Removing a uid that is not cached returns false and leaves the cache unchanged.
		assertFalse(center.removeCacheAccount("99999"));
		assertTrue(center.removeCacheAccount("10002"));
		assertEquals(0, center.getCacheAccounts().length);

		final List<Integer> codes = new ArrayList<Integer>();
		OperateCenter.OnLogoutFinishedListener l = new OperateCenter.OnLogoutFinishedListener() {
			@Override
			public void onLogoutFinished(boolean isSuccess, int resultCode) {
				codes.add(resultCode);
			}
		};
		center.logout(l);
		center.logout(l);
		// The first logout succeeds with 0x0020; the second finds nobody logged in and reports
		// 0x0022.
		assertEquals(List.of(0x0020, 0x0022), codes);
		assertFalse(center.isLogin());
		// After logout the current account is an empty User whose uid is an empty string.
		assertEquals("", center.getCurrentAccount().getUid());
		assertEquals(OperateCenter.getResultMsg(0x0022),
				RuntimeEnvironment.getApplication().getString(R.string.m4399_ope_logout_failed_not_logging));
	}

	@Test
	public void loginReportsAnUnreachableServiceAndAnErrorAnswer() throws Exception {
		// With the service down no HTTP status arrives, which AccountCenter reports as 0x0011.
		StubServer.down();
		Object[] unreachable = StubServer.login(game, false);
		assertEquals(false, unreachable[0]);
		assertEquals(0x0011, unreachable[1]);
		assertFalse(center.isLogin());

		StubServer.up();
		// With no account set, the reachable service gives an answer without a uid, which is
		// reported as 0x0013.
		StubServer.setAccount(null);
		Object[] refused = StubServer.login(game, false);
		assertEquals(false, refused[0]);
		assertEquals(0x0013, refused[1]);
		assertFalse(center.isLogin());
	}

	@Test
	public void serverGoesOutInTheDeviceJsonAndSurvivesARestart() throws Exception {
		center.setServer("S2");
		assertEquals("S2", new JSONObject(InfoManager.getInstance().getDeviceJson()).getString("SERVER_SERIAL"));
		// The server id is still there after destroy and a new init, so it is stored beyond the
		// instance's life.
		center.destroy();
		StubServer.initGame("demo-game-key", new boolean[1]);
		assertEquals("S2", new JSONObject(InfoManager.getInstance().getDeviceJson()).getString("SERVER_SERIAL"));
	}

	@Test
	public void accountStoreKeepsFiveNewestFirst() {
		AccountStore store = AccountStore.getInstance();
		// Trace: a to e give [e, d, c, b, a]; f pushes out a, giving [f, e, d, c, b]; adding c
		// again moves it to the front without taking a second slot, giving [c, f, e, d, b].
		for (String uid : new String[] {"a", "b", "c", "d", "e", "f", "c"}) {
			store.addAccount(uid);
		}
		assertArrayEquals(new String[] {"c", "f", "e", "d", "b"}, center.getCacheAccounts());
	}
}
