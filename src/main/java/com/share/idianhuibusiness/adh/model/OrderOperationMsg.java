/*
 * Mutable message that carries the outcome of one order operation from a worker thread: the order
 * and product it touched, which EnumOrderOperation ran, and the text to show. Every field starts
 * null and is read and written only through its getter and setter.
 */
package com.share.idianhuibusiness.adh.model;

import com.share.idianhuibusiness.adh.Enum.EnumOrderOperation;

/**
 * 订单操作结果，由工作线程交给列表的Handler
 */
public class OrderOperationMsg {
    private String orderId;
    private String productId;
    private EnumOrderOperation orderOperation;
    private String msg;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public EnumOrderOperation getOrderOperation() {
        return orderOperation;
    }

    public void setOrderOperation(EnumOrderOperation orderOperation) {
        this.orderOperation = orderOperation;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
