/*
 * Checks the welcome screen's delayed hand-off. It shows the version name, then after 2000 ms of
 * main-looper time it opens login when no token is kept. When a token is stored under
 * appHeaderValue, it opens main instead.
 */
package com.share.idianhuibusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.share.idianhuibusiness.activity.ActivityLogin_;
import com.share.idianhuibusiness.activity.ActivityMain_;
import com.share.idianhuibusiness.activity.ActivityWelcome_;

import java.time.Duration;

import org.junit.Test;

/** Issue: build and start. */
public class StartTest extends AppTest {

	@Test
	public void welcomeShowsVersionThenLoginWithoutToken() {
		ActivityWelcome_ welcome = start(ActivityWelcome_.class);
		assertEquals("V1.0", text(welcome.getWindow().getDecorView(), R.id.textView_welcome_versionName));
		// Nothing has started at 1900 ms; the next 100 ms reach the 2000 ms mark, when the screen
		// finishes and opens login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(welcome.isFinishing());
		started(welcome, ActivityLogin_.class);
	}

	@Test
	public void welcomeOpensMainWithKeptToken() {
		app().setProperty("appHeaderValue", "kept-token");
		ActivityWelcome_ welcome = start(ActivityWelcome_.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		started(welcome, ActivityMain_.class);
	}
}
