/*
 * Represents one room booking order as a Serializable bean, and parses a JSON array string into a
 * list of them. parseList maps each element's keys onto the setters, converting numbers and flags
 * only when their text is non-empty. It also rewrites the two time values from a layout with a T
 * separator to one with a space. A bad time value only leaves that entry's remaining time fields
 * unset. A JSON error stops the whole parse and returns the entries built so far.
 */
package com.share.idianhuibusiness.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRoom implements Serializable {

    private String ID;
    private String OrderCode;
    private String UserName;
    private String Sex;
    private int PeopleNum;
    private String RoomType;
    private String Remark;
    private int IsForOrther;
    private int PayType;
    private double OldPrice;
    private double NowPrice;
    private String Invoice;
    private int Status;
    private String UserId;
    private String CompanyId;
    private int ClientType;
    private String Phone;
    /**
     * Holds the reformatted text built from the JSON key AddTime, not the raw value. It stays null
     * if that value fails to parse.
     */
    private String Addtime;
    private String ToStoreTime;
    /**
     * Unlike the other flags this is a boxed Boolean, so null is a distinct state from false.
     */
    private Boolean isRead;


    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getOrderCode() {
        return OrderCode;
    }

    public void setOrderCode(String orderCode) {
        OrderCode = orderCode;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public int getPeopleNum() {
        return PeopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        PeopleNum = peopleNum;
    }

    public String getRoomType() {
        return RoomType;
    }

    public void setRoomType(String roomType) {
        RoomType = roomType;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public int getIsForOrther() {
        return IsForOrther;
    }

    public void setIsForOrther(int isForOrther) {
        IsForOrther = isForOrther;
    }

    public int getPayType() {
        return PayType;
    }

    public void setPayType(int payType) {
        PayType = payType;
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

    public String getInvoice() {
        return Invoice;
    }

    public void setInvoice(String invoice) {
        Invoice = invoice;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(String companyId) {
        CompanyId = companyId;
    }

    public int getClientType() {
        return ClientType;
    }

    public void setClientType(int clientType) {
        ClientType = clientType;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getAddtime() {
        return Addtime;
    }

    public void setAddtime(String addtime) {
        Addtime = addtime;
    }

    public String getToStoreTime() {
        return ToStoreTime;
    }

    public void setToStoreTime(String toStoreTime) {
        ToStoreTime = toStoreTime;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean read) {
        isRead = read;
    }

    /**
     * json string转为list对象
     */
    public static ArrayList<OrderRoom> parseList(final String json) {
        OrderRoom cat;
        // Returned on every path, so callers receive an empty list rather than null for blank,
        // "null" or malformed input.
        ArrayList<OrderRoom> lstcat = new ArrayList<OrderRoom>();
        JSONArray jsonArray;
        // Blank input, or the literal text null in any letter case, skips parsing entirely.
        if (!TextUtils.isEmpty(json)
                && !json.equalsIgnoreCase("null")) {

            try {
                jsonArray = new JSONArray(json);
                final int length = jsonArray.length();
                // Both formatters are built once per call and reused for every element. Being
                // local, they are never shared between threads, which matters because
                // SimpleDateFormat is not thread-safe.
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss");
                SimpleDateFormat last = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (int i = 0; i < length; i++) {
                    final JSONObject jsonObj = jsonArray
                            .getJSONObject(i);
                    cat = new OrderRoom();

                    // The JSON key is Id while the field is ID. org.json lookups are
                    // case-sensitive, so each key here must match the JSON exactly or getString
                    // throws.
                    cat.setID(jsonObj.getString("Id"));
                    cat.setOrderCode(jsonObj.getString("OrderCode"));
                    cat.setUserName(jsonObj.getString("UserName"));
                    cat.setSex(jsonObj.getString("Sex"));
                    // Only an empty string is skipped, leaving 0. getInt also accepts an integer
                    // sent as a string, such as "2".
                    if (!TextUtils.isEmpty(jsonObj.getString("PeopleNum"))) {
                        cat.setPeopleNum(jsonObj.getInt("PeopleNum"));
                    }
                    cat.setRoomType(jsonObj.getString("RoomType"));
                    cat.setRemark(jsonObj.getString("Remark"));

                    if (!TextUtils.isEmpty(jsonObj.getString("IsForOrther"))) {
                        cat.setIsForOrther(jsonObj.getInt("IsForOrther"));
                    }
                    if (!TextUtils.isEmpty(jsonObj.getString("PayType"))) {
                        cat.setPayType(jsonObj.getInt("PayType"));
                    }
                    if (!TextUtils.isEmpty(jsonObj.getString("OldPrice"))) {
                        cat.setOldPrice(jsonObj.getDouble("OldPrice"));
                    }
                    if (!TextUtils.isEmpty(jsonObj.getString("NowPrice"))) {
                        cat.setNowPrice(jsonObj.getDouble("NowPrice"));
                    }
                    cat.setInvoice(jsonObj.getString("Invoice"));
                    if (!TextUtils.isEmpty(jsonObj.getString("Status"))) {
                        cat.setStatus(jsonObj.getInt("Status"));
                    }
                    cat.setUserId(jsonObj.getString("UserId"));
                    cat.setCompanyId(jsonObj.getString("CompanyId"));
                    if (!TextUtils.isEmpty(jsonObj.getString("ClientType"))) {
                        cat.setClientType(jsonObj.getInt("ClientType"));
                    }
                    cat.setPhone(jsonObj.getString("Phone"));
                    // This inner try catches only ParseException. A missing AddTime or ToStoreTime
                    // key throws JSONException, which escapes to the outer catch and ends the
                    // loop.
                    try {
                        // parse reads only as much text as the pattern needs, so extra characters
                        // after the seconds, such as a fractional part, are ignored. A value
                        // already using a space instead of T fails here.
                        Date date = sdf.parse(jsonObj.getString("AddTime"));
                        // For example, text in the form yyyy-MM-ddTHH:mm:ss comes out as
                        // yyyy-MM-dd HH:mm:ss. Only the T becomes a space, since both formatters
                        // use the same default time zone and field values.
                        String newdate = last.format(date);
                        cat.setAddtime(newdate);
                        // Runs only if AddTime parsed. If AddTime fails, ToStoreTime stays null
                        // too, yet the room is still added to the list.
                        date=sdf.parse(jsonObj.getString("ToStoreTime"));
                        String nextDate=last.format(date);
                        cat.setToStoreTime(nextDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // isRead stays null when the value is empty or a JSON null, so callers must
                    // check it before unboxing.
                    if (!TextUtils.isEmpty(jsonObj.getString("IsRead")) && !jsonObj.isNull("IsRead")) {
                        cat.setIsRead(jsonObj.getBoolean("IsRead"));
                    }

                    lstcat.add(cat);
                }

            } catch (JSONException e) {
                // Any JSONException ends the loop. Rooms completed before the failing element are
                // kept and later ones are dropped, with only this stack trace as a signal.
                e.printStackTrace();

            }
        }
        return lstcat;
    }
}
