/*
 * Builds a signed order string for a recharge item, runs the Alipay SDK payment on a new thread,
 * and brings the result back to the main thread. payFinish parses resultStatus and memo from the
 * SDK result, passes them to the listener if one is set, and broadcasts the status.
 */
package com.telsario.huanreader.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.telsario.huanreader.ChatReaderApplication;
import com.telsario.huanreader.http.HttpComm;
import com.telsario.huanreader.utils.BroadcastComm;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：拼订单信息并签名，在子线程调用支付宝SDK，结果回到主线程交给监听并发送支付结果广播
 */
public class AlipayTool {
	private Activity mActivity;
	private AlipayListener mListener;
	/**
	 * Bound to the main looper, so payFinish and the listener run on the UI thread whatever thread
	 * the SDK returns on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AlipayTool(Activity act) {
		this.mActivity = act;
	}

	/**
	 * 支付
	 * @param id 充值商品id
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param money 金额（元）
	 */
	public void pay(String id, String subject, String body, String money, AlipayListener listener) {
		// Each call replaces the listener, so only the latest pay call's listener hears a result.
		mListener = listener;
		String orderInfo = getOrderInfo(id, subject, body, money);
		String sign = sign(orderInfo);
		try {
			// Base64 output may contain '+', '/' and '=', which are percent-encoded here; if
			// encoding fails the raw signature is kept.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		// SDK的pay会阻塞，不能在主线程调用
		new Thread(new Runnable() {

			@Override
			public void run() {
				PayTask task = new PayTask(mActivity);
				final String result = task.pay(payInfo);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						payFinish(result);
					}
				});
			}
		}).start();
	}

	/** 结果格式 resultStatus={9000};memo={...};result={...} **/
	private void payFinish(String result) {
		String resultStatus = getValue(result, "resultStatus");
		String memo = getValue(result, "memo");
		if (mListener != null) {
			mListener.payFinish(resultStatus, memo);
		}
		BroadcastComm.sendPayResultBroadCast(mActivity, resultStatus);
	}

	private String getValue(String result, String key) {
		for (String item : result.split(";")) {
			if (item.startsWith(key + "={")) {
				// The value starts two characters past the key, after "={", and ends at the last
				// "}". For "resultStatus={9000}" that is 12 + 2 = 14 up to index 18, giving
				// "9000"; a missing key yields an empty string.
				return item.substring(key.length() + 2, item.lastIndexOf("}"));
			}
		}
		return "";
	}

	/** 订单信息 **/
	private String getOrderInfo(String id, String subject, String body, String money) {
		String orderInfo = "partner=\"" + AlipayComm.PARTNER + "\"";
		orderInfo += "&seller_id=\"" + AlipayComm.SELLER + "\"";
		orderInfo += "&out_trade_no=\"" + getOutTradeNo(id) + "\"";
		orderInfo += "&subject=\"" + subject + "\"";
		orderInfo += "&body=\"" + body + "\"";
		orderInfo += "&total_fee=\"" + money + "\"";
		orderInfo += "&notify_url=\"" + HttpComm.ALIPAY_CALLBACK + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"30m\"";
		return orderInfo;
	}

	/** 商户订单号：用户id_商品id_时间 **/
	private String getOutTradeNo(String id) {
		// Joins user id, item id and the current time in milliseconds, e.g. user 7 and item 3 give
		// "7_3_" followed by the time, so numbers differ between purchases made at different
		// milliseconds.
		return ChatReaderApplication.userInfo.id + "_" + id + "_" + System.currentTimeMillis();
	}

	/** RSA签名（商户私钥，pkcs8格式）；私钥无效时为空 **/
	private String sign(String content) {
		String sign = "";
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(AlipayComm.RSA_PRIVATE, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line, with no newline inside the request string.
			sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}
}
