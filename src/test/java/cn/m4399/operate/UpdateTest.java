/*
 * Drives the update path of OperateCenter. check asks the server whether a newer APK exists, and
 * update runs doUpdate while recording each callback, in order, in calls. Both wait through
 * StubServer.waitUntil, which idles the main looper so callbacks posted there can run. The files
 * in stubs/data/files are the expected bytes. The tests cover the version check, a full download
 * handed to an install intent, a patch applied to an older installed APK, a 404 failure, and the
 * dialogs that init alone brings up for the key auto-update-game-key.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import cn.m4399.operate.control.update.GameUpdateController;
import cn.m4399.operate.model.ApkCheckResult;
import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.operate.support.InfoManager;
import cn.m4399.operate.ui.widget.DownloadDialog;
import cn.m4399.operate.ui.widget.UpdateDialog;
import cn.m4399.operate.utils.Md5Utils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends ServerTestBase {
	/**
	 * Entries are "start", a single "progress", "success", or "fail " plus the status; tests
	 * compare the whole list, so their order matters.
	 */
	private final List<String> calls = new ArrayList<String>();
	private File updated;
	/** What the APK held when onUpdateSuccess handed it on. */
	private byte[] delivered;

	/**
	 * Only the status is kept and the APK string is ignored; a missing answer within 20 seconds
	 * fails the test.
	 */
	private ApkCheckResult check(Activity game) {
		final ApkCheckResult[] result = new ApkCheckResult[1];
		OperateCenter.getInstance().checkUpdateApk(game, new OperateCenter.OnCheckFinishedListener() {
			@Override
			public void onCheckResponse(ApkCheckResult status, String apk) {
				result[0] = status;
			}
		});
		assertTrue("check answered", StubServer.waitUntil(() -> result[0] != null, 20000));
		return result[0];
	}

	/**
	 * onUpdateSuccess returns install; the tests pass true and then find a VIEW intent for the
	 * delivered file.
	 */
	private void update(Activity game, GameUpgradeInfo info, final boolean install) {
		OperateCenter.getInstance().doUpdate(game, info, new OperateCenter.OnUpdateListener() {
			public void onUpdateStart() {
				calls.add("start");
			}

			public boolean onUpdateSuccess(File apk) {
				calls.add("success");
				updated = apk;
				try {
					// The bytes are read inside the callback, so delivered shows the file as it
					// was when handed on, apart from what it holds later.
					delivered = Files.readAllBytes(apk.toPath());
				} catch (java.io.IOException e) {
					delivered = null;
				}
				return install;
			}

			public void onUpdateProgress(long max, long progress) {
				// Progress is recorded only once, so the list comparison does not depend on how
				// many chunks the download took.
				if (!calls.contains("progress")) {
					calls.add("progress");
				}
			}

			public void onUpdateFail(int status) {
				calls.add("fail " + status);
			}
		});
		// Waits for a success entry or any entry holding "fail", searched through the list's
		// toString; progress alone does not end the wait.
		assertTrue("update ended", StubServer.waitUntil(() -> calls.contains("success")
				|| calls.toString().contains("fail"), 20000));
	}

	private static byte[] release(String name) throws Exception {
		return Files.readAllBytes(Paths.get("stubs/data/files", name));
	}

	@Test
	public void checkReportsNewerCurrentAndUnreachable() throws Exception {
		Activity game = StubServer.initGame("demo-game-key", new boolean[1]);
		ApkCheckResult newer = check(game);
		assertEquals(ApkCheckResult.APK_CHECK_SUCCESS_NEED_UPDATE, newer.getCode());
		assertEquals("2.0", newer.getNewApkInfo().getVersion());
		// The size the check reports must equal the byte length of the release file.
		assertEquals(release("game-2.apk").length, newer.getNewApkInfo().getGameSizeByte());
		assertFalse(newer.getNewApkInfo().checkHavePatch());

		// With the installed version code raised to 2, the same server answer no longer counts as
		// newer, and no upgrade info is given.
		InfoManager.getInstance().getGameInfo().setVersionCode(2);
		ApkCheckResult current = check(game);
		assertEquals(ApkCheckResult.APK_CHECK_SUCCESS_NOT_NEED_UPDATE, current.getCode());
		assertNull(current.getNewApkInfo());

		// With no server, check still answers, with APK_CHECK_ERROR; ServerTestBase.release starts
		// the server again afterwards.
		StubServer.down();
		assertEquals(ApkCheckResult.APK_CHECK_ERROR, check(game).getCode());
	}

	@Test
	public void fullApkIsDownloadedAndInstalled() throws Exception {
		Activity game = StubServer.initGame("demo-game-key", new boolean[1]);
		update(game, check(game).getNewApkInfo(), true);
		assertEquals(List.of("start", "progress", "success"), calls);
		assertArrayEquals(release("game-2.apk"), Files.readAllBytes(updated.toPath()));
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(updated.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void patchIsDownloadedAndAppliedToTheInstalledApk() throws Exception {
		Activity game = StubServer.initGame("demo-game-key", new boolean[1]);
		// the installed APK is the release before
		File installed = new File(game.getFilesDir(), "installed.apk");
		// Writing the older release and registering its path and MD5 is what makes the check offer
		// a patch instead of the full APK.
		Files.write(installed.toPath(), release("game-1.apk"));
		InfoManager.getInstance().getGameInfo().setApkPath(installed.getPath());
		InfoManager.getInstance().getGameInfo().setApkMd5(Md5Utils.getFileMd5(installed));
		GameUpgradeInfo info = check(game).getNewApkInfo();
		assertTrue(info.checkHavePatch());
		update(game, info, true);
		assertEquals("success", calls.get(calls.size() - 1));
		// The patched result must already be complete when onUpdateSuccess receives it, and must
		// still match afterwards.
		assertArrayEquals(release("game-2.apk"), delivered);
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(updated.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(release("game-2.apk"), Files.readAllBytes(updated.toPath()));
	}

	@Test
	public void missingFileEndsInFailure() throws Exception {
		Activity game = StubServer.initGame("demo-game-key", new boolean[1]);
		// The download URL points at a file the server lacks, so onUpdateFail gets 404, and no
		// progress is recorded.
		update(game, missingRelease(0), true);
		assertEquals(List.of("start", "fail 404"), calls);
	}

	/**
	 * compel goes into is_compel: 0 for the plain failure test, 1 for the dialog that must not be
	 * cancelable.
	 */
	private static GameUpgradeInfo missingRelease(int compel) throws Exception {
		return new GameUpgradeInfo(new JSONObject().put("version", "9.0").put("versioncode", 9)
				.put("size", "1.0").put("downurl", "http://update.example/files/missing.apk")
				.put("is_compel", compel));
	}

	/**
	 * Asserting visibility first makes a hidden button fail the test instead of taking a click
	 * that does nothing.
	 */
	private static void click(Dialog dialog, int id) {
		View button = dialog.findViewById(id);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
	}

	@Test
	public void autoUpdateShowsTheDialogsAndDownloadsFromThem() throws Exception {
		Activity game = StubServer.initGame("auto-update-game-key", new boolean[1]);
		assertTrue(StubServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 20000));
		Dialog optional = ShadowDialog.getLatestDialog();
		assertTrue(optional.isShowing());
		assertTrue(shadowOf(optional).isCancelable());
		// On the optional dialog, cancel closes it.
		click(optional, R.id.dialog_cancel);
		assertFalse(optional.isShowing());

		GameUpdateController controller = GameUpdateController.getInstance(game);
		// With is_compel 1 the dialog is not cancelable, and its cancel button leaves it showing.
		controller.setUpgradeInfo(missingRelease(1));
		controller.showUpgradeDialog(missingRelease(1));
		Dialog forced = ShadowDialog.getLatestDialog();
		assertFalse(shadowOf(forced).isCancelable());
		click(forced, R.id.dialog_cancel);
		assertTrue(forced.isShowing());

		// The action button starts downloading the missing file; the failure shows the
		// DownloadDialog's retry button.
		click(forced, R.id.dialog_action);
		assertFalse(forced.isShowing());
		assertTrue(StubServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_retry).getVisibility() == View.VISIBLE, 20000));
		Dialog failed = ShadowDialog.getLatestDialog();
		click(failed, R.id.dialog_retry);
		assertFalse(failed.isShowing());
		// Retry closes the failed dialog, and a new DownloadDialog, told apart from it by
		// identity, takes its place.
		assertTrue(StubServer.waitUntil(() -> ShadowDialog.getLatestDialog() != failed
				&& ShadowDialog.getLatestDialog() instanceof DownloadDialog, 20000));

		Dialog retried = ShadowDialog.getLatestDialog();
		// Cancelling the retried download closes it but leaves the forced update dialog showing.
		click(retried, R.id.dialog_cancel);
		assertFalse(retried.isShowing());
		assertTrue(forced.isShowing());
	}
}
