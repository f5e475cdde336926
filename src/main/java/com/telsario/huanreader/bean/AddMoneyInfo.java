package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:充值记录（Gson解析，客户端暂不读取字段）
 */
public class AddMoneyInfo {
}
