package com.share.idianhuibusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.share.idianhuibusiness.activity.ActivityLogin_;
import com.share.idianhuibusiness.activity.ActivityMain_;
import com.share.idianhuibusiness.adh.api.ApiClient;
import com.velverel.xlistview.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Runs the app in Robolectric against the backend stand-in, fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String TAKEOUT = "ManagerOrderShop_2";

	@Before
	public void startBackend() throws Exception {
		BackendServer.start();
		BackendServer.reset();
		// A test starts as a new process would: no session token held in memory.
		ApiClient.cleanHeaderValue();
	}

	protected static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main thread's tasks, the clock moving on, until the condition holds (15 s at most). */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Lets background work answer for a while (for checks that nothing happens). */
	protected static void settle() {
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String string(int id) {
		return app().getString(id);
	}

	protected static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app(), type));
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** The intent the activity started last, which must be for the given screen. */
	protected static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return intent;
	}

	/** The screen the activity started last, started in turn. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		return start(type, started(from, type));
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Presses a button of the alert dialog shown last. */
	protected static void answerDialog(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	protected static void confirmDialog() {
		answerDialog(DialogInterface.BUTTON_POSITIVE);
	}

	/** The stand-in's order or room of that id. */
	protected static JSONObject serverOrder(String id) {
		for (String list : new String[] { "orders", "rooms" }) {
			for (Object order : BackendServer.data().getJSONArray(list)) {
				if (((JSONObject) order).getString("Id").equals(id)) {
					return (JSONObject) order;
				}
			}
		}
		throw new AssertionError("no order " + id);
	}

	protected static JSONObject serverStore() {
		return BackendServer.data().getJSONArray("stores").getJSONObject(0);
	}

	/** Fills in the login screen with the stand-in's store 8001, user admin, and presses login. */
	protected static ActivityLogin_ submitLogin(String password) {
		ActivityLogin_ login = start(ActivityLogin_.class);
		type(login, R.id.login_edt_storenum, "8001");
		type(login, R.id.login_edt_account, "admin");
		type(login, R.id.login_edt_pswd, password);
		click(login, R.id.login_btn_login);
		return login;
	}

	/** Logs in through the login screen; the login screen, closed and having started the main one. */
	protected static ActivityLogin_ loggedIn() {
		ActivityLogin_ login = submitLogin("123456");
		waitFor(() -> login.isFinishing());
		return login;
	}

	/** Logs in through the login screen and returns the main screen. */
	protected static ActivityMain_ login() {
		return next(loggedIn(), ActivityMain_.class);
	}

	/** Logs in and waits for the sliding menu to load. */
	protected static ActivityMain_ openMain() {
		ActivityMain_ main = login();
		waitFor(() -> menu(main).getExpandableListAdapter().getGroupCount() == 4);
		return main;
	}

	protected static ExpandableListView menu(Activity main) {
		return (ExpandableListView) main.findViewById(R.id.slidingmenu_elist_menu);
	}

	protected static void clickMenu(Activity main, long packedPosition) {
		ExpandableListView menu = menu(main);
		menu.performItemClick(menu, menu.getFlatListPosition(packedPosition), 0);
		idle();
	}

	/** Opens the main screen and picks a menu item. */
	protected static ActivityMain_ openOrders(int group, int child) {
		ActivityMain_ main = openMain();
		clickMenu(main, ExpandableListView.getPackedPositionForChild(group, child));
		return main;
	}

	/** The order list of a tab of the picked menu item, shown and loaded. */
	protected static XListView tab(ActivityMain_ main, String tag, int index) {
		Fragment orders = main.getSupportFragmentManager().findFragmentByTag(tag);
		((ViewPager) orders.getView().findViewById(R.id.fraorder_pager)).setCurrentItem(index, false);
		idle();
		Fragment list = orders.getChildFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.fraorder_pager + ":" + index);
		XListView xListView = (XListView) list.getView();
		waitFor(() -> !xListView.findViewById(R.id.xlistview_header_progressbar).isShown());
		return xListView;
	}

	/** The rows a list shows, as its adapter makes them. */
	protected static List<View> rows(ListView list) {
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	protected static List<String> codes(ListView list) {
		List<String> codes = new ArrayList<String>();
		for (View row : rows(list)) {
			TextView code = (TextView) row.findViewById(R.id.itemlist_order_txt_ordercode);
			if (code == null) {
				code = (TextView) row.findViewById(R.id.itemlist_orderroom_txt_ordercode);
			}
			codes.add(code.getText().toString());
		}
		return codes;
	}

	protected static View row(ListView list, String orderCode) {
		int index = codes(list).indexOf(orderCode);
		assertEquals("row of " + orderCode, true, index >= 0);
		return rows(list).get(index);
	}

	/** How many receivers are registered for the action. */
	protected static long receivers(String action) {
		return shadowOf(app()).getRegisteredReceivers().stream()
				.filter(wrapper -> wrapper.getIntentFilter().hasAction(action)).count();
	}

	protected static List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}
}
