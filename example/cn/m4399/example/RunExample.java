/*
 * Builds and starts GameActivity under Robolectric, gives the SDK's asynchronous callbacks time to
 * arrive, and then prints three fields of the game info that the online config filled in.
 */
package cn.m4399.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.m4399.operate.model.GameInfo;
import cn.m4399.operate.support.InfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts GameActivity under Robolectric, the host here, and runs its main looper for a while. */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
	@Test
	public void run() throws InterruptedException {
		Robolectric.buildActivity(GameActivity.class).setup();
		// Running 300 rounds of idling the looper and sleeping 10 ms gives about three seconds for
		// network callbacks to be posted to the main looper and run there.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		GameInfo game = InfoManager.getInstance().getGameInfo();
		System.out.println("online config applied: forums id " + game.getForumsId() + ", auto update "
				+ game.isAutoUpdate() + ", pop window " + game.isShowPopWindow());
	}
}
