/*
 * Wraps the shop's order HTTP endpoints as static calls that return either a parsed order list or
 * an APIResult carrying a boolean. The list and search methods fold their parameters into a GET
 * URL, fetch it through EShopDBHelper.LoadData with the company id, and parse the JSON tagged with
 * a sell type. The action methods check the network and required ids first, then call
 * ApiClient.http_get and read a boolean from the response JSON. Print counts are shared through a
 * local cache in EShopDBHelper: OrderPrint records or clears entries, GetOrderPrintCountCache
 * reads them, and UploadAllPrintCountCache sends pending entries and removes each one that
 * succeeds.
 */
package com.share.idianhuibusiness.adh.services;

import android.text.TextUtils;

import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.adh.Enum.SellType;
import com.share.idianhuibusiness.adh.api.ApiClient;
import com.share.idianhuibusiness.adh.helper.EShopDBHelper;
import com.share.idianhuibusiness.adh.model.APIResult;
import com.share.idianhuibusiness.adh.model.HttpResult;
import com.share.idianhuibusiness.adh.model.OrderList;
import com.share.idianhuibusiness.adh.model.OrderPrintCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderSvc {

    /** 外卖获取订单列表 **/
    public static OrderList GetOrderList(MyApplication appContext, int orderType, int statusId,
                                         int pageIndex, String companyId) {

        // The helper is created per call and closed in finally, so it is closed even when LoadData
        // or parse throws; those exceptions are not caught here and reach the caller.
        EShopDBHelper<OrderList> dbHelper = new EShopDBHelper<OrderList>(appContext);
        // Callers get this empty list rather than null when the response has no JSON.
        OrderList obj = new OrderList();
        try {

            String url = "https://api.orderdesk.example/api/shop/OrderManager/Order";
            Map<String, Object> par = new HashMap<String, Object>();
            par.put("orderType", orderType);
            par.put("status", statusId);
            par.put("pageIndex", pageIndex);
            // The parameters are folded into the URL here because LoadData takes only a URL, not a
            // parameter map.
            url = ApiClient.makeGetUrl(url, par);
            APIResult<OrderList> data = dbHelper.LoadData(appContext, url, true, companyId);

            if (data.getJsonData() != null && data.getJsonData().length() > 0) {
                // Takeaway lists are parsed with the SellType.TakeOu id and room lists with
                // SellType.Taiwan, so each parsed list carries the sell type of the endpoint that
                // produced it.
                obj = OrderList.parse(data.getJsonData(), SellType.TakeOu.getId());
            }
        } finally {
            dbHelper.close();
        }
        return obj;
    }

    /** 查询外卖订单列表 **/
    public static OrderList GetOrderSearchList(MyApplication appContext, int orderType, String keyWord,
                                               int pageIndex, String companyId) {

        EShopDBHelper<OrderList> dbHelper = new EShopDBHelper<OrderList>(appContext);
        OrderList obj = new OrderList();
        try {

            String url = "https://api.orderdesk.example/api/shop/OrderManager/OrderSearch";
            Map<String, Object> par = new HashMap<String, Object>();
            par.put("orderType", orderType);
            // The search replaces the status filter with a keyword; the empty-list fallback and
            // the TakeOu tagging are the same as in GetOrderList.
            par.put("keyWord", keyWord);
            par.put("pageIndex", pageIndex);
            url = ApiClient.makeGetUrl(url, par);
            APIResult<OrderList> data = dbHelper.LoadData(appContext, url, true, companyId);

            if (data.getJsonData() != null && data.getJsonData().length() > 0) {
                obj = OrderList.parse(data.getJsonData(), SellType.TakeOu.getId());
            }
        } finally {
            dbHelper.close();
        }
        return obj;
    }

    /** 获取房间订单列表 **/
    public static OrderList GetOrderRoomList(MyApplication appContext, int statusId,
                                             int pageIndex, String companyId) {

        EShopDBHelper<OrderList> dbHelper = new EShopDBHelper<OrderList>(appContext);
        OrderList obj = new OrderList();
        try {

            String url = "https://api.orderdesk.example/api/shop/OrderRoom/GetList";
            Map<String, Object> par = new HashMap<String, Object>();
            // The room endpoint takes no orderType, only status and page.
            par.put("status", statusId);
            par.put("pageIndex", pageIndex);
            url = ApiClient.makeGetUrl(url, par);
            APIResult<OrderList> data = dbHelper.LoadData(appContext, url, true, companyId);

            if (data.getJsonData() != null && data.getJsonData().length() > 0) {
                obj = OrderList.parse(data.getJsonData(), SellType.Taiwan.getId());
            }
        } finally {
            dbHelper.close();
        }
        return obj;
    }

    /** 查询房间订单列表 **/
    public static OrderList GetOrderRoomSearchList(MyApplication appContext, String keyWord,
                                                   int pageIndex, String companyId) {

        EShopDBHelper<OrderList> dbHelper = new EShopDBHelper<OrderList>(appContext);
        OrderList obj = new OrderList();
        try {

            String url = "https://api.orderdesk.example/api/shop/OrderRoom/OrderRoomSearch";
            Map<String, Object> par = new HashMap<String, Object>();
            // Room search sends only the keyword and page, and its result is tagged with
            // SellType.Taiwan like the room list.
            par.put("keyWord", keyWord);
            par.put("pageIndex", pageIndex);
            url = ApiClient.makeGetUrl(url, par);
            APIResult<OrderList> data = dbHelper.LoadData(appContext, url, true, companyId);

            if (data.getJsonData() != null && data.getJsonData().length() > 0) {
                obj = OrderList.parse(data.getJsonData(), SellType.Taiwan.getId());
            }
        } finally {
            dbHelper.close();
        }
        return obj;
    }

    /** 外卖发货确认 **/
    public static APIResult<Boolean> OrderDeliver(MyApplication appContext, String orderId) {

        // The early returns report failure without any HTTP call. The network check comes first,
        // so a call made offline with an empty id gets the network message, not the id message.
        APIResult<Boolean> data = new APIResult<Boolean>();
        try {
            if (!appContext.isNetworkConnected()) {
                data.setCode(APIResult.Code_Failed);
                data.setMsg("请检查网络!");
                return data;
            }
            if (TextUtils.isEmpty(orderId)) {
                data.setCode(APIResult.Code_Failed);
                data.setMsg("操作失败!");
                return data;
            }
            String url = "https://api.orderdesk.example/api/shop/OrderManager/Deliver";
            Map<String, Object> par = new HashMap<String, Object>();
            par.put("orderId", orderId);

            HttpResult jsondata = ApiClient.http_get(appContext, url, par, "");

            // parse fills the code, message and JSON from the HTTP result. Boolean.parseBoolean
            // gives true only for the text "true" in any letter case, so any other body, including
            // null, yields false.
            data.parse(jsondata);
            data.setData(Boolean.parseBoolean(data.getJsonData()));
        } catch (Exception e) {
            // Any exception, including one from parse, becomes a failed result, so callers see a
            // failure code instead of an exception.
            e.printStackTrace();
            data.setCode(APIResult.Code_Failed);
            data.setMsg("操作失败!");
        }

        return data;
    }

    /** 发货接单 **/
    public static APIResult<Boolean> OrderConfirm(MyApplication appContext, String orderId,
                                                  int orderType) {

        APIResult<Boolean> data = new APIResult<Boolean>();
        try {
            if (!appContext.isNetworkConnected()) {
                data.setCode(APIResult.Code_Failed);
                data.setMsg("请检查网络!");
                return data;
            }
            if (TextUtils.isEmpty(orderId)) {
                data.setCode(APIResult.Code_Failed);
                data.setMsg("操作失败!");
                return data;
            }

            String url = "https://api.orderdesk.example/api/shop/OrderManager/OrderOk";
            Map<String, Object> par = new HashMap<String, Object>();
            par.put("orderId", orderId);
            // Unlike deliver and complete, confirm also sends orderType.
            par.put("orderType", orderType);

            HttpResult jsondata = ApiClient.http_get(appContext, url, par, "");

            data.parse(jsondata);
            data.setData(Boolean.parseBoolean(data.getJsonData()));
        } catch (Exception e) {
            e.printStackTrace();
            data.setCode(APIResult.Code_Failed);
            data.setMsg("操作失败!");
        }
        return data;
    }

    /** 确认完成 **/
    public static APIResult<Boolean> OrderComplete(MyApplication appContext, String orderId) {

        APIResult<Boolean> data = new APIResult<Boolean>();
        try {
            if (!appContext.isNetworkConnected()) {
                data.setCode(APIResult.Code_Failed);
                data.setMsg("请检查网络!");
                return data;
            }
            if (TextUtils.isEmpty(orderId)) {
                data.setCode(APIResult.Code_Failed);
                data.setMsg("操作失败!");
                return data;
            }
            String url = "https://api.orderdesk.example/api/shop/OrderManager/OrderComplete";
            Map<String, Object> par = new HashMap<String, Object>();
            par.put("orderId", orderId);

            HttpResult jsondata = ApiClient.http_get(appContext, url, par, "");

            data.parse(jsondata);
            data.setData(Boolean.parseBoolean(data.getJsonData()));
        } catch (Exception e) {
            e.printStackTrace();
            data.setCode(APIResult.Code_Failed);
            data.setMsg("操作失败!");
        }
        return data;
    }

    /** 确认结单验证完成 **/
    public static APIResult<Boolean> OrderValidateComplete(MyApplication appContext, String orderId,
                                                           String validateCode) {

        APIResult<Boolean> data = new APIResult<Boolean>();
        try {
            if (!appContext.isNetworkConnected()) {
                data.setCode(APIResult.Code_Failed);
                data.setMsg("请检查网络!");
                return data;
            }
            // Both the order id and the validation code must be non-empty before the request is
            // sent.
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(validateCode)) {
                data.setCode(APIResult.Code_Failed);
                data.setMsg("操作失败!");
                return data;
            }
            String url = "https://api.orderdesk.example/api/shop/OrderManager/ClosedCycle";
            Map<String, Object> par = new HashMap<String, Object>();
            par.put("orderId", orderId);
            par.put("validateCode", validateCode);

            HttpResult jsondata = ApiClient.http_get(appContext, url, par, "");

            data.parse(jsondata);
            data.setData(Boolean.parseBoolean(data.getJsonData()));
        } catch (Exception e) {
            e.printStackTrace();
            data.setCode(APIResult.Code_Failed);
            data.setMsg("操作失败!");
        }
        return data;
    }

    /** 取消订单 **/
    public static APIResult<Boolean> OrderCancel(MyApplication appContext, String orderId,
                                                 int orderType) {

        APIResult<Boolean> data = new APIResult<Boolean>();
        try {
            if (!appContext.isNetworkConnected()) {
                data.setCode(APIResult.Code_Failed);
                data.setMsg("请检查网络!");
                return data;
            }
            if (TextUtils.isEmpty(orderId)) {
                data.setCode(APIResult.Code_Failed);
                // A missing id here yields "系统错误!", while deliver, confirm and complete use
                // "操作失败!" for the same case.
                data.setMsg("系统错误!");
                return data;
            }
            String url = "https://api.orderdesk.example/api/shop/OrderManager/OrderCancel";
            Map<String, Object> par = new HashMap<String, Object>();
            par.put("orderId", orderId);
            par.put("orderType", orderType);

            HttpResult jsondata = ApiClient.http_get(appContext, url, par, "");

            data.parse(jsondata);
            data.setData(Boolean.parseBoolean(data.getJsonData()));
        } catch (Exception e) {
            e.printStackTrace();
            data.setCode(APIResult.Code_Failed);
            data.setMsg("操作失败!");
        }
        return data;
    }

    /** 删除订单中的商品 **/
    public static APIResult<Boolean> OrderDelete(MyApplication appContext, String orderId,
                                                 int orderType, String productId) {

        APIResult<Boolean> data = new APIResult<Boolean>();
        try {
            if (!appContext.isNetworkConnected()) {
                data.setCode(APIResult.Code_Failed);
                data.setMsg("请检查网络!");
                return data;
            }
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(productId)) {
                data.setCode(APIResult.Code_Failed);
                data.setMsg("系统错误!");
                return data;
            }
            String url = "https://api.orderdesk.example/api/shop/OrderManager/OrderShopDel";
            Map<String, Object> par = new HashMap<String, Object>();
            par.put("orderId", orderId);
            par.put("orderType", orderType);
            // The product id goes to the server under the key shopDelId.
            par.put("shopDelId", productId);

            HttpResult jsondata = ApiClient.http_get(appContext, url, par, "");

            data.parse(jsondata);
            data.setData(Boolean.parseBoolean(data.getJsonData()));
        } catch (Exception e) {
            e.printStackTrace();
            data.setCode(APIResult.Code_Failed);
            data.setMsg("操作失败!");
        }
        return data;
    }

    /** 打印小票 **/
    public static APIResult<Boolean> OrderPrint(MyApplication appContext, String orderId, String companyId) {

        APIResult<Boolean> data = new APIResult<Boolean>();
        // The helper is created before the try so that the catch block can still record the print
        // and the finally block can close the helper.
        EShopDBHelper<Boolean> dbHelper = new EShopDBHelper<Boolean>(appContext);
        try {
            if (!appContext.isNetworkConnected()) {
                //无网络时记入本地打印次数缓存
                dbHelper.UpdatePrintCount(orderId, companyId);
                // The offline branch returns without setting a failure code, so the caller gets
                // the default APIResult. It also runs before the id check, so the cache is updated
                // with whatever ids were passed.
                return data;
            }
            if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(companyId)) {
                data.setCode(APIResult.Code_Failed);
                data.setMsg("系统错误!");
                return data;
            }

            // The count sent is the cached count plus one. With no cache entry, 1 is sent; with a
            // cached count of 2, 3 is sent.
            int printCount = 1;
            OrderPrintCache cache = dbHelper.GetByOrderPrintId(orderId, companyId);//先找缓存，再去服务器同步最新数据
            if(cache!=null){
                printCount = cache.getPrintCount()+1;
            }

            String url = "https://api.orderdesk.example/api/shop/OrderManager/OrderPrint";
            Map<String, Object> par = new HashMap<String, Object>();
            par.put("orderId", orderId);
            par.put("printCount", printCount);

            HttpResult jsondata = ApiClient.http_get(appContext, url, par, "");
            data.parse(jsondata);
            data.setData(Boolean.parseBoolean(data.getJsonData()));

            // On success the cache entry is removed, so the next print of this order starts again
            // from 1. On any other code, UpdatePrintCount records the print so that
            // UploadAllPrintCountCache can send it later.
            if(data.getCode()==APIResult.Code_OK){
                //移除缓存
                dbHelper.RemovePrintCountByOrderId(orderId, companyId);
            }else{
                //失败后更新缓存
                dbHelper.UpdatePrintCount(orderId, companyId);
            }

        } catch (Exception e) {
            // An exception also records the print locally, so a print is cached whether it fails
            // through the server code or through an exception.
            e.printStackTrace();
            data.setCode(APIResult.Code_Failed);
            data.setMsg("操作失败!");

            //失败后更新缓存
            dbHelper.UpdatePrintCount(orderId, companyId);
        } finally {
            dbHelper.close();
        }
        return data;
    }

    /** 返回订单缓存打印次数 **/
    public static int GetOrderPrintCountCache(MyApplication appContext, String orderId, String companyId) {

        // Returns 0 when there is no cache entry or the lookup throws; otherwise it returns the
        // stored count without adding one.
        int printCount = 0;
        EShopDBHelper<Boolean> dbHelper = new EShopDBHelper<Boolean>(appContext);
        try {
            OrderPrintCache cache = dbHelper.GetByOrderPrintId(orderId, companyId);
            if(cache!=null){
                printCount = cache.getPrintCount();
            }
        } catch (Exception e) {
            // The return inside catch still runs the finally block, so the helper is closed on
            // this path too.
            return printCount;
        } finally {
            dbHelper.close();
        }
        return printCount;
    }

    /** 上传所有缓存的打印次数 **/
    public static void UploadAllPrintCountCache(MyApplication appContext, String companyId) {

        EShopDBHelper<Boolean> dbHelper = new EShopDBHelper<Boolean>(appContext);
        try {
            // When offline or without a company id, nothing is sent and every cached entry is
            // kept.
            if (!appContext.isNetworkConnected() || TextUtils.isEmpty(companyId)) {
                return;
            }

            //所有缓存
            ArrayList<OrderPrintCache> list = dbHelper.GetByOrderPrintList(companyId);
            // This is the same endpoint as OrderPrint, but here the stored count is sent as is,
            // because these entries record prints that have already happened.
            String url = "https://api.orderdesk.example/api/shop/OrderManager/OrderPrint";
            // Each entry is removed only when its own request returns Code_OK. An exception stops
            // the loop: entries already removed stay removed, and the rest stay cached for the
            // next call.
            for(OrderPrintCache cache : list){

                APIResult<Boolean> data = new APIResult<Boolean>();
                Map<String, Object> par = new HashMap<String, Object>();
                par.put("orderId", cache.getOrderId());
                par.put("printCount", cache.getPrintCount());

                HttpResult jsondata = ApiClient.http_get(appContext, url, par, "");
                data.parse(jsondata);

                if(data.getCode()==APIResult.Code_OK){
                    //移除缓存
                    dbHelper.RemovePrintCountByOrderId(cache.getOrderId(), companyId);
                }else{
                    //失败时保留缓存，下次再传（没有新的打印，次数不变）
                }
            }
        } catch (Exception e) {
            //上传失败时保留缓存，下次再传
        } finally {
            dbHelper.close();
        }
    }
}
