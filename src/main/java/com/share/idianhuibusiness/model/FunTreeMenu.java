/*
 * Holds one node of a function menu tree and builds lists of nodes from JSON text. parseList reads
 * each object of a JSON array into a node and recurses on its Child array, so the result mirrors
 * the JSON nesting. Each node's OrderStatusView array is handed to OrderStatus.parseList.
 */
package com.share.idianhuibusiness.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunTreeMenu implements Serializable {

    /**
     * Name : 待处理订单
     * FunName : ManagerOrderShop/Default
     * SellTypeId : 0
     * Child : []
     * IsNew : true
     */

    private String Name;
    private String FunName;
    private int SellTypeId;
    private boolean IsNew;
    /**
     * Holds the sub-menu nodes. parseList fills it with a list that is empty, not null, when the
     * child array is empty.
     */
    private List<FunTreeMenu> Child;
    private List<OrderStatus> OrderStatusView;

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getFunName() {
        return FunName;
    }

    public void setFunName(String FunName) {
        this.FunName = FunName;
    }

    public int getSellTypeId() {
        return SellTypeId;
    }

    public void setSellTypeId(int SellTypeId) {
        this.SellTypeId = SellTypeId;
    }

    public List<FunTreeMenu> getChild() {
        return Child;
    }

    public void setChild(List<FunTreeMenu> Child) {
        this.Child = Child;
    }

    public List<OrderStatus> getOrderStatusView() {
        return OrderStatusView;
    }

    public void setOrderStatusView(List<OrderStatus> orderStatusView) {
        OrderStatusView = orderStatusView;
    }

    public boolean isIsNew() {
        return IsNew;
    }

    public void setIsNew(boolean IsNew) {
        this.IsNew = IsNew;
    }

    /**
     * Empty text, or the literal null in any case, gives an empty list. A JSONException, including
     * one from a missing key, ends parsing and returns the nodes already added.
     */
    public static ArrayList<FunTreeMenu> parseList(String json) {
        ArrayList<FunTreeMenu> lstcat = new ArrayList<FunTreeMenu>();
        if (!TextUtils.isEmpty(json) && !json.equalsIgnoreCase("null")) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    FunTreeMenu cat = new FunTreeMenu();
                    cat.Name = jsonObj.getString("Name");
                    cat.FunName = jsonObj.getString("FunName");
                    // SellTypeId is read as text, so a JSON null, which getString renders as null,
                    // leaves it at 0.
                    String sellIdString = jsonObj.getString("SellTypeId");
                    if (!TextUtils.isEmpty(sellIdString) && !sellIdString.equalsIgnoreCase("null"))
                        cat.SellTypeId = Integer.valueOf(jsonObj.getString("SellTypeId"));
                    // A JSON null for IsNew leaves the flag false.
                    if (!TextUtils.isEmpty(jsonObj.getString("IsNew")) && !jsonObj.isNull("IsNew"))
                        cat.IsNew = jsonObj.getBoolean("IsNew");
                    cat.OrderStatusView = OrderStatus.parseList(jsonObj.getString("OrderStatusView"));
                    // Recursing on the Child text builds the subtree. A failure inside a child
                    // only shortens that child list, since each call catches its own
                    // JSONException.
                    cat.Child = FunTreeMenu.parseList(jsonObj.getString("Child"));
                    lstcat.add(cat);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return lstcat;
    }

}
