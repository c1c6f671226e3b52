/*
 * Reports the device JSON and the client id from the given config to the stat endpoint each time
 * start is called. Only a successful reply is logged; a failure gets no handling. The same client
 * is kept so that finalize can cancel its requests.
 */
package cn.m4399.operate.control.collect;

import android.content.Context;

import cn.m4399.operate.support.InfoManager;
import cn.m4399.recharge.utils.common.FtnnLog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 统计：启动时上报设备信息
 */
public class DataCollector {
	private final Context context;
	private final AsyncHttpClient client = new AsyncHttpClient();

	public DataCollector(Context context) {
		this.context = context;
	}

	public void start(JSONObject config) {
		RequestParams params = new RequestParams();
		params.put("device", InfoManager.getInstance().getDeviceJson());
		// The client id comes from the config passed in, not from the stored game info.
		params.put("client_id", config.optString("client_id"));
		client.post(context, "http://mobi.api.example/openapi/stat.html",
				params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						FtnnLog.v("DataCollector", "launch reported: " + response);
					}
				});
	}

	/**
	 * Cancels the requests tied to this context when the collector is garbage collected, so when
	 * this runs depends on the collector.
	 */
	@Override
	public void finalize() {
		client.cancelRequests(context, true);
	}
}
