package com.share.idianhuibusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.share.idianhuibusiness.activity.ActivityLogin_;
import com.share.idianhuibusiness.activity.ActivityMain_;
import com.share.idianhuibusiness.activity.ActivityWelcome_;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void welcomeShowsVersionThenLoginWithoutToken() {
		ActivityWelcome_ welcome = start(ActivityWelcome_.class);
		assertEquals("V1.0", ((TextView) welcome.findViewById(R.id.textView_welcome_versionName)).getText().toString());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertTrue(welcome.isFinishing());
		next(welcome, ActivityLogin_.class);
	}

	@Test
	public void loginOpensMain() {
		ActivityMain_ main = login();
		waitFor(() -> ((TextView) main.findViewById(R.id.title_txt_center)).getText().length() > 0);
		assertEquals("老街面馆", ((TextView) main.findViewById(R.id.title_txt_center)).getText().toString());
	}
}
