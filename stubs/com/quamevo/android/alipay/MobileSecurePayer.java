/*
 * Stand-in for Alipay's secure-pay client, a billing service that is not rebuilt here. It takes the
 * order and answers unpaid: the handler gets message `what` with the result string
 * "resultStatus={6001};memo={..};result={}".
 */
package com.quamevo.android.alipay;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {

	public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
		// Posts the result before returning and never reads orderInfo or activity, unlike Alipay's
		// client, which answers only after its payment screen.
		handler.sendMessage(handler.obtainMessage(what, "resultStatus={6001};memo={支付未完成};result={}"));
		return true;
	}
}
