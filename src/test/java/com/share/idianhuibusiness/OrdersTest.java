/*
 * Drives the order lists of the main screen against the test backend. Each test opens a tab and
 * presses a button on an order row found by its code. It then answers the confirmation dialog and
 * waits for both the list and the server record to change. Status numbers are read back through
 * serverOrder, so each check covers what the app sent as well as what it shows. openFinish leads
 * from a row of a second order list into the finish screen, where the buyer's code is checked.
 */
package com.share.idianhuibusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.share.idianhuibusiness.activity.ActivityFinishOrder_;
import com.share.idianhuibusiness.activity.ActivityMain_;
import com.velverel.xlistview.XListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue: order operations, room orders and finishing an order. */
public class OrdersTest extends AppTest {

	/**
	 * Returns the product view at index inside a row's product container, in the order the row
	 * lists them.
	 */
	private static View product(View row, int index) {
		return ((ViewGroup) row.findViewById(R.id.itemlist_order_ll_products)).getChildAt(index);
	}

	@Test
	public void confirmMovesTheOrderOutOfItsTab() {
		XListView list = tab(openOrders(0, 0), TAKEOUT, 0);
		row(list, "202612150002").findViewById(R.id.itemlist_order_btn_confirm).performClick();
		confirmDialog();
		// Waits until the row has left tab 0; status 2 on the server is what the confirm stored.
		waitFor(() -> !codes(list).contains("202612150002"));
		assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, serverOrder("o2").getIntValue("Status"));
		assertTrue(broadcasts().contains("action_refreshsliding"));
	}

	@Test
	public void cancelMovesTheOrderOutOfItsTab() {
		XListView list = tab(openOrders(0, 0), TAKEOUT, 1);
		row(list, "202612150005").findViewById(R.id.itemlist_order_btn_cancel).performClick();
		confirmDialog();
		// Order 202612150005 is the only row in tab 1, so an empty list means it moved out; status
		// 0 is what the cancel stored.
		waitFor(() -> codes(list).isEmpty());
		assertEquals(0, serverOrder("o5").getIntValue("Status"));
	}

	@Test
	public void deletingAProductDropsItsLineFromTheTotal() {
		XListView list = tab(openOrders(0, 0), TAKEOUT, 0);
		View row = row(list, "202612150001");
		assertEquals("￥39.00", text(row, R.id.itemlist_order_txt_totalprice));
		product(row, 0).findViewById(R.id.rlorderproduct_btn_delete).performClick();
		confirmDialog();
		// The total drops from ￥39.00 to ￥2.00, so the deleted first product accounted for ￥37.00.
		// The row is looked up again on each poll rather than reused, so a redrawn row is still
		// found.
		waitFor(() -> text(row(list, "202612150001"), R.id.itemlist_order_txt_totalprice).equals("￥2.00"));
		assertEquals(1, ((ViewGroup) row(list, "202612150001").findViewById(R.id.itemlist_order_ll_products)).getChildCount());
		// The server's AccountPrice equals the new shown total, so the recalculated price was
		// sent, not only drawn.
		assertEquals(2.0, serverOrder("o1").getDoubleValue("AccountPrice"), 0.001);
	}

	@Test
	public void theOnlyProductAndAPromotionProductAreNotDeleted() {
		XListView list = tab(openOrders(0, 0), TAKEOUT, 0);
		// Order 202612150002 has a single product, so pressing its delete button only shows a
		// toast.
		product(row(list, "202612150002"), 0).findViewById(R.id.rlorderproduct_btn_delete).performClick();
		assertEquals(string(R.string.toast_orderlist_cantdelete), ShadowToast.getTextOfLatestToast());
		// Product 1 of order 202612150001 is a promotion product: another toast, no confirmation
		// dialog, and the server keeps both product lines.
		product(row(list, "202612150001"), 1).findViewById(R.id.rlorderproduct_btn_delete).performClick();
		assertEquals(string(R.string.toast_orderlist_cantdeleteactive), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
		assertEquals(2, serverOrder("o1").getJSONArray("ShopOrder").size());
	}

	@Test
	public void sendingAPaidOrderDeliversIt() {
		// Tab 2 holds orders 202612150006 and 202612150007; after 006 is sent only 007 remains,
		// and status 6 is what the send stored.
		XListView list = tab(openOrders(0, 0), TAKEOUT, 2);
		row(list, "202612150006").findViewById(R.id.itemlist_order_btn_send).performClick();
		confirmDialog();
		waitFor(() -> codes(list).equals(Arrays.asList("202612150007")));
		assertEquals(6, serverOrder("o6").getIntValue("Status"));
	}

	private ActivityFinishOrder_ openFinish() {
		// Uses openOrders(1, 0) and presses finish on order 202612150011 in tab 2 of
		// ManagerOrderEat_5, then returns the finish screen that this opens.
		ActivityMain_ main = openOrders(1, 0);
		XListView list = tab(main, "ManagerOrderEat_5", 2);
		row(list, "202612150011").findViewById(R.id.itemlist_order_btn_finish).performClick();
		return next(main, ActivityFinishOrder_.class);
	}

	@Test
	public void finishShowsTheOrderAndTheBuyersCodeCompletesIt() {
		ActivityFinishOrder_ finish = openFinish();
		View screen = finish.getWindow().getDecorView();
		assertEquals("202612150011", text(screen, R.id.finishorder_order_txt_ordercode));
		assertEquals("2026-12-15 11:21:00", text(screen, R.id.finishorder_order_txt_time));
		assertEquals("郑凯", text(screen, R.id.finishorder_order_txt_receivername));
		assertEquals("0571-88880011", text(screen, R.id.finishorder_order_txt_receiverphone));
		assertEquals("堂食3号桌", text(screen, R.id.finishorder_order_txt_receiveraddress));
		assertEquals("在线支付", text(screen, R.id.finishorder_order_txt_payway));
		assertEquals("￥43.00", text(screen, R.id.finishorder_order_txt_totalprice));
		ViewGroup products = (ViewGroup) finish.findViewById(R.id.finishorder_order_ll_products);
		assertEquals(2, products.getChildCount());
		assertEquals("￥18.50", text(products.getChildAt(0), R.id.rlorderproduct_txt_price));
		assertEquals("×2", text(products.getChildAt(0), R.id.rlorderproduct_txt_count));
		// Only the second product carries the group-buy mark; the first, ￥18.50 ×2, is a plain
		// line.
		assertFalse(products.getChildAt(0).findViewById(R.id.rlorderproduct_img_groupbuy).isShown());
		assertTrue(products.getChildAt(1).findViewById(R.id.rlorderproduct_img_groupbuy).isShown());

		// Code 6688 is accepted: the screen finishes, a toast shows, the auth-code action is
		// broadcast and the server moves the order to status 10.
		type(finish, R.id.finishorder_edt_authcode, "6688");
		click(finish, R.id.finishorder_btn_confirm);
		waitFor(() -> finish.isFinishing());
		waitForToast("订单已完成");
		assertTrue(broadcasts().contains(ActivityFinishOrder_.ACTION_FINISHORDER_AUTHCODE));
		assertEquals(10, serverOrder("o11").getIntValue("Status"));
	}

	@Test
	public void anEmptyCodeDoesNothingAndAWrongOneShowsTheServerMessage() {
		ActivityFinishOrder_ finish = openFinish();
		// With the code field empty, confirm sends nothing and the screen stays open; settle lets
		// any posted work run before that is checked.
		click(finish, R.id.finishorder_btn_confirm);
		settle();
		assertFalse(finish.isFinishing());
		type(finish, R.id.finishorder_edt_authcode, "1111");
		click(finish, R.id.finishorder_btn_confirm);
		// A wrong code, 1111, shows the server's own message and leaves the order at status 3.
		waitForToast("验证码错误");
		assertFalse(finish.isFinishing());
		assertEquals(3, serverOrder("o11").getIntValue("Status"));
	}

	@Test
	public void callAsksThenDialsTheBuyer() {
		ActivityMain_ main = openOrders(0, 0);
		XListView list = tab(main, TAKEOUT, 2);
		assertEquals("0571-88880006", text(row(list, "202612150006"), R.id.itemlist_order_txt_receiverphone));
		// Calling 202612150007 first shows a confirmation. Nothing starts until it is answered;
		// then a dial intent, not a direct call, carries that row's number.
		row(list, "202612150007").findViewById(R.id.itemlist_order_img_call).performClick();
		assertNull(shadowOf(main).peekNextStartedActivity());
		confirmDialog();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000007", dial.getDataString());
	}

	@Test
	public void roomOrdersAreConfirmedAndCancelled() {
		ActivityMain_ main = openOrders(2, 0);
		// Room orders have their own row buttons. Confirming r1 in the waiting tab moves it into
		// the unpaid tab, which then lists two orders.
		XListView waiting = tab(main, "ManagerOrderRoom_1", 0);
		row(waiting, "202612160001").findViewById(R.id.itemlist_orderroom_btn_confirm).performClick();
		confirmDialog();
		waitFor(() -> codes(waiting).isEmpty());
		assertEquals(2, serverOrder("r1").getIntValue("Status"));
		XListView unpaid = tab(main, "ManagerOrderRoom_1", 1);
		// Waits for two rows, since the unpaid tab loads on its own. Cancelling r2 there leaves r1
		// in place and stores status 0.
		waitFor(() -> codes(unpaid).size() == 2);
		row(unpaid, "202612160002").findViewById(R.id.itemlist_orderroom_btn_cancel).performClick();
		confirmDialog();
		waitFor(() -> codes(unpaid).equals(Arrays.asList("202612160001")));
		assertEquals(0, serverOrder("r2").getIntValue("Status"));
	}
}
