/*
 * Wraps two account calls. Login posts the store code, user name, password and push identifiers,
 * and returns the parsed profile. Cancel posts an empty JSON object. Both check connectivity first
 * and return Code_Failed without a request when offline, and both report any exception as
 * Code_Failed with a server error message.
 */
package com.share.idianhuibusiness.adh.services;

import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.adh.api.ApiClient;
import com.share.idianhuibusiness.adh.model.APIResult;
import com.share.idianhuibusiness.adh.model.HttpResult;
import com.share.idianhuibusiness.adh.model.LoginReturn;

import org.json.JSONObject;

public class LoginSvc {

    public static APIResult<LoginReturn> PostLogin(MyApplication appContext,
                                                   String storeCode, String userName, String pwd, String bdUserId, String bdChannelId) {
        APIResult<LoginReturn> result = new APIResult<LoginReturn>();

        if (!appContext.isNetworkConnected()) {
            result.setCode(APIResult.Code_Failed);
            result.setMsg("请检查网络!");
            return result;
        }
        String loginUrl = "https://api.storefront.example/api/shop/Account/Login";
        try {
            JSONObject params = new JSONObject();
            params.put("Code", storeCode);
            params.put("UserName", userName);
            params.put("UserPwd", pwd);
            params.put("PaltForm", 2);
            params.put("BDUserID", bdUserId);
            params.put("BDChannelID", bdChannelId);
            HttpResult postResult = ApiClient.http_post(appContext, loginUrl, params,"");
            result.parse(postResult);
            // LoginReturn.parse never returns null, so Data holds an object even when the server
            // reported failure or sent no Data. Check getCode before trusting its fields.
            LoginReturn obj = LoginReturn.parse(result.getJsonData());
            result.setData(obj);
        } catch (Exception e) {
            e.printStackTrace();
            result.setCode(APIResult.Code_Failed);
            result.setMsg("服务器异常!");
        }

        return result;
    }
    public static APIResult<Boolean> PostCancel(MyApplication appContext) {
        APIResult<Boolean> result = new APIResult<Boolean>();

        if (!appContext.isNetworkConnected()) {
            result.setCode(APIResult.Code_Failed);
            result.setMsg("请检查网络!");
            return result;
        }
        String payCancelUrl = "https://api.storefront.example/api/shop/User/Cancel";
        try {
            JSONObject params = new JSONObject();
            HttpResult postResult = ApiClient.http_post(appContext, payCancelUrl, params,"");
            result.parse(postResult);
            // As with login, Data is true after any parsed response, so success must be read from
            // getCode.
            result.setData(true);
        } catch (Exception e) {
            e.printStackTrace();
            result.setCode(APIResult.Code_Failed);
            result.setMsg("服务器异常!");
        }
        return result;
    }
}
