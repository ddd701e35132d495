/*
 * Checks the route from the engine to payment. ZCJniHelper.startAlipay must start AlipayActivity
 * with the URL in the SERVER extra, the activity loads its product list from the server, and
 * tapping a row requests payment data for that product. Further tests cover an empty product file,
 * an empty URL, and the broadcast that opens the same activity.
 */
package com.quamevo.android.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import angry.hero.empires.R;

import com.quamevo.android.GameTest;
import com.quamevo.android.hjsg.HJSG;
import com.quamevo.android.jni.ZCJniHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlipayTest extends GameTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * HJSG is built first so that ZCJniHelper has a context. Robolectric only records started
	 * intents, so the recorded intent is used to build AlipayActivity by hand.
	 */
	private AlipayActivity startAlipayFromTheEngine() {
		Robolectric.buildActivity(HJSG.class).setup();
		ZCJniHelper.startAlipay(gameServerUrl());
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(AlipayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(gameServerUrl(), intent.getStringExtra("SERVER"));
		return Robolectric.buildActivity(AlipayActivity.class, intent).setup().get();
	}

	@Test
	public void engineOpensProductListAndATapPays() throws Exception {
		startServer(1, 1);
		AlipayActivity activity = startAlipayFromTheEngine();
		ListView list = activity.findViewById(R.id.ProductListView);
		// The adapter is set only after the background load finishes. The default products file
		// yields three rows.
		until(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());

		// Row index 1 maps to product id 2 in the server's file, which the request check below
		// confirms. The payment then ends uncompleted, and this is reported in an alert.
		shadowOf(list).performItemClick(1);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付未完成", shadowOf(result).getMessage().toString());
		assertTrue(server.requests.stream().anyMatch(r -> r.endsWith("&c=pay&m=get_pay_info&id=2")));
	}

	@Test
	public void emptyListAndEmptyUrlAreTold() throws Exception {
		File empty = File.createTempFile("products", ".tsv");
		startServer(empty, 1, 1, false);
		startAlipayFromTheEngine();
		// The server serves an empty temporary file here, so the list load ends in a toast instead
		// of an adapter.
		until(() -> "商品列表为空！".equals(ShadowToast.getTextOfLatestToast()));

		// An empty URL is rejected before anything starts, so the toast is there without running
		// the looper.
		ZCJniHelper.startAlipay("");
		assertEquals("获取充值地址错误，请重新登录游戏。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void broadcastWithServerOpensAlipay() {
		// The port in the URL is never contacted, because the test checks only the started intent
		// and never builds the activity.
		app.sendBroadcast(new Intent("angry.hero.empires.ALIPAY").putExtra("SERVER", "http://127.0.0.1:1/game.php?sid=1"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(AlipayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://127.0.0.1:1/game.php?sid=1", intent.getStringExtra("SERVER"));
	}
}
