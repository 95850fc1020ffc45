/*
 * Stand-in for the juzi channel SDK (com.mchsdk.open), a channel sign-in and billing SDK that no
 * registry serves. It holds only the members SDKjuziAdapter calls; see MCApi.
 */
package com.mchsdk.open;

public class OrderInfo {
	String productName;
	String productDesc;
	int amount;
	String extendInfo;

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setExtendInfo(String extendInfo) {
		this.extendInfo = extendInfo;
	}
}
