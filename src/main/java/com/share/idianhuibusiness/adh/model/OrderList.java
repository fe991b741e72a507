/*
 * Holds one page of orders together with its paging numbers, and builds it from JSON. The type
 * argument to parse chooses which list is filled. For the Taiwan sell type the Lst array becomes
 * OrderRoom items in LstRoom; for any other type it becomes Order items in Lst, and the other list
 * is left null.
 */
package com.share.idianhuibusiness.adh.model;

import android.text.TextUtils;

import com.share.idianhuibusiness.adh.Enum.SellType;
import com.share.idianhuibusiness.model.Order;
import com.share.idianhuibusiness.model.OrderRoom;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderList {

    public int CurrentPageIndex;
    public int PageSize;
    public int TotalItemCount;
    public int TotalPageCount;
    /**
     * Filled only when the type is not Taiwan; LstRoom covers the Taiwan case.
     */
    public ArrayList<Order> Lst;
    public ArrayList<OrderRoom> LstRoom;


    public int getCurrentPageIndex() {
        return CurrentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        CurrentPageIndex = currentPageIndex;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }

    public int getTotalItemCount() {
        return TotalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        TotalItemCount = totalItemCount;
    }

    public int getTotalPageCount() {
        return TotalPageCount;
    }

    public void setTotalPageCount(int totalPageCount) {
        TotalPageCount = totalPageCount;
    }

    public ArrayList<Order> getLst() {
        return Lst;
    }

    public void setLst(ArrayList<Order> lst) {
        Lst = lst;
    }

    public ArrayList<OrderRoom> getLstRoom() {
        return LstRoom;
    }

    public void setLstRoom(ArrayList<OrderRoom> lstRoom) {
        LstRoom = lstRoom;
    }

    /**
     * Empty input or the text "null" gives an object with zero counts and both lists null. A
     * missing paging key throws before either list is read, leaving both lists null.
     */
    public static OrderList parse(String json, int type) {
        OrderList obj = new OrderList();
        if (!TextUtils.isEmpty(json) && !json.equalsIgnoreCase("null")) {
            try {

                JSONObject jsonObj = new JSONObject(json);
                obj.CurrentPageIndex = jsonObj.getInt("CurrentPageIndex");
                obj.PageSize = jsonObj.getInt("PageSize");
                obj.TotalItemCount = jsonObj.getInt("TotalItemCount");
                obj.TotalPageCount = jsonObj.getInt("TotalPageCount");
                if (type != SellType.Taiwan.getId()){
                    // The array is handed on as JSON text, and the element parsing is done by the
                    // list parser of the model class.
                    obj.Lst = Order.parseList(jsonObj.getString("Lst"));
                }
                else{
                    obj.LstRoom = OrderRoom.parseList(jsonObj.getString("Lst"));
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return obj;
    }


}
