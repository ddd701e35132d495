/*
 * Exercises BaseActivity.doWeakAsync alone, without a server. In the first call the background
 * step blocks on a latch, so the loading dialog can be seen while it runs and seen closed after
 * the result. In the second call the step throws. GameTest.until is used only to drive the main
 * looper.
 */
package com.quamevo.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import angry.hero.empires.R;

import com.quamevo.android.GameTest;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void doWeakAsyncShowsLoadingAndHandsOnResultOrException() throws Exception {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		AtomicReference<Object> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		// Holds the background step until the dialog has been checked; otherwise the task could
		// finish and dismiss the dialog first.
		CountDownLatch release = new CountDownLatch(1);

		activity.doWeakAsync(activity, false, 1, 2, 3, () -> {
			release.await();
			return "done";
		}, result::set, error::set);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The loading dialog is recognised by its loading_circle view, not just by being the
		// latest dialog.
		assertNotNull(loading.findViewById(R.id.loading_circle));
		release.countDown();
		GameTest.until(() -> result.get() != null);
		assertEquals("done", result.get());
		assertFalse(loading.isShowing());
		assertNull(error.get());

		// Cleared so that the second call's null check proves the failure delivered no result.
		result.set(null);
		activity.doWeakAsync(activity, false, 1, 2, 3, () -> {
			throw new IOException("broken");
		}, result::set, error::set);
		GameTest.until(() -> error.get() != null);
		assertEquals("broken", error.get().getMessage());
		assertNull(result.get());
	}
}
