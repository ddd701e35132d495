/*
 * Covers HJSG's start: the GameInfo values as the engine reads them, which offer comes first, the
 * resource-done flag, a forced update, and a start without network. Most tests wait for the first
 * alert dialog, which appears once the background checks have answered.
 */
package com.quamevo.android.hjsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.quamevo.android.GameTest;
import com.quamevo.android.jni.ZCJniHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HJSGTest extends GameTest {

	private AlertDialog startAndWaitForDialog() throws Exception {
		Robolectric.buildActivity(HJSG.class).setup();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void startFillsGameInfoAndOffersNewVersion() throws Exception {
		startServer(2, 2);
		AlertDialog dialog = startAndWaitForDialog();
		// Version code, name and channel come from the test app's manifest. The code reads as a
		// string because HJSG stores it with String.valueOf.
		assertEquals("1", ZCJniHelper.getGameVersionCode());
		assertEquals("1.0", ZCJniHelper.getGameVersionName());
		assertEquals("official", ZCJniHelper.getGameChannel());
		assertNotNull(ZCJniHelper.getMacAddr());
		assertEquals("更新", shadowOf(dialog).getTitle());
		assertEquals("新版本 2", shadowOf(dialog).getMessage().toString().trim());
	}

	@Test
	public void newestVersionGoesOnToResourceUnlessDownloaded() throws Exception {
		// Version 1 is current while resource version 2 is offered, so the resource dialog
		// follows.
		startServer(1, 2);
		AlertDialog dialog = startAndWaitForDialog();
		assertEquals("资源更新", shadowOf(dialog).getTitle());
		assertEquals("资源包 2", shadowOf(dialog).getMessage().toString().trim());

		// Cleared so that the null check below cannot see the dialog from the first start.
		ShadowAlertDialog.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean(HJSG.KEY_RESOURCE_DOANLOADED, true).commit();
		server.requests.clear();
		Robolectric.buildActivity(HJSG.class).setup();
		until(() -> server.requests.size() == 1);
		// Waits past the first request and idles once more, giving a second request or a dialog
		// time to appear before the assertions.
		Thread.sleep(300);
		until(() -> true);
		assertTrue(server.requests.get(0).contains("m=check_version"));
		assertEquals(1, server.requests.size());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void forcedUpdateDeclinedClosesTheGame() throws Exception {
		startServer(new File("stubs/products.tsv"), 2, 2, true);
		HJSG activity = Robolectric.buildActivity(HJSG.class).setup().get();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A forced offer cannot be dismissed with back; its positive button is the decline, which
		// finishes the activity.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(activity::isFinishing);
	}

	@Test
	public void withoutNetworkTheStartSaysSo() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the first alert carries the no-network title instead of an
		// update offer.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		AlertDialog dialog = startAndWaitForDialog();
		assertEquals("没有网络", shadowOf(dialog).getTitle());
	}
}
