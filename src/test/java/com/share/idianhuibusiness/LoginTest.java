/*
 * Drives the login screen through AppTest's helpers against BackendServer data that is reset
 * before each test. The tests cover the order of the empty-field checks and what a successful
 * login stores: the store code, the user, the encrypted password, the ids, the store JSON and the
 * session header value. They also cover a refused password, pre-filling on reopen, and logout
 * clearing the stored session so the welcome screen hands on to login.
 */
package com.share.idianhuibusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.widget.ExpandableListView;

import com.share.idianhuibusiness.activity.ActivityLogin_;
import com.share.idianhuibusiness.activity.ActivityMain_;
import com.share.idianhuibusiness.activity.ActivityWelcome_;
import com.share.idianhuibusiness.util.EncrypeAES;
import com.share.idianhuibusiness.util.sp.SPJson;
import com.share.idianhuibusiness.util.sp.SPStoreInfo;
import com.share.idianhuibusiness.view.dialog.DialogProgress;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue: backend stand-in and sign-in. */
public class LoginTest extends AppTest {

	@Test
	public void emptyFieldsAreToastedInOrderAndNothingIsSent() {
		ActivityLogin_ login = start(ActivityLogin_.class);
		click(login, R.id.login_btn_login);
		assertEquals(string(R.string.toast_login_nullstorecode), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_edt_storenum, "8001");
		click(login, R.id.login_btn_login);
		assertEquals(string(R.string.toast_login_nullaccount), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_edt_account, "admin");
		click(login, R.id.login_btn_login);
		assertEquals(string(R.string.toast_login_nullpswd), ShadowToast.getTextOfLatestToast());
		settle();
		// A submitted login shows a DialogProgress (see the next test), so no dialog after settle
		// means no request was sent.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(login.isFinishing());
	}

	@Test
	public void rightDetailsAreKeptAndOpenTheMainScreen() {
		ActivityLogin_ login = submitLogin("123456");
		// Checked straight after the click, before any reply, while the request is still running.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogProgress);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> login.isFinishing());
		started(login, ActivityMain_.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		SPStoreInfo kept = new SPStoreInfo(app());
		assertEquals("8001", kept.getStoreCode());
		assertEquals("admin", kept.getUserName());
		// The stored password is not the typed one, but EncrypteAES decryption gives it back
		// unchanged.
		assertNotEquals("123456", kept.getPassword());
		assertEquals("123456", EncrypeAES.decryptAES(kept.getPassword()));
		assertEquals("c1001", kept.getStoreId());
		assertEquals("m2001", kept.getMasterId());
		assertTrue(new SPJson(app()).getJsonString("json_storeinfo").contains("老街面馆"));
		// The application property holds the session token sent with later calls; logout must
		// empty it again.
		assertFalse(TextUtils.isEmpty(app().getProperty("appHeaderValue")));
	}

	@Test
	public void aNullDayStatusStillKeepsTheMaster() {
		// A JSON null DayStatus from the server must not stop the master id from being stored.
		serverStore().put("DayStatus", null);
		loggedIn();
		assertEquals("m2001", new SPStoreInfo(app()).getMasterId());
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndStays() {
		ActivityLogin_ login = submitLogin("wrong");
		// The toast text is the server's own message; the screen stays open and no store id is
		// stored.
		waitForToast("店铺编号、账号或密码错误");
		assertFalse(login.isFinishing());
		assertNull(new SPStoreInfo(app()).getStoreId());
	}

	@Test
	public void reopenedLoginFillsTheKeptStoreAndUser() {
		// After one successful login, a new login screen fills in the stored store code and user
		// and puts focus on the password field.
		login();
		ActivityLogin_ again = start(ActivityLogin_.class);
		assertEquals("8001", text(again.getWindow().getDecorView(), R.id.login_edt_storenum));
		assertEquals("admin", text(again.getWindow().getDecorView(), R.id.login_edt_account));
		assertTrue(again.findViewById(R.id.login_edt_pswd).isFocused());
	}

	@Test
	public void logoutClearsTheSessionAndOpensLogin() {
		ActivityMain_ main = openMain();
		// Clicking menu group 3 ends the session here; the main screen finishes and starts login.
		clickMenu(main, ExpandableListView.getPackedPositionForGroup(3));
		waitFor(() -> main.isFinishing());
		started(main, ActivityLogin_.class);
		assertTrue(TextUtils.isEmpty(app().getProperty("appHeaderValue")));
		SPStoreInfo kept = new SPStoreInfo(app());
		assertNull(kept.getStoreId());
		assertNull(kept.getPassword());
		assertNull(new SPJson(app()).getJsonString("json_storeinfo"));

		// With no stored session, the welcome screen hands on to login after its 2 s wait.
		ActivityWelcome_ welcome = start(ActivityWelcome_.class);
		ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
		started(welcome, ActivityLogin_.class);
	}
}
