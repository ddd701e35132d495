/*
 * Runs a Callable on a background WeakAsyncTask tied to an activity, then hands either the result
 * or the caught exception to callbacks. The first doWeakAsync shows a loading dialog sized to the
 * screen's pixel dimensions, with a spinning circle, while the work runs; cancelling that dialog
 * cancels the task. The second variant shows nothing and returns the task. In both, an exception
 * from the Callable is stored in a field during doInBackground and reported after completion, and
 * a cancelled task is reported as CancelledException.
 */
package com.quamevo.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import angry.hero.empires.R;

import com.quamevo.android.base.Callback;
import com.quamevo.android.base.WeakAsyncTask;
import com.quamevo.android.dialog.DialogFactory;

import java.util.concurrent.Callable;

/**
 * 网络Http请求的异步工具
 * 
 */
public class AsyncHttpUtil {

	public static <T> void doWeakAsync(Activity activity,
			final boolean ifFinishActivity, Callable<T> pCallable,
			Callback<T> pCallback) {
		// With no exception callback, failures and cancellation are only printed and no callback
		// runs.
		doWeakAsync(activity, ifFinishActivity, pCallable, pCallback, null);
	}

	/**
	 * 只有加载对话框，没有提示文本
	 * 
	 * @param activity
	 * @param ifFinishActivity
	 * @param pCallable
	 * @param pCallback
	 * @param pExceptionCallback
	 */
	public static <T> void doWeakAsync(final Activity activity,
			final boolean ifFinishActivity, Callable<T> pCallable,
			final Callback<T> pCallback,
			final Callback<Exception> pExceptionCallback) {

		new WeakAsyncTask<Void, Void, T, Activity>(activity) {

			private RotateAnimation anim;

			View loading_layout;

			Dialog mPD;

			// Set on the worker thread by doInBackground and read in onPostExecute; a non-null
			// value selects the exception callback over the result callback.
			private Exception mException = null;

			@Override
			protected void onPreExecute(Activity appActivity) {
				super.onPreExecute(appActivity);

				loading_layout = LayoutInflater.from(appActivity).inflate(
						R.layout.loading_layout, null);

				mPD = DialogFactory.createDialog(appActivity, false, true,
						loading_layout, activity.getResources()
								.getDisplayMetrics().widthPixels, activity
								.getResources().getDisplayMetrics().heightPixels);

				// 加转速动画
				anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(1000);
				anim.setInterpolator(new LinearInterpolator());
				// The spinner turns until cleared.
				anim.setRepeatCount(Animation.INFINITE);
				anim.setRepeatMode(Animation.RESTART);
				loading_layout.findViewById(R.id.loading_circle)
						.startAnimation(anim);

				// Cancelling the dialog interrupts the task and drops the dialog reference, so
				// onPostExecute finds mPD null and does not cancel it a second time.
				mPD.setOnCancelListener(dialog -> {
					cancel(true);
					loading_layout.clearAnimation();
					loading_layout.findViewById(R.id.loading_circle)
							.clearAnimation();
					loading_layout = null;
					mPD.setOnCancelListener(null);
					mPD = null;
				});

				mPD.show();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// Routes cancellation into onPostExecute with a null activity and result, where
				// isCancelled turns it into a CancelledException for the exception callback.
				this.onPostExecute(null, null);
			}

			@Override
			protected T doInBackground(Activity appActivity, Void... params) {
				T resultValue = null;
				try {
					resultValue = pCallable.call();
				} catch (Exception e) {
					mException = e;
					e.printStackTrace();
				}
				return resultValue;
			}

			@Override
			protected void onPostExecute(Activity appActivity, T result) {
				if (isCancelled()) {
					mException = new AsyncHttpUtil.CancelledException();
				}
				if (mPD != null) {
					mPD.cancel();
				}

				if (mException == null) {
					// The success callback is skipped when the activity is gone or finishing; the
					// exception callback below has no such check.
					if (appActivity != null && !appActivity.isFinishing()) {
						pCallback.onCallback(result);
					}
				} else {
					if (pExceptionCallback != null) {
						pExceptionCallback.onCallback(mException);
					}
				}
			}

		}.execute();
	}

	/**
	 * 既没有对话框，也没有加载提示文本
	 * 
	 * @param activity
	 * @param pCallable
	 * @param pCallback
	 * @param pExceptionCallback
	 * @return
	 */
	public static <T> WeakAsyncTask<Void, Void, T, Activity> doWeakAsyncWithOutNotice(
			final Activity activity, Callable<T> pCallable,
			final Callback<T> pCallback,
			final Callback<Exception> pExceptionCallback) {
		// The task is returned so the caller can hold and cancel it; no dialog or animation is
		// attached.
		return (WeakAsyncTask<Void, Void, T, Activity>) new WeakAsyncTask<Void, Void, T, Activity>(activity) {

			private Exception mException = null;

			@Override
			protected void onPreExecute(Activity appActivity) {
				super.onPreExecute(appActivity);
			}

			@Override
			protected void onPostExecute(Activity appActivity, T result) {
				super.onPostExecute(appActivity, result);
				// Here a gone or finishing activity suppresses both callbacks, unlike in the
				// dialog variant.
				if (appActivity == null || appActivity.isFinishing()) {
					return;
				}
				if (isCancelled()) {
					mException = new CancelledException();
				}
				if (mException == null) {
					pCallback.onCallback(result);
				} else {
					if (pExceptionCallback != null) {
						pExceptionCallback.onCallback(mException);
					}
				}
				// Cleared after delivery so a stale exception is not reported again.
				mException = null;
			}

			@Override
			protected T doInBackground(Activity appActivity, Void... params) {
				T resultValue = null;
				try {
					resultValue = pCallable.call();
				} catch (Exception e) {
					mException = e;
					e.printStackTrace();
				}
				return resultValue;
			}
		}.execute();
	}

	/**
	 * Marker type passed to the exception callback when the task was cancelled; it carries no
	 * message.
	 */
	public static class CancelledException extends Exception {

		private static final long serialVersionUID = -78123211381435596L;

	}

}
