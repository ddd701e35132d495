/*
 * Turns a broadcast into an activity launch: onReceive copies the SERVER_TAG extra, under the same
 * key, into an intent for AlipayActivity. A broadcast without that extra does nothing.
 */
package com.quamevo.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quamevo.android.alipay.AlipayActivity;
import com.quamevo.android.base.BaseActivity;

// Opens AlipayActivity with the server URL carried by the broadcast
public class ZCBroadcastReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		String url = intent.getStringExtra(BaseActivity.SERVER_TAG);
		if(url != null) {
			Intent alipayActivityIntent = new Intent(context,AlipayActivity.class);
			alipayActivityIntent.putExtra(BaseActivity.SERVER_TAG, url);
			// a receiver context is not an activity, so a new task is required
			alipayActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(alipayActivityIntent);
		}
	}
}
