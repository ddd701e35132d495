/*
 * Immutable pair of an order string and its signature, set once in the constructor and read
 * through the two getters. Being Serializable, it can be put into an Intent extra or a Bundle.
 */
package com.quamevo.android.bean;

import java.io.Serializable;

// 服务器生成的订单信息及其签名
public class AlipayOrderInfo implements Serializable {
	private static final long serialVersionUID = -4620818394823526153L;
	private String m_sOrderinfo;
	private String m_sSign;

	public AlipayOrderInfo(String orderinfo, String sign) {
		m_sOrderinfo = orderinfo;
		m_sSign = sign;
	}
	public String getOrderinfo() {
		return m_sOrderinfo;
	}
	public String getSign() {
		return m_sSign;
	}
}
