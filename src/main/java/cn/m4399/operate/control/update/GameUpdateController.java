/*
 * Runs the in-game update flow: checkApk posts the device data and the current version to the
 * update service, and handleCheckResult turns the JSON reply into an ApkCheckResult. That result
 * either goes to a one-shot check listener or opens an upgrade dialog. downloadApk fetches either
 * a patch or a full APK into one file under the sdk directory, and skips the download when a
 * finished APK of the target version is already there. After a successful download a patch is
 * applied against the installed APK and the result is opened with the system package installer. An
 * optional update listener takes the place of the built-in dialogs for progress, success and
 * failure; both listeners are cleared once they fire, and getInstance keeps one shared instance.
 */
package cn.m4399.operate.control.update;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.util.DeviceUtils;
import cn.m4399.operate.support.InfoManager;
import cn.m4399.operate.model.ApkCheckResult;
import cn.m4399.operate.model.GameUpgradeInfo;
import cn.m4399.operate.ui.widget.BaseDialog;
import cn.m4399.operate.ui.widget.DownloadDialog;
import cn.m4399.operate.ui.widget.UpdateDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 处理检查更新、下载补丁、应用补丁、安装
 */
public class GameUpdateController {
	/**
	 * Created lazily by getInstance and dropped by destroy.
	 */
	private static GameUpdateController sInstance = null;
	protected InfoManager mInfoManager;

	/**
	 * One-shot: set by setCheckListener and cleared after its first onCheckResponse. While it is
	 * null, check results open the upgrade dialog instead.
	 */
	private OperateCenter.OnCheckFinishedListener mCheckListener = null;
	protected Context mContext;
	/**
	 * When set, start, progress, success and failure go here instead of to the download dialog. It
	 * is cleared after success or failure.
	 */
	private OperateCenter.OnUpdateListener mUpdateListener = null;
	private String sdkDir;
	/**
	 * File that is checked for a finished download and then installed. It starts as new.apk, but
	 * becomes the temp.patch path when the update has no patch, because a full APK is then
	 * downloaded straight into that file.
	 */
	private String mApkPath;
	/**
	 * Every download, whether a patch or a full APK, is written to this file.
	 */
	private String mPatchPath;
	private GameUpgradeInfo mUpgradeInfo;
	/**
	 * Shared client, so that cancelDownload and the retry path can cancel the running download by
	 * context.
	 */
	private AsyncHttpClient mHttpClient = new AsyncHttpClient();
	private String mDownloadUrl;
	private DownloadDialog mProgressDialog;
	private UpdateDialog mUpgradeDialog;

	/**
	 * Fixed once in initDownloadInfo. When false, the files live in the app's private cache and
	 * must be opened up before installing.
	 */
	private boolean mUseExternalStorage;

	public GameUpdateController(Context context) {
		this.mContext = context;
		mInfoManager = InfoManager.getInstance();
		initDownloadInfo(context);
	}

	/**
	 * Picks the base directory and fixes both file paths. For example, with no SD card the APK
	 * path is <cacheDir>/sdk/new.apk. mkdir creates only the sdk level, so it relies on the base
	 * directory already existing.
	 */
	private void initDownloadInfo(Context context) {
		mUseExternalStorage = DeviceUtils.isSdcardMounted();
		String basePath = mUseExternalStorage ? Environment
				.getExternalStorageDirectory().getAbsolutePath() : context
				.getCacheDir().getAbsolutePath();
		sdkDir = basePath + "/sdk/";

		File filesDir = new File(sdkDir);
		FtnnLog.d("GameUpdateController", "initDownloadInfo "
				+ filesDir.exists());
		if (!filesDir.exists()) {
			boolean made = filesDir.mkdir();
			FtnnLog.d("GameUpdateController", "make dir" + made);
		}
		mApkPath = sdkDir + "new.apk";
		mPatchPath = sdkDir + "temp.patch";

	}

