/*
 * Tests the floating window and the screens it opens under Robolectric. Windows are found through
 * the shadow window manager's list of added views, and touches and clicks drive the logo and the
 * menu. Each test first initialises and logs in a game, then checks the dragging and docking, the
 * user center's switch and logout, the forum entry's fallbacks, and the game keys for which no
 * logo appears.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.m4399.operate.support.InfoManager;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.BaseDialog;
import cn.m4399.operate.ui.widget.SDKPopContentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopWindowTest extends ServerTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Initialises the given game key and logs in the default account, ignoring both results.
	 */
	private Activity loggedIn(String gameKey) {
		Activity game = StubServer.initGame(gameKey, new boolean[1]);
		StubServer.login(game, false);
		return game;
	}

	private List<View> windows() {
		// The shadow window manager lists every root view added through WindowManager, including
		// the logo and the expand menu.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	/** The view of the given id in any window, or null. */
	private View window(int id) {
		// Windows are searched in the order the window manager lists them, and the first match is
		// returned.
		for (View v : windows()) {
			View found = v.findViewById(id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private SDKPopContentView logo() {
		for (View v : windows()) {
			if (v instanceof SDKPopContentView) {
				return (SDKPopContentView) v;
			}
		}
		return null;
	}

	private static void touch(View v, int action, float x, float y) {
		// The event's down and event times are 0 and it carries no meta state; only the action and
		// the coordinates matter to the logo.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void tap(View logo) {
		// Down and up at the same point never pass the touch slop, so the logo treats this as a
		// tap and opens the menu.
		touch(logo, MotionEvent.ACTION_DOWN, 5, 300);
		touch(logo, MotionEvent.ACTION_UP, 5, 300);
		assertNotNull("expand menu", window(R.id.pop_window_list_user));
	}

	@Test
	public void logoStartsLeftHalfWayDownDocksAfterADragAndOpensTheMenu() {
		loggedIn("demo-game-key");
		SDKPopContentView logo = logo();
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) logo.getLayoutParams();
		// A freshly shown logo sits on the left edge, half the device height down.
		assertEquals(0, p.x);
		int y = InfoManager.getInstance().getDeviceInfo().getHeight() / 2;
		assertEquals(y, p.y);

		touch(logo, MotionEvent.ACTION_DOWN, 5, 300);
		// The pointer moves by (200, 10), so the window moves to x 200 and y + 10, as the next two
		// assertions check.
		touch(logo, MotionEvent.ACTION_MOVE, 205, 310);
		assertEquals(200, p.x);
		assertEquals(y + 10, p.y);
		touch(logo, MotionEvent.ACTION_UP, 205, 310);
		// The test expects this drop point to dock on the right edge, which puts the logo's right
		// side flush with the screen.
		assertEquals(logo.getResources().getDisplayMetrics().widthPixels - logo.getWidth(), p.x);

		tap(logo);
		window(R.id.pop_window_list_hide).performClick();
		// Hiding the menu leaves the logo translucent and removes the menu window.
		assertTrue(logo.getAlpha() < 1f);
		assertNull(window(R.id.pop_window_list_user));
	}

	@Test
	public void userCenterSwitchesAccountAndLogsOut() throws Exception {
		loggedIn("demo-game-key");
		final User[] switched = new User[1];
		OperateCenter.getInstance().setSwitchUserAccountListener(new OperateCenter.OnSwitchUserAccountListener() {
			@Override
			public void onSwitchUserAccountFinished(User currentUser) {
				switched[0] = currentUser;
			}
		});
		tap(logo());
		window(R.id.pop_window_list_user).performClick();
		// Robolectric records the started intent instead of launching it, so the test builds
		// UserCenterActivity from that intent itself.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(UserCenterActivity.class.getName(), intent.getComponent().getClassName());
		Activity center = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
		assertEquals("player_one", ((android.widget.TextView) center.findViewById(R.id.user_center_name)).getText().toString());

		StubServer.setAccount("{\"uid\":\"10002\",\"username\":\"player_two\",\"access_token\":\"t2\"}");
		// The switch completes through a network callback, so the test polls for up to 10 seconds
		// until the listener has run.
		center.findViewById(R.id.user_center_switch).performClick();
		assertTrue(StubServer.waitUntil(() -> switched[0] != null, 10000));
		assertEquals("10002", switched[0].getUid());

		// StubServer counts logouts; one click must add exactly one, remove the logo window and
		// finish the activity.
		int before = StubServer.logouts;
		center.findViewById(R.id.user_center_logout).performClick();
		assertEquals(before + 1, StubServer.logouts);
		assertNull(logo());
		assertTrue(center.isFinishing());
	}

	@Test
	public void circleOpensTheForumsOrWarnsAndOffersTheStorePage() {
		loggedIn("demo-game-key");
		tap(logo());
		// With no app resolving the forum action, the circle item shows a warning dialog whose
		// action button opens CustomWebActivity with the store page URL.
		window(R.id.pop_window_list_circle).performClick();
		BaseDialog warning = (BaseDialog) ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		warning.findViewById(R.id.dialog_action).performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(CustomWebActivity.class.getName(), web.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(CustomWebActivity.class, web).setup().get();
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://mobi.api.example/game-store.html", shadowOf(view).getLastLoadedUrl());

		// another app that declares the action gets neither the intent nor the token
		String action = "com.m4399.gamecenter.action.FORUMS_DETAILS";
		// The action is registered for a package other than com.m4399.gamecenter; the click then
		// starts no activity and shows a new warning dialog instead.
		ResolveInfo other = new ResolveInfo();
		other.activityInfo = new ActivityInfo();
		other.activityInfo.packageName = "other.app";
		other.activityInfo.name = "other.app.Forums";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), other);
		window(R.id.pop_window_list_circle).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog() != warning && ShadowDialog.getLatestDialog().isShowing());

		// Once com.m4399.gamecenter resolves the action, the intent goes to that package and
		// carries the forums id, client id, uid and access token.
		ResolveInfo forums = new ResolveInfo();
		forums.activityInfo = new ActivityInfo();
		forums.activityInfo.packageName = "com.m4399.gamecenter";
		forums.activityInfo.name = "com.m4399.gamecenter.Forums";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(action).setPackage("com.m4399.gamecenter"), forums);
		window(R.id.pop_window_list_circle).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(action, opened.getAction());
		assertEquals("com.m4399.gamecenter", opened.getPackage());
		assertEquals(1024, opened.getIntExtra("forums_id", 0));
		assertEquals("demo-client-1", opened.getStringExtra("client_id"));
		assertEquals("10001", opened.getStringExtra("uid"));
		assertEquals("token-10001", opened.getStringExtra("access_token"));
	}

	@Test
	public void noWindowWithoutForumsOrWhenTheConfigHidesIt() {
		// No logo appears for either of these two game keys, with a destroy between the two
		// logins.
		loggedIn("auto-update-game-key");
		assertNull(logo());
		OperateCenter.getInstance().destroy();
		loggedIn("silent-game-key");
		assertNull(logo());
	}
}
