/*
 * Tests Bluetooth printing end to end. printerNearby grants permissions and names a remote device,
 * and connected() connects the app's PrintManager to it. A Printer thread acts as the printer on
 * the other end of the socket. The tests check the ticket preview and the screen's Bluetooth
 * prompts, the exact bytes sent for tickets, commands and bitmaps, and how print counts reach the
 * server, including through the offline cache.
 */
package com.share.idianhuibusiness.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.share.idianhuibusiness.AppTest;
import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.activity.ActivityDeviceList;
import com.share.idianhuibusiness.activity.ActivityLogin_;
import com.share.idianhuibusiness.activity.ActivityMain_;
import com.share.idianhuibusiness.activity.ActivityPrint_;
import com.share.idianhuibusiness.adh.services.OrderSvc;
import com.share.idianhuibusiness.model.Order;
import com.share.idianhuibusiness.util.OrderPrint;
import com.velverel.xlistview.XListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowToast;

/** Issue: Bluetooth printing. Robolectric's Bluetooth shadows stand in for the printer. */
public class PrintTest extends AppTest {
	private BluetoothAdapter adapter;
	private BluetoothDevice device;

	@Before
	public void printerNearby() {
		shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		adapter = BluetoothAdapter.getDefaultAdapter();
		// The fixed address is what the device list shows after the name SP300.
		device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("SP300");
	}

	/** Reads what the app writes to the socket; answering, it says OK (or its answer) after each burst. */
	private class Printer extends Thread {
		private final ByteArrayOutputStream received = new ByteArrayOutputStream();
		private final InputStream fromApp;
		private final OutputStream toApp;
		private final String answer;

		Printer(boolean answering) throws IOException {
			// An answering printer replies OK\r\n after each burst; null makes a silent printer.
			this(answering ? "OK\r\n" : null);
		}

		Printer(String answer) throws IOException {
			// The socket's shadow gives both ends: the sink holds what the app writes, and the
			// feeder supplies what the app reads.
			ShadowBluetoothSocket socket = shadowOf(
					device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
			fromApp = socket.getOutputStreamSink();
			toApp = socket.getInputStreamFeeder();
			this.answer = answer;
			// Runs as a daemon, so a reader still blocked when a test ends does not keep the JVM
			// alive.
			setDaemon(true);
			start();
		}

		@Override
		public void run() {
			byte[] buffer = new byte[4096];
			try {
				// read returns -1 once the app's side closes; any exception also ends the loop.
				for (int read; (read = fromApp.read(buffer)) != -1;) {
					synchronized (received) {
						received.write(buffer, 0, read);
					}
					// The 30 ms pause lets the rest of a write arrive, so a burst with available()
					// at 0 gets a single answer.
					Thread.sleep(30);
					if (answer != null && fromApp.available() == 0) {
						toApp.write(answer.getBytes());
						toApp.flush();
					}
				}
			} catch (Exception e) {
				// The test is over.
			}
		}

		byte[] bytes() {
			// received is locked because the thread writes it while the test reads it.
			synchronized (received) {
				return received.toByteArray();
			}
		}

		boolean received(byte[] part) {
			return indexOf(bytes(), part) >= 0;
		}
	}

