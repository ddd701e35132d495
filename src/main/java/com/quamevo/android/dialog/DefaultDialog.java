/*
 * Dialog subclass whose only addition is a constructor that passes the given theme resource to
 * Dialog.
 */
package com.quamevo.android.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * 使用指定主题创建的对话框
 */
public class DefaultDialog extends Dialog {

	public DefaultDialog(Context context, int theme) {
		super(context, theme);
	}
}
