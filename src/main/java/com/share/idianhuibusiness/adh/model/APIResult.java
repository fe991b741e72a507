/*
 * Holds the outcome of one server call: a status code, a message, a cache lifetime, an entity tag,
 * and both the raw JSON text of the Data field and a typed value built from it. parse fills the
 * envelope from an HttpResult. Callers then turn getJsonData into their own model and store it
 * with setData, as the service classes do.
 */
package com.share.idianhuibusiness.adh.model;

import org.json.JSONException;
import org.json.JSONObject;

public class APIResult<T> {
    public final static int Code_OK = 0;
    public final static int Code_Failed = 1;
    public final static int Code_NotFound = 2;

    private int Code;
    private String Msg;
    private int CacheTimeOut;
    private String ETag;
    private T Data;
    private String JsonData;
    private boolean Modified;
    private boolean IsCache;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getETag() {
        return ETag;
    }

    public void setETag(String eTag) {
        ETag = eTag;
    }

    public int getCacheTimeOut() {
        return CacheTimeOut;
    }

    public void setCacheTimeOut(int cacheTimeOut) {
        CacheTimeOut = cacheTimeOut;
    }

    public T getData() {
        return Data;
    }

    public void setData(T data) {
        Data = data;
    }

    public String getJsonData() {
        return JsonData;
    }

    public void setJsonData(String jsonData) {
        JsonData = jsonData;
    }

    public boolean isModified() {
        return Modified;
    }

    public void setModified(boolean modified) {
        Modified = modified;
    }

    public boolean isIsCache() {
        return IsCache;
    }

    public void setIsCache(boolean isCache) {
        IsCache = isCache;
    }

    /**
     * Reads CacheTimeOut, Code, Data and Msg from the body, and all four must be present. A
     * missing key or a body that is not JSON throws, which becomes Code_Failed with a server error
     * message, while any fields already read keep their new values.
     */
    public void parse(HttpResult result) {
        try {

            JSONObject jsonObj = new JSONObject(result.getJson());
            this.CacheTimeOut = jsonObj.getInt("CacheTimeOut");
            this.Code = jsonObj.getInt("Code");
            this.JsonData = jsonObj.getString("Data");
            // getString turns a JSON null into the text "null", so it is mapped back to a Java
            // null for callers that test getJsonData against null.
            if ("null".equals(this.JsonData)){
                this.JsonData =null;
            }
            this.Msg = jsonObj.getString("Msg");
            this.ETag = result.getETag();
            // Reached only when every key was read, so Modified stays false after a failed parse.
            this.Modified = true;

        } catch (JSONException e) {

            e.printStackTrace();
            this.Code = Code_Failed;
            this.Msg = "服务器异常!";
        }


    }
}
