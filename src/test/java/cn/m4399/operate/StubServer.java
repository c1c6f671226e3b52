package cn.m4399.operate;

import android.app.Activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Test helper: runs stubs/server.py for the tests, and the game's side of the calls. */
public final class StubServer {
	static final File ACCOUNT = new File("target/test-account.json");
	private static Process process;
	/** How often the game has been told of a logout. */
	public static int logouts;

	static {
		Runtime.getRuntime().addShutdownHook(new Thread(StubServer::down));
	}

	/** Starts the stub server unless it runs, signing in the account of stubs/data/account.json. */
	public static synchronized void up() throws Exception {
		setAccount(Files.readString(Paths.get("stubs/data/account.json")));
		if (process != null && process.isAlive()) {
			return;
		}
		File pid = new File("target/stub-server.pid");
		if (pid.exists()) {
			ProcessHandle.of(Long.parseLong(Files.readString(pid.toPath()).trim()))
					.ifPresent(ProcessHandle::destroy);
			waitUntil(() -> !answers(), 5000);
		}
		ProcessBuilder pb = new ProcessBuilder("python3", "stubs/server.py").redirectErrorStream(true)
				.redirectOutput(new File("target/stub-server.log"));
		pb.environment().put("STUB_ACCOUNT", ACCOUNT.getPath());
		process = pb.start();
		assertTrue("stub server up", waitUntil(StubServer::answers, 10000));
	}

	public static synchronized void down() {
		if (process != null) {
			process.destroy();
			waitUntil(() -> !answers(), 5000);
			process = null;
		}
	}

	/** The account that the sign-in stand-in signs in next, or none when null. */
	public static void setAccount(String json) throws Exception {
		ACCOUNT.getParentFile().mkdirs();
		if (json == null) {
			ACCOUNT.delete();
		} else {
			Files.writeString(ACCOUNT.toPath(), json);
		}
	}

	static boolean answers() {
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Runs the main looper until the condition holds; false on time-out. */
	public static boolean waitUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (Looper.myLooper() == Looper.getMainLooper()) {
				shadowOf(Looper.getMainLooper()).idle();
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** A visible game Activity, configured for gameKey, after init has finished. */
	public static Activity initGame(String gameKey, boolean[] success) {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		OperateCenterConfig config = new OperateCenterConfig.Builder(game)
				.setGameKey(gameKey).build();
		OperateCenter.getInstance().setConfig(config);
		final Boolean[] result = new Boolean[1];
		OperateCenter.getInstance().init(game, new OperateCenter.OnInitGloabListener() {
			@Override
			public void onInitFinished(boolean isSuccess, User currentUser) {
				result[0] = isSuccess;
			}

			@Override
			public void onUserAccountLogout() {
				logouts++;
			}
		});
		assertTrue("init finished", waitUntil(() -> result[0] != null, 10000));
		success[0] = result[0];
		return game;
	}

	/** Logs in (or switches account) as the game does; returns {isSuccess, resultCode, user}. */
	public static Object[] login(Activity game, boolean switchAccount) {
		final Object[] result = new Object[3];
		OperateCenter.OnLoginFinishedListener l = new OperateCenter.OnLoginFinishedListener() {
			@Override
			public void onLoginFinished(boolean isSuccess, int resultCode, User currentUser) {
				result[0] = isSuccess;
				result[1] = resultCode;
				result[2] = currentUser;
			}
		};
		if (switchAccount) {
			OperateCenter.getInstance().switchAccount(game, l);
		} else {
			OperateCenter.getInstance().login(game, l);
		}
		assertTrue("login finished", waitUntil(() -> result[0] != null, 10000));
		return result;
	}
}
