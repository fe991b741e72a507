/*
 * Runs FHttpRequest against a JDK HttpServer on a free local port. Each test sets reply; the
 * handler records the decoded request body in posted and returns the reply, and the Refresh stub
 * keeps the params it receives. A success reaches onRefresh with the parsed answer, the page index
 * and the attached map. A failed answer or a refused connection only shows a toast.
 */
package com.share.idianhuibusiness.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.share.idianhuibusiness.AppTest;
import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.activity.ActivityLogin_;
import com.share.idianhuibusiness.model.ResponseJson;
import com.share.idianhuibusiness.view.dialog.DialogProgress;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Issue: sign-in, job FHttpRequest. A local server answers with the reply each test sets. */
public class FHttpRequestTest extends AppTest {
	private HttpServer server;
	/**
	 * Written by the test thread and read by the server's handler thread, hence volatile; posted
	 * is written by the handler and read by the test.
	 */
	private volatile String reply;
	private volatile String posted;
	private Object[] refreshed;
	private final Refresh refresh = new Refresh() {
		@Override
		public void onRefresh(int taskId, Object... params) {
			refreshed = params;
		}

		@Override
		public void onDoing(int taskId, Object... params) {
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The form body is URL-decoded, so the checks can look for Key=面 as plain text.
			posted = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(),
					StandardCharsets.UTF_8), "UTF-8");
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private FHttpRequest request(String url) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Page_Index 2 is sent in the body and comes back as refreshed[1]; task id 7 is passed to
		// the Refresh callbacks.
		params.put("Page_Index", 2);
		params.put("Key", "面");
		return new FHttpRequest(start(ActivityLogin_.class), refresh, 7, url, params);
	}

	private String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/Order.ashx";
	}

	@Test
	public void successReachesRefreshWithPageIndexAndAttachedParams() {
		reply = "{\"Success\":true,\"Msg\":\"ok\"}";
		FHttpRequest request = request(url());
		HashMap<String, Object> attached = new HashMap<String, Object>();
		request.setAttachParams(attached);
		request.request();
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogProgress);
		waitFor(() -> refreshed != null);
		assertTrue(((ResponseJson) refreshed[0]).isSuccess());
		assertEquals(2, refreshed[1]);
		// The attached map comes back as the same instance, not a copy.
		assertSame(attached, refreshed[2]);
		assertTrue(posted.contains("Page_Index=2") && posted.contains("Key=面"));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedAnswerShowsItsMessageAndTransportFailureItsToast() {
		reply = "{\"Success\":false,\"Msg\":\"没有权限\"}";
		request(url()).request();
		waitForToast("没有权限");
		// Nothing listens on port 1, so the connection fails and the generic failure toast shows;
		// neither failure reaches onRefresh.
		request("http://127.0.0.1:1/api/Order.ashx").request();
		waitForToast(string(R.string.toast_fhttprequest_failed));
		assertNull(refreshed);
	}
}
