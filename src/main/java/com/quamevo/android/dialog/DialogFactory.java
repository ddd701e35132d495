/*
 * Builds the app's dialogs: plain content dialogs with or without a dim background, and the
 * version-update and resource-update prompts that download a file and then install it or unpack
 * it. Both update prompts save the file to the game SD card path, or to a private "temp" directory
 * when that path is null. They then hand a FileDownloader to doDowanloadProgressAsync, which shows
 * a progress dialog and reports through Callback objects on the UI thread. The static
 * HJSG.isDownloading flag is shared across these paths: it is set when a download starts and
 * cleared on every exit path.
 */
package com.quamevo.android.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import angry.hero.empires.R;

import com.quamevo.android.base.BaseActivity;
import com.quamevo.android.base.Callback;
import com.quamevo.android.base.IDownloadProgressListener;
import com.quamevo.android.bean.UpdateInfo;
import com.quamevo.android.download.FileDownloader;
import com.quamevo.android.hjsg.HJSG;
import com.quamevo.android.utils.AndroidUtil;
import com.quamevo.android.utils.AsyncHttpUtil;
import com.quamevo.android.utils.ZipUtil;
import com.quamevo.exception.SDErrorException;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * 对话框生产工厂，用于生产所需的对话框
 */
public abstract class DialogFactory {
	
