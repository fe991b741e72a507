/*
 * Row of a local key-value cache: a key and its stored value, an expiry time, the entity tag saved
 * with the value, and the member the row belongs to. The class only carries data through plain
 * accessors. Nothing here checks expiry or ties the tag to the value, so the code that reads and
 * writes rows must keep ExpDate, ETag and MValue consistent.
 */
package com.share.idianhuibusiness.adh.model;

/**
 * 缓存类
 *
 */
public class TbCache {
    private int Id;
    private String MKey;
    private String MValue;
    private long ExpDate;
    private String ETag;
    private String MemberId;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getMKey() {
        return MKey;
    }

    public void setMKey(String key) {
        this.MKey = key;
    }

    public String getMValue() {
        return MValue;
    }

    public void setMValue(String MValue) {
        this.MValue = MValue;
    }


    public long getExpDate() {
        return ExpDate;
    }

    public void setExpDate(long expDate) {
        ExpDate = expDate;
    }

    public String getETag() {
        return ETag;
    }

    public void setETag(String ETag) {
        this.ETag = ETag;
    }

    public String getMemberId() {
        return MemberId;
    }

    public void setMemberId(String memberId) {
        MemberId = memberId;
    }
}
