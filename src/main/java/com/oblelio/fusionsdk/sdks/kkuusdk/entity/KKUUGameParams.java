/*
 * Plain holder for a game id plus IP address, hardware id, phone info and server id strings. Only
 * the game id has a getter here; the other fields are set but not read in this class.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.entity;

/**
 * KKUU游戏参数
 */
public class KKUUGameParams {
	private int gameId;
	private String ipAddress;
	private String jyHardwareId;
	private String jyPhoneInfo;
	private String serverId;

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public void setJyHardwareId(String jyHardwareId) {
		this.jyHardwareId = jyHardwareId;
	}

	public void setJyPhoneInfo(String jyPhoneInfo) {
		this.jyPhoneInfo = jyPhoneInfo;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
}
