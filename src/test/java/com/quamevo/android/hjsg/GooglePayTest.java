/*
 * Checks that googlePay contacts the game server only when the billing object yields a token. The
 * test runs unpaid first, then paid with token-1, then paid for an id whose confirmation gets the
 * failure reply.
 */
package com.quamevo.android.hjsg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quamevo.android.GameTest;
import com.quamevo.android.jni.ZCJniHelper;
import com.quamevo.stub.GooglePlayBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest extends GameTest {

	@After
	public void unpaid() {
		// Resets to unpaid so that later tests do not inherit a token.
		GooglePlayBilling.answerPaidForTest(null);
	}

	@Test
	public void purchaseIsReportedOnlyWhenPaid() throws Exception {
		startServer(1, 1);
		Robolectric.buildActivity(HJSG.class).setup();
		// Must come before googlePay, since it creates the billing object and stores the server
		// URL.
		ZCJniHelper.setupGooglePayAfterUserLoginedGame(gameServerUrl());

		ZCJniHelper.googlePay("2");
		until(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		// An unpaid purchase must send no google_pay request at all.
		assertFalse(server.requests.stream().anyMatch(r -> r.contains("m=google_pay")));

		GooglePlayBilling.answerPaidForTest("token-1");
		ZCJniHelper.googlePay("2");
		until(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("&c=pay&m=google_pay&id=2&token=token-1")));

		// The failure toast is shown only for a -1 reply, so the server rejects id 99.
		ZCJniHelper.googlePay("99");
		until(() -> "支付验证失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
