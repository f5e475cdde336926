package com.telsario.huanreader.receive;

public interface BatteryReceiverBack {
    void upDateBatteryPower(double electricQuantity);
}
