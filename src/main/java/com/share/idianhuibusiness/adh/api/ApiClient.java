/*
 * Sends JSON GET and POST requests and fetches images over HTTP, wrapping failures in
 * AppException. Each API request carries a session header, a client user-agent header and an ETag
 * header. The user agent is built once, and the session value is cached in a static field: it is
 * loaded from the application's stored properties and replaced whenever a POST response returns
 * the session header. Each call creates a fresh client, makes at most three attempts on
 * IOException, accepts only status 200, and returns the body plus any ETag in an HttpResult.
 */
package com.share.idianhuibusiness.adh.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.share.idianhuibusiness.AppException;
import com.share.idianhuibusiness.MyApplication;
import com.share.idianhuibusiness.adh.helper.PackageUtils;
import com.share.idianhuibusiness.adh.model.HttpResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Http连接工具
 *  - 支持GET/POST
 *  - 封装异常信息
 */
public class ApiClient {
	
	/**
	 * Used as both the connect timeout and the socket-read timeout, in milliseconds, so a stalled
	 * read fails after 30 s.
	 */
	private final static int TIMEOUT_CONNECTION = 30000;	//Http客户端的连接超时时间
	/**
	 * Counts total attempts, not retries after the first: with 3, a call tries at most three
	 * times, with two one-second pauses between them.
	 */
	private final static int RETRY_TIME = 3;				//Http连接失败后重连最大次数
	private static String appUserAgent;					//UA 头部字段
    private static String appHeaderValue;				//Cookie 头部字段
	private static final String HEADER_AGENT_KEY = "ua";
	private static final String HEADER_KEY = "ck";
    private static final String HEADER_ETAG_KEY = "ETag";		//ETag 头部字段

    /**
     * Sets the cache to the empty literal, which getHeaderValue treats as unset, so the next
     * request reloads the stored property; the stored property itself is not changed here.
     */
    public static void cleanHeaderValue() {
        appHeaderValue = "";
    }

    /**
     * Lazily fills the static cache from the application property that http_post writes, so a
     * value saved there is picked up whenever the field is empty.
     */
    public static String getHeaderValue(MyApplication appContext) {
        if(appHeaderValue == null || appHeaderValue == "") appHeaderValue = appContext.getProperty("appHeaderValue");
        return appHeaderValue;
    }

	
	/**
	 * 获取appUserAgent
	 * @param appContext
	 * @return
	 */
	private static String getUserAgent(MyApplication appContext)
	{
		// Built only once per process. The result has the form
		// AdhShopApp|versionName|versionCode|Android|release|model|appId, because '|' + String
		// concatenates as a string.
		if(appUserAgent == null || appUserAgent == "") {
            StringBuilder ua = new StringBuilder("AdhShopApp");
            ua.append('|' + PackageUtils.getAppVersionName(appContext));      //App版本
            ua.append('|' + String.valueOf(PackageUtils.getAppVersionCode(appContext)));
            ua.append("|Android" + "|" + Build.VERSION.RELEASE + "|" + Build.MODEL); //手机型号
            ua.append("|" + appContext.getAppId());//客户端唯一标识
            appUserAgent = ua.toString();
        }
		return appUserAgent;
	}
	
	private static DefaultHttpClient getHttpClient()
	{  
        // Creates a new client for every attempt, so no connection or cookie-store state carries
        // over between requests; session state travels only in the custom header.
        DefaultHttpClient httpClient = new DefaultHttpClient();
		return httpClient;
	}
	
	/**
	 * Sets the same headers as getHttpPost, minus the charset entries. Timeouts are applied to
	 * this request's params, not to the client.
	 */
	private static HttpGet getHttpGet(String url, String cookie, String user_agent, String eTag) {
		HttpGet httpRequest = new HttpGet(url);
		httpRequest.setHeader("Accept", "application/json");
        httpRequest.setHeader("Content-type", "application/json");
		httpRequest.setHeader(HEADER_KEY, cookie);
		httpRequest.setHeader(HEADER_AGENT_KEY, user_agent);
		httpRequest.setHeader(HEADER_ETAG_KEY, eTag);
		HttpConnectionParams.setConnectionTimeout(httpRequest.getParams(), TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpRequest.getParams(), TIMEOUT_CONNECTION);
		return httpRequest;
	}

