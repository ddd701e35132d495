/*
 * Asks a fixed update endpoint whether a newer app version or resource pack exists, and maps the
 * JSON reply to UpdateInfo. The version code, plus the channel for app updates, is sent as query
 * parameters. Both checks log the exact URL they request and then share parseUpdateInfo.
 */
package com.quamevo.android.api;

import com.quamevo.android.bean.UpdateInfo;
import com.quamevo.android.utils.LogUtil;
import com.quamevo.http.HttpUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAPI extends AbstractDataProvider {

	public UpdateAPI(){
		super();
	}

	/**
	 * API: 检查更新信息
	 * @param versionCode 版本号
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public UpdateInfo getUpdateVersionInfo(String versionCode, String Channel) throws IOException, JSONException {
		// versionCode and Channel are concatenated without encoding, so they reach the URL exactly
		// as given.
		LogUtil.i(UpdateAPI.class.getSimpleName(), "https://update.example/index.php?c=android&m=check_version&version="+versionCode+"&channel="+Channel);
		String jsonResult = HttpUtils.doGetReturnString("https://update.example/index.php?c=android&m=check_version&version="+versionCode+"&channel="+Channel);

		return parseUpdateInfo(jsonResult.trim());
	}
	
	/**
	 * API: 检查资源更新信息
	 * @param versionCode 版本号
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public UpdateInfo getUpdateResourceInfo(String versionCode) throws IOException, JSONException {
		LogUtil.i(UpdateAPI.class.getSimpleName(), "https://update.example/index.php?c=android&m=check_resource&version="+versionCode);
		String jsonResult = HttpUtils.doGetReturnString("https://update.example/index.php?c=android&m=check_resource&version="+versionCode);
		return parseUpdateInfo(jsonResult.trim());
	}

	private UpdateInfo parseUpdateInfo(String jsonResult) throws JSONException{
		 JSONObject json = new JSONObject(jsonResult);
		 // The opt getters give 0 or "" for absent fields, so only a body that is not a JSON
		 // object throws.
		 int status = json.optInt("status", 0);
		 String addr = json.optString("addr", "");
		 String message = json.optString("message", "");
		 String version = json.optString("version", "");
		 return new UpdateInfo(status, version, message, addr);
	}

}
