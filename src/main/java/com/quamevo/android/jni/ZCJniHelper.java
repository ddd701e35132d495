package com.quamevo.android.jni;

import android.content.Intent;
import android.widget.Toast;

import com.quamevo.android.alipay.AlipayActivity;
import com.quamevo.android.bean.GameInfo;
import com.quamevo.android.hjsg.HJSG;

/**
 * Every method that uses mActivity depends on setContext having stored the activity first; until
 * then it is null.
 */
public class ZCJniHelper {
	
	private static HJSG mActivity = null;
	public static void setContext(HJSG context){
		mActivity = context;
	}
	
	public static String getMacAddr() {
		return GameInfo.sharedGameInfo().getMacAddr();
	}
	
	public static String getGameChannel() {
		return GameInfo.sharedGameInfo().getChannel();
	}
	
	public static String getGameVersionCode() {
		return GameInfo.sharedGameInfo().getVersionCode();
	}
	
	public static String getGameVersionName() {
		return GameInfo.sharedGameInfo().getVersionName();
	}
	
	
	public static void startAlipay(String url) {
		// An empty url falls through to the error toast instead of opening the payment screen; with
		// the activity still unset there is no context to show it, so nothing happens.
		if (url.length() >= 1 && mActivity != null) {
			Intent alipayActivityIntent = new Intent(mActivity,
					AlipayActivity.class);
			// The url is passed to AlipayActivity under the extra key "SERVER".
			alipayActivityIntent.putExtra("SERVER", url);
			mActivity.startActivity(alipayActivityIntent);
		} else if (mActivity != null) {
			Toast.makeText(mActivity,
					"获取充值地址错误，请重新登录游戏。",
					Toast.LENGTH_LONG).show();
		}
	}
	
	
	//=====================================google play==========================================
	
	public static void googlePay(String productId) {
			mActivity.googlePay(productId);
	}
	
	public static void setupGooglePayAfterUserLoginedGame(String url) {
			mActivity.setupGooglePlay(url);
	}
	
}
