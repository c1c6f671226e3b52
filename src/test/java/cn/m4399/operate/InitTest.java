package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.m4399.operate.model.GameInfo;
import cn.m4399.operate.support.InfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
	private final boolean[] ok = new boolean[1];

	@Before
	public void setUp() throws Exception {
		StubServer.up();
	}

	@After
	public void tearDown() {
		OperateCenter.getInstance().destroy();
	}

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
		assertEquals("2.1.0.4", OperateCenter.getInstance().getVersion());
	}
}
