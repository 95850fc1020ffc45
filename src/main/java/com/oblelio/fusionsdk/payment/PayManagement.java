/*
 * Starts a game payment: fusionSdkPay asks the server for an order through JyApiManager, then
 * reads pay_type from the reply and routes the decoded pay_args to one of three paths. Type 1
 * turns the args into Intent extras for MainPaymentActivity, type 3 hands an FsOrderInfo to
 * ThirdSdkUtil, and every other type passes one to the current IAdapter. Server refusals and empty
 * or unparsable args are reported through the FsListener's onPayFailed. The type 1 path starts the
 * screen from the static activityInstance, so createManagement must have run first.
 */
package com.oblelio.fusionsdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.oblelio.fusionsdk.adapter.AdapterManager;
import com.oblelio.fusionsdk.adapter.IAdapter;
import com.oblelio.fusionsdk.define.FusionPlatform;
import com.oblelio.fusionsdk.entity.FsOrderInfo;
import com.oblelio.fusionsdk.entity.FsPayParams;
import com.oblelio.fusionsdk.entity.GameRoleInfo;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.inf.ApiPayRequestCallback;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.net.JyApiManager;
import com.oblelio.fusionsdk.payment.jyoupay.MainPaymentActivity;
import com.oblelio.fusionsdk.payment.jyoupay.args.AlipayPayArgs;
import com.oblelio.fusionsdk.payment.jyoupay.args.AlipayWapPayArgs;
import com.oblelio.fusionsdk.payment.jyoupay.args.HeepayH5PayArgs;
import com.oblelio.fusionsdk.payment.jyoupay.args.HeepayPayArgs;
import com.oblelio.fusionsdk.payment.jyoupay.args.WftpayPayArgs;
import com.oblelio.fusionsdk.payment.jyoupay.args.YeepayPayArgs;
import com.oblelio.fusionsdk.util.CryptAES;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.ThirdSdkUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManagement {

	public static final String SWIFTPASS_WXPAY_URL = "https://paya.swiftpass.cn/pay/gateway";
	/**
	 * These type strings are matched exactly against the paytype field of each paydata entry in
	 * pay4Oblelio.
	 */
	private static String ALIPAY_JSON_TYPE = "alipay";// 支付宝
	private static String YEEPAY_JSON_TYPE = "yeepay";
	private static String WXHEEPAY_JSON_TYPE = "weixinheepay";// 微信支付
	private static String WXHEEPAY_JSON_H5_TYPE = "weixinheepay2";// 微信H5支付
	private static String WXSWIFTPASSPAY_JSON_TYPE = "weixinswiftpass";// 微信威富通支付
	private static String ALIPAY_WAP_JSON_TYPE = "alipaywap"; // 支付宝WAP支付

	/**
	 * Set by createManagement and used as the context that starts MainPaymentActivity; it must be
	 * non-null before a type 1 payment.
	 */
	public static Activity activityInstance = null;
	
	/**
	 * Compared with the reply's pay_type: 1 and 3 have their own paths, and every other value, 2
	 * included, goes to pay4Adapter.
	 */
	public final static int FUSION_PAY_TYPE_OBLELIO = 1;// 使用玖游内置支付
	public final static int FUSION_PAY_TYPE_SDK_SELF = 2;// 使用sdk自身支付
	public final static int FUSION_PAY_TYPE_3RD_SDK = 3; // 第三方渠道sdk平台支付
	
	public static String WXPackageName = "com.tencent.mm";

	public static void createManagement(Activity activity) {
		PayManagement.activityInstance = activity;
	}
	
	/**
	 * Reports a failure with a fixed first argument of 2, the given status code and message; with
	 * no listener set only a log line is written.
	 */
	private static void afterPaySDKFailed(int statusCode, String msg) {
		FsListener listener = FsLocalSaveHelper.getInstance().getFsListener();
		if (listener != null) {
			listener.onPayFailed(2, statusCode, msg);
		} else {
			JyLog.e("afterPaySDKFailed，未设置SDK支付监听器,无法回调支付结果");
		}
	}

	/**
	 * 请求下单，并按返回的支付类型发起支付
	 * 
	 * @param activity
	 * @param sdkName
	 * @param fsPayParams
	 * @param gameRoleInfo
	 */
	public static void fusionSdkPay(final Activity activity, String sdkName, final FsPayParams fsPayParams, final GameRoleInfo gameRoleInfo) {

		// Tokens are read before the MSDK check, which reads them again on its own.
		String payTokens = getAdapterPayTokens();

		// For MSDK without a pfkey the flow stops here, before the params are saved or any order
		// is requested.
		if (isCancelAuthorization4MSDK(activity)) {
			return;
		}
		FsLocalSaveHelper.getInstance().setFsPayParams(fsPayParams);

		JyApiManager.getInstance().callPayRequest(activity, sdkName, fsPayParams, gameRoleInfo, payTokens, new ApiPayRequestCallback() {

			@Override
			public void onPayRequestCallback(Map<String, Object> result) {

				// A null result map ends the flow with no failure callback.
				if (result != null) {
					// code and pay_type must be Integer values in the map for these casts to
					// succeed.
					int resultCode = (Integer) result.get("code");
					if (resultCode == 0) {
						int payType = (Integer) result.get("pay_type");
						
						String deCodeType = (String) result.get("enc_type");
						String fsBillNo = (String) result.get("fs_bill_no");
						String strPayArgs;
						// With enc_type AES, pay_args is an encrypted string that is decrypted
						// here; otherwise it must already be a JSONObject, which is turned into
						// text so both cases are parsed the same way below.
						if (!TextUtils.isEmpty(deCodeType) && deCodeType.equals("AES")) {
							strPayArgs = CryptAES.AES_Decrypt("YOUR_16_BYTE_KEY", (String) result.get("pay_args"));
						} else {
							strPayArgs = ((JSONObject) result.get("pay_args")).toString();
						}
						
						try {
							// An empty args string is reported as a failure whose status is the
							// success code 0.
							if (TextUtils.isEmpty(strPayArgs)) {
								JyLog.e("onPayRequestCallback,api error,payArgs is empty");
								afterPaySDKFailed(resultCode, "充值API参数不能为空！");
								return;
							} else {
								JSONObject jsPayArgs = new JSONObject(strPayArgs);
								if (FUSION_PAY_TYPE_OBLELIO == payType) {// joouu支付
									pay4Oblelio(fsBillNo, jsPayArgs);
								} else if (FUSION_PAY_TYPE_3RD_SDK == payType) {// 第三方平台渠道支付
									pay4ThirdSdk(activity, fsPayParams, gameRoleInfo, fsBillNo, jsPayArgs);
								} else {
									pay4Adapter(activity, fsBillNo, jsPayArgs, fsPayParams, gameRoleInfo);
								}
							}

						} catch (JSONException e) {
							JyLog.e("fusionSdkPay exception=" + e.getMessage(), e);
							afterPaySDKFailed(resultCode, e.getMessage());
						}
					} else if (resultCode == 1018) {
						try {
							String strPayArgs = ((JSONObject) result.get("pay_args")).toString();
							JSONObject jsonObject = new JSONObject(strPayArgs);
							if (jsonObject.optInt("need_relogin") == 1){
								IAdapter adapter = AdapterManager.getAdapter();
								if (adapter != null) {
									FsOrderInfo order = new FsOrderInfo();
									GameRoleInfo roleInfo = new GameRoleInfo();
									adapter.pay(activity, order, roleInfo, jsonObject);
								}

							}else {
								afterPaySDKFailed(resultCode, (String) result.get("msg"));
							}
						} catch (Exception e) {
							JyLog.e(e.getMessage());
							afterPaySDKFailed(resultCode, e.getMessage());
						}

					} else {
						// Any other code reports the server's msg, which is passed as null when
						// the map has none.
						String msg = (String) result.get("msg");
						afterPaySDKFailed(resultCode, msg);
					}
				} 
			}

		});
	}

	/**
	 * 取适配器的 payToken
	 * 
	 * @return
	 */
	private static String getAdapterPayTokens() {
		// Gives an empty string when no adapter is set, otherwise whatever the adapter returns.
		IAdapter adapter = AdapterManager.getAdapter();
		String payTokens = "";
		if (adapter != null) {
			payTokens = adapter.getPayTokens();
		}
		return payTokens;
	}

	private static boolean isCancelAuthorization4MSDK(Activity activity) {

		// Only the MSDK platform is checked; every other platform gets false at once.
		if (FusionPlatform.SDK_MSDK.equals(FusionConfigHelper.getInstance().getSdkName())) {
			try {
				// Token text that is not a JSON object throws here, is logged, and leads to false,
				// so the payment continues.
				JSONObject payTokenJsonObject = new JSONObject(getAdapterPayTokens());
				JyLog.e(payTokenJsonObject.toString());
				// A missing or empty pfkey triggers a fixed adapter pay call (need_pay 1, pay_gold
				// 1, zoneid "1") and returns true even when no adapter is set, which halts
				// fusionSdkPay.
				if (TextUtils.isEmpty(payTokenJsonObject.optString("pfkey"))) {
					JSONObject jsPayArgs = new JSONObject();
					jsPayArgs.put("need_pay", 1);
					jsPayArgs.put("pay_gold", 1);
					jsPayArgs.put("zoneid", "1");
					IAdapter adapter = AdapterManager.getAdapter();
					if (adapter != null) {
						FsOrderInfo order = new FsOrderInfo();
						GameRoleInfo roleInfo = new GameRoleInfo();
						adapter.pay(activity, order, roleInfo, jsPayArgs);
					}
					return true;
				}
			} catch (Exception e) {
				JyLog.e(e.getMessage());
			}
		}

		return false;

	}

	/**
	 * 第三方渠道平台用户支付
	 * 
	 * @param activity
	 * @param fsPayParams
	 * @param gameRoleInfo
	 * @param fsBillNo
	 * @param jsPayArgs
	 */
	private static void pay4ThirdSdk(Activity activity, FsPayParams fsPayParams, GameRoleInfo gameRoleInfo, String fsBillNo, JSONObject jsPayArgs) {
		JyLog.i("pay4ThirdSdk");
		// optString gives an empty string for an absent key, so the notify URL and goods id are
		// never null here.
		String fsNotifyUrl = jsPayArgs.optString("fs_notify_url");
		JyLog.i("fsNotifyUrl=" + fsNotifyUrl);
		JyLog.i("fsBillNo=" + fsBillNo);
		String fsGoodsId = jsPayArgs.optString("fs_goods_id");
		
		String goodsId = fsPayParams.getGoodsId();
		// A non-empty fs_goods_id from the server wins over the game's goodsId: with fs_goods_id
		// "g2" and local "g1", "g2" is sent, while an absent key keeps "g1".
		if (fsGoodsId != null && fsGoodsId.length() > 0) {
			goodsId = fsGoodsId;
		}
		// 返回内容里的商品id 优先选择
		FsOrderInfo orderInfo = new FsOrderInfo(fsPayParams.getPayMoney(), fsPayParams.getGoodsName(), fsPayParams.getGoodsDesc(), goodsId, fsBillNo,
				fsNotifyUrl);
		
		orderInfo.setCpExt(fsPayParams.getCpExt());
		orderInfo.setIsSandbox(fsPayParams.getIsSandbox());
		orderInfo.setExchangeGoldRate(fsPayParams.getExchangeGoldRate());
		orderInfo.setGoodsCount(fsPayParams.getGoodsCount());
		
		// The order carries amount, names, chosen goods id, bill number and notify URL plus the
		// copied extension, sandbox, gold rate and count; the raw pay args go along too.
		ThirdSdkUtil.getInstance().pay3rdSdk(activity, orderInfo, gameRoleInfo, jsPayArgs);
	}

	/**
	 * 当前sdk自身的支付
	 * 
	 * @param activity
	 * @param fsBillNo
	 * @param jsPayArgs
	 * @param fsPayParams
	 * @param gameRoleInfo
	 */
	private static void pay4Adapter(Activity activity, String fsBillNo, JSONObject jsPayArgs, FsPayParams fsPayParams, GameRoleInfo gameRoleInfo) {

		JyLog.i("pay4Adapter");
		IAdapter adapter = AdapterManager.getAdapter();
		// With no adapter set nothing happens and no failure callback is sent.
		if (adapter != null) {

			String fsNotifyUrl = jsPayArgs.optString("fs_notify_url");
			JyLog.i("fsNotifyUrl=" + fsNotifyUrl);
			JyLog.i("fsBillNo=" + fsBillNo);
			String fsGoodsId = jsPayArgs.optString("fs_goods_id");
			
			String goodsId = fsPayParams.getGoodsId();
			// Same goods id rule as in pay4ThirdSdk.
			if (fsGoodsId != null && fsGoodsId.length() > 0) {
				goodsId = fsGoodsId;
			}
			// 返回内容里的商品id 优先选择
			FsOrderInfo orderInfo = new FsOrderInfo(fsPayParams.getPayMoney(), fsPayParams.getGoodsName(), fsPayParams.getGoodsDesc(), goodsId, fsBillNo,
					fsNotifyUrl);
			
			orderInfo.setCpExt(fsPayParams.getCpExt());
			orderInfo.setIsSandbox(fsPayParams.getIsSandbox());
			orderInfo.setExchangeGoldRate(fsPayParams.getExchangeGoldRate());
			orderInfo.setGoodsCount(fsPayParams.getGoodsCount());
					
			adapter.pay(activity, orderInfo, gameRoleInfo, jsPayArgs);
		}
	}

	private static void pay4Oblelio(String fsBillNo, JSONObject jsPayArgs) {

		AlipayPayArgs aliArgs = null;
		YeepayPayArgs yeepayPayArgs = null;
		HeepayPayArgs heepayPayArgs = null;
		WftpayPayArgs wftpayPayArgs = null;
		AlipayWapPayArgs aliWapPayArgs = null;
		HeepayH5PayArgs heepayH5PayArgs = null;

		// Each paydata entry fills one argument group by its paytype; a later entry of the same
		// type replaces an earlier one, and unknown types are ignored. Without a paydata array
		// every group stays null.
		JSONArray paydataArray = jsPayArgs.optJSONArray("paydata");
		JSONObject jsonObject;
		if (paydataArray != null) {
			for (int i = 0; i < paydataArray.length(); i++) {
				jsonObject = paydataArray.optJSONObject(i);
				// optJSONObject gives null for an element that is not a JSON object, so this read
				// needs every element to be an object.
				String payType = jsonObject.optString("paytype");
				if (payType.equals(ALIPAY_JSON_TYPE)) {
					String subject = jsonObject.optString("subject");
					String body = jsonObject.optString("body");
					String rmb = jsonObject.optString("rmb");
					String notifyUrl = jsonObject.optString("notifyurl");
					String outTradeNo = jsonObject.optString("outtradeNo");
					String partner = jsonObject.optString("partner");
					String sellerID = jsonObject.optString("sellerid");
					String myPrivateKey = jsonObject.optString("myprivateKey");
					aliArgs = new AlipayPayArgs(subject, body, rmb, notifyUrl, outTradeNo, partner, sellerID, myPrivateKey);
				}
				if (payType.equals(YEEPAY_JSON_TYPE)) {
					String myYeePayUrl = jsonObject.optString("yeepayurl");
					String myYeePaySuccessUrl = jsonObject.optString("yeepaysuccessurl");
					yeepayPayArgs = new YeepayPayArgs(myYeePayUrl, myYeePaySuccessUrl);
				}
				if (payType.equals(WXHEEPAY_JSON_TYPE)) {
					String heePayUrl = jsonObject.optString("heepayUrl");
					String heePaySuccessUrl = jsonObject.optString("heepaysuccessUrl");
					heepayPayArgs = new HeepayPayArgs(heePayUrl, heePaySuccessUrl);
				}
				if (payType.equals(WXSWIFTPASSPAY_JSON_TYPE)) {
					String swiftPassWXPayParams = jsonObject.optString("swiftpassPayXml");
					wftpayPayArgs = new WftpayPayArgs(swiftPassWXPayParams);
				}
				if (payType.equals(ALIPAY_WAP_JSON_TYPE)) {
					String alipayWapUrl = jsonObject.optString("alipayWapUrl");
					String alipaySuccessUrl = jsonObject.optString("alipaySuccessUrl");
					aliWapPayArgs = new AlipayWapPayArgs(alipayWapUrl, alipaySuccessUrl);
				}
				// The H5 type reads the same heepayUrl and heepaysuccessUrl keys as the plain
				// heepay type but fills a separate group.
				if (payType.equals(WXHEEPAY_JSON_H5_TYPE)) {
					String heePayH5Url = jsonObject.optString("heepayUrl");
					String heePayH5SuccessUrl = jsonObject.optString("heepaysuccessUrl");
					heepayH5PayArgs = new HeepayH5PayArgs(heePayH5Url, heePayH5SuccessUrl);
				}

			}
		}

		// Top-level flags outside paydata; absent keys give empty strings, which pay4OblelioByArgs
		// leaves out of the Intent.
		String weixinPayType = jsPayArgs.optString("weixinPayType");
		String yeepWXPayType = jsPayArgs.optString("is_weixin_yeepay");

		pay4OblelioByArgs(aliArgs, yeepayPayArgs, heepayPayArgs, wftpayPayArgs, aliWapPayArgs, heepayH5PayArgs, weixinPayType, yeepWXPayType);
	}

	/**
	 * 玖游渠道支付（支付宝，网银，微信，威富通....）
	 * 
	 * @param aliArgs
	 * @param yeeArgs
	 * @param heeArgs
	 * @param wftpayPayArgs
	 * @param aliWapPayArgs
	 * @param heepayH5PayArgs
	 * @param weixinPayType
	 * @param isUseYeepWXPay
	 */
	private static void pay4OblelioByArgs(AlipayPayArgs aliArgs, YeepayPayArgs yeeArgs, HeepayPayArgs heeArgs, WftpayPayArgs wftpayPayArgs,
			AlipayWapPayArgs aliWapPayArgs, HeepayH5PayArgs heepayH5PayArgs, String weixinPayType, String isUseYeepWXPay) {
		// Each non-null argument group adds its extras and null groups add nothing, so
		// MainPaymentActivity receives only the channels the server sent.
		Intent intent = new Intent();

		if (null != aliArgs) {
			intent.putExtra("subject", aliArgs.subject);
			intent.putExtra("body", aliArgs.body);
			intent.putExtra("rmb", aliArgs.rmb);
			intent.putExtra("notifyUrl", aliArgs.notifyUrl);
			intent.putExtra("outTradeNo", aliArgs.outTradeNo);
			intent.putExtra("partner", aliArgs.partner);
			intent.putExtra("sellerID", aliArgs.sellerID);
			intent.putExtra("myPrivateKey", aliArgs.myPrivateKey);
		}
		if (null != yeeArgs) {
			intent.putExtra("myYeePayUrl", yeeArgs.myYeePayUrl);
			intent.putExtra("myYeePaySuccessUrl", yeeArgs.myYeePaySuccessUrl);
		}
		if (null != heeArgs) {
			intent.putExtra("heePayUrl", heeArgs.heePayUrl);
			intent.putExtra("heePaySuccessUrl", heeArgs.heePaySuccessUrl);
		}

		if (null != wftpayPayArgs) {
			intent.putExtra("swiftPassWXPayParams", wftpayPayArgs.swiftPassWXPayParams);
		}

		if (!TextUtils.isEmpty(weixinPayType)) {
			intent.putExtra("weixinPayType", weixinPayType);
		}
		
		if (!TextUtils.isEmpty(isUseYeepWXPay)) {
			intent.putExtra("isUseYeepWXPay", isUseYeepWXPay);
		}

		if (null != aliWapPayArgs) {
			intent.putExtra("alipayWapUrl", aliWapPayArgs.alipayWapUrl);
			intent.putExtra("alipaySuccessUrl", aliWapPayArgs.alipaySuccessUrl);
		}

		if (null != heepayH5PayArgs) {
			intent.putExtra("heePayH5Url", heepayH5PayArgs.heePayH5Url);
			intent.putExtra("heePayH5SuccessUrl", heepayH5PayArgs.heePayH5SuccessUrl);
		}

		// The screen starts from activityInstance, the activity saved by createManagement, not the
		// one passed to fusionSdkPay.
		intent.setClass(activityInstance, MainPaymentActivity.class);
		activityInstance.startActivity(intent);
	}
}
