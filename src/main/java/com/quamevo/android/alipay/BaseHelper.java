/*
 * Static shortcuts: log writes an info-level entry through LogUtil, and showProgress creates and
 * shows a ProgressDialog in one call, returning it so the caller can dismiss it.
 */
package com.quamevo.android.alipay;

import android.app.ProgressDialog;
import android.content.Context;

import com.quamevo.android.utils.LogUtil;

public class BaseHelper {

	public static void log(String tag, String msg) {
		LogUtil.i(tag, msg);
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
