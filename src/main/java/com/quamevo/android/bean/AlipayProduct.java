/*
 * One product row: id, subject, description and a whole-number amount. The list adapter shows the
 * amount with a currency suffix and uses the id as the row id.
 */
package com.quamevo.android.bean;

import java.io.Serializable;

// 支付宝充值商品
public class AlipayProduct implements Serializable {
	private static final long serialVersionUID = 6119432870263104718L;
	private int m_iId;
	private String m_sSubject;
	private String m_sDescription;
	/**
	 * An int, so the amount can hold no fractional part.
	 */
	private int m_iMoney;

	public AlipayProduct(int id, String subject, String description, int money, int type, String subjectExt) {
		m_iId = id;
		m_sSubject = subject;
		m_sDescription = description;
		m_iMoney = money;
	}
	public int getId() {
		return m_iId;
	}
	public String getSubject() {
		return m_sSubject;
	}
	public String getDescription() {
		return m_sDescription;
	}
	public int getMoney() {
		return m_iMoney;
	}
}
