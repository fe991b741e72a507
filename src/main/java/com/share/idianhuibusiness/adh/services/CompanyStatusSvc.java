/*
 * Sends the shop's open or closed flag to the server and reports the outcome as an
 * APIResult<Boolean>.
 */
package com.share.idianhuibusiness.adh.services;

import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.adh.api.ApiClient;
import com.share.idianhuibusiness.adh.model.APIResult;
import com.share.idianhuibusiness.adh.model.HttpResult;

import java.util.HashMap;
import java.util.Map;

public class CompanyStatusSvc {
    /**
     * Without network the request is skipped and Code_Failed is returned. Data is set to true
     * whenever parse returns, whatever Code the server gave, so callers must read getCode rather
     * than getData. Any exception during the request gives Code_Failed with a network message.
     */
    public static APIResult<Boolean> PostChangeStatus(MyApplication appContext, Boolean flag) {
        APIResult<Boolean> result = new APIResult<Boolean>();
        if (!appContext.isNetworkConnected()) {
            result.setCode(APIResult.Code_Failed);
            result.setMsg("请检查网络!");
            return result;
        }
        String url = "https://api.storefront.example/api/shop/OpenOrClose/CompanyOpenClose";
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The flag goes through http_get's parameter map under the name dayStatus.
            params.put("dayStatus", flag);
            HttpResult postResult = ApiClient.http_get(appContext, url, params, "");
            result.parse(postResult);
            result.setData(true);
        } catch (Exception e) {
            e.printStackTrace();
            result.setCode(APIResult.Code_Failed);
            result.setMsg("请检查网络!");
        }

        return result;
    }
}
