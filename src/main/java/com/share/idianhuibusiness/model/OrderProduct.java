/*
 * Represents one product line of an order as a Serializable bean, and builds lists of them from a
 * JSON array string. parseList creates a new instance for each array element and fills it through
 * the setters. The getters therefore return only what parsing or a caller has set. Number and
 * boolean fields keep their Java defaults (0, 0.0 or false) when their JSON value is an empty
 * string.
 */
package com.share.idianhuibusiness.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String or a primitive, so default Java serialization covers an instance without
 * extra handling.
 */
public class OrderProduct implements Serializable {
    private String OrderCode;
    private String ProId;
    private String ProName;
    private double OldPrice;
    private double NowPrice;
    private int BuyNum;
    private int IsTuan;
    private String TuanId;
    private String PropertyValue;
    /**
     * Reads false unless parseList finds a non-empty IsComment value, so a missing flag looks the
     * same as an explicit false.
     */
    private boolean IsComment;
    private String UserId;
    private String Addtime;
    private String ProPic;
    private int ActiveType;

    public String getOrderCode() {
        return OrderCode;
    }

    public void setOrderCode(String orderCode) {
        OrderCode = orderCode;
    }

    public String getProId() {
        return ProId;
    }

    public void setProId(String proId) {
        ProId = proId;
    }

    public String getProName() {
        return ProName;
    }

    public void setProName(String proName) {
        ProName = proName;
    }

    public double getOldPrice() {
        return OldPrice;
    }

    public void setOldPrice(double oldPrice) {
        OldPrice = oldPrice;
    }

    public double getNowPrice() {
        return NowPrice;
    }

    public void setNowPrice(double nowPrice) {
        NowPrice = nowPrice;
    }

    public int getBuyNum() {
        return BuyNum;
    }

    public void setBuyNum(int buyNum) {
        BuyNum = buyNum;
    }

    public int getIsTuan() {
        return IsTuan;
    }

    public void setIsTuan(int isTuan) {
        IsTuan = isTuan;
    }

    public String getTuanId() {
        return TuanId;
    }

    public void setTuanId(String tuanId) {
        TuanId = tuanId;
    }

    public String getPropertyValue() {
        return PropertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        PropertyValue = propertyValue;
    }

    public boolean isIsComment() {
        return IsComment;
    }

    public void setIsComment(boolean isComment) {
        IsComment = isComment;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getAddtime() {
        return Addtime;
    }

    public void setAddtime(String addtime) {
        Addtime = addtime;
    }

    public String getProPic() {
        return ProPic;
    }

    public void setProPic(String proPic) {
        ProPic = proPic;
    }

    public int getActiveType() {
        return ActiveType;
    }

    public void setActiveType(int activeType) {
        ActiveType = activeType;
    }

    /**
     * json string转为list对象
     */
    public static ArrayList<OrderProduct> parseList(final String json) {
        OrderProduct cat;
        // The list is created before any check and returned on every path, so callers get an empty
        // list, never null, for blank, "null" or malformed input.
        ArrayList<OrderProduct> lstcat = new ArrayList<OrderProduct>();
        JSONArray jsonArray;
        // Blank input, or the literal text null in any letter case such as NULL, skips parsing and
        // returns the empty list.
        if (!TextUtils.isEmpty(json)
                && !json.equalsIgnoreCase("null")) {

            try {
                // Text that is not a JSON array throws here, and the list stays empty.
                jsonArray = new JSONArray(json);
                final int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    final JSONObject jsonObj = jsonArray
                            .getJSONObject(i);
                    cat = new OrderProduct();

                    // getString throws JSONException when a key is absent, so every key read below
                    // must be present in each element. A JSON null comes back as the text "null"
                    // instead of failing.
                    cat.setOrderCode(jsonObj.getString("OrderCode"));
                    cat.setProId(jsonObj.getString("ProId"));
                    cat.setProName(jsonObj.getString("ProName"));
                    // The check skips only an empty string, and the price then stays 0.0.
                    // getDouble also accepts a numeric string, so a price sent as the text "12.5"
                    // still parses to 12.5.
                    if (!TextUtils.isEmpty(jsonObj.getString("OldPrice"))) {
                        cat.setOldPrice(jsonObj.getDouble("OldPrice"));
                    }
                    if (!TextUtils.isEmpty(jsonObj.getString("NowPrice"))) {
                        cat.setNowPrice(jsonObj.getDouble("NowPrice"));
                    }
                    if (!TextUtils.isEmpty(jsonObj.getString("BuyNum"))) {
                        cat.setBuyNum(jsonObj.getInt("BuyNum"));
                    }

                    if (!TextUtils.isEmpty(jsonObj.getString("IsTuan"))) {
                        cat.setIsTuan(jsonObj.getInt("IsTuan"));
                    }

                    cat.setTuanId(jsonObj.getString("TuanId"));
                    cat.setPropertyValue(jsonObj.getString("PropertyValue"));

                    // getBoolean accepts a JSON boolean or the strings "true"/"false" in any case;
                    // any other non-empty value throws and ends the parse.
                    if (!TextUtils.isEmpty(jsonObj.getString("IsComment"))) {
                        cat.setIsComment(jsonObj.getBoolean("IsComment"));
                    }

                    cat.setUserId(jsonObj.getString("UserId"));
                    cat.setAddtime(jsonObj.getString("Addtime"));
                    cat.setProPic(jsonObj.getString("ProPic"));

                    if (!TextUtils.isEmpty(jsonObj.getString("ActiveType"))) {
                        cat.setActiveType(jsonObj.getInt("ActiveType"));
                    }


                    lstcat.add(cat);
                }

            } catch (JSONException e) {
                // Any JSONException ends the whole loop. Elements parsed before the failing one
                // stay in the list, and the rest are dropped with no signal beyond this stack
                // trace. For example, if the third of five elements lacks ProPic, two products are
                // returned.
                e.printStackTrace();

            }
        }
        return lstcat;
    }
}
