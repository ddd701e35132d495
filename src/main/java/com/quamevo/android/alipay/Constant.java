/*
 * Holds a fixed payment server address as a public string constant.
 */
package com.quamevo.android.alipay;

public class Constant {
	
    public static final String server_url="https://msp.alipay.com/x.htm";
}
