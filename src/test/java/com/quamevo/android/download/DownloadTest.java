/*
 * Drives HJSG's two download offers end to end and FileDownloader directly. Each offer test sets
 * the SD free space and starts a server whose version answer decides which offer appears first. It
 * then presses the negative button by its expected label and waits for the installer intent, the
 * unpacked files, or the space warning. The last test stops a three-thread download from inside
 * its own progress listener.
 */
package com.quamevo.android.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.quamevo.android.GameTest;
import com.quamevo.android.hjsg.HJSG;
import com.quamevo.stub.StandInServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends GameTest {

	private HJSG startAndClick(int version, String button) throws Exception {
		HJSG activity = startAndPress(version, button);
		// Runs the click listener that performClick posted.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Presses the offer's button; its listener runs when the main looper next does. */
	private HJSG startAndPress(int version, String button) throws Exception {
		startServer(version, 2);
		HJSG activity = Robolectric.buildActivity(HJSG.class).setup().get();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Checking the label before pressing makes a wrong dialog fail here rather than in a later
		// wait.
		assertEquals(button, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return activity;
	}

	private void sdCardFreeMegabytes(int megabytes) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same count goes to total, free and available blocks, so free space scales with
		// megabytes and 0 gives none.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), megabytes * 256, megabytes * 256, megabytes * 256);
	}

	@Test
	public void updateSavesTheApkWholeAndOpensTheInstaller() throws Exception {
		sdCardFreeMegabytes(100);
		startAndPress(2, "更新");
		// runOneTask, unlike idle, stops right after the task that showed the progress dialog,
		// before any later posted progress updates run.
		while (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		int shown = progress.getProgress();
		Thread.sleep(300);
		// With the main looper paused, the progress must not move. A change would mean a worker
		// thread wrote to the dialog directly, which is the failure the message names.
		assertEquals("the worker thread set the dialog's progress", shown, progress.getProgress());
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// By the time the installer intent has started, the progress has reached 100.
		assertEquals(100, progress.getProgress());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Uri.parse(install.getDataString()).getPath());
		// Comparing the file byte for byte with the server's copy catches misplaced or overlapping
		// ranges.
		assertArrayEquals(server.file(StandInServer.APK_NAME), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void resourceIsUnpackedIntoTheCacheAndRecorded() throws Exception {
		sdCardFreeMegabytes(100);
		// Version 1 is current, so the resource offer comes first.
		HJSG activity = startAndClick(1, "立即下载");
		until(() -> "资源加载完成".equals(ShadowToast.getTextOfLatestToast()));
		File cache = activity.getCacheDir();
		assertEquals("hero=archer\nlevel=1\n", new String(Files.readAllBytes(new File(cache, "heroes.txt").toPath()), "UTF-8"));
		assertTrue(new File(cache, "map/level1.txt").isFile());
		// This flag makes checkUpdate skip the resource query on later starts.
		assertTrue(activity.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean(HJSG.KEY_RESOURCE_DOANLOADED, false));
		assertFalse(HJSG.isDownloading);
	}

	@Test
	public void tooLittleSdSpaceIsToldAndNothingDownloads() throws Exception {
		sdCardFreeMegabytes(0);
		startAndClick(1, "立即下载");
		// Zero free megabytes makes any file too large. The warning is shown right after the
		// click, and no download flag is left set.
		assertEquals("SD卡空间不足，剩余0MB空间", ShadowToast.getTextOfLatestToast());
		assertFalse(HJSG.isDownloading);
	}

	@Test
	public void aStoppedDownloadIsNotFinished() throws Exception {
		startServer(2, 2);
		// The subfolder does not exist yet, and download creates it.
		File saveFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "part/hjsg.apk");
		FileDownloader downloader = new FileDownloader(RuntimeEnvironment.getApplication(),
				"https://update.example/files/" + StandInServer.APK_NAME, saveFile, 3);
		// The listener stops the download at the first progress report, and the other threads stop
		// at their next loop check. The returned count therefore lies strictly between 0 and the
		// file size.
		long count = downloader.download(downloaded -> downloader.shutdowmDownload());
		assertTrue(downloader.isShutdowm());
		assertFalse(downloader.isDownloadFinished());
		assertTrue(count > 0 && count < downloader.getFileSize());
	}
}
