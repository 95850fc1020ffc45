/*
 * Mutable parameters a game fills before paying; callPayRequest copies them into the pay_request
 * body, and FsLocalSaveHelper can hold one instance.
 */
package com.oblelio.fusionsdk.entity;

/**
 * 游戏发起支付的参数
 */
public class FsPayParams {
	/** 支付金额(分) */
	private String payMoney;
	private String goodsId;
	private String goodsName;
	private String goodsDesc;
	/**
	 * One item unless the game sets a count.
	 */
	private int goodsCount = 1;
	/** 1元兑换的游戏币数量 */
	private int exchangeGoldRate = 10;
	private String cpExt;
	/**
	 * Starts at 0 and is sent as is_sandbox unless the game sets another value.
	 */
	private int isSandbox;

	public String getPayMoney() {
		return payMoney;
	}

	/**
	 * Whole fen as text, for example "600" for 6 yuan; callPayRequest forwards the string
	 * unchanged.
	 */
	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	public int getExchangeGoldRate() {
		return exchangeGoldRate;
	}

	public void setExchangeGoldRate(int exchangeGoldRate) {
		this.exchangeGoldRate = exchangeGoldRate;
	}

	public String getCpExt() {
		return cpExt;
	}

	public void setCpExt(String cpExt) {
		this.cpExt = cpExt;
	}

	public int getIsSandbox() {
		return isSandbox;
	}

	public void setIsSandbox(int isSandbox) {
		this.isSandbox = isSandbox;
	}
}
