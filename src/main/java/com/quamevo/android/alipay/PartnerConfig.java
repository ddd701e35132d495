/*
 * Fixed merchant settings as string constants: partner and seller account, RSA key strings, and
 * the secure pay plugin file name.
 */
package com.quamevo.android.alipay;

public class PartnerConfig {
	
	//合作身份者id
	public static final String PARTNER = "alipay";

	// 商户的私钥
	public static final String RSA_PRIVATE = "youpig";

	// 支付宝的公钥
	public static final String RSA_ALIPAY_PUBLIC = "youpig";
	
	//支付宝安全支付服务apk的名称
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin223_0309.apk";
	
	//收款支付宝账号
	public static final String SELLER = "alipay";
}