	/**
	 * Besides the GET headers, it marks the body as UTF-8 both as a charset header and as a
	 * request parameter; the JSON overloads also build their entities in UTF-8.
	 */
	private static HttpPost getHttpPost(String url, String cookie, String user_agent, String eTag)
	{
		HttpPost httpRequest = new HttpPost(url);
        httpRequest.setHeader("Accept", "application/json");
        httpRequest.setHeader("Content-type", "application/json");
		httpRequest.setHeader(HEADER_KEY, cookie);
		httpRequest.addHeader("charset", HTTP.UTF_8);
		httpRequest.setHeader(HEADER_AGENT_KEY, user_agent);
		httpRequest.setHeader(HEADER_ETAG_KEY, eTag);
		httpRequest.getParams().setParameter("charset", HTTP.UTF_8);
		HttpConnectionParams.setConnectionTimeout(httpRequest.getParams(), TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpRequest.getParams(), TIMEOUT_CONNECTION);
		return httpRequest;
	}
	
	/**
	 * 组装Get方式的Url
	 * 
	 * @param p_url
	 * @param params
	 * @return
	 */
	public static String makeGetUrl(String p_url, Map<String, Object> params) {
		// Null params return p_url unchanged.
		if(params != null){
			StringBuilder url = new StringBuilder(p_url);
			// Starts a query only when none exists; an existing query such as a?x=1 just gets
			// &name=value pairs appended.
			if (url.indexOf("?") < 0)
				url.append('?');
	
			for (String name : params.keySet()) {
				url.append('&');
				url.append(name);
				url.append('=');
				// 参数值做URL编码，空格、&、=、#不会拆开参数
				url.append(Uri.encode(String.valueOf(params.get(name))));
			}
			// Removes the stray & after a fresh ?: a with {k: "a b"} becomes a?&k=a%20b and then
			// a?k=a%20b. An empty map leaves a trailing ?, and a null value is sent as the text
			// null.
			p_url = url.toString().replace("?&", "?");
		}
		return p_url;
	}
	/**
	 * GET获取数据
	 * @param appContext 上下文信息
     * @param url
	 * @param params 参数
	 * @return
	 */
	public static HttpResult http_get(MyApplication appContext, String url,
			Map<String, Object> params, String eTag)
			throws AppException, HttpException {
		
		// Read before the loop, so every attempt in this call sends the same session and
		// user-agent values.
		String cookie = getHeaderValue(appContext);
		String userAgent = getUserAgent(appContext);
		
		//定义获取的httpResult
		HttpResult pRet = new HttpResult();

		url = makeGetUrl(url, params);

		// Counts failed attempts; the loop is left by break on success or by a throw.
		int time = 0;
		// Only IOException is retried, with a 1 s pause between attempts. After the third failure,
		// or when the thread is interrupted in the pause, it is rethrown as a network AppException.
		do {
			try {  
				DefaultHttpClient httpClient = getHttpClient();
	
				HttpGet httpGet = getHttpGet(url, cookie, userAgent, eTag);
				HttpResponse response = httpClient.execute(httpGet);
				int statusCode = response.getStatusLine().getStatusCode();
				//只接受200可读数据
				if (statusCode != HttpStatus.SC_OK) {
					// Any status other than 200, such as a not-modified reply, becomes an HTTP
					// AppException carrying the code.
					throw AppException.http(statusCode);
				} else if(statusCode == HttpStatus.SC_OK){
					HttpEntity entity = response.getEntity();
					// Reads the whole body as a string using the entity's declared charset,
					// falling back to ISO-8859-1 when none is given.
					String jsonstr = EntityUtils.toString(entity);
					pRet.setJson(jsonstr);

                    //获取ETag
                    Header[] headerETag = response
                            .getHeaders(HEADER_ETAG_KEY);
                    // Only the first ETag header is kept; without one, setETag is not called.
                    if (headerETag != null && headerETag.length > 0)
                    {
                        pRet.setETag(headerETag[0].getValue());
                    }
				}
				break;
			} catch (IOException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						// 线程已被中断：保留中断状态，不再重试
						Thread.currentThread().interrupt();
						throw AppException.network(e);
					}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				throw AppException.network(e);
			}
		} while (time < RETRY_TIME);

