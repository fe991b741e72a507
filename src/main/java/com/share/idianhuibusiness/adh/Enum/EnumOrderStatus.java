/*
 * Order states, each with an id and an index; getEnumById maps an id back to its constant. The
 * index follows declaration order from 0 to 7, while the id differs from it only for Complete,
 * which is 10.
 */
package com.share.idianhuibusiness.adh.Enum;

public enum EnumOrderStatus {
    Cancel(0,0),              //已取消
    WaitingConfirm(1,1),      //待确认
    WaitingPayment(2,2),      //待付款
    Successful(3,3),          //成功付款
    ApplyRefund(4,4),         //申请退款
    Refunded(5,5),            //已退款
    Delivered(6,6),           //已配送
    Complete(10,7);           //已完成

    private int id;          //订单状态编号
    private int index;

    EnumOrderStatus(int id, int index) {
        this.id = id;
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * A linear search over the ids: getEnumById(10) returns Complete, but 7 or any other unlisted
     * id returns null.
     */
    public static EnumOrderStatus getEnumById(int id) {
        for (EnumOrderStatus status : values()) {
            if (id == status.id) {
                return status;
            }
        }
        return null;
    }
}
