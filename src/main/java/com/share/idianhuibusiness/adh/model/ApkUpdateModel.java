/*
 * Describes an available app update: version name, size, numeric version code, download address,
 * change log and whether it downloads automatically. The static parse builds it from the server's
 * JSON, whose key names differ from the field names.
 */
package com.share.idianhuibusiness.adh.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdateModel {
    private String ApkVersion;
    private String ApkSize;
    private long ApkCode;
    private String ApkName;
    private String ApkDownloadUrl;
    private String ApkLog;
    private boolean IsAutoDownload;

    public String getApkVersion() {
        return ApkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.ApkVersion = apkVersion;
    }


    public String getApkSize() {
        return ApkSize;
    }

    public void setApkSize(String apkSize) {
        this.ApkSize = apkSize;
    }

    public long getApkCode() {
        return ApkCode;
    }

    public void setApkCode(long apkCode) {
        this.ApkCode = apkCode;
    }

    public String getApkName() {
        return ApkName;
    }

    public void setApkName(String apkName) {
        this.ApkName = apkName;
    }

    public String getApkDownloadUrl() {
        return ApkDownloadUrl;
    }

    public void setApkDownloadUrl(String apkDownloadUrl) {
        this.ApkDownloadUrl = apkDownloadUrl;
    }

    public String getApkLog() {
        return ApkLog;
    }

    public void setApkLog(String apkLog) {
        this.ApkLog = apkLog;
    }

    public boolean getIsAutoDownload() {
        return IsAutoDownload;
    }

    public void setIsAutoDownload(boolean isAutoDownload) {
        IsAutoDownload = isAutoDownload;
    }

    /**
     * Always returns an object, never null. For empty input or the text "null", every field keeps
     * its default: null strings, a code of 0 and false. Malformed JSON or a missing key stops
     * parsing at that key, keeping the fields already read.
     */
    public static ApkUpdateModel parse(String json) {
        ApkUpdateModel obj = new ApkUpdateModel();

        if (!TextUtils.isEmpty(json) && !json.equalsIgnoreCase("null")) {
            try {

                JSONObject jsonObj = new JSONObject(json);
                // Key mapping: VersionNum becomes ApkCode, DownUrl the download URL, Info the log,
                // Size the size and Name the version text.
                obj.ApkCode = jsonObj.getLong("VersionNum");
                obj.ApkDownloadUrl = jsonObj.getString("DownUrl");

                obj.ApkLog = jsonObj.getString("Info");
                obj.ApkSize = jsonObj.getString("Size");
                obj.ApkVersion = jsonObj.getString("Name");
                // Type must be a JSON boolean or the text true or false. Anything else throws and
                // leaves IsAutoDownload false.
                obj.IsAutoDownload = jsonObj.getBoolean("Type");


            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return obj;
    }


}
