/*
 * Starts HJSG against a server offering a newer version and resource, then takes the engine's
 * role. It reads the GameInfo values back through the ZCJniHelper getters and calls startAlipay
 * with the game server URL. After each step, show prints the dialogs, the latest toast and the
 * started activities that appeared since its previous call.
 */
package com.quamevo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.quamevo.android.hjsg.HJSG;
import com.quamevo.android.jni.ZCJniHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): the game's launcher activity HJSG under Robolectric, the Android host, against the
 * stand-in server; this class plays the native engine's part and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends GameTest {

	/**
	 * Number of shown dialogs already printed, so show starts after them.
	 */
	private int dialogs;
	/**
	 * Toast count at the last print. Only the newest toast is printed, even if several appeared
	 * since.
	 */
	private int toasts;

	@Test
	public void start() throws Exception {
		startServer(2, 2);
		System.out.println("stand-in server: " + gameServerUrl());
		Robolectric.buildActivity(HJSG.class).setup();
		// The first alert appears only after the background version check has answered.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		show();

		System.out.println("engine: getMacAddr=" + ZCJniHelper.getMacAddr() + " getGameChannel=" + ZCJniHelper.getGameChannel()
				+ " getGameVersionCode=" + ZCJniHelper.getGameVersionCode() + " getGameVersionName=" + ZCJniHelper.getGameVersionName());
		System.out.println("engine: startAlipay(" + gameServerUrl() + ")");
		ZCJniHelper.startAlipay(gameServerUrl());
		show();
	}

	private void show() {
		// Only AlertDialogs are printed, but the index still advances past other dialogs.
		for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
			Dialog dialog = ShadowDialog.getShownDialogs().get(dialogs);
			if (dialog instanceof AlertDialog) {
				System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " | " + String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).trim());
			}
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// getNextStartedActivity removes each intent, so the loop drains the queue and a later
		// call prints only new starts.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			System.out.println("activity started: " + intent.getComponent().getClassName() + " " + intent.getExtras());
		}
	}
}
