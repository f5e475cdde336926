/*
 * Stand-in for the Alipay payment SDK's pay entry (com.alipay.sdk.app.PayTask; the SDK is not
 * served by any registry here). No payment is made: pay() answers at once, in the SDK's result
 * format, that the user cancelled (resultStatus 6001). Only a test's own call to setNextResult
 * changes the status of the next answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile String nextStatus;

	public PayTask(Activity activity) {
	}

	/** For tests: the resultStatus of the next pay() only. */
	public static void setNextResult(String resultStatus) {
		nextStatus = resultStatus;
	}

	/** Blocking in the real SDK; the caller runs it off the main thread. */
	public String pay(String orderInfo) {
		String status = nextStatus;
		nextStatus = null;
		if (status == null) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		return "resultStatus={" + status + "};memo={};result={}";
	}
}
