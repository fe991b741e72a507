/*
 * Covers the order search screen. open starts it for sell type 2 and types a keyword; search also
 * presses the search button; results returns the result list. The tests check that results take
 * the place of the input panel, that paging and back work, and that an operation on a result
 * changes its shown status in place.
 */
package com.share.idianhuibusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.share.idianhuibusiness.activity.ActivityMain_;
import com.share.idianhuibusiness.activity.ActivitySearch_;
import com.share.idianhuibusiness.view.dialog.DialogProgress;
import com.velverel.xlistview.XListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Issue: order operations, job search. */
public class SearchTest extends AppTest {

	private ActivitySearch_ open(String keyWord) {
		Intent intent = new Intent(app(), ActivitySearch_.class);
		// Sell type 2 is the value the title icon passes while the first orders screen is open, as
		// the first test checks.
		intent.putExtra(ActivitySearch_.INTENTKEY_INT_SELLTYPEID, 2);
		ActivitySearch_ search = start(ActivitySearch_.class, intent);
		type(search, R.id.search_edt_searchcontent, keyWord);
		return search;
	}

	private ActivitySearch_ search(String keyWord) {
		ActivitySearch_ search = open(keyWord);
		click(search, R.id.search_btn_search);
		return search;
	}

	private static XListView results(ActivitySearch_ search) {
		return (XListView) search.findViewById(R.id.search_xlist_result);
	}

	@Test
	public void titleIconOpensSearchForThePickedSellType() {
		ActivityMain_ main = openOrders(0, 0);
		click(main, R.id.title_ibtn_right_0);
		Intent intent = started(main, ActivitySearch_.class);
		assertEquals(2, intent.getIntExtra(ActivitySearch_.INTENTKEY_INT_SELLTYPEID, 0));
	}

	@Test
	public void keyWordListsPagedResultsWithTheirStatus() {
		openMain();
		ActivitySearch_ search = search("2026121500");
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogProgress);
		// A progress dialog is up while the search runs; the list shows once results arrive, with
		// the input panel hidden in its place.
		waitFor(() -> results(search).isShown());
		assertFalse(search.findViewById(R.id.search_ll_input).isShown());
		assertEquals("2026121500", text(search.getWindow().getDecorView(), R.id.search_txt_key));
		// The count label shows 10 while the first page lists only 3 rows; pressing the list
		// footer loads the next page, making 6.
		assertEquals("10", text(search.getWindow().getDecorView(), R.id.search_txt_resultcount));
		assertEquals(3, codes(results(search)).size());
		assertEquals("外卖", text(row(results(search), "202612150001"), R.id.itemlist_order_txt_type));
		assertEquals("待确认", text(row(results(search), "202612150001"), R.id.itemlist_order_txt_status));

		results(search).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> codes(results(search)).size() == 6);
		// Back first returns from the results to the input panel instead of closing the screen.
		search.onBackPressed();
		assertTrue(search.findViewById(R.id.search_ll_input).isShown());
		assertFalse(search.isFinishing());
	}

	@Test
	public void aNameIsFoundAndASearchWithoutMatchesShowsNone() {
		// The server record is renamed first, so the name search has a single known match.
		serverOrder("o6").put("BuyerUserName", "Yang Fan");
		openMain();
		ActivitySearch_ search = search("Yang Fan");
		waitFor(() -> codes(results(search)).equals(Arrays.asList("202612150006")));
		search.onBackPressed();
		type(search, R.id.search_edt_searchcontent, "无此订单");
		click(search, R.id.search_btn_search);
		// A keyword with no match still shows the result view, with a count of 0 and no rows.
		waitFor(() -> results(search).isShown() && text(search.getWindow().getDecorView(), R.id.search_txt_resultcount).equals("0"));
		assertTrue(codes(results(search)).isEmpty());
	}

	@Test
	public void aClosedSearchLetsGoOfItsReceiver() {
		// Building, setting up and destroying the screen must leave no receiver registered for the
		// auth-code action.
		Robolectric.buildActivity(ActivitySearch_.class, new Intent(app(), ActivitySearch_.class)).setup().destroy();
		assertEquals(0, receivers("action_finishorder_authcode"));
	}

	@Test
	public void emptyInputMakesTheButtonCancel() {
		ActivitySearch_ search = open("面");
		assertEquals(string(R.string.search_btn_search), text(search.getWindow().getDecorView(), R.id.search_btn_search));
		// Clearing the field turns the search button's label into cancel, and pressing it then
		// closes the screen.
		type(search, R.id.search_edt_searchcontent, "");
		assertEquals(string(R.string.search_btn_cancel), text(search.getWindow().getDecorView(), R.id.search_btn_search));
		click(search, R.id.search_btn_search);
		assertTrue(search.isFinishing());
	}

	@Test
	public void anOperationOnAResultUpdatesItsStatus() {
		openMain();
		ActivitySearch_ search = search("2026121500");
		waitFor(() -> codes(results(search)).size() == 3);
		row(results(search), "202612150002").findViewById(R.id.itemlist_order_btn_confirm).performClick();
		confirmDialog();
		// Confirming order 002 changes its status label to 待付款 in place.
		waitFor(() -> text(row(results(search), "202612150002"), R.id.itemlist_order_txt_status).equals("待付款"));
		// Cash on delivery is paid once confirmed: a takeout order then waits for delivery.
		row(results(search), "202612150003").findViewById(R.id.itemlist_order_btn_confirm).performClick();
		confirmDialog();
		waitFor(() -> text(row(results(search), "202612150003"), R.id.itemlist_order_txt_status).equals("待配送"));
		// Unlike the order tabs, the result list keeps all three rows after both operations.
		assertEquals(3, codes(results(search)).size());
	}
}
