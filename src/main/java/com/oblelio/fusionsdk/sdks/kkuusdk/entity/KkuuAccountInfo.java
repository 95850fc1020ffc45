/*
 * Holds one saved account, with fields named after the jyid_game columns. The last login time is
 * kept as a string, and the game id has only a setter.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.entity;

/**
 * 本地保存的KKUU账号
 */
public class KkuuAccountInfo {
	private int gameId;
	private String account;
	/** 加密后的密码(十六进制) */
	private String aesPwd;
	private String lastLoginTime;

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAesPwd() {
		return aesPwd;
	}

	public void setAesPwd(String aesPwd) {
		this.aesPwd = aesPwd;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
}
