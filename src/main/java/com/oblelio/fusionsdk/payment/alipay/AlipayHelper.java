/*
 * Builds a signed order string for a payment SDK, passes it to that SDK's pay call on a background
 * thread, and reports the outcome through the shared FsListener. pay assembles the order fields,
 * signs and URL-encodes them, then creates the SDK class by reflection with
 * PayManagement.activityInstance, which must already be set. Both of pay's catch blocks and the
 * end of its background thread post RQF_PAY to mHandler. mHandler dismisses the loading dialog and
 * calls onPaySuccess or onPayFailed. checkCanUseNativeAli does the same reflective lookup and
 * construction only to report whether it succeeds.
 */
package com.oblelio.fusionsdk.payment.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.oblelio.fusionsdk.define.JySDKStateCode;
import com.oblelio.fusionsdk.helper.FsLocalSaveHelper;
import com.oblelio.fusionsdk.listener.FsListener;
import com.oblelio.fusionsdk.payment.PayManagement;
import com.oblelio.fusionsdk.payment.jyoupay.PayActivityCollector;
import com.oblelio.fusionsdk.util.JyLog;
import com.oblelio.fusionsdk.util.JyUtil;
import com.oblelio.fusionsdk.util.LoadingProgressDialog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;

@SuppressLint("SimpleDateFormat")
public class AlipayHelper {
	public static final String TAG = "ali-sdk";
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;

	/* 判断是否能够使用alipay 本地 sdk */
	private static final String[] ALI = { "com.al", "ipa", "y.sdk.ap", "p.P",
			"ayTask" };

	@SuppressWarnings("unused")
	public static boolean checkCanUseNativeAli() {
		boolean isCanUse = false;
		// Any exception yields false, whether the class is absent, has no public constructor
		// taking an Activity, or fails to construct; a successful construction yields true and the
		// instance is then dropped.
		try {
			String aliName = "";
			for (String str : ALI) {
				aliName = aliName + str;
			}
			Class<?> c = Class.forName(aliName);
			Constructor<?> constructor = c.getConstructor(Activity.class);
			Object instance = constructor
					.newInstance(PayManagement.activityInstance);// 获取实例
			if (instance != null)
				isCanUse = true;
		} catch (Exception e) {
			isCanUse = false;
			JyLog.i("isCanUseAliNative = false , " + e.getMessage());
		}
		JyLog.i("isCanUseAliNative = " + String.valueOf(isCanUse));
		return isCanUse;
	}

	/**
	 * 
	 * @param subject
	 *            订单名称
	 * @param body
	 *            订单详情
	 * @param rmb
	 *            价格（元）
	 * @param notifyUrl
	 *            异步通知url
	 * @param outTradeNo
	 *            订单编号
	 * @param partner
	 *            合作伙伴身份id
	 * @param sellerID
	 *            卖家支付宝id
	 * @param myPrivateKey
	 *            签名用的私钥
	 */
	public void pay(String subject, String body, String rmb, String notifyUrl,
			String outTradeNo, String partner, String sellerID,
			String myPrivateKey) {
		try {
			// 新订单
			String info = getNewOrderInfo(subject, body, rmb, notifyUrl,
					outTradeNo, partner, sellerID);
			// The signature covers exactly the order string built above, so the sign and sign_type
			// pairs have to be appended after signing, never before.
			String sign = Rsa.sign(info, myPrivateKey);
			sign = URLEncoder.encode(sign, "UTF-8");
			info += "&sign=\"" + sign + "\"&" + getSignType();
			final String orderInfo = info;
			// The reflective pay call runs on its own thread and its result comes back to mHandler
			// as a message, so pay itself returns at once.
			Thread payThread = new Thread() {
				public void run() {
					try {

						String aliName = "";
						for (String str : ALI) {
							aliName = aliName + str;
							JyLog.i(str);
						}
						Class<?> c = Class.forName(aliName);
						Constructor<?> constructor = c
								.getConstructor(Activity.class);
						Object instance = constructor
								.newInstance(PayManagement.activityInstance);// 获取实例
						String result = (String) JyUtil.reflectInvoke(instance,
								"pay", orderInfo);

						JyLog.i("ali result = " + result);
						Message msg = new Message();
						msg.what = RQF_PAY;
						msg.obj = result;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						// An empty message carries a null obj, so handleMessage builds its Result
						// from null in this case.
						mHandler.sendEmptyMessage(RQF_PAY);
					}
				};
			};
			payThread.start();
		} catch (Exception ex) {
			JyLog.e(ex.getMessage(), ex);
			ex.printStackTrace();
			// Signing or encoding failures post the same RQF_PAY message, so the loading dialog is
			// still dismissed and the listener is still consulted.
			mHandler.sendEmptyMessage(RQF_PAY);
		}
	}

	private String getNewOrderInfo(String subject, String body, String rmb,
			String notifyUrl, String outTradeNo, String partner,
			String sellerID) throws UnsupportedEncodingException {
		// 合作商户ID
		StringBuilder sb = new StringBuilder();
		// Each value is wrapped in double quotes and pairs are joined by &, e.g.
		// partner="P"&out_trade_no="N"&...; only notify_url is URL-encoded, so the other values go
		// in exactly as given.
		sb.append("partner=\"");
		sb.append(partner);
		// 商户网站订单系统中唯一订单号
		sb.append("\"&out_trade_no=\"");
		sb.append(outTradeNo);
		// 商品名称
		sb.append("\"&subject=\"");
		sb.append(subject);
		// 商品详情
		sb.append("\"&body=\"");
		sb.append(body);
		// 商品金额
		sb.append("\"&total_fee=\"");
		sb.append(rmb);
		// 服务器异步通知页面路径
		sb.append("\"&notify_url=\"");
		sb.append(URLEncoder.encode(notifyUrl, "UTF-8"));
		// 接口名称，固定值
		sb.append("\"&service=\"mobile.securitypay.pay");
		// 参数编码，固定值
		sb.append("\"&_input_charset=\"UTF-8");
		// 支付类型，固定值
		sb.append("\"&payment_type=\"1");
		// 卖家支付宝账号
		sb.append("\"&seller_id=\"");
		sb.append(sellerID);
		// 设置未付款交易的超时时间
		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");
		return sb.toString();
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * Built with the no-argument Handler constructor during class initialization, so it is bound
	 * to the looper of the thread that first loads AlipayHelper, and payThread's messages are
	 * handled there.
	 */
	private static final Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			LoadingProgressDialog.getInstance().disProgressDialog();
			switch (msg.what) {
			case RQF_PAY: {
				FsListener fsListener = FsLocalSaveHelper.getInstance()
						.getFsListener();
				// Only the status "9000" counts as success; success also closes every activity
				// registered with PayActivityCollector, while failure leaves them open.
				if (result.getResultStatus().equals("9000")) {
					if (fsListener != null) {
						fsListener.onPaySuccess();
					}
					PayActivityCollector.finishAll();
				} else {
					if (fsListener != null) {
						fsListener.onPayFailed(2,
								JySDKStateCode.JYSDK_PAY_FAIL, "支付失败");
					}
				}
			}
				break;
			default:
				break;
			}
		};
	};

}
