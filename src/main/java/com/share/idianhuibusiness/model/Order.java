/*
 * Holds one order with its buyer, payment and print details, and builds lists of orders from JSON
 * text. parseList walks a JSON array and copies each object's keys into a new Order. It also
 * reformats the creation time and hands the ShopOrder array to OrderProduct.parseList for the line
 * items. Most fields take the JSON key of the same name. ID comes from Id, and BuyerTel is copied
 * from LInkUserTel rather than read from its own key.
 */
package com.share.idianhuibusiness.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Id;//订单ID
 * PayTypeId;//支付类型
 * GoodCount;//货品数量
 * ValidateCode;//请求验证码
 * Addtime;//时间
 * ClientType;//客户端类型
 * ShopOrder;//Array订单详情
 */


public class Order implements Serializable {
    private String ID;
    private String OrderCode;
    private int Status;
    private String BuyerUserName;
    private String BuyerAddress;
    private String BuyerAddressId;
    private String BuyerPhone;
    private String BuyerTel;
    /**
     * Read with getDouble; it stays 0.0 when the JSON text is empty.
     */
    private double AccountPrice;
    private String CompanyId;
    private String PayId;
    private int PayTypeId;
    private int GoodCount;
    private String ValidateCode;
    /**
     * Creation time as text in yyyy-MM-dd HH:mm:ss form, or null when the JSON value did not
     * parse.
     */
    private String Addtime;
    /**
     * Boxed so it can stay null when the JSON IsRead is null, which keeps that case apart from an
     * explicit false.
     */
    private Boolean isRead;
    private String Name;
    private int ClientType;
    private String OPayTypeName;
    private String LInkUserTel;
    private int PrintCount;
    private List<OrderProduct> ShopOrder;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getOrderCode() {
        return OrderCode;
    }

    public void setOrderCode(String OrderCode) {
        this.OrderCode = OrderCode;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int Status) {
        this.Status = Status;
    }

    public String getBuyerUserName() {
        return BuyerUserName;
    }

    public void setBuyerUserName(String BuyerUserName) {
        this.BuyerUserName = BuyerUserName;
    }

    public String getBuyerAddress() {
        return BuyerAddress;
    }

    public void setBuyerAddress(String BuyerAddress) {
        this.BuyerAddress = BuyerAddress;
    }

    public String getBuyerAddressId() {
        return BuyerAddressId;
    }

    public void setBuyerAddressId(String BuyerAddressId) {
        this.BuyerAddressId = BuyerAddressId;
    }

    public String getBuyerPhone() {
        return BuyerPhone;
    }

    public void setBuyerPhone(String BuyerPhone) {
        this.BuyerPhone = BuyerPhone;
    }

    public String getBuyerTel() {
        return BuyerTel;
    }

    public void setBuyerTel(String buyerTel) {
        BuyerTel = buyerTel;
    }

    public double getAccountPrice() {
        return AccountPrice;
    }

    public void setAccountPrice(double AccountPrice) {
        this.AccountPrice = AccountPrice;
    }

    public String getCompanyId() {
        return CompanyId;
    }

    public void setCompanyId(String CompanyId) {
        this.CompanyId = CompanyId;
    }

    public String getPayId() {
        return PayId;
    }

    public void setPayId(String PayId) {
        this.PayId = PayId;
    }

    public int getPayTypeId() {
        return PayTypeId;
    }

    public void setPayTypeId(int PayTypeId) {
        this.PayTypeId = PayTypeId;
    }

    public int getGoodCount() {
        return GoodCount;
    }

    public void setGoodCount(int GoodCount) {
        this.GoodCount = GoodCount;
    }

    public String getValidateCode() {
        return ValidateCode;
    }

    public void setValidateCode(String ValidateCode) {
        this.ValidateCode = ValidateCode;
    }

    public String getAddtime() {
        return Addtime;
    }

