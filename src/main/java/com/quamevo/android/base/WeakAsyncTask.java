/*
 * Wraps AsyncTask so that each stage looks up the weakly held target and passes it to a hook that
 * takes the target as its first argument. The three AsyncTask methods are final, so subclasses
 * override only the target-taking versions. doInBackground(target, params) is required, while the
 * pre and post hooks default to doing nothing.
 */
package com.quamevo.android.base;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * 弱引用目标对象的异步任务，目标（一般是Activity）被回收后回调时得到 null
 */
public abstract class WeakAsyncTask<Params, Progress, Result, WeakTarget> extends AsyncTask<Params, Progress, Result> {

	private final WeakReference<WeakTarget> mTarget;

	public WeakAsyncTask(WeakTarget target) {
		mTarget = new WeakReference<WeakTarget>(target);
	}

	@Override
	protected final void onPreExecute() {
		onPreExecute(mTarget.get());
	}

	@Override
	protected final Result doInBackground(Params... params) {
		// Runs on the worker thread, so the target passed here must not be used for UI work.
		return doInBackground(mTarget.get(), params);
	}

	@Override
	protected final void onPostExecute(Result result) {
		onPostExecute(mTarget.get(), result);
	}

	protected void onPreExecute(WeakTarget target) {
	}

	protected abstract Result doInBackground(WeakTarget target, Params... params);

	protected void onPostExecute(WeakTarget target, Result result) {
	}
}
