/*
 * Order data for one payment, filled through the six-argument constructor and a few setters;
 * JyApiManager.callPayNotify reads the bill number, goods id, amount and cp_ext from it.
 */
package com.oblelio.fusionsdk.entity;

/**
 * 聚运订单信息
 */
public class FsOrderInfo {
	/** 支付金额(分) */
	private String payMoney;
	private String goodsName;
	private String goodsDesc;
	private String goodsId;
	private String fsBillNo;
	private String fsNotifyUrl;
	private String cpExt;
	private int isSandbox;
	private int exchangeGoldRate;
	private int goodsCount;

	public FsOrderInfo() {
	}

	public FsOrderInfo(String payMoney, String goodsName, String goodsDesc, String goodsId, String fsBillNo, String fsNotifyUrl) {
		this.payMoney = payMoney;
		this.goodsName = goodsName;
		this.goodsDesc = goodsDesc;
		this.goodsId = goodsId;
		this.fsBillNo = fsBillNo;
		this.fsNotifyUrl = fsNotifyUrl;
	}

	/**
	 * 金额为空或不是整数时为0
	 */
	public long getPayMoneyLong() {
		// The amount is stored as text: "600" gives 600, while null, "" or "6.00" make parseLong
		// throw and yield 0, which callPayNotify then sends.
		try {
			return Long.parseLong(payMoney);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getFsBillNo() {
		return fsBillNo;
	}

	public String getCpExt() {
		return cpExt;
	}

	public void setCpExt(String cpExt) {
		this.cpExt = cpExt;
	}

	public void setIsSandbox(int isSandbox) {
		this.isSandbox = isSandbox;
	}

	public void setExchangeGoldRate(int exchangeGoldRate) {
		this.exchangeGoldRate = exchangeGoldRate;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}
}
