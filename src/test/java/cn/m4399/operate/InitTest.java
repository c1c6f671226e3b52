package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.m4399.operate.model.GameInfo;
import cn.m4399.operate.support.InfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends ServerTestBase {
	private final boolean[] ok = new boolean[1];

	@Test
	public void initAppliesTheOnlineConfig() {
		StubServer.initGame("demo-game-key", ok);
		assertTrue(ok[0]);
		GameInfo game = InfoManager.getInstance().getGameInfo();
		assertEquals(1024, game.getForumsId());
		assertTrue(game.isShowPopWindow());
		assertFalse(game.isAutoUpdate());
		assertEquals("demo-client-1", game.getGameExtra());
		assertEquals("demo-union-key", game.getGameUnion());
		assertEquals("http://mobi.api.example/game-store.html", InfoManager.getInstance().getExtra());
		assertEquals("2.1.0.4", OperateCenter.getInstance().getVersion());
	}

	@Test
	public void initFallsBackToTheCachedConfigAfterDestroy() throws Exception {
		StubServer.down();
		StubServer.initGame("demo-game-key", ok);
		assertFalse(ok[0]);
		OperateCenter.getInstance().destroy();

		StubServer.up();
		StubServer.initGame("demo-game-key", ok);
		assertTrue(ok[0]);
		OperateCenter.getInstance().destroy();

		StubServer.down();
		StubServer.initGame("demo-game-key", ok);
		assertTrue(ok[0]);
	}

	@Test
	public void unknownGameKeyWithNothingCachedFails() {
		StubServer.initGame("no-such-game", ok);
		assertFalse(ok[0]);
	}

	@Test
	public void resultMessagesGiveTheTextOfACodeOrTheUnknownText() {
		StubServer.initGame("demo-game-key", ok);
		android.content.Context app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.m4399_ope_login_success), OperateCenter.getResultMsg(0x0010));
		assertEquals(app.getString(R.string.m4399_ope_sdk_unknown_circumstance), OperateCenter.getResultMsg(0x7777));
	}
}
