/*
 * Tests the main screen after a real login: the sliding menu and store header, switching the store
 * open or closed, and the order tabs with XListView pull-refresh and load-more. It also covers the
 * back-press exit sequence, the menu refresh broadcast and the role-tree cache read through
 * EShopDBHelper. Most tests change BackendServer's data after logging in and then wait until the
 * screen shows the change. The tab helper picks a pager page and waits until its list's header
 * progress bar is hidden, so a test can read the rows of a loaded list.
 */
package com.share.idianhuibusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.share.idianhuibusiness.activity.ActivityMain_;
import com.share.idianhuibusiness.activity.ActivitySearch_;
import com.share.idianhuibusiness.adh.helper.EShopDBHelper;
import com.share.idianhuibusiness.adh.model.APIResult;
import com.share.idianhuibusiness.util.sp.SPJson;
import com.velverel.xlistview.XListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Issue: main screen. */
public class MainScreenTest extends AppTest {

	/**
	 * Intrinsic width of the avatar drawable, or 0 if none is set; 36 means the placeholder and 48
	 * the image loaded from the server.
	 */
	private static int avatarWidth(ActivityMain_ main) {
		ImageView avatar = (ImageView) main.findViewById(R.id.slidingmenu_rimg_avatar);
		return avatar.getDrawable() == null ? 0 : avatar.getDrawable().getIntrinsicWidth();
	}

	/**
	 * The drawable resource the status icon was created from, read through Robolectric's shadow.
	 */
	private static int statusIcon(ActivityMain_ main) {
		ImageView icon = (ImageView) main.findViewById(R.id.slidingmenu_img_storestatus);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void openShowsTheStoreAndTheExpandedMenu() {
		ActivityMain_ main = openMain();
		assertEquals("老街面馆", text(main.getWindow().getDecorView(), R.id.title_txt_center));
		assertEquals("老街面馆", text(main.getWindow().getDecorView(), R.id.slidingmenu_txt_storename));
		assertEquals(string(R.string.main_txt_open), text(main.getWindow().getDecorView(), R.id.slidingmenu_txt_storestatus));
		assertEquals(R.drawable.view_sliding_open, statusIcon(main));
		// After login the menu is open with all four groups expanded, and the hint area shows
		// because no item is picked yet.
		assertTrue(main.getSlidingMenu().isMenuShowing());
		ExpandableListView menu = menu(main);
		for (int group = 0; group < 4; group++) {
			assertTrue(menu.isGroupExpanded(group));
		}
		assertEquals(3, menu.getExpandableListAdapter().getChildrenCount(0));
		assertTrue(main.findViewById(R.id.main_ll_hint).isShown());
		// The stand-in's 48 px image replaces the 36 px placeholder.
		waitFor(() -> avatarWidth(main) == 48);
	}

	@Test
	public void avatarKeepsThePlaceholderWhenTheImageFails() {
		// The server has no image of this name, so loading fails and the placeholder's width must
		// stay after settle.
		serverStore().put("ProPic", "missing.png");
		ActivityMain_ main = openMain();
		settle();
		assertEquals(36, avatarWidth(main));
	}

	@Test
	public void statusRowSwitchesTheStoreOpenOrClosed() {
		ActivityMain_ main = openMain();
		// One click flips the store from open to closed on screen, on the server and in the stored
		// store JSON.
		main.findViewById(R.id.slidingmenu_ll_storestatus).performClick();
		waitFor(() -> text(main.getWindow().getDecorView(), R.id.slidingmenu_txt_storestatus)
				.equals(string(R.string.main_txt_close)));
		assertEquals(R.drawable.view_sliding_close, statusIcon(main));
		assertFalse(serverStore().getBooleanValue("DayStatus"));
		assertTrue(new SPJson(app()).getJsonString("json_storeinfo").contains("\"dayStatus\":false"));
	}

	/** Also the issue of sign-in: a call whose token the server no longer knows is refused. */
	@Test
	public void refusedCallShowsTheServerMessage() throws Exception {
		ActivityMain_ main = openMain();
		// Resetting the server drops the session token the app holds, so the next call is refused
		// and the status label stays open.
		BackendServer.reset();
		main.findViewById(R.id.slidingmenu_ll_storestatus).performClick();
		waitForToast("登录已失效，请重新登录");
		assertEquals(string(R.string.main_txt_open), text(main.getWindow().getDecorView(), R.id.slidingmenu_txt_storestatus));
	}

	@Test
	public void pickingAnItemOpensATabPerStatusEachLoadingItsOrders() {
		// Group 0, child 0 opens the TAKEOUT fragment with six status tabs; tabs 0 and 2 each list
		// their own orders.
		ActivityMain_ main = openOrders(0, 0);
		assertEquals("外卖", text(main.getWindow().getDecorView(), R.id.title_txt_center));
		assertTrue(main.findViewById(R.id.title_ibtn_right_0).isShown());
		assertFalse(main.findViewById(R.id.main_ll_hint).isShown());
		assertFalse(main.getSlidingMenu().isMenuShowing());
		ViewPager pager = (ViewPager) main.findViewById(R.id.fraorder_pager);
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals("已付款", pager.getAdapter().getPageTitle(2));
		assertEquals(Arrays.asList("202612150001", "202612150002", "202612150003"), codes(tab(main, TAKEOUT, 0)));
		assertEquals(Arrays.asList("202612150006", "202612150007"), codes(tab(main, TAKEOUT, 2)));
	}

	/** A JSON null read flag is a value like an empty one: the order and the rest are listed. */
	@Test
	public void ordersWithANullReadFlagAreListed() {
		// Both an order and a room order get a JSON null read flag, so the two list types are
		// checked.
		serverOrder("o1").put("IsRead", null);
		serverOrder("r1").put("IsRead", null);
		ActivityMain_ main = openOrders(0, 0);
		assertEquals(Arrays.asList("202612150001", "202612150002", "202612150003"), codes(tab(main, TAKEOUT, 0)));
		clickMenu(main, ExpandableListView.getPackedPositionForChild(2, 0));
		assertEquals(Arrays.asList("202612160001"), codes(tab(main, "ManagerOrderRoom_1", 0)));
	}

	@Test
	public void listsLetGoOfTheirReceiverWhenPagingDropsTheirView() {
		ActivityMain_ main = openOrders(0, 0);
		// Paging to the last tab and back lets the pager drop some tab views; the count of
		// receivers for the action must equal the number of tabs whose view still exists.
		tab(main, TAKEOUT, 5);
		tab(main, TAKEOUT, 0);
		Fragment orders = main.getSupportFragmentManager().findFragmentByTag(TAKEOUT);
		int shown = 0;
		for (int i = 0; i < 6; i++) {
			Fragment list = orders.getChildFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.fraorder_pager + ":" + i);
			shown += list != null && list.getView() != null ? 1 : 0;
		}
		assertEquals(shown, receivers("action_finishorder_authcode"));
	}

