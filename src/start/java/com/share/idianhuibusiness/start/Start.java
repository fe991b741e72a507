/*
 * Runs the app as a console program: main runs this class's single test through JUnitCore, prints
 * any failures and exits with 0 on success or 1 otherwise. The test starts BackendServer, finds
 * the launcher activity by querying the package manager, and opens it. It then moves the main
 * looper on two seconds and opens the screen the first one started, if any. open drains the main
 * looper for a while before walking the view tree, so text filled in by network replies shows up
 * in the printout.
 */
package com.share.idianhuibusiness.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

/**
 * Starts the app in Robolectric, its host here, against the backend stand-in: the manifest's
 * launcher activity opens as Android would open it, then each screen it hands on to, and the text
 * each screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		if (!result.wasSuccessful()) {
			System.out.println(result.getFailures());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// The server must run before the first activity is built, since screens may send requests
		// as soon as they are created.
		BackendServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Only activities of this app's own package match; get(0) throws if there are none and
		// takes the first if there are several.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0);
		// open reads the class name from the component, so the resolved activity has to be set on
		// the intent.
		launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity screen = open(launch);
		// The welcome screen hands on after 2 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Null when the first screen started nothing within those 2 s; then only that screen is
		// printed.
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null) {
			open(next);
		}
	}

	private static Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views are laid out.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Lets the screen's own requests answer before it is printed.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("Screen " + type.getSimpleName() + ": " + texts);
		return activity;
	}

	/**
	 * Depth-first walk that skips hidden views together with their whole subtree, so only text on
	 * screen is collected. Edit fields are TextViews too: an empty one with the hint Account is
	 * listed as [Account], and one without a hint as [null].
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			texts.add(text.getText().length() > 0 ? text.getText().toString()
					: "[" + text.getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
