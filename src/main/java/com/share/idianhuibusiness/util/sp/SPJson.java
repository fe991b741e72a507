/*
 * Keeps JSON strings that don't need a preference file of their own in one shared file, named by
 * SHARE_NAME, and hands each read and write to an SPHelper under a key the caller gives, such as
 * KEY_JSON_STOREINFO.
 */
package com.share.idianhuibusiness.util.sp;

import android.content.Context;

/**
 * 多个数据不需要单独存储的json字符串在此存储
 */
public class SPJson {
    private final String SHARE_NAME = "SP_Json";
    private SPHelper shareHelper;

    // 商铺信息
    public static final String KEY_JSON_STOREINFO = "json_storeinfo";

    public SPJson(Context context) {
        shareHelper = new SPHelper(context, SHARE_NAME);
    }

    /**
     * 获取当前json数据
     *
     * @param key
     * @return
     */
    public String getJsonString(String key) {
        return shareHelper.getSharePre(key);
    }

    /**
     * 存json字符串
     *
     * @param key     key
     * @param content 内容
     */
    public void setJsonString(String key, String content) {
        shareHelper.setSharePre(key, content);
    }
}
