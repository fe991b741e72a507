/*
 * Drives the update check that the main screen runs on opening, against the test backend's version
 * record. version() edits that record so the offered build is newer or forced, and noticeDialog
 * waits for the 版本更新 alert. assertInstalled checks the downloaded file, the install intent and the
 * saved upgrade record. storageMounted and removeDownload leave the host disk as they found it.
 */
package com.share.idianhuibusiness.adh.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.share.idianhuibusiness.AppTest;
import com.share.idianhuibusiness.activity.ActivityMain_;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;

import stubserver.BackendServer;

/** Issue: update check and APK download. The main screen checks on opening. */
public class UpdateTest extends AppTest {
	/** The path the app downloads to. */
	private static final File APK = new File("/mnt/sdcard/idianhuibusiness.apk");

	/**
	 * Whether the APK's folder existed before the test, so teardown removes the folder only if the
	 * download created it.
	 */
	private boolean hadFolder;

	@Before
	public void storageMounted() {
		// The download needs mounted external storage, so the shadow state is set before each
		// test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		hadFolder = APK.getParentFile().exists();
	}

	/** The download lands on this machine's disk: removed again, with its folder if it was new. */
	@After
	public void removeDownload() {
		APK.delete();
		if (!hadFolder) {
			APK.getParentFile().delete();
		}
	}

	private static JSONObject version() {
		// Returns the live version record, so a put on it changes what the next check receives.
		return BackendServer.data().getJSONObject("version");
	}

	private static AlertDialog noticeDialog() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "版本更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the download to end in the install intent, then checks the file and the record. */
	private static void assertInstalled(ActivityMain_ main) throws Exception {
		// The install intent shows that the download finished, so it is awaited before the file is
		// read.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(APK.getPath(), install.getData().getPath());
		// The downloaded bytes must equal the build's target/resources.ap_, so a truncated or
		// altered download fails.
		assertArrayEquals(Files.readAllBytes(new File("target/resources.ap_").toPath()), Files.readAllBytes(APK.toPath()));
		SharedPreferences record = app().getSharedPreferences("cbt_upgrade_setting", Context.MODE_PRIVATE);
		// The prefs must hold version name 2.0 and code 2, matching what the tests put into
		// version().
		assertEquals("2.0", record.getString("apkversion", null));
		assertEquals(2, record.getLong("apkvercode", 0));
	}

	@Test
	public void sameVersionShowsTheCheckAndNothingElse() {
		openMain();
		// The check shows a progress dialog and dismisses it. With the same version, nothing else
		// may follow: no other alert and no toast.
		waitFor(() -> ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
		settle();
		assertTrue(ShadowDialog.getShownDialogs().stream()
				.noneMatch(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog)));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedThenInstalled() throws Exception {
		version().put("VersionNum", 2);
		version().put("Name", "2.0");
		ActivityMain_ main = openMain();
		String notice = shadowOf(noticeDialog()).getMessage().toString();
		// The notice text carries the version name, file size and change notes from the version
		// record.
		assertTrue(notice.contains("版本号：2.0") && notice.contains("文件大小：2.1MB") && notice.contains("修复打印问题"));
		answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("正在更新产品", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertInstalled(main);
	}

	@Test
	public void laterClosesTheNotice() {
		// Only VersionNum is raised; pressing later closes the notice, starts nothing and writes
		// no file.
		version().put("VersionNum", 2);
		ActivityMain_ main = openMain();
		AlertDialog notice = noticeDialog();
		answerDialog(DialogInterface.BUTTON_NEGATIVE);
		settle();
		assertFalse(notice.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(APK.exists());
	}

	@Test
	public void forcedVersionDownloadsAtOnce() throws Exception {
		version().put("VersionNum", 2);
		version().put("Name", "2.0");
		// With Type set to true, a toast replaces the question and the download starts at once.
		version().put("Type", true);
		ActivityMain_ main = openMain();
		waitFor(() -> ShadowToast.showedToast("您的版本过旧，必须更新到新版本才能使用。"));
		assertInstalled(main);
	}

	@Test
	public void noNetworkIsToasted() {
		openMain();
		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is dropped after the first main screen opens, so the second screen's check
		// finds no connection and shows a toast.
		shadowOf(network).setActiveNetworkInfo(null);
		start(ActivityMain_.class);
		waitFor(() -> ShadowToast.showedToast("网络连接不正常。"));
	}
}
