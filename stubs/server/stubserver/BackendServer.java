/*
 * Stand-in for the shop's backend server, which can't be had: it answers the app's API calls
 * (shared/backend.md) from the stores, accounts, menu, orders, rooms and version entry in
 * stubs/backend-data.json, on 127.0.0.1 port 80 and, with the key store the build makes, https on
 * port 443, the API on https alone. The JVM's hosts file (stubs/hosts) points the app's host
 * names here. Tests and the start command run it in their own JVM; reset() reloads the data file.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
	private static final String DATA_FILE = "stubs/backend-data.json";
	private static final String IMAGE_DIR = "stubs/images";
	private static final String API = "/api/shop/";
	private static final int WAITING_CONFIRM = 1, WAITING_PAYMENT = 2, PAID = 3, DELIVERED = 6,
			COMPLETE = 10, CANCELLED = 0;
	/** Pay type ids of cash on delivery: a confirmed order is paid at once. */
	private static final List<Integer> CASH_ON_DELIVERY = List.of(3, 4);
	private static final int ROOM_SELL_TYPE = 1;

	private static JSONObject data;
	/** Session token to the store that logged in with it. */
	private static final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private static boolean started;

	private BackendServer() {
	}

	/** Starts the server once per JVM, with the data file freshly loaded. */
	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		reset();
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					BackendServer.handle(exchange);
				} finally {
					exchange.close();
				}
			}
		};
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", handler);
			server.setExecutor(Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "backend-stand-in");
				thread.setDaemon(true);
				return thread;
			}));
			server.start();
		}
		started = true;
	}

	/** Reloads the data file and drops every session. */
	public static synchronized void reset() throws IOException {
		data = JSON.parseObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()),
				StandardCharsets.UTF_8));
		sessions.clear();
	}

	/** The live data, for a caller to look at or change. */
	public static synchronized JSONObject data() {
		return data;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host"));
		if (host.startsWith("img.")) {
			sendFile(exchange, new File(IMAGE_DIR, path.substring(1)), "image/png");
			return;
		}
		if (path.startsWith("/download/")) {
			sendFile(exchange, new File(data().getJSONObject("version").getString("File")),
					"application/vnd.android.package-archive");
			return;
		}
		// The API carries the session token and the orders: it answers over https only.
		if (!(exchange instanceof HttpsExchange)) {
			send(exchange, 403, "text/plain", new byte[0]);
			return;
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String token = exchange.getRequestHeaders().getFirst("ck");
		String eTag = exchange.getRequestHeaders().getFirst("ETag");
		JSONObject answer;
		synchronized (BackendServer.class) {
			if (path.equals(API + "Account/Login")) {
				answer = login(JSON.parseObject(new String(body, StandardCharsets.UTF_8)));
				if (answer.getIntValue("Code") == 0) {
					exchange.getResponseHeaders().set("ck", answer.getString("token"));
					answer.remove("token");
				}
			} else if (token == null || !sessions.containsKey(token)) {
				answer = fail("登录已失效，请重新登录");
			} else {
				if (path.equals(API + "User/Cancel")) {
					sessions.remove(token);
					exchange.getResponseHeaders().set("ck", "");
					answer = ok("true", "已注销");
				} else {
					answer = call(path.substring(API.length()), query, sessions.get(token));
				}
			}
		}
		sendAnswer(exchange, answer, eTag);
	}

	private static JSONObject login(JSONObject request) {
		for (JSONObject store : list(data, "stores")) {
			if (!store.getString("Code").equals(request.getString("Code"))) {
				continue;
			}
			for (JSONObject account : list(store, "accounts")) {
				if (account.getString("UserName").equals(request.getString("UserName"))
						&& account.getString("UserPwd").equals(request.getString("UserPwd"))) {
					account.put("BDUserID", request.getString("BDUserID"));
					account.put("BDChannelID", request.getString("BDChannelID"));
					String token = UUID.randomUUID().toString();
					sessions.put(token, store);
					JSONObject info = new JSONObject(true);
					for (String key : new String[] { "CompanyID", "ProPic", "Name", "DayStatus",
							"OpenedTime", "ClosedTime", "BackPic" }) {
						info.put(key, store.get(key));
					}
					info.put("MasterID", account.getString("MasterID"));
					JSONObject answer = ok(info, "登录成功");
					answer.put("token", token);
					return answer;
				}
			}
		}
		return fail("店铺编号、账号或密码错误");
	}

	private static JSONObject call(String name, Map<String, String> query, JSONObject store) {
		String companyId = store.getString("CompanyID");
		switch (name) {
		case "User/RoleTree":
			JSONObject menu = ok(store.getJSONArray("menu"), "");
			menu.put("CacheTimeOut", data.getIntValue("RoleTreeCacheSeconds"));
			return menu;
		case "OpenOrClose/CompanyOpenClose":
			store.put("DayStatus", Boolean.parseBoolean(query.get("dayStatus")));
			return ok("true", store.getBooleanValue("DayStatus") ? "已开始营业" : "已停止营业");
		case "OrderManager/Order":
		case "OrderManager/OrderSearch":
		case "OrderRoom/GetList":
		case "OrderRoom/OrderRoomSearch":
			return ok(page(find(name, query, companyId), query), "");
		case "Version/AndroidUpdate":
			JSONObject version = (JSONObject) data.getJSONObject("version").clone();
			version.remove("File");
			return ok(version, "");
		}
		boolean room = String.valueOf(ROOM_SELL_TYPE).equals(query.get("orderType"));
		JSONObject order = null;
		for (JSONObject candidate : list(data, room ? "rooms" : "orders")) {
			if (candidate.getString("Id").equals(query.get("orderId"))
					&& candidate.getString("CompanyId").equals(companyId)) {
				order = candidate;
			}
		}
		if (order == null) {
			return fail("订单不存在");
		}
		int status = order.getIntValue("Status");
		switch (name) {
		case "OrderManager/OrderOk":
			if (status != WAITING_CONFIRM) {
				break;
			}
			int payType = order.getIntValue(room ? "PayType" : "PayTypeId");
			order.put("Status", CASH_ON_DELIVERY.contains(payType) ? PAID : WAITING_PAYMENT);
			return ok("true", "接单成功");
		case "OrderManager/OrderCancel":
			if (status != WAITING_CONFIRM && status != WAITING_PAYMENT) {
				break;
			}
			order.put("Status", CANCELLED);
			return ok("true", "订单已取消");
		case "OrderManager/OrderShopDel":
			return deleteProduct(order, query.get("shopDelId"));
		case "OrderManager/Deliver":
			if (status != PAID) {
				break;
			}
			order.put("Status", DELIVERED);
			return ok("true", "已发货");
		case "OrderManager/OrderComplete":
		case "OrderManager/ClosedCycle":
			if (status != PAID && status != DELIVERED) {
				break;
			}
			if (name.endsWith("ClosedCycle")
					&& !order.getString("ValidateCode").equals(query.get("validateCode"))) {
				return fail("验证码错误");
			}
			order.put("Status", COMPLETE);
			return ok("true", "订单已完成");
		case "OrderManager/OrderPrint":
			order.put("PrintCount", order.getIntValue("PrintCount")
					+ Integer.parseInt(query.get("printCount")));
			return ok("true", "打印次数已记录");
		default:
			return fail("未知的接口");
		}
		return fail("订单状态已改变，请刷新");
	}

	/** The orders or rooms of the store that a list or search call asks for. */
	private static List<JSONObject> find(String name, Map<String, String> query, String companyId) {
		boolean room = name.startsWith("OrderRoom");
		String keyWord = query.get("keyWord");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject order : list(data, room ? "rooms" : "orders")) {
			boolean match = order.getString("CompanyId").equals(companyId)
					&& (room || order.getString("SellTypeId").equals(query.get("orderType")));
			if (keyWord != null) {
				match &= (order.getString("OrderCode") + "|" + order.getString(room ? "UserName" : "BuyerUserName")
						+ "|" + order.getString(room ? "Phone" : "BuyerPhone")).contains(keyWord);
			} else {
				match &= order.getString("Status").equals(query.get("status"));
			}
			if (match) {
				found.add(order);
			}
		}
		return found;
	}

	private static JSONObject page(List<JSONObject> found, Map<String, String> query) {
		int pageSize = data.getIntValue("PageSize");
		int pageIndex = Integer.parseInt(query.get("pageIndex"));
		int from = Math.min((pageIndex - 1) * pageSize, found.size());
		JSONObject page = new JSONObject(true);
		page.put("CurrentPageIndex", pageIndex);
		page.put("PageSize", pageSize);
		page.put("TotalItemCount", found.size());
		page.put("TotalPageCount", (found.size() + pageSize - 1) / pageSize);
		page.put("Lst", found.subList(from, Math.min(from + pageSize, found.size())));
		return page;
	}

	private static JSONObject deleteProduct(JSONObject order, String productId) {
		JSONArray products = order.getJSONArray("ShopOrder");
		for (int i = 0; i < products.size(); i++) {
			JSONObject product = products.getJSONObject(i);
			if (!product.getString("ProId").equals(productId)) {
				continue;
			}
			if (order.getIntValue("Status") != WAITING_CONFIRM || products.size() <= 1
					|| product.getIntValue("ActiveType") != 0) {
				return fail("该商品不能删除");
			}
			products.remove(i);
			BigDecimal line = product.getBigDecimal("NowPrice").multiply(product.getBigDecimal("BuyNum"));
			order.put("AccountPrice", order.getBigDecimal("AccountPrice").subtract(line));
			order.put("GoodCount", order.getIntValue("GoodCount") - product.getIntValue("BuyNum"));
			return ok("true", "商品已删除");
		}
		return fail("商品不存在");
	}

	private static JSONObject ok(Object payload, String msg) {
		JSONObject answer = new JSONObject(true);
		answer.put("Code", 0);
		answer.put("Msg", msg);
		answer.put("CacheTimeOut", 0);
		answer.put("Data", payload);
		return answer;
	}

	private static JSONObject fail(String msg) {
		JSONObject answer = ok(null, msg);
		answer.put("Code", 1);
		return answer;
	}

	/**
	 * The ETag is the MD5 of the Data. A cacheable answer whose ETag the client already holds
	 * comes without Data: the client keeps its copy.
	 */
	private static void sendAnswer(HttpExchange exchange, JSONObject answer, String clientETag)
			throws IOException {
		String eTag = md5(JSON.toJSONString(answer.get("Data")));
		if (answer.getIntValue("CacheTimeOut") > 0 && eTag.equals(clientETag)) {
			answer.put("Data", null);
		}
		exchange.getResponseHeaders().set("ETag", eTag);
		send(exchange, 200, "application/json; charset=utf-8",
				JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue)
						.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
		if (file.isFile()) {
			send(exchange, 200, type, Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] bytes)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String rawQuery) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return query;
	}

	private static List<JSONObject> list(JSONObject parent, String key) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (Object item : parent.getJSONArray(key)) {
			items.add((JSONObject) item);
		}
		return items;
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
