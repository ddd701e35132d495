/*
 * One update-check answer: status, version, message text and a download address. getDescription
 * returns the message and getUrl the address.
 */
package com.quamevo.android.bean;

import java.io.Serializable;

// 更新信息：status 0 无更新，1 可选更新，2 强制更新
public class UpdateInfo implements Serializable {
	private static final long serialVersionUID = -2735612876542307931L;
	/**
	 * HJSG treats any non-zero status as an offer to show in a dialog.
	 */
	private int m_iStatus;
	private String m_sVersion;
	private String m_sMessage;
	private String m_sAddr;

	public UpdateInfo(int status, String version, String message, String addr) {
		m_iStatus = status;
		m_sVersion = version;
		m_sMessage = message;
		m_sAddr = addr;
	}
	public int getStatus() {
		return m_iStatus;
	}
	public String getVersion() {
		return m_sVersion;
	}
	public String getDescription() {
		return m_sMessage;
	}
	public String getUrl() {
		return m_sAddr;
	}
}