	/**
	 * 根据游戏配置判断是否自动检查更新，是就会检查并弹出对话框提示
	 * 
	 * @param context
	 *            context of app
	 */
	public void autoCheckUpdate(Context context) {
		// The check runs on the shared instance rather than on this one, so the result lands in
		// the singleton's state and listeners.
		boolean needAutoUpdate = InfoManager.getInstance().getGameInfo()
				.isAutoUpdate();
		FtnnLog.i("GameUpdateController",
				"Auto check and update APK enabled? : " + needAutoUpdate);
		if (needAutoUpdate) {
			getInstance(context).checkApk();
		}
	}

	/**
	 * 检查游戏更新信息，返回新版本信息和对应的补丁
	 */
	public void checkApk() {
		// Uses its own client rather than mHttpClient, so cancelDownload does not cancel a check
		// that is in progress.
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		params.put("device", mInfoManager.getDeviceJson());
		params.put("versioncode", mInfoManager.getGameInfo().getVersionCode());
		params.put("md5File", mInfoManager.getGameInfo().getApkMd5());

		FtnnLog.d("GameUpdateController", "checkApk, params " + params.toString());
		// Both failure overloads, for a text or a JSON error body, end in onCheckFailed. That
		// reports APK_CHECK_ERROR to the check listener only.
		httpClient.post(
				"http://update.example/openapi/check-upgrade.html", params,
				new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						onCheckFailed();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						onCheckFailed();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						handleCheckResult(response);
					}

				});
	}

	/**
	 * 处理检查更新接口的返回结果
	 * 
	 * @param response
	 *            接口返回的json
	 */
	protected synchronized void handleCheckResult(JSONObject response) {
		FtnnLog.d("GameUpdateController", response.toString());
		ApkCheckResult checkResult = new ApkCheckResult(response);
		
		// A null upgrade info covers both the "already latest" reply and error replies. Only the
		// check listener hears of these, and no dialog is shown.
		mUpgradeInfo = checkResult.getNewApkInfo();
		if (mUpgradeInfo == null) {
			notifyCheckWithoutApk(checkResult);
			return;
		}
		
		// Same choice as in downloadApk. With a patch, the finished APK is new.apk, the patch
		// output. Without one, the full APK stays in temp.patch, so that is the file to check.
		mApkPath = mUpgradeInfo.checkHavePatch() ? mApkPath : mPatchPath;
		// 如果已经下载过，则提示用户安装
		boolean isHaveDown = hasNewerApkDownloaded();
		if (isHaveDown) {
			mUpgradeInfo.setHaveDownApk(true);
		}

		// 当前检查更新返回接口
		if (mCheckListener != null) {
			// 获取是否有之前已经下载过的补丁或者apk
			// 需要返回补丁所在路径
			String downloadFile = isHaveDown ? mApkPath : null;
			// The reusable file path is passed only when hasNewerApkDownloaded matched the new
			// version; otherwise null is passed. The listener is then cleared, so a later check
			// shows the dialog unless a new listener is set.
			mCheckListener.onCheckResponse(checkResult, downloadFile);
			mCheckListener = null;
		} else {// 默认自动弹出对话框提示用户下载安装
			showUpgradeDialog(mUpgradeInfo);
		}

	}

	private void onCheckFailed() {
		ApkCheckResult checkResult = new ApkCheckResult();
		checkResult.setCode(ApkCheckResult.APK_CHECK_ERROR);
		notifyCheckWithoutApk(checkResult);
	}

	/**
	 * With no check listener, the result is dropped without any notice.
	 */
	private synchronized void notifyCheckWithoutApk(ApkCheckResult checkResult) {
		if (mCheckListener != null) {
			mCheckListener.onCheckResponse(checkResult, null);
			mCheckListener = null;
		}
	}

	/**
	 * Builds a fresh dialog each time and keeps it in mUpgradeDialog, which cancelDownload shows
	 * again for forced updates. Choosing download dismisses the dialog and calls downloadApk.
	 */
	public synchronized void showUpgradeDialog(GameUpgradeInfo upgradeInfo) {
		if (upgradeInfo == null) {
			return;
		}
		mUpgradeDialog = new UpdateDialog(mContext);
		mUpgradeDialog.setDownloadListener(new BaseDialog.OnDownloadListener() {
			@Override
			public void onDownload() {
				mUpgradeDialog.dismiss();
				// 开始下载补丁包
				downloadApk();
			}
		});
		mUpgradeDialog.showUpgrade(upgradeInfo);

		// isCompel 1 means a forced update: no cancel listener is attached and the forced layout
		// is shown. Any other value gives an optional update that the user can dismiss.
		if (mUpgradeInfo.isCompel() == 1) {
			// 强制更新
			mUpgradeDialog.showForced();
		} else {// 非强制更新需要增加取消
			mUpgradeDialog.setCancelListener(new BaseDialog.OnCancelListener() {
				@Override
				public void onCancel() {
					mUpgradeDialog.dismiss();
				}
			});
			mUpgradeDialog.showOptional();
		}
	}

	/**
	 * Opens the progress dialog used when no update listener is set; cancelling it cancels the
	 * download. A forced update makes the dialog non-cancelable, so the back key and touches
	 * outside it do not close it.
	 */
	private void showDownloadDialog() {
		DownloadDialog downDialog = new DownloadDialog(mContext);
		downDialog.setCancelListener(new BaseDialog.OnCancelListener() {
			@Override
			public void onCancel() {
				cancelDownload();
			}
		});
		downDialog.showDownload(mUpgradeInfo);
		// 设置点击Dialog的其他所在屏幕无效
		if (mUpgradeInfo.isCompel() == 1) {
			// 如果是强制更新，设置点击Dialog任何地方，Dialog不消失
			downDialog.setCancelable(false);
		}
		downDialog.show();
		// Stored so that the progress, failure, retry and cancel paths can reach this dialog.
		mProgressDialog = downDialog;
	}

	public void downloadApk() {
		// Nothing happens until upgrade info exists, either from a check or from setUpgradeInfo.
		if (mUpgradeInfo == null) {
			return;
		}
		File saveFile = new File(mPatchPath);
		// The file is created up front because the range handler writes into an existing file. A
		// failure here is only printed, and the request still runs.
		if (!saveFile.exists()) {
			FtnnLog.d("GameUpdateController", "make saveFile ");
			try {
				saveFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		RangeFileAsyncHttpResponseHandler fileDownHandler = new RangeFileAsyncHttpResponseHandler(
				saveFile) {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, File file) {
				onDownloadFail(statusCode);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				FtnnLog.d("GameUpdateController", "start download patch(apk) onSuccess "
						+ statusCode);
				// A range download may answer 206 Partial Content instead of 200. Any other code
				// that reaches onSuccess is treated as a failure.
				if (statusCode == 200 || statusCode == 206) {
					// 下载成功
					onDownloadSuccess(file);
				} else {
					onDownloadFail(statusCode);
				}
			}

			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				onDownloadProgress(bytesWritten, totalSize);
			}

			@Override
			public void onStart() {
				// onStart opens the download dialog before progress arrives, and the no-listener
				// progress path depends on that dialog.
				super.onStart();
				// 通知开始下载
				notifyDownloadStart();
			}
		};

		mApkPath = mUpgradeInfo.checkHavePatch() ? mApkPath : mPatchPath;
		// 优先判断是否已经有下载文件再决定是否发起网络请求
		boolean haveNewerFile = hasNewerApkDownloaded();
		// 当前检查更新返回接口
		if (mCheckListener == null && haveNewerFile) {
			installApk(mApkPath);
			return;
		}
		mHttpClient.clearBasicAuth();
		// The patch URL wins whenever the info carries one; otherwise the full APK URL is used.
		mDownloadUrl = mUpgradeInfo.checkHavePatch() ? mUpgradeInfo
				.getPatchUrl() : mUpgradeInfo.getDownApkUrl();
		mHttpClient.get(mContext, mDownloadUrl, fileDownHandler);
	}

	/**
	 * 已下载的安装包存在，且其版本号与待更新版本一致时返回true
	 * @return 如果已下载好待更新版本的安装包，则返回true
	 */
	private boolean hasNewerApkDownloaded() {
		FtnnLog.d("GameUpdateController", "checkHaveNewerApkDown "
				+ mApkPath);
		// A file counts only if the package manager reads a non-zero versionCode from it and that
		// code equals the target. For example, a stale file with code 12 against a target of 13
		// returns false, and so does an unreadable file, which reads as 0.
		File file = new File(mApkPath);
		if (mApkPath != null && file.exists() && mUpgradeInfo != null) {
			// 获取已经下载好的包版本
			int downCode = getArchiveVersionCode(mContext, mApkPath);
			
			boolean versionDiffers = downCode != mUpgradeInfo.getVersionCode();
			FtnnLog.d("GameUpdateController", "checkHaveNewerApkDown " + versionDiffers + " current version " + downCode + " upgrade info " + mUpgradeInfo.getVersionCode());
			// 已下载的安装包有效且版本号与待更新版本一致
			if (!versionDiffers && downCode != 0) {
				return true;
			}
		}
		return false;
	}

	protected void notifyDownloadStart() {
		if (null != mUpdateListener) {
			mUpdateListener.onUpdateStart();
		} else {
			showDownloadDialog();
		}
	}

	/**
	 * Returns 0 on every path except when installApk finds no file, which gives -1. With a
	 * listener and a patch, the patch is applied on the calling thread before the listener gets
	 * the complete APK. Returning false from onUpdateSuccess skips the built-in install.
	 */
	protected int onDownloadSuccess(File file) {
		FtnnLog.d("GameUpdateController",
				"onSuccess download patch in " + file.getAbsolutePath());
		boolean needInstallImmediate = true;
		boolean patchApplied = false;
		
		if (null != mUpdateListener) {
			// 如果外部SDK调用者主动绑定了下载回调接口
			// 当前检查是否是补丁
			if (mUpgradeInfo.checkHavePatch()) {
				// 先合成补丁，回调拿到的才是完整的apk
				new BSpatch().applyPatch(InfoManager.getInstance().getGameInfo()
						.getApkPath(), file.getAbsolutePath(), mApkPath);
				patchApplied = true;
			} else {
				// 如果是apk，则返回
				mApkPath = file.getAbsolutePath();
			}
			
			// 如果外部调用重载中有安装动作，则不需要执行自动安装
			needInstallImmediate = mUpdateListener
					.onUpdateSuccess(new File(mApkPath));
			// 下载成功后，重置接口
			mUpdateListener = null;
		}
		if (!needInstallImmediate) {
			return 0;
		}
		// 否则自行处理安装
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Keeps the same patch from being applied twice when the listener path has already applied
		// it.
		if (patchApplied) {
			// 补丁已在回调前合成，直接安装
			return installApk(mApkPath);
		}
		// Without a listener, the patch is applied on a background thread, so this method returns
		// 0 before installation starts.
		if (mUpgradeInfo.checkHavePatch()) {
			// 应用补丁后安装
			applyPatchInBackground(InfoManager.getInstance().getGameInfo()
					.getApkPath(), file.getAbsolutePath(), mApkPath);
		} else {
			// 如果是apk，则返回
			mApkPath = file.getAbsolutePath();
			return installApk(mApkPath);
		}
		return 0;
	}

	// 在后台线程合成补丁，随后安装
	private void applyPatchInBackground(final String oldApk, final String patch,
			final String output) {
		// installApk also runs on this thread, after applyPatch returns.
		new Thread(new Runnable() {

			@Override
			public void run() {
				BSpatch bspatch = new BSpatch();
				bspatch.applyPatch(oldApk, patch, output);
				installApk(output);
			}
		}).start();
	}

	/**
	 * Returns -1 when the path is missing or is not a regular file. Otherwise it returns 0 after
	 * starting the installer activity.
	 */
	private int installApk(String apkFilePath) {
		File apkFile = new File(apkFilePath);
		if (!apkFile.exists() || !apkFile.isFile()) {
			return -1;
		}
		// The installer app cannot read files in the private cache unless they are opened to other
		// users.
		if (!mUseExternalStorage) {
			setFileExecutable(apkFilePath);
		}
		FtnnLog.d("GameUpdateController", "install apk path " + apkFilePath);
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.parse("file://" + apkFilePath),
				"application/vnd.android.package-archive");
		// Needed because mContext may not be an Activity, and starting an activity from a
		// non-Activity context requires a new task.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(install);
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setFileExecutable(String apkFilePath) {
		File file = new File(apkFilePath);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			file.setReadable(true, false);
			file.setExecutable(true, false);
		} else {
			try {
				Runtime.getRuntime().exec("chmod 777 " + apkFilePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected void onDownloadProgress(int bytesWritten, int totalSize) {
		// 更新下载进度
		if (null != mUpdateListener) {
			mUpdateListener.onUpdateProgress(bytesWritten, totalSize);
		} else {
			// Without a listener, this relies on showDownloadDialog having already run from
			// onStart.
			mProgressDialog.updateProgress(bytesWritten, totalSize);
		}
	}

	public void cancelDownload() {
		FtnnLog.d("GameUpdateController", "cancel request download ");
		// Cancels requests tied to mContext, allowing them to be interrupted, then closes the
		// progress dialog. For a forced update, it shows the upgrade dialog again.
		mHttpClient.cancelRequests(mContext, true);
		mProgressDialog.dismiss();
		if (mUpgradeInfo.isCompel() == 1) {// 强制更新
			mUpgradeDialog.show();
		}
	}

	protected void onDownloadFail(int statusCode) {
		FtnnLog.d("GameUpdateController", "onSuccess download fail " + statusCode);
		// With a listener, it is notified once and then cleared. Otherwise the dialog offers a
		// retry and both download files are deleted, so the retry starts from an empty file.
		if (null != mUpdateListener) {
			mUpdateListener.onUpdateFail(statusCode);
			mUpdateListener = null;
		} else {
			mProgressDialog.showRetry(statusCode, new DownloadDialog.RetryListener() {
				@Override
				public void onRetry() {
					mHttpClient.cancelRequests(mContext, true);
					mProgressDialog.dismiss();
					downloadApk();
				}
			});
			clearDownloadFiles();
		}
	}

	/**
	 * Reads the versionCode from the APK file without installing it. A file the package manager
	 * cannot parse gives 0.
	 */
	private int getArchiveVersionCode(Context context, String apkFilePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, 0);
		int versionCode = 0;
		if (info != null) {
			versionCode = info.versionCode;
		}
		return versionCode;
	}

	/**
	 * Deletes both the patch download and the target APK. When no patch is used, both paths name
	 * the same file.
	 */
	public void clearDownloadFiles() {
		File file = new File(mPatchPath);
		File apkFile = new File(mApkPath);
		if (file.exists()) {
			file.delete();
		}
		if (apkFile.exists()) {
			apkFile.delete();
		}
	}

	/**
	 * 返回版本更新管控对象
	 * 
	 * @param context
	 *            context of app
	 * @return 单例的联运SDK版本更新管控器
	 */
	public static GameUpdateController getInstance(Context context) {
		// Locks on the class, so concurrent first calls create one instance. Contexts passed in
		// later calls are ignored.
		synchronized (GameUpdateController.class) {
			if (sInstance == null) {
				sInstance = new GameUpdateController(context);
			}
			return sInstance;
		}
	}

	/**
	 * Only drops the reference. A later getInstance builds a new instance with fresh paths and no
	 * listeners.
	 */
	public static void destroy() {
		if (sInstance != null) {
			sInstance = null;
		}
	}

	/**
	 * Lets downloadApk and showUpgradeDialog's caller work without a prior check.
	 */
	public void setUpgradeInfo(GameUpgradeInfo upgradeInfo) {
		this.mUpgradeInfo = upgradeInfo;
	}

	public void setUpdateListener(OperateCenter.OnUpdateListener listener) {
		this.mUpdateListener = listener;
	}

	public void setCheckListener(OperateCenter.OnCheckFinishedListener listener) {
		this.mCheckListener = listener;
	}
}
