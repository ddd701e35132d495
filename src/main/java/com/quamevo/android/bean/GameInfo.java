/*
 * Holds the app's version name, version code, MAC address and channel as strings in one shared
 * instance, so any code can read them without passing them around. The private constructor lets
 * sharedGameInfo() return only the instance made when the class loads.
 */
package com.quamevo.android.bean;

import java.io.Serializable;

// 单例，只能创建一个游戏版本信息数据对象
public class GameInfo implements Serializable {
    private static final long serialVersionUID = 4780851353633494437L;
    /**
     * Created eagerly, so it is never null, but every field stays null until its setter runs.
     */
    private static GameInfo gameInfo = new GameInfo();
	private String m_sVersionName;
	private String m_sMacAddr;
	private String m_sVersionCode;
	private String m_sChannel;
	
	public String getVersionName() {
		return m_sVersionName;
	}
	public void setVersionName(String versionName) {
		m_sVersionName = versionName;
	}
	public String getMacAddr() {
		return m_sMacAddr;
	}
	public void setMacAddr(String macAddr) {
		m_sMacAddr = macAddr;
	}
	public String getVersionCode() {
		return m_sVersionCode;
	}
	public void setVersionCode(String versionCode) {
		m_sVersionCode = versionCode;
	}
	public String getChannel() {
		return m_sChannel;
	}
	public void setChannel(String channel) {
		m_sChannel = channel;
	}
	public static GameInfo sharedGameInfo() {
		return gameInfo;
	}
	private GameInfo() {}
}
