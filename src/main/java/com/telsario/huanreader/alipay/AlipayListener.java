package com.telsario.huanreader.alipay;

/**
 * Called once a payment attempt ends, with its status code and memo.
 */
public interface AlipayListener {
	/**
	 * 支付监听
	 * @param resultStatus  状态码
	 * @param resultMemo   解释
	 */
	public void payFinish(String resultStatus,String resultMemo);
}
