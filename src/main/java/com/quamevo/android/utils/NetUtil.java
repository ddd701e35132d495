/*
 * Checks for an active network and shows a dialog that either opens system settings or closes the
 * calling activity.
 */
package com.quamevo.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * 网络工具类
 * 
 * 
 */
public class NetUtil {

	public static boolean CheckNetwork(Context context) {
		boolean flag = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

		// False when there is no active network or when the active one reports itself unavailable.
		if (networkinfo != null && networkinfo.isAvailable()) {
			flag = true;
		}

		return flag;
	}

	public static void openWilessSetting(final Activity context) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("没有网络连接").setMessage("请您检查手机是否能正常联网，或者重启游戏试试");

		builder.setPositiveButton("设置网络",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Above API level 10 the general settings screen opens; on older versions
						// the wireless settings screen opens instead.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
							context.startActivity(new Intent(
									Settings.ACTION_SETTINGS));
						} else {
							context.startActivity(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS));
						}

					}
				}).setNeutralButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				// The exit button dismisses the dialog and then finishes the activity that showed
				// it.
				context.finish();
			}
		}).create();
		builder.show();

	}
}
