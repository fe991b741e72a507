/*
 * Holder pairing a response body with its ETag value; both stay null until set.
 */
package com.share.idianhuibusiness.adh.model;

/**
 * 一次Http请求的返回：内容与ETag
 */
public class HttpResult {
    private String json;
    private String eTag;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }
}
