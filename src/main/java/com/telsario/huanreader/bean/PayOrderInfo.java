package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:支付订单详情（Gson解析 orderinfo，客户端暂不读取字段）
 */
public class PayOrderInfo {
}
