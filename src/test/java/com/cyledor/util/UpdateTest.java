/*
 * Exercises the app's update flow against a local UpdateServer: launching the activity group
 * triggers a version check, the update dialog offers a download, and the downloaded APK is
 * MD5-checked and handed to the package installer. Before each test, Downloader's static state is
 * reset and a fresh 20000-byte random APK is written to a temp file for the server to serve; after
 * each test the server is stopped and the file deleted. The helpers pump Robolectric's main looper
 * while background threads work: idleFor sleeps in 20 ms steps, and awaitDialog and awaitTitled
 * poll for up to 250 rounds. The last test drives Downloader directly to show that a download
 * resumes from its recorded progress.
 */
package com.cyledor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.cyledor.util.downloader.Downloader;

import example.UpdateServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import jp.jalrito.memories.ActivityGroupActivity;
import jp.jalrito.memories.host.Host;
import jp.jalrito.memories.host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** J18: the update check against the update.example replacement, download, MD5 check, install. */
@RunWith(HostRunner.class)
public class UpdateTest {

	/**
	 * App id that the server accepts; the error test passes a different id to get an error answer.
	 */
	private static final String APP_ID = "<version app id>";
	/**
	 * Temp file holding the APK bytes the server serves, deleted after each test.
	 */
	private File apk;
	/**
	 * The random APK content, kept so an installed or resumed file can be compared byte for byte.
	 */
	private byte[] bytes;
	/**
	 * Set by serve; tests that call serve again stop the old server first, because the field is
	 * then replaced.
	 */
	private UpdateServer server;

	@Before
	public void makeApk() throws Exception {
		// Downloader.state is static and outlives a test; the resume test sets it to PAUSE, so it
		// is reset here to keep that from leaking into the next test.
		Downloader.state = Downloader.INIT;
		bytes = new byte[20000];
		// Seed 7 gives the same content on every run.
		new Random(7).nextBytes(bytes);
		apk = File.createTempFile("memories", ".apk");
		Files.write(apk.toPath(), bytes);
		// The default is 100000 free blocks; the space test lowers it to 1 to reach the space
		// dialog.
		freeSpace(100000);
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
		apk.delete();
	}

	private static void freeSpace(int blocks) {
		// Robolectric's StatFs then reports the same count as total, free and available blocks for
		// the external storage root.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
	}

	private void serve(String appId, String isNecessary) throws Exception {
		// Serves apk as version 2 with the message "New cards"; isNecessary "1" marks a forced
		// update, "0" an optional one, and null leaves the field out of the answer.
		server = new UpdateServer(appId, apk, 2, isNecessary, "New cards").start();
	}

	/**
	 * Real sleeps let background threads progress, and each idle runs what they posted to the main
	 * looper; ms is cut into 20 ms rounds, so idleFor(10000) runs 500 rounds and anything under 20
	 * runs none.
	 */
	private static void idleFor(int ms) throws InterruptedException {
		for (int i = 0; i < ms / 20; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	private static AlertDialog awaitDialog(AlertDialog after) throws InterruptedException {
		// Waits up to 250 × 20 ms = 5 s for a dialog other than after; passing null waits for the
		// first one, and the result still equals after if nothing new appears.
		for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == after; i++) idleFor(20);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static AlertDialog awaitTitled(String title) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// The shadow's title is compared as text through String.valueOf.
			if (latest != null && title.equals(String.valueOf(shadowOf(latest).getTitle()))) return latest;
			idleFor(20);
		}
		throw new AssertionError("no dialog " + title);
	}

