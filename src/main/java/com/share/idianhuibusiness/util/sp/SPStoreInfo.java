/*
 * Keeps the merchant's login and push-channel values in one preference file, each under its own
 * key, and reads and writes them through a single SPHelper. Login state comes from two of these
 * values: isLogined needs both storeId and masterId to be non-empty. logout clears storeId,
 * masterId and password, and it also clears the store-info JSON kept by SPJson. It leaves
 * storecode, userName and the two push ids untouched, so those values survive a logout.
 */
package com.share.idianhuibusiness.util.sp;

import android.content.Context;
import android.text.TextUtils;

/**
 * 存储有关商家的信息
 */
public class SPStoreInfo {
    /**
     * This file is separate from SPJson's "SP_Json" file, so the store-info JSON is not reached
     * through spHelper and logout has to clear it through SPJson instead.
     */
    private final String SHARE_NAME = "Share_UserInfo";
    private final String KEY_STOREID = "storeId";
    private final String KEY_MASTERID = "masterId";
    private final String KEY_PASSWORD = "password";
    private final String KEY_STORECODE = "storecode";
    private final String KEY_USERNAME = "userName";
    private final String KEY_BDUSERID = "BDUserID";
    private final String KEY_BDCHANNELID = "BDChannelID";
    private SPHelper spHelper;
    /**
     * Held only so that logout can open an SPJson on the same context.
     */
    private Context context;

    public SPStoreInfo(Context context) {
        this.context = context;
        spHelper = new SPHelper(context, SHARE_NAME);
    }

    /**
     * 是否已经登陆
     *
     * @return
     */
    public boolean isLogined() {
        // TextUtils.isEmpty treats null and "" the same way, so a value that was never set and one
        // that is empty both count as missing. A stored masterId without a storeId still reads as
        // not logged in.
        if (!TextUtils.isEmpty(getStoreId()) && !TextUtils.isEmpty(getMasterId())) {
            return true;
        }

        return false;
    }

    /**
     * 商家退出
     */
    public void logout() {
        // The setters are passed null to clear the credential keys. storeId and masterId are the
        // two keys that isLogined checks.
        setStoreId(null);
        setMasterId(null);
        setPassword(null);

        // 清除json存储信息
        new SPJson(context).setJsonString(SPJson.KEY_JSON_STOREINFO, null);
    }

    /**
     * 获取当前的商家id
     *
     * @return
     */
    public String getStoreId() {
        return spHelper.getSharePre(KEY_STOREID);
    }

    /**
     * 存储当前商家id
     *
     * @param stroreId
     */
    public void setStoreId(String stroreId) {
        spHelper.setSharePre(KEY_STOREID, stroreId);
    }

    /**
     * 获取当前账户id
     *
     * @return
     */
    public String getMasterId() {
        return spHelper.getSharePre(KEY_MASTERID);
    }

    /**
     * 存储当前账户id
     *
     * @param masterId
     */
    public void setMasterId(String masterId) {
        spHelper.setSharePre(KEY_MASTERID, masterId);
    }

    /**
     * 获取当前密码
     *
     * @return
     */
    public String getPassword() {
        return spHelper.getSharePre(KEY_PASSWORD);
    }

    /**
     * 存储当前账户密码
     *
     * @param password
     */
    public void setPassword(String password) {
        spHelper.setSharePre(KEY_PASSWORD, password);
    }

    /**
     * 处理帐号seqid
     *
     * @return
     */
    public String getStoreCode() {
        return spHelper.getSharePre(KEY_STORECODE);
    }

    /**
     * 商家点码,seqid
     *
     * @param storeCode
     */
    public void setStoreCode(String storeCode) {
        spHelper.setSharePre(KEY_STORECODE, storeCode);
    }

    /**
     * 有些信息需要用的，不需要登陆，故单独存储
     *
     * @return
     */
    public String getUserName() {
        return spHelper.getSharePre(KEY_USERNAME);
    }

    /**
     * 存储用户名
     *
     * @param userName
     */
    public void setUserName(String userName) {
        spHelper.setSharePre(KEY_USERNAME, userName);
    }

    /**
     * 获取百度推送
     *
     * @return
     */
    public String getBDUserID() {
        return spHelper.getSharePre(KEY_BDUSERID);
    }

    /**
     * 设置百度用户id
     *
     * @param bDUserID
     */
    public void setBDUserID(String bDUserID) {
        spHelper.setSharePre(KEY_BDUSERID, bDUserID);
    }

    /**
     * 获取百度通道id
     *
     * @return
     */
    public String getBDChannelID() {
        return spHelper.getSharePre(KEY_BDCHANNELID);
    }

    /**
     * 设置百度通道id
     *
     * @param bDChannelID
     */
    public void setBDChannelID(String bDChannelID) {
        spHelper.setSharePre(KEY_BDCHANNELID, bDChannelID);
    }
}
