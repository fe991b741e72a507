package com.share.idianhuibusiness.adh.Enum;

/**
 * 支付方式。index is the position in the pay_type array.
 */
public enum EnumPayWay {
    OnlinePayment(1, 0),                      //在线支付
    BalancePayment(2, 1),                     //余额支付
    CashOnDelivery_ReceiptAndPayment(3, 2),   //货到付款（收款收单）
    CashOnDelivery_ComputerVersion(4, 3);     //货到付款（电脑版）

    private int id;
    private int index;

    EnumPayWay(int id, int index) {
        this.id = id;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns null for an unknown id.
     */
    public static EnumPayWay getEnumById(int id) {
        for (EnumPayWay payWay : values()) {
            if (payWay.id == id) {
                return payWay;
            }
        }
        return null;
    }
}
