/*
 * Product promotion types, each pairing an id with a drawable resource used as its list icon;
 * getEnumById turns an id into the constant whose getIcon gives that drawable.
 */
package com.share.idianhuibusiness.adh.Enum;

import com.share.idianhuibusiness.R;

public enum EnumProductActive {
    GroupBuy(1, R.drawable.view_ordetlist_groupbuy),    //团购
    Seckill(2, R.drawable.view_ordetlist_seckill),      //秒杀
    WithAGift(3,R.drawable.view_ordetlist_gift),        //赠
    Derate(4,R.drawable.view_ordetlist_reduce),         //减
    Discount(5,R.drawable.view_ordetlist_preferential), //特
    Gift(6, R.drawable.view_ordetlist_giftthing);       //购送

    private int id;
    private int icon;

    EnumProductActive(int id, int icon) {
        this.id = id;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * A linear search over the ids: 1 to 6 each match one constant, so 4 gives Derate, while any
     * other id such as 0 gives null. Callers therefore need a null check before calling getIcon.
     */
    public static EnumProductActive getEnumById(int id){
        for(EnumProductActive active : values()){
            if(id == active.id){
                return active;
            }
        }
        return null;
    }
}
