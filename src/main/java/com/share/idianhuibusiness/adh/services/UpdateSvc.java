/*
 * Asks the version endpoint for the latest APK information for a given number, loads the response
 * through EShopDBHelper and attaches the parsed ApkUpdateModel to the result.
 */
package com.share.idianhuibusiness.adh.services;

import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.adh.api.ApiClient;
import com.share.idianhuibusiness.adh.helper.EShopDBHelper;
import com.share.idianhuibusiness.adh.model.APIResult;
import com.share.idianhuibusiness.adh.model.ApkUpdateModel;

import java.util.HashMap;
import java.util.Map;

public class UpdateSvc {

    /** 获取最新APK版本信息 **/
    public static APIResult<ApkUpdateModel> GetUpdate(MyApplication appContext, int numberval) {

        EShopDBHelper<ApkUpdateModel> dbHelper = new EShopDBHelper<ApkUpdateModel>(appContext);
        // Because there is no catch, an exception from LoadData or parse reaches the caller after
        // the helper is closed, so this method never returns the initial null.
        APIResult<ApkUpdateModel> data = null;
        try {
            String url = "https://api.orderdesk.example/api/shop/Version/AndroidUpdate";
            Map<String, Object> par = new HashMap<String, Object>();
            par.put("number", numberval);
            url = ApiClient.makeGetUrl(url, par);
            // This two-argument LoadData overload takes no company id, unlike the order list
            // calls.
            data = dbHelper.LoadData(appContext, url);

            // The parsed model is set as the result's data, so callers read it through the
            // APIResult and not from the JSON.
            ApkUpdateModel obj = ApkUpdateModel.parse(data.getJsonData());
            data.setData(obj);
        } finally {
            dbHelper.close();
        }
        return data;
    }
}
