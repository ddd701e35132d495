/*
 * Base screen for the app's activities: on creation it goes full screen with no title bar and,
 * when no network is available, shows a dialog that can open the system wireless settings. It also
 * runs Callable work through WeakAsyncTask, either behind a spinning modal loading dialog or with
 * no visible notice. doInBackground stores any exception in the task, and onPostExecute then
 * chooses between the result Callback and the exception Callback, turning a cancellation into a
 * CancelledException. Subclasses must call super.onCreate before setting their content, because
 * the title feature is requested there.
 */
package com.quamevo.android.base;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import angry.hero.empires.R;

import com.quamevo.android.dialog.DialogFactory;

import java.util.concurrent.Callable;

public class BaseActivity extends ActivityGroup {

	/**
	 * Intent extra key; ZCBroadcastReceiver reads the server URL under SERVER_TAG and passes it on
	 * under the same key.
	 */
	public static final String TOKEN_TAG = "TOKEN";
	public static final String SERVER_TAG = "SERVER";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // requestWindowFeature must run before any content view is set, so it sits right after
	    // super.onCreate and ahead of the subclass's own setup.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    // Only checked once per creation; coming back online later does not close the dialog, and
	    // losing the network after creation is not detected here.
	    if(!CheckNetwork(this)){
	    	openWilessSetting(this);
	    }
	    
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	    /**
	     * The positive button opens the wireless settings screen, and the neutral button only
	     * dismisses the dialog, leaving the activity running.
	     */
	    protected static void openWilessSetting(final Activity activity) { 
	        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("没有网络").setMessage("请您检查手机是否能正常联网，或者重启游戏试试"); 
	 
	        builder.setPositiveButton("设置网络", new DialogInterface.OnClickListener() { 
	            public void onClick(DialogInterface dialog, int whichButton) { 
	 
	                Intent mIntent = new Intent("/"); 
	                // With an explicit component set, the settings app's WirelessSettings class is
	                // targeted by name, so the action set below does not choose the target.
	                ComponentName comp = new ComponentName("com.android.settings",  "com.android.settings.WirelessSettings"); 
	                mIntent.setComponent(comp); 
	                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	                mIntent.setAction("android.intent.action.VIEW");                 
	 
	                activity.startActivity(mIntent); 
	            } 
	        }).setNeutralButton("退出", new DialogInterface.OnClickListener() { 
	            public void onClick(DialogInterface dialog, int whichButton) { 
	 
	                dialog.cancel(); 
	            } 
	        }).create(); 
	         
	        builder.show(); 
	    } 
	    
	    /**
	     * getActiveNetworkInfo returns null when there is no default network, for example in
	     * airplane mode, so that case and an unavailable network both give false.
	     */
	    public static boolean CheckNetwork(Context context) {   
		    boolean flag = false;   
		    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);   
		     NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();   
		  
