package com.share.idianhuibusiness.adh.Enum;

/**
 * 销售类型。index is the position in the order_type array.
 */
public enum SellType {
    Taiwan(1, 0),           //包房
    TakeOu(2, 1),           //外卖
    ToStorePickup(3, 2),    //到店自取
    Delivery(4, 3),         //送货上门
    EatInOrder(5, 4),       //堂食点餐
    SceneConsumption(6, 5); //现场消费

    private int id;
    private int index;

    SellType(int id, int index) {
        this.id = id;
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns null for an unknown id.
     */
    public static SellType getEnumById(int id) {
        for (SellType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
