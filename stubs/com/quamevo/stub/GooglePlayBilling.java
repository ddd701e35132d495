/*
 * Stand-in for Google Play's billing service, which is not rebuilt here: its own small API for
 * HJSG.setupGooglePlay and HJSG.googlePay. It answers unpaid (no token); only a test's own call to
 * answerPaidForTest makes it answer paid, with the given purchase token.
 */
package com.quamevo.stub;

import android.app.Activity;

public class GooglePlayBilling {

	/** Told the purchase's result: the purchase token, or null when it was not paid. */
	public interface PurchaseListener {
		void onPurchaseFinished(String productId, String token);
	}

	private static String sPaidToken = null;

	/** For tests only: a token makes the stand-in answer paid, null unpaid. */
	public static void answerPaidForTest(String token) {
		sPaidToken = token;
	}

	public GooglePlayBilling(Activity activity) {
	}

	public void purchase(String productId, PurchaseListener listener) {
		// Answers at once, before purchase returns, unlike Google Play Billing, which answers only
		// after its purchase screen.
		listener.onPurchaseFinished(productId, sPaidToken);
	}
}
