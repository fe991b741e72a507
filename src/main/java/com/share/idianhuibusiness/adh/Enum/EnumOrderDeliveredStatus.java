package com.share.idianhuibusiness.adh.Enum;

/**
 * 已付款订单的待处理状态。index is the position in the order_eliveredtype array.
 */
public enum EnumOrderDeliveredStatus {
    WaitingDelivered(0),    //待配送
    WaitingConsume(1);      //待消费

    private int index;

    EnumOrderDeliveredStatus(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
