/*
 * Stand-in for Alipay's secure-pay client helper, a billing service that is not rebuilt here:
 * it always answers that the (stand-in) client is installed.
 */
package com.quamevo.android.alipay;

import android.app.Activity;

public class MobileSecurePayHelper {

	public MobileSecurePayHelper(Activity activity) {
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