		// Reached only after a successful attempt, since the third failure throws.
		return pRet;
	}
	
	/**
	 * POST获取数据
     * @param appContext 上下文信息
	 * @param p_url
	 * @param jsonparms
	 * @return
	 */
	public static HttpResult http_post(MyApplication appContext, String p_url,
			StringEntity jsonparms, String eTag) throws AppException {
		// Unlike GET, this call may replace the session value below, but every attempt sends the
		// header value read here.
		String cookie = getHeaderValue(appContext);
		String userAgent = getUserAgent(appContext);
		//定义获取的httpResult
		HttpResult pRet = new HttpResult();


		int time = 0;
		do {
			try {
				DefaultHttpClient httpClient = getHttpClient();
				HttpPost httpPost = getHttpPost(p_url, cookie, userAgent, eTag);
				// A null entity sends a POST with no body.
				if (jsonparms != null) {
					httpPost.setEntity(jsonparms);
				}
				HttpResponse response = httpClient.execute(httpPost);
				int statusCode = response.getStatusLine().getStatusCode();
				if(statusCode != HttpStatus.SC_OK){
					throw AppException.http(statusCode);
				} else if(statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					String jsonstr = EntityUtils.toString(entity);
					pRet.setJson(jsonstr);
					//get cookie
                    Header[] headerCookie = response
                            .getHeaders(HEADER_KEY);
                    if(headerCookie != null && headerCookie.length > 0){
                        // Only POST responses update the session. The new value replaces the cache
                        // at once and is saved as a property, so later GETs and POSTs send it.
                        appHeaderValue = headerCookie[0].getValue();
                        appContext.setProperty("appHeaderValue", appHeaderValue);
                    }
                    //获取ETag
                    Header[] headerETag = response
                            .getHeaders(HEADER_ETAG_KEY);
                    if (headerETag != null && headerETag.length > 0)
                    {
                        pRet.setETag(headerETag[0].getValue());
                    }
				}
				break;
			} catch (IOException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						// 线程已被中断：保留中断状态，不再重试
						Thread.currentThread().interrupt();
						throw AppException.network(e);
					}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				throw AppException.network(e);
			}
		} while (time < RETRY_TIME);

		return pRet;
	}
	
	/**
	 * POST获取数据  使用的是JSON对象
	 * @param appContext
	 * @param p_url
	 * @param jsonParams
	 * @return
	 */
	public static HttpResult http_post(MyApplication appContext, String p_url,
			JSONObject jsonParams, String eTag) throws AppException {
		// A null object is sent as {}.
		if(jsonParams == null){
			jsonParams = new JSONObject();
		}
		StringEntity jsonStr = null;
		try {
			// On UnsupportedEncodingException, jsonStr stays null, so the request goes out with no
			// body.
			jsonStr = new StringEntity(jsonParams.toString(),HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return http_post(appContext, p_url, jsonStr, eTag);
	}
	
	/**
	 * POST获取数据  使用的是JSONArray对象
	 * @param appContext
	 * @param p_url
	 * @param jsonArrays
	 * @return
	 */
	public static HttpResult http_post(MyApplication appContext, String p_url,
			JSONArray jsonArrays, String eTag) throws AppException {
		// A null array is sent as [].
		if(jsonArrays == null){
			jsonArrays = new JSONArray();
		}

		StringEntity jsonStr = null;
		try {
			jsonStr = new StringEntity(jsonArrays.toString(),HTTP.UTF_8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return http_post(appContext, p_url, jsonStr, eTag);
	}
	
	/*-------------------------------获取图片--------------------------------*/
	/**
	 * 获取网络图片
	 * @param url
	 * @return
	 */
	public static Bitmap getNetBitmap(String url) throws AppException {
		//定义返回实体对象
		Bitmap bitmap = null;
		int time = 0;
		do {
			try {  
				DefaultHttpClient httpClient = getHttpClient();
				// Unlike API calls, this sends no session, UA or ETag headers; the timeouts are
				// the same.
				HttpGet httpGet = new HttpGet(url);
				HttpConnectionParams.setConnectionTimeout(httpGet.getParams(), TIMEOUT_CONNECTION);
				HttpConnectionParams.setSoTimeout(httpGet.getParams(), TIMEOUT_CONNECTION);
				HttpResponse response = httpClient.execute(httpGet);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					throw AppException.http(statusCode);
				}
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				// decodeStream returns null for data it cannot decode, so the caller may get null
				// even when the status is 200.
				bitmap = BitmapFactory.decodeStream(content);
				content.close();
				return bitmap;
			}catch (IOException e) {
				time++;
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						// 线程已被中断：保留中断状态，不再重试
						Thread.currentThread().interrupt();
						// Unlike the API calls, image failures, including an interrupted pause,
						// are reported through AppException.http with the IOException rather than
						// through AppException.network.
						throw AppException.http(e);
					}
					continue;
				}
				// 发生网络异常
				e.printStackTrace();
				throw AppException.http(e);
			}
		} while (time < RETRY_TIME);
		
		return bitmap;
	}

}
