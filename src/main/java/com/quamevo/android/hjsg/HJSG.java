/*
 * Launcher activity. On creation it records the version name and code, the MAC address and the
 * manifest CHANNEL value into the shared GameInfo, registers itself with ZCJniHelper, and starts
 * the update check. The check is two chained background requests, with the resource query issued
 * only from inside the version answer's callback. The engine drives payment: setupGooglePlay
 * stores the game server URL and creates the billing object, and googlePay relies on both.
 */
package com.quamevo.android.hjsg;

import android.os.Bundle;
import android.widget.Toast;

import com.quamevo.android.api.UpdateAPI;
import com.quamevo.android.base.BaseActivity;
import com.quamevo.android.bean.GameInfo;
import com.quamevo.android.dialog.DialogFactory;
import com.quamevo.android.jni.ZCJniHelper;
import com.quamevo.android.utils.AndroidUtil;
import com.quamevo.http.HttpUtils;
import com.quamevo.stub.GooglePlayBilling;

/**
 * 游戏主界面，游戏画面由引擎绘制
 */
public class HJSG extends BaseActivity {

	/**
	 * Key of the boolean in the "setting" preferences that marks the resource package as done.
	 * checkUpdate skips the resource query while it is true.
	 */
	public static final String KEY_RESOURCE_DOANLOADED = "resource_downloaded";

	// 资源是否正在下载
	public static boolean isDownloading = false;

	private String mServerUrl;
	private GooglePlayBilling mBilling;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GameInfo gameInfo = GameInfo.sharedGameInfo();
		gameInfo.setVersionName(AndroidUtil.getVersionName(this));
		gameInfo.setVersionCode(String.valueOf(AndroidUtil.getVersionCode(this)));
		gameInfo.setMacAddr(AndroidUtil.getLocalMacAddress(this));
		gameInfo.setChannel(AndroidUtil.getApplicationMetaDataFromAndroidManifestFile(this, "CHANNEL"));
		// Done before checkUpdate, so the values and context are in place before any dialog can
		// appear.
		ZCJniHelper.setContext(this);

		checkUpdate(gameInfo);
	}

	/**
	 * 检查版本更新，没有版本更新且资源未下载时检查资源更新
	 */
	private void checkUpdate(final GameInfo gameInfo) {
		final UpdateAPI api = new UpdateAPI();
		// Errors from either request are only printed, so a failed check leaves the game running
		// with no dialog.
		doWeakAsyncWithOutNotice(this, () -> api.getUpdateVersionInfo(gameInfo.getVersionCode(), gameInfo.getChannel()),
				versionInfo -> {
					// A non-zero version status wins, and the resource check is skipped for that
					// start even if resources are missing. The static isDownloading flag also
					// blocks the resource query while another download runs.
					if (versionInfo.getStatus() != 0) {
						DialogFactory.createUpdateVersionDialog(this, versionInfo).show();
					} else if (!getSharedPreferences("setting", MODE_PRIVATE).getBoolean(KEY_RESOURCE_DOANLOADED, false)
							&& !isDownloading) {
						doWeakAsyncWithOutNotice(this, () -> api.getUpdateResourceInfo(gameInfo.getVersionCode()),
								resourceInfo -> {
									if (resourceInfo.getStatus() != 0) {
										DialogFactory.createUpdateResourceDialog(this, resourceInfo).show();
									}
								}, Exception::printStackTrace);
					}
				}, Exception::printStackTrace);
	}

	//=====================================google play==========================================

	public void setupGooglePlay(String url) {
		mServerUrl = url;
		mBilling = new GooglePlayBilling(this);
	}

	/**
	 * 引擎在自己的线程调用，购买在UI线程进行；支付后把购买凭证发给游戏服务器验证
	 */
	public void googlePay(final String productId) {
		// mBilling is null until setupGooglePlay has run.
		runOnUiThread(() -> mBilling.purchase(productId, (id, token) -> {
			// A null token means the purchase did not complete, and nothing is sent to the server.
			if (token == null) {
				Toast.makeText(this, "支付未完成", Toast.LENGTH_LONG).show();
				return;
			}
			// mServerUrl must already carry a query string, since the parameters are appended with
			// &. A reply of -1 after trimming shows the verification-failure toast, any other
			// reply counts as success, and an exception shows the network-error toast.
			doWeakAsync(this, false, 1, 2, 3,
					() -> HttpUtils.doGetReturnString(mServerUrl + "&c=pay&m=google_pay&id=" + productId + "&token=" + token),
					result -> Toast.makeText(this, "-1".equals(result.trim()) ? "支付验证失败" : "支付成功", Toast.LENGTH_LONG).show(),
					e -> Toast.makeText(this, "网络错误，支付验证失败", Toast.LENGTH_LONG).show());
		}));
	}
}
