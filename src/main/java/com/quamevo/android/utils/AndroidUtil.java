/*
 * Static helpers that read device, package and storage facts from Android system services and the
 * manifest, plus a few actions such as opening a URL and deleting game resource files. The storage
 * helpers share one check, isSDCardEnable, so the path getters return null when external storage
 * is not writable. deleteFileInGameResourcePath builds its targets from getGameResourcePath.
 * Lookup failures are printed and mapped to fallback values (0, "", null or a calendar sum) rather
 * than thrown.
 */
package com.quamevo.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import com.quamevo.android.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

public class AndroidUtil {

	/**
	 * 获取当前手机信息
	 * 
	 * @return
	 */
	public static HashMap<String, String> getLocalInfo(BaseActivity activity) {
		HashMap<String, String> hm = new HashMap<String, String>();
		TelephonyManager tm = (TelephonyManager) (activity.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE));

		hm.put("simSerialNumber", tm.getSimSerialNumber());
		hm.put("phoneNum", tm.getLine1Number());
		hm.put("phoneModel", android.os.Build.MODEL);
		hm.put("release", android.os.Build.VERSION.RELEASE);
		hm.put("SDK", android.os.Build.VERSION.SDK);
		hm.put("deviceId", tm.getDeviceId());

		return hm;
	}

	/**
	 * 获取当前手机 mac 地址
	 * 
	 * @param context
	 * @return mac 地址
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();

		return info.getMacAddress();
	}

	/**
	 * 获取当前应用的 versionCode
	 * 
	 * @param context
	 * @return versionCode
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A missing package yields 0 instead of an exception, so callers cannot tell this case
			// from a real version code of 0.
			return 0;
		}
		return info.versionCode;
	}

	/**
	 * 获取当前应用的 versionName
	 * 
	 * @param context
	 * @return versionName
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Same lookup as getVersionCode; here a failure gives an empty string, not null.
			return "";
		}
		return info.versionName;
	}

	/**
	 * 调用系统浏览器，打开指定网址
	 * 
	 * @param activity
	 * @param url
	 */
	public static void openUrl(Activity activity, String url) {
		// The parsed URI goes to whichever app handles ACTION_VIEW; startActivity throws
		// ActivityNotFoundException if no app does.
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	/**
	 * 判断 sdcard 是否可用 <功能详细描述>
	 * 
	 * @return
	 */
	public static boolean isSDCardEnable() {
		// True only when the state equals MEDIA_MOUNTED; read-only media reports
		// MEDIA_MOUNTED_READ_ONLY and so already fails the first test.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& !Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED_READ_ONLY);
	}

	/**
	 * 删除资源目录下的文件
	 * 
	 * @param filenames
	 *            <功能详细描述>
	 */
	public void deleteFileInGameResourcePath(String[] filenames) {
		for (int i = 0; i < filenames.length; i++) {
			try {
				// Each name is removed by a separate "rm -r" process that is waited on, then released;
				// only a failure to start the process is caught, not a failure of rm itself.
				Process process = Runtime.getRuntime().exec(
						new String[] { "rm", "-r", "/" +
								getGameResourcePath() + File.separator
								+ filenames[i] });
				process.waitFor();
				process.destroy();
			} catch (IOException | InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 取得资源目录 <功能详细描述>
	 * 
	 * @return
	 */
	public static String getGameResourcePath() {
		// Stays null if storage is unavailable or the directory cannot be created, so callers must
		// handle a null path.
		String resourcePath = null;
		if (isSDCardEnable()) {
			File gameResourceFile = new File(
					Environment.getExternalStorageDirectory() + File.separator
							+ "GuMuLieRenOnLine" + File.separator + "resource");
			// mkdirs creates every missing parent on first use; an existing directory is returned
			// as it is.
			if (!gameResourceFile.exists()) {
				boolean mkdirsFlag = gameResourceFile.mkdirs();
				if (mkdirsFlag) {
					resourcePath = gameResourceFile.getAbsolutePath();
				}
			} else
				resourcePath = gameResourceFile.getAbsolutePath();
		}
		return resourcePath;
	}

	/**
	 * 取得游戏在系统SD卡的目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getGameSDCardPath(Context context) {
		return isSDCardEnable() ? Environment.getExternalStorageDirectory()
				+ File.separator + "hjsg" : null;
	}

	/**
	 * get app meta data from "AndroidMainifest.xml"
	 * 
	 * @param activity
	 * @param packageMeteDataKey
	 * @return
	 */
	public static String getApplicationMetaDataFromAndroidManifestFile(
			Context activity, String packageMeteDataKey) {
		String ret;
		try {
			ApplicationInfo ai = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// String.valueOf turns a missing key into the text "null" rather than a null
			// reference; only a failed package lookup returns a real null.
			ret = String.valueOf(bundle.get(packageMeteDataKey));
			LogUtil.i(AndroidUtil.class.getSimpleName(), ret);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	/**
	 * get db version
	 * 
	 * @param context
	 * @param DBVersionKey
	 * @return
	 */
	public static int getDBVersion(Context context, String DBVersionKey) {
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// Bundle.getInt gives 0 when the key is absent or holds a non-int value; any exception
			// falls through to the calendar value below.
			return bundle.getInt(DBVersionKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The fallback is the sum of the day of month, the zero-based month and the year, so day 9
		// of the first month gives 9 + 0 + year.
		return Calendar.getInstance().get(Calendar.DATE) + Calendar.getInstance().get(Calendar.MONTH) + Calendar.getInstance().get(Calendar.YEAR);
	}
	
	
	/**
	 * get free space on sd card
	 * 
	 * @return
	 */
	public static int getFreeSpaceOnSd() {

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Free bytes are available blocks × block size, divided twice by 1024 and truncated: 2048
		// blocks of 4096 bytes is 8,388,608 bytes, which yields 8.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / 1024 / 1024;
		return (int) sdFreeMB;
	}

}