	private static void click(AlertDialog dialog, int which) {
		// Idling right after the click runs whatever the click handler posted before the caller
		// checks the result.
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
		serve(APP_ID, "0");
		ActivityGroupActivity group = Host.launchGroup();
		AlertDialog update = awaitDialog(null);
		assertEquals("New cards", shadowOf(update).getMessage().toString());
		// The check request carried the installed version 1 and the app id, which the server
		// records in lastCheck.
		assertEquals("1", server.lastCheck.get("versionnow"));
		assertEquals(APP_ID, server.lastCheck.get("appid"));

		// As it is used in these tests, exitOf gives the status of an exit made during the block,
		// or null if none; accepting here downloads, installs and exits with 0.
		Integer exit = Host.exitOf(() -> {
			click(update, DialogInterface.BUTTON_POSITIVE);
			try {
				// 10 s of pumping leaves time for the download and the MD5 check to finish.
				idleFor(10000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		assertEquals(Integer.valueOf(0), exit);
		// The install intent is captured by the group's shadow, not actually started.
		Intent install = shadowOf(group).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The saved file name ends with the package name and the served version 2.
		assertTrue(install.getData().getPath().endsWith("jp.jalrito.memories_2.apk"));
		// Reading the installed path back shows the whole APK arrived unchanged.
		assertArrayEquals(bytes, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void changedApkFailsTheMd5Check() throws Exception {
		serve(APP_ID, "0");
		// One flipped bit, written after serve, makes the served file differ from the original
		// bytes, so the MD5 check is expected to fail.
		bytes[100] ^= 1;
		Files.write(apk.toPath(), bytes);
		Host.launchGroup();
		AlertDialog update = awaitDialog(null);
		click(update, DialogInterface.BUTTON_POSITIVE);
		AlertDialog md5 = awaitTitled("md5");
		// The md5 dialog's message contains the MD5 of the file as it is now.
		assertTrue(shadowOf(md5).getMessage().toString().contains(MD5Util.getMd5(apk.getPath())));
	}

	@Test
	public void tooLittleSpaceShowsTheSpaceDialog() throws Exception {
		serve(APP_ID, "0");
		// A single free block is too little room for the 20000-byte download.
		freeSpace(1);
		Host.launchGroup();
		AlertDialog update = awaitDialog(null);
		click(update, DialogInterface.BUTTON_POSITIVE);
		AlertDialog space = awaitTitled("空间不足");
		// Confirming the space dialog closes it and does not exit the app.
		assertNull(Host.exitOf(() -> click(space, DialogInterface.BUTTON_POSITIVE)));
		assertFalse(space.isShowing());
	}

	@Test
	public void cancelClosesAnOptionalUpdateAndExitsAForcedOne() throws Exception {
		serve(APP_ID, "0");
		Host.launchGroup();
		AlertDialog optional = awaitDialog(null);
		// Declining an optional update only closes its dialog.
		assertNull(Host.exitOf(() -> click(optional, DialogInterface.BUTTON_NEGATIVE)));
		assertFalse(optional.isShowing());

		// Its download, cancelled in the progress dialog, installs nothing.
		server.throttle = 1000;
		// A second launch checks again against the throttled server; awaitDialog(optional) skips
		// the dialog that was already dismissed.
		ActivityGroupActivity group = Host.launchGroup();
		AlertDialog again = awaitDialog(optional);
		assertNull(Host.exitOf(() -> {
			click(again, DialogInterface.BUTTON_POSITIVE);
			try {
				// The dialog that follows the update dialog is the download progress dialog, and
				// cancelling it is meant to stop the download before anything is installed.
				awaitDialog(again).cancel();
				idleFor(3000);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}));
		// No install intent was started.
		assertNull(shadowOf(group).getNextStartedActivity());

		server.stop();
		serve(APP_ID, "1");
		Host.launchGroup();
		// Passing the latest dialog makes the wait skip it and return the new forced-update
		// dialog.
		AlertDialog forced = awaitDialog(ShadowAlertDialog.getLatestAlertDialog());
		// Declining a forced update exits the app with status 0.
		assertEquals(Integer.valueOf(0), Host.exitOf(() -> click(forced, DialogInterface.BUTTON_NEGATIVE)));
	}

	@Test
	public void errorAnswerShowsItsCodeAndNoAnswerNothing() throws Exception {
		// A check under an id the server does not know gets a 404 error answer, shown as a toast
		// with its code and text.
		serve("another app", "0");
		Host.launchGroup();
		// Polls up to 5 s for the toast.
		for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) idleFor(20);
		assertEquals("ErroCode为404,error info ：no app " + APP_ID, ShadowToast.getTextOfLatestToast());
		// An answer "ok" that lacks a field is an error too.
		server.stop();
		// Cleared so that the next wait sees only the new toast.
		ShadowToast.reset();
		serve(APP_ID, null);
		Host.launchGroup();
		for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) idleFor(20);
		// With the field missing, both the code and the message come out as null.
		assertEquals("ErroCode为null,error info ：null", ShadowToast.getTextOfLatestToast());

		server.stop();
		ShadowToast.reset();
		// With the server stopped the check gets no answer, and neither a toast nor a dialog
		// appears; 1 s is 50 idle rounds.
		Host.launchGroup();
		idleFor(1000);
		assertNull(ShadowToast.getLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void interruptedDownloadResumesFromWhatTheDatabaseRecords() throws Exception {
		serve(APP_ID, "0");
		server.throttle = 1000;
		// The download target sits in the app's files dir, and progress is recorded in version.db
		// so that a new Downloader can pick it up.
		File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.apk");
		String url = "http://update.example/apk/" + apk.getName();
		AtomicInteger received = new AtomicInteger();
		// Adds each message's arg1, the byte count the downloader reports, to received; the
		// handler returns true once any bytes have been counted.
		Handler progress = new Handler(Looper.getMainLooper(), msg -> received.addAndGet(msg.arg1) > 0);
		Downloader first = new Downloader(url, target.getPath(), 1, RuntimeEnvironment.getApplication(), "version.db", progress);
		// The file size, 20000, is known before download starts.
		assertEquals(20000, first.getDownloaderInfors().getFileSize());
		first.download();
		while (received.get() == 0) idleFor(20);
		// The static PAUSE state is what the running download thread checks to stop.
		Downloader.state = Downloader.PAUSE;
		// Its thread stops after the block it is on; then every block it wrote has been reported.
		for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().endsWith("Downloader$DownloadThread")); i++) idleFor(20);
		// Runs the progress messages still queued, so received counts every block written.
		ShadowLooper.idleMainLooper();
		int done = received.get();
		// The download is partial: more than 0 bytes but fewer than 20000.
		assertTrue(done + " of 20000", done > 0 && done < 20000);

		// With no throttle, the rest arrives quickly.
		server.throttle = 0;
		Downloader again = new Downloader(url, target.getPath(), 1, RuntimeEnvironment.getApplication(), "version.db", progress);
		// The new instance reads its completed count from version.db, and that count matches what
		// was reported.
		assertEquals(done, again.getDownloaderInfors().getComplete());
		again.download();
		// Polls up to 5 s until all 20000 bytes are reported.
		for (int i = 0; i < 250 && received.get() < 20000; i++) idleFor(20);
		// Only the missing range is requested; for example, after 4096 bytes the header is
		// bytes=4096-19999, because the last index is 20000 - 1.
		assertEquals("bytes=" + done + "-19999", server.lastRange);
		// The two parts together equal the original APK.
		assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
	}
}
