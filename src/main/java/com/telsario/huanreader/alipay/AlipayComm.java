/*
 * Holds string constants for Alipay payments: the result status codes compared against payment
 * outcomes, plus the merchant partner, seller, key and id values used when building and checking
 * payment requests.
 */
package com.telsario.huanreader.alipay;

public class AlipayComm {

	public static final String PAY_SUCCESS="9000";
	public static final String PAY_FAIL ="-1";
	public static final String WAITING_FOR_RESULT = "8000";

	//支付宝商户信息
    //商户PID
    public static final String PARTNER = "YOUR_PARTNER_ID";
    //商户收款账号
    public static final String SELLER = "YOUR_SELLER_ID";
    //商户私钥，pkcs8格式
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
    
    public static final String MerchantId = "1111";

    //支付宝公钥
    public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
}
