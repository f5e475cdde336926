package com.telsario.huanreader.bean;

/**
 * <p>
 * Description:用户的红包记录（Gson解析，客户端暂不读取字段）
 */
public class RedPacketUser {
}