	private static int indexOf(byte[] all, byte[] part) {
		// Compares part at each start index in turn; an empty part matches at 0, and -1 means
		// absent.
		for (int i = 0; i + part.length <= all.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(all, i, i + part.length), part)) {
				return i;
			}
		}
		return -1;
	}

	private static byte[] gb2312(String text) {
		// Expected ticket text is encoded as GB2312 so it can be found in the printer's raw bytes.
		return text.getBytes(Charset.forName("GB2312"));
	}

	/** The app's print manager, connected to the printer. */
	private PrintManager connected() {
		shadowOf(adapter).setEnabled(true);
		// Reuses the app's manager if one is set, or creates one on the main looper and stores it,
		// so screens that read the app's manager see this connection.
		PrintManager manager = app().getPrintManager();
		if (manager == null) {
			manager = new PrintManager(app(), new Handler(Looper.getMainLooper()));
			app().setPrintManager(manager);
		}
		manager.connect(device);
		PrintManager connecting = manager;
		// Returns only once getState reports 3, the state the tests wait for before sending.
		waitFor(() -> connecting.getState() == 3);
		return manager;
	}

	private static Order order(String id) {
		// Wraps the server record's JSON in a one-element array, because parseList reads a list.
		return Order.parseList("[" + serverOrder(id).toJSONString() + "]").get(0);
	}

	private static ActivityPrint_ printScreen() {
		Intent intent = new Intent(app(), ActivityPrint_.class);
		// Opens the print screen for order o6 with order type 2 without going through the list.
		intent.putExtra(ActivityPrint_.INTENTKEY_ORDER_PRINTORDER, order("o6"));
		intent.putExtra(ActivityPrint_.INTENTKEY_INT_ORDERTYPE, 2);
		return start(ActivityPrint_.class, intent);
	}

	@Test
	public void printButtonShowsTheTicketAndAsksToTurnBluetoothOn() {
		ActivityMain_ main = openOrders(0, 0);
		XListView list = tab(main, TAKEOUT, 2);
		row(list, "202612150006").findViewById(R.id.itemlist_order_btn_print).performClick();
		ActivityPrint_ print = next(main, ActivityPrint_.class);
		String ticket = text(print.getWindow().getDecorView(), R.id.print_txt_preview);
		for (String part : new String[] { "老街面馆", "类型：外卖", "订单号：202612150006", "买家：杨帆",
				"电话：0571-88880006", "支付方式：在线支付", "地址：中山路88号", "下单时间：2026-12-15 11:16:00",
				"打印时间：", "牛肉面", "￥18.50 ×1", "可乐", "合计：￥21.50" }) {
			assertTrue(part, ticket.contains(part));
		}
		// Bluetooth is off in this test, so the screen asks to enable it; cancelling shows a toast
		// and finishes the screen.
		Intent ask = shadowOf(print).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		shadowOf(print).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertEquals(string(R.string.toast_notconnectedbluetootandfinish), ShadowToast.getTextOfLatestToast());
		assertTrue(print.isFinishing());
	}

	@Test
	public void connectPicksADeviceFromTheListAndConnects() {
		shadowOf(adapter).setEnabled(true);
		// With Bluetooth on but nothing connected, print opens the device list instead of
		// printing.
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		ActivityPrint_ print = printScreen();
		assertEquals(string(R.string.print_txt_notconnected), text(print.getWindow().getDecorView(), R.id.print_txt_connectstatus));
		click(print, R.id.print_btn_print);
		assertEquals(ActivityDeviceList.class.getName(), shadowOf(print).getNextStartedActivityForResult().intent.getComponent().getClassName());

		click(print, R.id.print_btn_connect);
		Intent pick = shadowOf(print).getNextStartedActivityForResult().intent;
		ActivityDeviceList devices = start(ActivityDeviceList.class, pick);
		ListView list = (ListView) ((ViewGroup) devices.findViewById(android.R.id.content)).getChildAt(0);
		// Item 1 is the bonded device as name, newline, address. Clicking it finishes the list,
		// and its result is handed back to the print screen by hand.
		assertEquals("SP300\n00:11:22:33:44:55", list.getItemAtPosition(1));
		list.performItemClick(null, 1, 0);
		assertTrue(devices.isFinishing());
		shadowOf(print).receiveResult(pick, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
		waitFor(() -> text(print.getWindow().getDecorView(), R.id.print_txt_connectstatus)
				.equals(string(R.string.print_txt_connected) + "SP300"));
	}

	@Test
	public void printSendsTheTicketThenCountsIt() throws Exception {
		openMain();
		ActivityPrint_ print = printScreen();
		Printer printer = new Printer(true);
		connected();
		click(print, R.id.print_btn_print);
		assertTrue(printer.received(gb2312("订单号：202612150006")));
		assertTrue(printer.received(gb2312("合计：￥21.50")));
		byte[] sent = printer.bytes();
		assertTrue(Arrays.equals(new byte[] { 0x0a, 0x0d, 0x0d }, Arrays.copyOfRange(sent, sent.length - 3, sent.length)));
		// PrintCount rises from 1 to 2 on the server, and the auth-code broadcast follows.
		waitFor(() -> serverOrder("o6").getIntValue("PrintCount") == 2);
		waitFor(() -> broadcasts().contains("action_finishorder_authcode"));
	}

	@Test
	public void aPrintWithoutNetworkIsKeptShownAndUploadedLater() {
		ActivityMain_ main = openOrders(0, 0);
		XListView list = tab(main, TAKEOUT, 2);
		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		// Printed with no network: the cache holds 1 while the server stays at 1. The row already
		// shows 2, the server count plus the cached one.
		OrderSvc.OrderPrint(app(), "o6", "c1001");
		assertEquals(1, OrderSvc.GetOrderPrintCountCache(app(), "o6", "c1001"));
		assertEquals(1, serverOrder("o6").getIntValue("PrintCount"));
		assertEquals("已打印2次", text(row(list, "202612150006"), R.id.itemlist_order_txt_printcount));

		shadowOf(network).setActiveNetworkInfo(online);
		// Restoring the network and sending the refresh broadcast starts the upload of the cached
		// count.
		main.sendBroadcast(new Intent(ActivityMain_.ACTION_REFRESHSLIDING));
		// Sent, then cleared from the cache.
		waitFor(() -> serverOrder("o6").getIntValue("PrintCount") == 2
				&& OrderSvc.GetOrderPrintCountCache(app(), "o6", "c1001") == 0);
	}

	@Test
	public void sendingPrintsTheTicketWhenAPrinterIsConnected() throws Exception {
		XListView list = tab(openOrders(0, 0), TAKEOUT, 2);
		Printer printer = new Printer(true);
		connected();
		// With a printer connected, sending an order prints its ticket and counts the print.
		row(list, "202612150006").findViewById(R.id.itemlist_order_btn_send).performClick();
		confirmDialog();
		waitFor(() -> printer.received(gb2312("订单号：202612150006")));
		waitFor(() -> serverOrder("o6").getIntValue("PrintCount") == 2);
	}

	@Test
	public void printerCommandsWriteTheirBytes() throws Exception {
		Printer printer = new Printer(false);
		BlueToothPrint commands = new BlueToothPrint(connected());
		// The expected bytes form one contiguous sequence, so the six commands must reach the
		// printer in call order with nothing written between them.
		commands.printBarcode((byte) 73, (byte) 80, (byte) 2, (byte) 0, "123".getBytes());
		commands.cmdIncreaseFontSize((byte) 2);
		commands.cmdIncreaseHorizontalFontSize((byte) 9);
		commands.cmdEnableUnderLine();
		commands.cmdLineSpace();
		commands.cmdForwardLine((byte) 1);
		waitFor(() -> printer.received(new byte[] { 0x1e, 0x42, 73, 80, 2, 0, 3, '1', '2', '3', 0x0a,
				0x1b, 0x57, 2, 0x1b, 0x55, 6, 0x1b, 0x2b, 1, 0x1b, 0x31, 3, 0x1b, 0x66, 1, 1 }));

		// A black bitmap, 376 dots wide once scaled, goes out 20 rows of 47 bytes at a time; the
		// silent printer never asks for the next rows.
		commands.printBitmap(Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888));
		// 47 bytes hold one 376-dot row at 8 dots a byte, and each byte is 0xff because every dot
		// is set.
		byte[] rows = new byte[20 * 47];
		Arrays.fill(rows, (byte) 0xff);
		waitFor(() -> printer.received(new byte[] { 0x1c, 0x39, 0x77, 0x01, 20, 0x00, 0x00 }) && printer.received(rows));
	}

	@Test
	public void aBitmapGoesOutRowByRowAndLightGreyStaysBlank() throws Exception {
		// Answering m after each burst lets the bitmap go on past its first 20 rows, down to the
		// final chunk of 7.
		Printer printer = new Printer("m");
		BlueToothPrint commands = new BlueToothPrint(connected());
		// 47 rows once scaled: 20, 20, then the last 7.
		commands.printBitmap(Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888));
		assertTrue(printer.received(new byte[] { 0x1c, 0x39, 0x77, 0x01, 7, 0x00, 0x00 }));
		Bitmap grey = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
		// Light grey 0xffc0c0c0 goes out as a full 20-row chunk of zero bytes, so no dot is
		// printed.
		grey.eraseColor(0xffc0c0c0);
		commands.printBitmap(grey);
		assertTrue(printer.received(new byte[20 * 47]));
	}

	@Test
	public void aReopenedPrintScreenShowsTheConnection() {
		shadowOf(adapter).setEnabled(true);
		printScreen();
		// The second screen is opened before connecting, so its status label must follow the later
		// connection.
		ActivityPrint_ again = printScreen();
		connected();
		waitFor(() -> text(again.getWindow().getDecorView(), R.id.print_txt_connectstatus)
				.equals(string(R.string.print_txt_connected) + "SP300"));
	}

	@Test
	public void printTestRunsEveryStepWhileThePrinterAnswers() throws Exception {
		Printer printer = new Printer(true);
		// Both the test text and the barcode reach a printer that keeps answering OK.
		new BlueToothPrint(connected()).printTest();
		assertTrue(printer.received(gb2312("字符横纵向放大2倍")));
		assertTrue(printer.received(new byte[] { 0x1e, 0x42, '4', 'P', '2', '0', 0x0d }));
	}

	@Test
	public void aPrinterThatNeverAnswersFailsThePrint() throws Exception {
		Printer printer = new Printer(false);
		connected();
		// print returns false when the printer never answers, even though the ticket bytes were
		// sent.
		assertFalse(new OrderPrint(start(ActivityLogin_.class), order("o6"), 2).print());
		assertTrue(printer.received(gb2312("订单号：202612150006")));
	}
}
