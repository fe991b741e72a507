package com.share.idianhuibusiness.adh.Enum;

/**
 * Operations that can be applied to an order. Reordering the constants changes their ordinal
 * values.
 */
public enum EnumOrderOperation {
    Delete,             //删除
    Confirm,            //确认
    Cancel,             //取消
    Delivery,           //配送
    Complete;           //完成
   }
