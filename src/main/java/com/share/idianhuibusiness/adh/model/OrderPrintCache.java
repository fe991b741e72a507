/*
 * Record of one order's print count for a company, kept until uploaded. Only orderId and
 * printCount can be read back; id and companyId have setters alone.
 */
package com.share.idianhuibusiness.adh.model;

/**
 * 未上传的订单打印次数缓存
 */
public class OrderPrintCache {
    private int id;
    private String orderId;
    private int printCount;
    private String companyId;

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPrintCount() {
        return printCount;
    }

    public void setPrintCount(int printCount) {
        this.printCount = printCount;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }
}