	/**
	 * 创建一个背景出现阴影层的对话框，比较适合一些功能对话框的创建
	 */
	public static DefaultDialog createDialogWithoutBounds(Context context) {
		// R.style.dialog is the style that separates this from createDialogWithoutDimBackground,
		// which uses R.style.dialog_not_dim_bg.
		DefaultDialog dialog = new DefaultDialog(context,R.style.dialog);
		//调整dim层
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The dim-behind flag is turned on, but dimAmount is then set to 0.0f, so the dim layer
		// adds no darkening of its own.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,   
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);   
		lp.dimAmount=0.0f;   
		// The edited attributes take effect only when they are written back with setAttributes.
		dialog.getWindow().setAttributes(lp);   
		dialog.setCanceledOnTouchOutside(false);//屏幕外不允许触摸消失
		dialog.setCancelable(true);//返回键允许消失
		return dialog;
	}
	
	/**
	 * 创建一个没有阴影背景层的对话框，比较适合一些点击时候的小型对话框
	 */
	public static DefaultDialog createDialogWithoutDimBackground(Context context) {
		DefaultDialog dialog = new DefaultDialog(context,R.style.dialog_not_dim_bg);
		dialog.setCanceledOnTouchOutside(false);//屏幕外不允许触摸消失
		dialog.setCancelable(true);//返回键允许消失
		return dialog;
	}
	
	/**
	 * 基本的对话框。该方法供高层调用，这里写开放和关闭后的通用操作
	 * @param canceledOnTouchOutside 点击外部区域是否关闭，true关闭 false不关闭
	 * @param needsDimBackground 是否需要背景阴影，true需要 false不需要
	 * @param contentView 需要设置的contentView
	 * @param contentViewWidth contentView 宽度
	 * @param contentViewHeight contentView高度
	 */
	public static DefaultDialog createDialog(Context context,boolean canceledOnTouchOutside,boolean needsDimBackground,View contentView , final int contentViewWidth , final int contentViewHeight) {
		DefaultDialog desDialog = null;
		if(needsDimBackground) {
			desDialog = createDialogWithoutBounds(context);
		}else {
			desDialog = createDialogWithoutDimBackground(context);
		}
		// Only when both sizes are 0 does the view keep its own layout parameters. For example, 0
		// by 200 still goes through RelativeLayout.LayoutParams(0, 200).
		if(contentViewWidth == 0 && contentViewHeight==0) {
			desDialog.setContentView(contentView);
		}else {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contentViewWidth,contentViewHeight);
			desDialog.setContentView(contentView,params);
		}
		desDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		// The listeners need a final reference, because desDialog is assigned on two branches.
		final DefaultDialog thisDialog = desDialog; 
		// Back-key cancels and dismiss() calls both end here. The handler clears both listeners,
		// so the dismiss→cancel chain below is handled once and the dialog no longer references
		// these anonymous listeners.
		desDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				System.gc();
				thisDialog.setOnCancelListener(null);
				thisDialog.setOnDismissListener(null);
			}
		});
		desDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// Routes a plain dismiss through cancel so the cleanup in the cancel listener also
				// runs.
				thisDialog.cancel();
			}
		});
		return desDialog;
	}
	
	public static Dialog createUpdateVersionDialog(final Activity activity , final UpdateInfo updateInfo){
		// A status of 2 makes this prompt non-cancelable and also makes the "取消" button finish the
		// activity. Any other status leaves the prompt cancelable.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
		.setTitle("更新")
		.setMessage(Html.fromHtml(updateInfo.getDescription()))
		.setCancelable(updateInfo.getStatus()==2?false:true);
		// With a null or blank URL there is nothing to download, so only a "关闭" button with no
		// listener is shown.
		if(updateInfo.getUrl()!=null&&!"".equals(updateInfo.getUrl().trim())){
			builder.setNegativeButton("更新", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//根据url下载
					try {
						// The file name includes the version, so APKs for different versions are
						// saved to different files.
						String saveFileName = "hjsg"+updateInfo.getVersion()+".apk";
						String sdcardPath = AndroidUtil.getGameSDCardPath(activity);
						File saveFile = null;
						if(sdcardPath==null){
							//创建一个文件对象用来保存apk
							File tempDir = activity.getDir("temp", Context.MODE_PRIVATE);//获得一个临时目录用来存储文件
							saveFile = new File(tempDir.getAbsolutePath(), saveFileName);
						}else{
							saveFile = new File(sdcardPath,"/"+saveFileName);
						}
						//新建一个文件下载器
						final FileDownloader fileDownloader = new FileDownloader(activity, updateInfo.getUrl(), saveFile, 3);
						doDowanloadProgressAsync(activity, "下载", updateInfo.getStatus()==2?false:true, fileDownloader, new Callback<Long>() {
							public void onCallback(Long pCallbackValue) {
								// The APK is installed only when the result is not -1 and the
								// downloader reports it finished. Any other result is shown as the
								// percentage reached so far.
								if(pCallbackValue!=-1&&fileDownloader.isDownloadFinished()){
									//启动安装
									Intent intent = new Intent(Intent.ACTION_VIEW);  
		
									// The archive MIME type makes the view intent open the saved
									// file as an installable package.
									intent.setDataAndType(Uri.fromFile(fileDownloader.getSaveFile()),  
									        "application/vnd.android.package-archive");
									activity.startActivity(intent);
								}else{
									// For example, 512 of 2048 bytes gives 512*100/2048 = 25%.
									Toast.makeText(activity, "下载被暂停,当前已下载"+(pCallbackValue*100/fileDownloader.getFileSize())+"%", Toast.LENGTH_LONG).show();
								}
							}
						}, new Callback<Exception>() {
							public void onCallback(Exception pCallbackValue) {
								pCallbackValue.printStackTrace();
								Toast.makeText(activity, "网络错误，下载失败", Toast.LENGTH_LONG).show();
							}
						});
						
					}catch (Exception e) {
						//文件保存路径出错
						Toast.makeText(activity, "服务器返回的下载地址有误", Toast.LENGTH_LONG).show();
						// Any exception while building the save path or starting the download is
						// reported as a bad download address.
						e.printStackTrace();
					}
				}
			})
			.setPositiveButton("取消", new DialogInterface.OnClickListener() {//取消处理
				public void onClick(DialogInterface dialog,int which) {
					switch (updateInfo.getStatus()) {
					case 2:
						//把游戏关闭
						activity.finish();
						break;
					default:
						break;
					}
				}
			});
		}else{
			builder.setNegativeButton("关闭", null);
		}
		return builder.create();
	}
	
	public static Dialog createUpdateResourceDialog(final Activity activity , final UpdateInfo updateInfo){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
		.setTitle("资源更新")
		.setMessage(Html.fromHtml(updateInfo.getDescription()))
		.setCancelable(updateInfo.getStatus()==2?false:true);
		// Same URL check as the version prompt: with no URL there is only a close button.
		if(updateInfo.getUrl()!=null&&!"".equals(updateInfo.getUrl().trim())){
			builder.setNegativeButton("立即下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					//根据url下载
					try {
						// Closes the prompt before the progress dialog appears.
						d.cancel();
						String saveFileName = "resource";
						String sdcardPath = AndroidUtil.getGameSDCardPath(activity);
						File saveFile = null;
						if(sdcardPath==null){
							//创建一个文件对象用来保存资源包
							File tempDir = activity.getDir("temp", Context.MODE_PRIVATE);//获得一个临时目录用来存储文件
							saveFile = new File(tempDir.getAbsolutePath(), saveFileName);
						}else{
							saveFile = new File(sdcardPath,"/"+saveFileName);
						}
						//设置资源正在下载
						HJSG.isDownloading = true;
						//新建一个文件下载器
						final FileDownloader fileDownloader = new FileDownloader(activity, updateInfo.getUrl(), saveFile, 2);
						// Status 2 also makes the progress dialog non-cancelable, so a required
						// download cannot be paused.
						doDowanloadProgressAsync(activity , "资源下载" , updateInfo.getStatus()==2?false:true, fileDownloader , new Callback<Long>() {
							public void onCallback(Long pCallbackValue) {
								//下载完成后解压资源
								if(pCallbackValue!=-1&&fileDownloader.isDownloadFinished()){
									// Unzipping runs off the UI thread. The archive is extracted
									// into the app cache directory, and the boolean result decides
									// which message is shown.
									AsyncHttpUtil.doWeakAsyncWithOutNotice(activity, new Callable<Boolean>() {
	                					public Boolean call() throws Exception {
											return ZipUtil.unZip(fileDownloader.getSaveFile().getAbsolutePath(), activity.getCacheDir().getAbsolutePath() , false);
										}
									}, new Callback<Boolean>(){
	                					public void onCallback(Boolean pCallbackValue) {
	                						//资源不在下载中
	                						HJSG.isDownloading = false;
	                						// Only a successful unzip records
	                						// KEY_RESOURCE_DOANLOADED in the "setting"
	                						// preferences. A failed unzip leaves it unset, so the
	                						// resource prompt can be offered again.
	                						if(pCallbackValue){
	        									Toast.makeText(activity, "资源加载完成", Toast.LENGTH_LONG).show();
	        									//记录资源已下载
	                							SharedPreferences gameDuideSharedPreferences = activity.getSharedPreferences("setting",Context.MODE_PRIVATE);  
	                							SharedPreferences.Editor editor = gameDuideSharedPreferences.edit();  
	                							editor.putBoolean(HJSG.KEY_RESOURCE_DOANLOADED,true);
	                							editor.commit();
	        								}else{
	        									Toast.makeText(activity, "资源加载失败", Toast.LENGTH_LONG).show();
	        								}
	                					}
	                				}, new Callback<Exception>(){
	                					public void onCallback(Exception pCallbackValue) {
	                						pCallbackValue.printStackTrace();
	                						Toast.makeText(activity, "资源加载失败，可能是手机容量不足", Toast.LENGTH_LONG).show();
	                						//资源不在下载中
	                						HJSG.isDownloading = false;
	                					}
	                				});
							}else{
								// A paused or unfinished download does not unzip anything. It only
								// reports progress and clears the flag so the download can be
								// started again.
								Toast.makeText(activity, "下载被暂停,当前已下载"+(pCallbackValue*100/fileDownloader.getFileSize())+"%", Toast.LENGTH_LONG).show();
								//资源不在下载中
								HJSG.isDownloading = false;
							}
						}
						}, new Callback<Exception>() {
							public void onCallback(Exception pCallbackValue) {
								pCallbackValue.printStackTrace();
								Toast.makeText(activity, "网络错误，下载失败", Toast.LENGTH_LONG).show();
								//资源不在下载中
								HJSG.isDownloading = false;
							}
						});
						
					}catch (Exception e) {
						//文件保存路径出错
						if(e instanceof SDErrorException ){
							// SDErrorException gets its own message showing the free space left on
							// the SD card, in MB.
							Toast.makeText(activity, "SD卡空间不足，剩余"+AndroidUtil.getFreeSpaceOnSd()+"MB空间", Toast.LENGTH_LONG).show();	
						}else{
							Toast.makeText(activity, "服务器返回的下载地址有误", Toast.LENGTH_LONG).show();	
						}
						//错误的话也不在下载了
						HJSG.isDownloading = false;
						e.printStackTrace();
						
					}
				}
			})
			.setPositiveButton("稍后下载", new DialogInterface.OnClickListener() {//取消处理
				// Declining clears the flag. With status 2 it also finishes the activity, as the
				// version prompt does.
				public void onClick(DialogInterface d,int which) {
					//资源不在下载中
					HJSG.isDownloading = false;
					switch (updateInfo.getStatus()) {
					case 2:
						//把游戏关闭
						activity.finish();
						break;
					default:
						break;
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				// Closing the prompt with the back key also clears the download flag.
				public void onCancel(DialogInterface dialog) {
					//资源不在下载中
					HJSG.isDownloading = false;
				}
			});
		}else{
			builder.setNegativeButton("关闭", null);
		}
		return builder.create();
	}
	
	/**
	 * Must be called on the UI thread. onPreExecute builds the progress dialog there, and both
	 * callbacks run on it from onPostExecute.
	 */
	protected static <T> void doDowanloadProgressAsync(final Activity activity , final String title , final boolean cancelable , final FileDownloader fileDownloader , final Callback<Long> pCallback , final Callback<Exception> pExceptionCallback){
		new AsyncTask<Void, Long, Long>() {
			ProgressDialog mPD;
			private Exception mException = null;
			// Holds this task so the dialog's cancel listener, an inner anonymous class, can
			// cancel it.
			AsyncTask asyncTask = null;
			public void onPreExecute() {
				asyncTask = this;
				//开始下载
				mPD = new ProgressDialog(activity);
				mPD.setTitle(title);
				mPD.setIcon(android.R.drawable.ic_menu_save);
				mPD.setIndeterminate(false);
				mPD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// Progress is shown on a fixed 0–100 scale, converted from byte counts in
				// onProgressUpdate.
				mPD.setMax(100);
				mPD.setProgress(0);
				mPD.show();
				mPD.setCanceledOnTouchOutside(false);
				//标记正在下载
				HJSG.isDownloading = true;
				mPD.setCancelable(cancelable);
				// Cancelling the dialog pauses the downloader only if it is still running, so the
				// "paused" message is not repeated. It also nulls mPD, which the later steps check
				// for.
				mPD.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						//暂停下载
						if(!fileDownloader.isShutdowm()){
							fileDownloader.shutdowmDownload();
							Toast.makeText(activity, "下载已暂停", Toast.LENGTH_LONG).show();
							//设置可以下载
							HJSG.isDownloading = false;
						}
						mPD = null;
						asyncTask.cancel(true);
						asyncTask = null;
					}
				});
				
				super.onPreExecute();
			}
			
			// Runs on a worker thread. Any exception is stored rather than thrown, and the result
			// stays null, so onPostExecute can send it to the error callback.
			public Long doInBackground(Void... params) {
				Long result = null;
				try {
					result = fileDownloader.download(new IDownloadProgressListener() {
						
						public void onProgressChanged(long downloadedSzie) {
							// Each byte count reported by the downloader is passed to
							// onProgressUpdate on the UI thread.
							publishProgress(downloadedSzie);
						}
					});
				}catch (Exception e) {
					mException = e;
				}
				return result;
			}
			
			public void onProgressUpdate(final Long... values) {
				//设置进度
				int percent = (int)(values[0] * 100 / fileDownloader.getFileSize());
				// mPD is null once the user has cancelled the dialog.
				if (mPD != null) {
					mPD.setProgress(percent);
				}
			}
			
			public void onPostExecute(final Long result) {
				//被取消
				if(isCancelled()){mException = new BaseActivity.CancelledException();}
				// Errors from dismiss, including a dialog already set to null by cancellation, are
				// ignored so the callbacks still run.
				try {
					mPD.dismiss();//关闭ProgressDialog
				} catch (Exception e) {
					
				}
				if (mException == null) {
					Toast.makeText(activity, "已下载完成，正在处理数据...", Toast.LENGTH_LONG).show();
					// The result may still be -1 or a partial byte count, so each caller checks
					// isDownloadFinished itself.
					pCallback.onCallback(result);
				}else{
					// The error callback is optional, but the success callback has no null check.
					if(pExceptionCallback!=null){
						pExceptionCallback.onCallback(mException);
					}
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

  }
