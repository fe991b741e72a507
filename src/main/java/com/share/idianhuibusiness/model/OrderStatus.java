/*
 * Parses a JSON array of objects with Id and Name into tab models; the fields are filled only by
 * parseList and read through the getters.
 */
package com.share.idianhuibusiness.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单下的订单状态页签：Id is an EnumOrderStatus id, Name the tab's title.
 */
public class OrderStatus implements Serializable {
    private int Id;
    private String Name;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    /**
     * Null, empty or the literal "null" gives an empty list, as in FunTreeMenu.parseList.
     */
    public static ArrayList<OrderStatus> parseList(String json) {
        ArrayList<OrderStatus> list = new ArrayList<OrderStatus>();
        // The literal check ignores case, so "NULL" also gives an empty list.
        if (!TextUtils.isEmpty(json) && !json.equalsIgnoreCase("null")) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    OrderStatus status = new OrderStatus();
                    // getInt also takes a numeric string such as "3"; a missing or non-numeric
                    // value throws JSONException.
                    status.Id = jsonObj.getInt("Id");
                    status.Name = jsonObj.getString("Name");
                    list.add(status);
                }
            } catch (JSONException e) {
                // A bad item stops parsing but keeps items already added, e.g. if the third object
                // lacks Name the list holds two.
                e.printStackTrace();
            }
        }
        return list;
    }
}
