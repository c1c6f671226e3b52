/*
 * Holds a game's SDK settings in an object that the Builder fills and that has no setters
 * afterwards. The Builder starts from fixed defaults, and each setter overrides one value and
 * returns the Builder for chaining. Its constructor also gives the passed context to the floating
 * window helper, and it keeps only the application context.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import cn.m4399.operate.control.popwindow.PopWindowAssistant;
import cn.m4399.recharge.utils.common.FtnnLog;

public class OperateCenterConfig {
	private Context appContext;
	private boolean debugEnabled;
	private int orientation;
	private boolean supportExcess;
	private String gameKey;
	private String gameName;
	private String gameChannel;
	/**
	 * Left package-private, unlike the other fields, and read through getPopLogoStyle as an int.
	 */
	PopLogoStyle popLogoStyle;
	/**
	 * Equal to the Android ActivityInfo values for landscape (0) and portrait (1), so the default
	 * agrees with what setOrientation accepts.
	 */
	public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;

	/** 浮动框样式 **/
	public enum PopLogoStyle {
		POPLOGOSTYLE_ONE, POPLOGOSTYLE_TWO, POPLOGOSTYLE_THREE, POPLOGOSTYLE_FOUR
	};

	public boolean isDebugEnabled() {
		return debugEnabled;
	}

	public Context getAppContext() {
		return appContext;
	}

	public OperateCenterConfig(Builder builder) {
		this.appContext = builder.appContext;
		this.debugEnabled = builder.debugEnabled;
		this.orientation = builder.orientation;
		this.supportExcess = builder.supportExcess;
		this.gameKey = builder.gameKey;
		this.gameName = builder.gameName;
		this.gameChannel = builder.gameChannel;
		this.popLogoStyle = builder.popLogoStyle;
	}

	public int getOrientation() {
		return orientation;
	}

	public boolean isSupporExcess() {
		return supportExcess;
	}

	/**
	 * Turns the enum into 0 to 3 in declaration order, so POPLOGOSTYLE_THREE gives 2. A null
	 * style, which only setPopLogoStyle(null) can produce, makes the switch throw
	 * NullPointerException.
	 */
	public int getPopLogoStyle() {
		FtnnLog.d("OperateCenterConfig", "getPopLogoStyle " + popLogoStyle);
		switch (popLogoStyle) {
		case POPLOGOSTYLE_ONE:
			return 0;

		case POPLOGOSTYLE_TWO:
			return 1;

		case POPLOGOSTYLE_THREE:
			return 2;

		case POPLOGOSTYLE_FOUR:
			return 3;
		default:
			return 0;
		}
	}

	public String getGameKey() {
		return gameKey;
	}

	public String getGameName() {
		return gameName;
	}

	public String getGameChannel() {
		return gameChannel;
	}

	@Override
	public String toString() {
		// appContext and popLogoStyle are left out of this string.
		return "OperateCenterConfig: {, debug: " + debugEnabled
				+ ", orientation: " + orientation + ", supportExcess: "
				+ supportExcess + ", game key: " + gameKey + ", game name: "
				+ gameName + ", game channel: " + gameChannel + "}";
	}

	public static class Builder {
		Context appContext;
		boolean debugEnabled;
		int orientation;
		boolean supportExcess;
		PopLogoStyle popLogoStyle;
		String gameKey;
		String gameName;
		String gameChannel;

		public Builder setDebugEnabled(boolean debugEnabled) {
			this.debugEnabled = debugEnabled;
			return this;
		}

		/**
		 * Any value other than the four listed ActivityInfo constants is ignored and the earlier
		 * value stays. For example, setOrientation(4) leaves the default landscape value of 0.
		 */
		public Builder setOrientation(int orientation) {
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					|| orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					|| orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
					|| orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
				this.orientation = orientation;
			}
			return this;
		}

		public Builder setSupportExcess(boolean supportExcess) {
			this.supportExcess = supportExcess;
			return this;
		}

		public Builder setPopLogoStyle(PopLogoStyle popLogoStyle) {
			this.popLogoStyle = popLogoStyle;
			return this;
		}

		public Builder setGameKey(String gameKey) {
			this.gameKey = gameKey;
			return this;
		}

		public Builder setGameName(String gameName) {
			this.gameName = gameName;
			return this;
		}

		public Builder setGameChannel(String gameChannel) {
			this.gameChannel = gameChannel;
			return this;
		}

		/**
		 * initDefaults runs first so that values set later override the defaults. The context has
		 * to be an Activity because of the cast, and only its application context is kept
		 * afterwards.
		 */
		public Builder(Context appContext) {
			initDefaults();
			PopWindowAssistant.getInstance().setActivity((Activity) appContext);
			this.appContext = appContext.getApplicationContext();
		}

		public OperateCenterConfig build() {
			return new OperateCenterConfig(this);
		}

		/**
		 * These are placeholder values that build() uses when the game does not call the matching
		 * setter.
		 */
		private void initDefaults() {
			this.debugEnabled = false;
			this.orientation = SCREEN_ORIENTATION_LANDSCAPE;
			this.supportExcess = false;
			this.gameKey = "YOUR_GAME_KEY";
			this.gameName = "测试游戏";
			this.gameChannel = "4399平台";
			this.popLogoStyle = PopLogoStyle.POPLOGOSTYLE_ONE;
		}
	}
}
