/*
 * Single-method interface through which a task hands back its result of type T.
 */
package com.quamevo.android.base;

/**
 * 异步任务的回调
 */
public interface Callback<T> {

	void onCallback(T pCallbackValue);
}
