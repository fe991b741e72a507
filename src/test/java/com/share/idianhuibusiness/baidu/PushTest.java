/*
 * Checks push binding and the logins that use it. Opening login binds and keeps a user ID and a
 * channel ID, and a PushMessageReceiver passes the same IDs to its listener. Logging in sends both
 * IDs to the server's first account. The main screen then logs in again with the kept details: it
 * refreshes the kept store info, or goes back to login when that fails.
 */
package com.share.idianhuibusiness.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.share.idianhuibusiness.AppTest;
import com.share.idianhuibusiness.R;
import com.share.idianhuibusiness.activity.ActivityLogin_;
import com.share.idianhuibusiness.activity.ActivityMain_;
import com.share.idianhuibusiness.baidu.receiver.PushMessageReceiver;
import com.share.idianhuibusiness.util.sp.SPJson;
import com.share.idianhuibusiness.util.sp.SPStoreInfo;

import org.junit.Test;

/** Issue: push binding. */
public class PushTest extends AppTest {

	@Test
	public void bindingKeepsTheIdsTellsTheListenerAndLoginSendsThem() {
		ActivityLogin_ login = start(ActivityLogin_.class);
		SPStoreInfo kept = new SPStoreInfo(app());
		assertFalse(TextUtils.isEmpty(kept.getBDUserID()));
		assertFalse(TextUtils.isEmpty(kept.getBDChannelID()));
		// By the time the IDs are kept, the login button is clickable.
		assertTrue(login.findViewById(R.id.login_btn_login).isClickable());

		String[] bound = new String[2];
		PushMessageReceiver receiver = new PushMessageReceiver(login, (userId, channelId) -> {
			bound[0] = userId;
			bound[1] = channelId;
		});
		// The receiver is registered before startWork and removed after idle, so the bind result
		// only reaches bound within that window.
		receiver.register();
		PushManager.startWork(app());
		idle();
		receiver.unregister();
		assertEquals(kept.getBDUserID(), bound[0]);
		assertEquals(kept.getBDChannelID(), bound[1]);

		login();
		assertEquals(kept.getBDUserID(), serverStore().getJSONArray("accounts").getJSONObject(0).getString("BDUserID"));
		assertEquals(kept.getBDChannelID(), serverStore().getJSONArray("accounts").getJSONObject(0).getString("BDChannelID"));
	}

	@Test
	public void mainScreenLogsInAgainAndRefreshesTheKeptStore() {
		ActivityLogin_ login = loggedIn();
		// The store is renamed on the server after login, so the new name can reach the kept JSON
		// and the sliding menu only through the main screen's fresh login.
		serverStore().put("Name", "老街面馆二店");
		ActivityMain_ main = next(login, ActivityMain_.class);
		waitFor(() -> new SPJson(app()).getJsonString("json_storeinfo").contains("老街面馆二店"));
		waitFor(() -> text(main.getWindow().getDecorView(), R.id.slidingmenu_txt_storename).equals("老街面馆二店"));
	}

	@Test
	public void failedReLoginShowsTheMessageAndOpensLogin() {
		ActivityLogin_ login = loggedIn();
		// Changing the password on the server makes the main screen's re-login fail.
		serverStore().getJSONArray("accounts").getJSONObject(0).put("UserPwd", "changed");
		ActivityMain_ main = next(login, ActivityMain_.class);
		waitFor(() -> main.isFinishing());
		waitForToast("店铺编号、账号或密码错误");
		started(main, ActivityLogin_.class);
	}
}