    public void setAddtime(String Addtime) {
        this.Addtime = Addtime;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean IsRead) {
        this.isRead = IsRead;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getOPayTypeName() {
        return OPayTypeName;
    }

    public void setOPayTypeName(String OPayTypeName) {
        this.OPayTypeName = OPayTypeName;
    }

    public String getLInkUserTel() {
        return LInkUserTel;
    }

    public void setLInkUserTel(String LInkUserTel) {
        this.LInkUserTel = LInkUserTel;
    }

    public int getPrintCount() {
        return PrintCount;
    }

    public void setPrintCount(int PrintCount) {
        this.PrintCount = PrintCount;
    }

    public List<OrderProduct> getShopOrder() {
        return ShopOrder;
    }

    public void setShopOrder(List<OrderProduct> ShopOrder) {
        this.ShopOrder = ShopOrder;
    }

    public int getClientType() {
        return ClientType;
    }

    public void setClientType(int ClientType) {
        this.ClientType = ClientType;
    }

    /**
     * Empty text, or the literal null in any case, gives an empty list. Every key is read with
     * getString, so a missing key throws JSONException and ends the loop. Orders added before that
     * point are still returned.
     */
    public static ArrayList<Order> parseList(String json) {
        ArrayList<Order> lstcat = new ArrayList<Order>();
        if (!TextUtils.isEmpty(json) && !json.equalsIgnoreCase("null")) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    Order cat = new Order();
                    cat.ID = jsonObj.getString("Id");
                    cat.OrderCode = jsonObj.getString("OrderCode");
                    // An empty string leaves Status at 0. The same pattern guards the other
                    // numeric fields and IsRead, where a JSON null counts as empty too.
                    if (!TextUtils.isEmpty(jsonObj.getString("Status")))
                        cat.Status = jsonObj.getInt("Status");
                    cat.BuyerUserName = jsonObj.getString("BuyerUserName");
                    cat.BuyerAddress = jsonObj.getString("BuyerAddress");
                    cat.BuyerAddressId = jsonObj.getString("BuyerAddressId");
                    cat.BuyerPhone = jsonObj.getString("BuyerPhone");
                    if (!TextUtils.isEmpty(jsonObj.getString("AccountPrice")))
                        cat.AccountPrice = jsonObj.getDouble("AccountPrice");
                    cat.CompanyId = jsonObj.getString("CompanyId");
                    cat.PayId = jsonObj.getString("PayId");
                    if (!TextUtils.isEmpty(jsonObj.getString("PayTypeId")))
                        cat.PayTypeId = jsonObj.getInt("PayTypeId");
                    if (!TextUtils.isEmpty(jsonObj.getString("GoodCount")))
                        cat.GoodCount = jsonObj.getInt("GoodCount");
                    cat.ValidateCode = jsonObj.getString("ValidateCode");
                    // Both formats use the default time zone, so the clock time is kept and only
                    // the layout changes: the T between date and time becomes a space. parse reads
                    // only as far as the pattern needs, so a fraction such as .123 after the
                    // seconds is dropped.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    SimpleDateFormat last = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        String re = jsonObj.getString("Addtime");
                        Date date = sdf.parse(re);
                        cat.Addtime = last.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(jsonObj.getString("IsRead")) && !jsonObj.isNull("IsRead"))
                        cat.isRead = jsonObj.getBoolean("IsRead");
                    cat.Name = jsonObj.getString("Name");
                    if (!TextUtils.isEmpty(jsonObj.getString("ClientType")))
                        cat.ClientType = jsonObj.getInt("ClientType");
                    cat.OPayTypeName = jsonObj.getString("OPayTypeName");
                    cat.LInkUserTel = jsonObj.getString("LInkUserTel");
                    // Both getters return the same number after parsing, because BuyerTel mirrors
                    // LInkUserTel.
                    cat.BuyerTel = cat.LInkUserTel;
                    if (!TextUtils.isEmpty(jsonObj.getString("PrintCount")))
                        cat.PrintCount = jsonObj.getInt("PrintCount");
                    // The ShopOrder array's text goes to OrderProduct.parseList, which builds the
                    // order's line items.
                    cat.ShopOrder = OrderProduct.parseList(jsonObj.getString("ShopOrder"));
                    // An order is added only after every field is read, so one that fails midway
                    // is not in the list.
                    lstcat.add(cat);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lstcat;
    }
}
