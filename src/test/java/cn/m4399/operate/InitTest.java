/*
 * Tests SDK initialisation under Robolectric: the online config's fields are applied to the game
 * info, init falls back to a cached config after destroy, an unknown key or a key with no config
 * fails when nothing is cached, the channel is read from an assets subfolder of the APK, and
 * result codes are turned into message text.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.m4399.operate.model.GameInfo;
import cn.m4399.operate.support.InfoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends ServerTestBase {
	/**
	 * StubServer.initGame writes the init result into this array, which is shared by the calls
	 * within one test.
	 */
	private final boolean[] ok = new boolean[1];

	@Test
	public void initAppliesTheOnlineConfig() {
		StubServer.initGame("demo-game-key", ok);
		assertTrue(ok[0]);
		GameInfo game = InfoManager.getInstance().getGameInfo();
		assertEquals(1024, game.getForumsId());
		assertTrue(game.isShowPopWindow());
		assertFalse(game.isAutoUpdate());
		assertEquals("demo-client-1", game.getClientId());
		assertEquals("demo-union-key", game.getGameUnion());
		assertEquals("http://mobi.api.example/game-store.html", InfoManager.getInstance().getGameStoreUrl());
		assertEquals("2.1.0.4", OperateCenter.getInstance().getVersion());
	}

	@Test
	public void initFallsBackToTheCachedConfigAfterDestroy() throws Exception {
		// Trace: down with nothing cached fails; up succeeds and leaves a cached config behind;
		// down again succeeds from that cache.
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
	public void unknownGameKeyOrMissingConfigWithNothingCachedFails() {
		// Both keys fail: the first is unknown, and the second has no config, with nothing cached
		// from an earlier init.
		StubServer.initGame("no-such-game", ok);
		assertFalse(ok[0]);
		OperateCenter.getInstance().destroy();
		StubServer.initGame("no-config-game-key", ok);
		assertFalse(ok[0]);
	}

	@Test
	public void initReadsTheChannelFromTheApkAssetsFolder() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		File apk = new File(app.getFilesDir(), "channel.apk");
		// The APK holds only the directory entries assets/ and assets/7001/, so the channel can
		// come only from that subfolder's name.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/"));
			zip.putNextEntry(new ZipEntry("assets/7001/"));
		}
		// Points the app's source path at this zip so that init reads it as the installed APK.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.sourceDir = apk.getPath();
		StubServer.initGame("demo-game-key", ok);
		assertEquals("7001", InfoManager.getInstance().getGameInfo().getChannel());
	}

	@Test
	public void resultMessagesGiveTheTextOfACodeOrTheUnknownText() {
		StubServer.initGame("demo-game-key", ok);
		android.content.Context app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(R.string.m4399_ope_login_success), OperateCenter.getResultMsg(0x0010));
		// A code with no text of its own, such as 0x7777, gets the unknown-circumstance message.
		assertEquals(app.getString(R.string.m4399_ope_sdk_unknown_circumstance), OperateCenter.getResultMsg(0x7777));
	}
}