	@Test
	public void pullingTheListDownReloadsIt() {
		ActivityMain_ main = openOrders(0, 0);
		XListView list = tab(main, TAKEOUT, 2);
		// Order o6 moves to another status on the server, so after the reload tab 2 holds only the
		// other order.
		serverOrder("o6").put("Status", 6);
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// After the down event at y 10, the moves go to 40, 70, …, 250: eight steps of 30 px, each
		// growing the header by 15 px, 120 px in all, which the test needs to be past the header
		// content's height when the up event arrives.
		for (int y = 40; y <= 250; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 250, 0));
		waitFor(() -> codes(list).equals(Arrays.asList("202612150007")));
		// The time label only starts with this text once a refresh has ended and its time was
		// stored.
		assertTrue(text(list, R.id.xlistview_header_time).startsWith(string(R.string.xlistview_header_last_time)));
	}

	@Test
	public void loadMoreAppendsTheNextPageAndStopsAtTheLast() {
		ActivityMain_ main = openOrders(0, 0);
		XListView list = tab(main, TAKEOUT, 0);
		View footer = list.findViewById(R.id.xlistview_footer_content);
		// A visible footer means loading more is on for this tab; the tap appends the fourth
		// order, and the hidden footer afterwards shows no further page is offered.
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		waitFor(() -> codes(list).size() == 4);
		assertEquals("202612150004", codes(list).get(3));
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void roomSellTypeListsRoomOrders() {
		// Group 2, child 0 opens the room-order fragment instead of the takeout one.
		ActivityMain_ main = openOrders(2, 0);
		assertEquals(Arrays.asList("202612160001"), codes(tab(main, "ManagerOrderRoom_1", 0)));
	}

	@Test
	public void backOpensTheMenuThenTwiceWithinASecondClosesEveryScreen() throws Exception {
		ActivityMain_ main = openOrders(0, 0);
		SlidingMenu slidingMenu = main.getSlidingMenu();
		// A second screen is opened so the test can check that exiting closes it as well.
		ActivitySearch_ search = start(ActivitySearch_.class);
		// The first back press only opens the menu; the second shows the exit toast and starts the
		// 1 s window.
		main.onBackPressed();
		assertTrue(slidingMenu.isMenuShowing());
		main.onBackPressed();
		assertEquals("再点击一次返回键退出程序！", ShadowToast.getTextOfLatestToast());
		// The 1 s reset is posted from a thread of its own.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		main.onBackPressed();
		idle();
		assertFalse(main.isFinishing());
		assertEquals(2, ShadowToast.shownToastCount());
		main.onBackPressed();
		idle();
		assertTrue(main.isFinishing());
		assertTrue(search.isFinishing());
	}

	@Test
	public void refreshBroadcastFetchesTheMenuAgain() {
		ActivityMain_ main = openMain();
		// The menu name changes on the server only; the broadcast must make the main screen fetch
		// the menu again and show the new name.
		serverStore().getJSONArray("menu").getJSONObject(0).put("Name", "外卖与配送");
		main.sendBroadcast(new Intent(ActivityMain_.ACTION_REFRESHSLIDING));
		waitFor(() -> "外卖与配送".equals(((com.share.idianhuibusiness.model.FunTreeMenu) menu(main)
				.getExpandableListAdapter().getGroup(0)).getName()));
	}

	@Test
	public void roleTreeIsKeptAndAnUnchangedETagKeepsTheKeptData() {
		openMain();
		String url = "https://api.storefront.example/api/shop/User/RoleTree";
		// After login, a forced load with an unchanged ETag comes back not modified, with the
		// stored data. Once the server's menu changes, an unforced load still returns the cached
		// copy, and a forced one fetches and returns the new name.
		EShopDBHelper<Object> cache = new EShopDBHelper<Object>(app());
		APIResult<Object> unchanged = cache.LoadData(app(), url, true, "c1001");
		assertFalse(unchanged.isModified());
		assertTrue(unchanged.getJsonData().contains("外卖订单"));

		serverStore().getJSONArray("menu").getJSONObject(0).put("Name", "外卖与配送");
		APIResult<Object> kept = cache.LoadData(app(), url, false, "c1001");
		assertTrue(kept.isIsCache());
		assertTrue(kept.getJsonData().contains("外卖订单"));
		APIResult<Object> forced = cache.LoadData(app(), url, true, "c1001");
		assertTrue(forced.isModified());
		assertTrue(forced.getJsonData().contains("外卖与配送"));
	}
}