		    if (networkinfo != null && networkinfo.isAvailable()) {   
		        flag = true;   
		    }   
		    return flag;   
}  
	
	
	
	
	/**
	 * Carries no message; it only marks a cancelled task when passed to the exception callback.
	 */
	public static class CancelledException extends Exception {
		private static final long serialVersionUID = -78123211381435596L;
	}
	
	
	/**
	 * Passes a null exception callback, so failures and cancellations close the loading dialog
	 * without telling the caller.
	 */
	public <T> void doWeakAsync(final Activity activity, boolean ifFinishActivity, int pTitleResID, int pMessageResID,
			int pErrorMessageResID, Callable<T> pCallable, Callback<T> pCallback) {
		doWeakAsync(activity, ifFinishActivity, pTitleResID, pMessageResID, pErrorMessageResID, pCallable, pCallback, null);
	}
	
	
	/**
	 * Shows the loading dialog in onPreExecute, runs pCallable in doInBackground, and dispatches
	 * in onPostExecute. The user can cancel the dialog, which cancels the task.
	 */
	public <T> void doWeakAsync(final Activity activity,boolean ifFinishActivity,final int pTitleResID,final int pMessageResID,
			int pErrorMessageResID, Callable<T> pCallable, Callback<T> pCallback, Callback<Exception> pExceptionCallback) {
	    
	    new WeakAsyncTask<Void, Void, T, Activity>(activity) {
	        private Exception mException = null;
	
	        private Dialog mPD;
	        
	        private View loading_layout;
	        private RotateAnimation anim;
	        
            
	        
	        @Override
            protected void onPreExecute(Activity target) {
                super.onPreExecute(target);
                loading_layout = LayoutInflater.from(target).inflate(R.layout.loading_layout, null);
                // The dialog is sized from this activity's display metrics, in pixels, not from
                // the target's.
                mPD = DialogFactory.createDialog(target, false, true, loading_layout,getResources().getDisplayMetrics().widthPixels,
            			getResources().getDisplayMetrics().heightPixels);
                
                // endless spinning loading indicator
                anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
        				Animation.RELATIVE_TO_SELF, 0.5f);
                // With a linear interpolator and RESTART, the view turns through 360 degrees at
                // constant speed once every 1000 ms, with no easing between turns.
                anim.setDuration(1000);
                anim.setInterpolator(new LinearInterpolator());
                anim.setRepeatCount(Animation.INFINITE);
                anim.setRepeatMode(Animation.RESTART);
				
				loading_layout.findViewById(R.id.loading_circle).startAnimation(anim);
                
                // Cancelling the dialog cancels the task, stops the spinner and nulls mPD. After
                // that, onPostExecute skips its own mPD.cancel().
                mPD.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						cancel(true);
						
						
						loading_layout.clearAnimation();
						loading_layout.findViewById(R.id.loading_circle).clearAnimation(); 
						loading_layout = null;
						mPD.setOnCancelListener(null);
						mPD = null;
					}
				});
                mPD.show();
            }
	
	        
	
	        // Sends cancellation through onPostExecute with a null target: isCancelled() then sets
	        // a CancelledException, and the null target could not reach pCallback anyway.
	        @Override
	        protected void onCancelled() {
	            super.onCancelled();
	            
	            // let the exception callback see the cancellation
	            onPostExecute(null, null);
	        }
	
	
	
	        // Any exception from the callable is kept in mException and null is returned.
	        // onPostExecute reads mException to choose a callback, so a null result alone does not
	        // mean failure.
	        @Override
	        public T doInBackground(Activity target, Void... params) {
	            try {
	                return pCallable.call();
	            } catch (Exception e) {
	                mException = e;
	                e.printStackTrace();
	            }
	            return null;
	        }
	
	        @Override
	        public void onPostExecute(Activity target, T result) {
	            // Cancellation replaces any exception already captured, so the exception callback
	            // sees only CancelledException.
	            if(isCancelled()){
	            	mException = new CancelledException();
	            }
	            
	            if(mPD != null){
	            	mPD.cancel();
	            }
	            
	            // The result callback needs a live target that is not finishing. The exception
	            // callback has no such check and runs even after the activity has gone.
	            if (mException == null) {
	                if (target != null &&!target.isFinishing()) {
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
	 * Like doWeakAsync but with no dialog. It returns what execute() returns, cast to the task
	 * type.
	 */
	public <T> WeakAsyncTask<Void, Void, T, Activity> doWeakAsyncWithOutNotice(final Activity activity,
			Callable<T> pCallable, Callback<T> pCallback, Callback<Exception> pExceptionCallback) {
		return (WeakAsyncTask<Void, Void, T, Activity>) new WeakAsyncTask<Void, Void, T, Activity>(activity) {
			private Exception mException = null;
	
			@Override
			protected void onPreExecute(Activity target) {
				super.onPreExecute(target);
			}
	
			@Override
			protected void onPostExecute(Activity target, T result) {
				super.onPostExecute(target, result);
				// Unlike doWeakAsync, both callbacks are skipped once the target is gone or
				// finishing, so a failure after the activity closes goes unreported.
				if(target != null && !target.isFinishing()){
					if(isCancelled()){
		            	mException = new CancelledException();
		            }
					
		            if (mException == null) {
		                pCallback.onCallback(result);
		            } else {
		                if (pExceptionCallback != null) {
		                    pExceptionCallback.onCallback(mException);
		                }
		            }
		            // Cleared after dispatch so a stored exception is not reported a second time.
		            mException = null;
	            }
				
			}
	
			@Override
			protected T doInBackground(Activity target, Void... params) {
				try {
	                return pCallable.call();
	            } catch (Exception e) {
	                mException = e;
	                e.printStackTrace();
	            }
	            return null;
			}
			
		}.execute();
	}
	
	
	protected void enterFullScreenStatus() {
		// Sets the fullscreen bit on the window's current layout params and applies them, then
		// lets the layout extend beyond the screen decorations.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	
	protected void exitFullScreenStatus() {
		// Clears FLAG_FULLSCREEN in the layout params and removes FLAG_LAYOUT_NO_LIMITS, the two
		// flags enterFullScreenStatus sets.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.flags  &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	
	
	
}
