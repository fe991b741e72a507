/*
 * Wraps one form POST and sends its result to a Refresh callback, tagged with a task id. request
 * turns every parameter value into a string and posts through FinalHttp, with this object as the
 * callback. onStart shows a progress dialog if enabled, and onSuccess or onFailure dismisses it. A
 * reply is parsed as ResponseJson and handed to refresh.onRefresh if it reports success or if
 * failure replies are allowed. Any other reply, and any transport failure, only shows a toast.
 */
package com.share.idianhuibusiness.logic;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.model.ResponseJson;
import com.share.idianhuibusiness.view.dialog.DialogProgress;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Ajax请求封装
 * 
 */
public class FHttpRequest extends AjaxCallBack<String> {

	private int taskId;
	private String url;
	private HashMap<String, Object> params;
	/**
	 * Must be set before request, since onStart reads it when the call begins.
	 */
	private boolean isShowDiaLoading = true;
	/**
	 * When true, replies that report failure also reach onRefresh, so the callback must check the
	 * response itself.
	 */
	private boolean isFialReturn = false;

	private Context context;
	private Refresh refresh;
	private DialogProgress dialogProgress;

	/***
	 * 附带的参数
	 */
	private HashMap<String, Object> attachParams;

	public FHttpRequest(Context context, Refresh refresh, int taskId,
			String url, HashMap<String, Object> params) {
		this.context = context;
		this.refresh = refresh;
		this.taskId = taskId;
		this.url = url;
		this.params = params;
	}

	public HashMap<String, Object> getAttachParams() {
		return attachParams;
	}

	public void setAttachParams(HashMap<String, Object> attachParams) {
		this.attachParams = attachParams;
	}

	public boolean isShowDiaLoading() {
		return isShowDiaLoading;
	}

	public void setShowDiaLoading(boolean isShowDiaLoading) {
		this.isShowDiaLoading = isShowDiaLoading;
	}

	public boolean isFialReturn() {
		return isFialReturn;
	}

	public void setFialReturn(boolean isFialReturn) {
		this.isFialReturn = isFialReturn;
	}

	public void request() {
		AjaxParams aParams = new AjaxParams();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Each value is joined to an empty string, so null becomes "null" and a number
				// becomes its decimal text.
				aParams.put(entry.getKey(), entry.getValue() + "");
			}
		}

		FinalHttp finalHttp = new FinalHttp();
		Log.i("---Url", url + "");
		Log.i("---Params", params + "");
		finalHttp.post(url, aParams, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (isShowDiaLoading) {
			dialogProgress = new DialogProgress(context);
			dialogProgress.show();
		}
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		Log.e("---" + getUrlInterfaceName(url), strMsg + "");

		if (dialogProgress != null)
			dialogProgress.dismiss();
		Toast.makeText(context,
				context.getString(R.string.toast_fhttprequest_failed),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);
		Log.i("---Response", t + "");

		if (dialogProgress != null)
			dialogProgress.dismiss();

		ResponseJson responseJson = JSON.parseObject(t, ResponseJson.class);

		if (responseJson.isSuccess() || isFialReturn) {

			// Always three slots: the response, Page_Index and the attach map. A missing item
			// leaves its slot null, so receivers read by position.
			Object[] backParams = new Object[3];
			backParams[0] = responseJson;
			if (params != null && params.get("Page_Index") != null)
				backParams[1] = params.get("Page_Index");
			if (attachParams != null)
				backParams[2] = attachParams;

			// With no refresh target, the reply is parsed and then dropped.
			if (refresh != null)
				refresh.onRefresh(taskId, backParams);
		} else {
			Toast.makeText(context, responseJson.getMsg(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/***
	 * 截取接口名称
	 * 
	 * @param url
	 * @return
	 */
	private String getUrlInterfaceName(String url) {
		// Takes the text between the last slash and the last dot, e.g. "a/b/GetOrder.ashx" gives
		// "GetOrder".
		return url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
	}
}
