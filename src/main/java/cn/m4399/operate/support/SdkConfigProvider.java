/*
 * Loads the game's online configuration by POSTing the device JSON to a config endpoint. A reply
 * with code "100" and a result object is cached in a property store, copied into InfoManager and
 * handed to the listener. Any other reply or a network failure falls back to the cached copy
 * unless preloading, or else reports failure. The listener defaults to a no-op, so callbacks need
 * no null checks.
 */
package cn.m4399.operate.support;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfigProvider {
    /**
     * onConfigLoaded receives either the fresh result object or the cached one.
     */
    public static interface ConfigCallback {
        void onConfigLoaded(JSONObject object);

        void onConfigFailed();
    }

    private InfoManager settings;
	/**
	 * Property store holding the last good result as a JSON string under "online_config".
	 */
	private PropertyUtils configStore;

    /**
     * Replaced by any non-null listener given to requestConfig, and kept across later calls that
     * pass null.
     */
    private ConfigCallback listener = new ConfigCallback() {
        @Override
        public void onConfigLoaded(JSONObject object) {
        }

        @Override
        public void onConfigFailed() {
        }
    };

    public SdkConfigProvider(Context context) {
        settings = InfoManager.getInstance();
		configStore = new PropertyUtils(context, "ope_sdk",
				"online_config");
    }

    /**
     * preload decides the fallback on failure: true reports failure at once, false tries the
     * cached config first.
     */
    public void requestConfig(final boolean preload, ConfigCallback listener) {
        if (listener != null) {
            this.listener = listener;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("device", settings.getDeviceJson());
        FtnnLog.v(
                "SdkConfigProvider",
                "init sdk config params: [ preload: " + preload + ", params: "
                        + params + "]");
        client.post("http://mobi.api.example/openapi/game-config.html", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("SdkConfigProvider", "onSuccess: [ statusCode="
                        + statusCode + ", response=" + response + "]");
                // Needs "code" to read as "100" and a "result" object; anything else, including a
                // null body, counts as failure.
                if (response != null && response.optString("code").equals("100")
                        && response.optJSONObject("result") != null) {
                    applyConfig(response);
                } else {
                    fallbackToCache(preload);
                }
            }

            // This overload handles a JSON error body and the next one a plain-text body; both
            // fall back the same way.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v("SdkConfigProvider", "onFailure: [ statusCode="
                        + statusCode + ", errorResponse=" + errorResponse
                        + "]");
                fallbackToCache(preload);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v("SdkConfigProvider", "onFailure: [ statusCode="
                        + statusCode + ", responseString=" + responseString
                        + "]");
                fallbackToCache(preload);
            }

        });
    }

    /**
     * Caches the result before applying it, so the next fallback sees this copy.
     */
    private void applyConfig(JSONObject response) {
        JSONObject result = response.optJSONObject("result");
        if (result != null) {
            cacheConfig(result);
        }

        // Client id and union key overwrite stored values only when non-empty, so an empty field
        // keeps the previous value.
        String clientId = result.optString("client_id", "");
        if (!StringUtils.isEmpty(clientId)) {
            settings.setClientId(clientId);
        }

        String key = result.optString("key", "");
        if (!StringUtils.isEmpty(key)) {
            settings.setGameUnion(key);
        }

        // forums id
        int id = result.optInt("forums_id", -1);
        settings.getGameInfo().setForumsId(id);

        // game store url
        String storeUrl = result.optString("game_store_url");
        settings.setGameStoreUrl(storeUrl);

        // These flags are on only when the value reads exactly "1"; a missing field gives "" and
        // so false.
        boolean isAutoUpdate = "1".equals(result.optString("is_autoupdate"));
        settings.getGameInfo().setAutoUpdate(isAutoUpdate);

        // game assistant pop window show
        boolean isShowPopWindow = "1".equals(result
                .optString("isShowPopWindow"));
        settings.getGameInfo().setShowPopWindow(isShowPopWindow);

        FtnnLog.v("SdkConfigProvider", "After net config loaded: " + settings);

        listener.onConfigLoaded(result);
    }

    /**
     * The cached config goes only to the listener and is not applied to InfoManager. If reading it
     * throws, the exception is printed and no callback is made.
     */
    private void fallbackToCache(boolean preload) {
        if (!preload) {
            try {
                JSONObject cached = readCachedConfig();
                if (cached != null) {
                    listener.onConfigLoaded(cached);
                } else {
                    listener.onConfigFailed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            listener.onConfigFailed();
        }
    }

    private void cacheConfig(JSONObject config) {
        configStore.setProperty("online_config", config.toString());
    }

    /**
     * Returns null when nothing is stored or the stored text is not valid JSON.
     */
    private JSONObject readCachedConfig() {
        String config = configStore.getProperty("online_config", null);
        JSONObject jo = null;
        if (config != null) {
            try {
                jo = new JSONObject(config);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jo;
    }
}
