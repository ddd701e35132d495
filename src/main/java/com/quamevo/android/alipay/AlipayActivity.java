/*
 * Shows a product list fetched from the game server and starts a payment when an item is tapped.
 * onCreate reads the server address from the "SERVER" intent extra and passes it to
 * initProductList, which loads products in the background and binds them to the list view.
 * onItemClick then fetches the chosen product's order string and signature, appends the signature
 * and sign type, and hands the result to MobileSecurePayer together with mHandler. The payer's
 * reply arrives in mHandler, which closes the progress dialog and shows the outcome. mProgress is
 * the dialog state shared by these steps.
 */
package com.quamevo.android.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import angry.hero.empires.R;

import com.quamevo.android.api.AlipayAPI;
import com.quamevo.android.base.BaseActivity;
import com.quamevo.android.bean.AlipayOrderInfo;
import com.quamevo.android.bean.AlipayProduct;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public class AlipayActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static String TAG = "AlipayActivity";

	private String m_sServerUrl;
	private ListView mproductListView = null;
	private AlipayProductListAdapter m_listViewAdapter = null;
	 
	private ProgressDialog mProgress = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result of detectMobile_sp is ignored here; onItemClick checks it again before each
		// payment.
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		mspHelper.detectMobile_sp();
		setContentView(R.layout.alipay_remote_service_binding);
		
		TextView mTitleName = findViewById(R.id.AlipayTitleItemName);
		mTitleName.setText(getString(R.string.app_name));
		
		// Kept in a field because onItemClick reuses the same server address when it requests an
		// order signature.
		m_sServerUrl = (String)getIntent().getCharSequenceExtra("SERVER");
		
		initProductList(m_sServerUrl);
	}

	/**
	 * 初始化商品显示列表
	 */
	void initProductList(final String serverUrl) {
		
		// Products are loaded in the background. On success the list view is bound, a null result
		// shows a toast, and exceptions are only printed.
		this.doWeakAsync(this, false, 1, 2, 3,
				new Callable<ArrayList<AlipayProduct>>(){

					@Override
					public ArrayList<AlipayProduct> call() throws Exception {
						AlipayAPI api = new AlipayAPI();
						
						return api.getMerchandiseList(serverUrl);
					}
			
				},
		        new com.quamevo.android.base.Callback<ArrayList<AlipayProduct>>() {

					@Override
					public void onCallback(ArrayList<AlipayProduct> pCallbackValue) {
						// parseGetMerchandiseList turns an empty server list into null, so an
						// empty list shows the toast instead of an empty list view.
						if( null != pCallbackValue )
						{
							mproductListView = findViewById(R.id.ProductListView);
							m_listViewAdapter = new AlipayProductListAdapter(AlipayActivity.this, pCallbackValue);
							mproductListView.setAdapter(m_listViewAdapter);
							// m_listViewAdapter must be set before tap handling starts, because
							// onItemClick reads its data by position.
							mproductListView.setOnItemClickListener(AlipayActivity.this);
							mproductListView.setOnItemLongClickListener(AlipayActivity.this);
						}
						else
						{
							Toast.makeText(AlipayActivity.this, "商品列表为空！", Toast.LENGTH_LONG)
									.show();
						}
					}
				},
		        new com.quamevo.android.base.Callback<Exception>(){

					@Override
					public void onCallback(Exception pCallbackValue) {
						pCallbackValue.printStackTrace();
					}

				});
		
	}

	private String getSignType() {
		// Yields sign_type="RSA", which onItemClick appends as the last pair of the order string.
		return "sign_type=" + "\"RSA\"";
	}

	String getCharset() {
		return "charset=" + "\"utf-8\"";
	}	

	/**
	 * 支付监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		
		// check to see if the MobileSecurePay is already installed.
		// 检测安全支付服务是否成功安装
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		// Payment goes ahead only when detectMobile_sp reports the secure pay service present;
		// otherwise the tap does nothing here.
		boolean isMobile_spExist = mspHelper.detectMobile_sp();
		if (isMobile_spExist){
			
			// 从服务器获取订单信息及签名
			doWeakAsync(this, false, 1, 2, 3,
					new Callable<AlipayOrderInfo>(){

						@Override
						public AlipayOrderInfo call() throws Exception {
							AlipayAPI api = new AlipayAPI();
							// position indexes the adapter's data list built in initProductList,
							// and the product id is turned into a string by concatenation.
							return api.getSign(m_sServerUrl, "" + m_listViewAdapter.getmData().get(position).getId());
						}
				
					},
			        new com.quamevo.android.base.Callback<AlipayOrderInfo>() {

						@Override
						public void onCallback(AlipayOrderInfo pCallbackValue) {
							// A null here means the server answered -1 (see parseGetSign), and the
							// tap is then ignored without any message.
							if( null != pCallbackValue )
							{
								try	{
									// 生成订单
							        String strNewOrderInfo = pCallbackValue.getOrderinfo() + "&sign=" + "\"" + pCallbackValue.getSign() + "\"&" + getSignType();
							        
									// The string paid with has the shape
									// orderinfo&sign="…"&sign_type="RSA"; for orderinfo a="1" and
									// sign xyz it is a="1"&sign="xyz"&sign_type="RSA".
									MobileSecurePayer msp = new MobileSecurePayer();
									// AlixId.RQF_PAY is the what code that mHandler's switch
									// matches for the payment result.
									boolean bRet = msp.pay(strNewOrderInfo, mHandler, AlixId.RQF_PAY, AlipayActivity.this);
									if( bRet )
									{
										// Any earlier dialog is closed first, so mProgress holds
										// only the newest one and closeProgress can dismiss it.
										closeProgress();
										mProgress = BaseHelper.showProgress(AlipayActivity.this, null, "正在支付", false, true);					
									}
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
									Toast.makeText(AlipayActivity.this, R.string.remote_call_failed, Toast.LENGTH_SHORT).show();
								}
							}
						}
					},
			        new com.quamevo.android.base.Callback<Exception>(){

						@Override
						public void onCallback(Exception pCallbackValue) {
							pCallbackValue.printStackTrace();
						}

					});
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves long presses unconsumed.
		return false;
	}
	
	void closeProgress()
	{
		try{
			// The null check and the reset make repeated calls harmless; a second call finds null
			// and does nothing.
			if(null != mProgress){
				mProgress.dismiss();
				mProgress = null;
			}					
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
	}
   
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{

				// msg.obj is cast to String in every branch, including the error branch.
				String strRet = (String)msg.obj;
				switch (msg.what) {
					case AlixId.RQF_PAY:
					{
						closeProgress();					

						//返回信息解释
						BaseHelper.log(TAG, strRet);
	            		String tradeStatus = "";
	            		
	            		// 提取 memo={...} 中的内容显示，失败时显示原始返回
	            		try {
	            			String msgContent = "memo={";
	            			// For a reply such as a;memo={ok};result={x}, "memo={" is found at 2,
	            			// so the start becomes 8; "};result=" is at 10, giving "ok".
	            			int imemoStart = strRet.indexOf("memo={");
	            			imemoStart += msgContent.length();
	            			// If "};result=" is absent, indexOf gives -1 and substring throws, so
	            			// the catch shows the raw reply instead.
	            			int imemoEnd = strRet.indexOf("};result=");
	            			tradeStatus = strRet.substring(imemoStart, imemoEnd);
	            			new AlertDialog.Builder(AlipayActivity.this).setMessage(tradeStatus).show();
						} catch (Exception e) {
							e.printStackTrace();
							new AlertDialog.Builder(AlipayActivity.this).setMessage(strRet).show();
						}
						break;
					}
    			default:
    			{
    				// Any other what value is treated as an error, and the message object is shown
    				// as the error code.
    				closeProgress();
    				new AlertDialog.Builder(AlipayActivity.this).setMessage("出现错误,错误代码:[" + strRet + "]").show();
    				break;
    			}
				}
				super.handleMessage(msg);
			}catch(Exception e)
			{
				// Exceptions while handling a reply are printed and swallowed here, so they do not
				// propagate out of handleMessage.
				e.printStackTrace();
			}
		}
	};
	
    /**
     * Lets a cancelled dialog act like the back key on the activity it was created with.
     */
    static class AlixOnCancelListener implements DialogInterface.OnCancelListener {
    	Activity mcontext;
    	AlixOnCancelListener(Activity context)
    	{
    		mcontext = context;
    	}
		@Override
		public void onCancel(DialogInterface dialog) {
			
			// AlipayActivity.onKeyDown reads only keyCode, so a null event is enough there.
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
    }


	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseHelper.log(TAG, "onKeyDown back");
			this.finish();
			return true;
		}
		// Keys other than back return false without calling super.onKeyDown.
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try{
			// mProgress can already be null after closeProgress; the resulting exception is caught
			// and printed.
			mProgress.dismiss();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
