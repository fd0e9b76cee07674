/*
 * Runs the DorneLio promotion code against a local PromotionServer and checks what it sends and
 * shows: register pings and the install report, interstitial dialogs, notifications, the
 * AppCatalog list, share intents and the once-a-day hasNew answer. setUp starts the server and
 * puts its address in the dornelio.baseUrl system property; tearDown stops it and clears the
 * property. Each test that registers first calls newProcess to reset the static flags a real
 * restart would clear. Asynchronous work is waited on with await, and requests counts the bodies
 * the server recorded for a path.
 */
package com.dornelio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.bravorio.fruitslice.R;
import com.dornelio.activity.AppCatalog;
import com.dornelio.adapter.SectionsPagerAdapter;
import com.dornelio.command.Command;
import com.dornelio.dialog.InterstitialAd;
import com.dornelio.model.Icon;
import com.dornelio.model.PayAdvertiser;
import com.dornelio.notification.NotificationAd;
import com.dornelio.util.Base64;
import com.dornelio.util.ShareFileUtil;
import com.dornelio.util.ShareUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stub.PromotionServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
	private PromotionServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = PromotionServer.start();
		// Tests that replace the server set this property again with the new address.
		System.setProperty("dornelio.baseUrl", server.getBaseUrl());
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("dornelio.baseUrl");
	}

	/** A new process of the app: the statics that a start sets up are fresh again. */
	private static void newProcess() throws Exception {
		// All tests run in one JVM, so without these resets one test's static state would carry
		// into the next; the timestamp goes back to 0.
		setStatic(DorneLio.class, "hasCalledRegister", false);
		setStatic(Command.class, "getInterstitialAdRunning", false);
		setStatic(Command.class, "installedFromAdRunning", false);
		setStatic(InterstitialAd.class, "timestamp", 0L);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// null is the target because the field is static.
		field.set(null, value);
	}

	/**
	 * Checks up to 100 times, idling the main looper so posted work runs and sleeping 50 ms
	 * between checks, about five seconds in all; the closing assertTrue fails the test if the
	 * condition is still false.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Ten rounds of idle and sleep, about half a second, with no condition: used where the test
	 * shows that something did not happen, such as a second report.
	 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/**
	 * Counts the bodies that contain every given part; with no parts every body counts, so
	 * requests("notify/") is the number of requests to that path.
	 */
	private int requests(String path, String... parts) {
		int count = 0;
		for (String body : server.getRequests(path)) {
			boolean all = true;
			for (String part : parts) {
				all &= body.contains(part);
			}
			count += all ? 1 : 0;
		}
		return count;
	}

	@Test
	public void registerSendsPingAndInstallReportOnlyUntilItSucceeded() throws Exception {
		newProcess();
		DorneLio.register(app);
		// The first register must end with install_post_successful set to 1 in
		// DorneLioAdvertiserState, after one register ping and one install report.
		await(() -> app.getSharedPreferences("DorneLioAdvertiserState", 0).getInt("install_post_successful", 0) == 1);
		assertEquals(1, requests("register/", "\"to\":\"com.bravorio.fruitslice\""));
		assertEquals(1, requests("ads/", "\"install\":1"));

		newProcess();
		DorneLio.register(app);
		// The second register is seen by its ping; settle then gives any late install report time
		// to arrive before the count is checked again.
		await(() -> requests("register/") == 2);
		settle();
		assertEquals(1, requests("ads/", "\"install\":1"));
	}

	@Test
	public void interstitialShowsCachedImageTapOpensAdvertiserCloseCallsBack() throws Exception {
		newProcess();
		final int[] closed = { 0 };
		// The callback counts closes; a one-element array lets the lambda change it.
		DorneLio.register2(app, () -> closed[0]++);
		awaitInterstitialImage();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// A first call whose dialog is not checked; show then waits for the image and calls again.
		DorneLio.showInterstitial(activity, false);
		InterstitialAd ad = show(activity);
		try {
			// With an interval of 1, a repeat call while the dialog is showing opens no new
			// dialog: the latest is still ad.
			DorneLio.setInterval(1);
			DorneLio.showInterstitial(activity, false);
			assertSame(ad, ShadowDialog.getLatestDialog());
			ImageView image = ad.findViewById(R.id.interstitialFullScreenImageView);
			assertNotNull(image.getDrawable());
			Thread.sleep(1100);
			image.performClick();
			// The tap opens the advertiser's store page with ACTION_VIEW and is reported as a
			// click on rocketjump.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("https://play.google.com/store/apps/details?id=com.example.rocketjump", intent.getDataString());
			await(() -> requests("ads/", "\"click\":1", "\"type\":\"interstitial\"", "rocketjump") == 1);
			ad = show(activity);
			// another advertiser: the server hands them out in turn
			await(() -> requests("ads/", "\"show\":1", "\"type\":\"interstitial\"") == 2);
			// Of the two interstitial shows reported, only one is for rocketjump.
			assertEquals(1, requests("ads/", "\"show\":1", "\"type\":\"interstitial\"", "rocketjump"));
		} finally {
			// Restores the normal interval even when an assertion fails, so the static mode does
			// not leak into other tests.
			DorneLio.setIntervalMode(IntervalMode.Normal);
		}
		// The close control is reached by climbing three parents from the full-screen view and
		// taking that ancestor's second child.
		ViewGroup whole = (ViewGroup) ad.findViewById(R.id.interstitialFullScreen).getParent().getParent().getParent();
		whole.getChildAt(1).performClick();
		assertFalse(ad.isShowing());
		assertEquals(1, closed[0]);

		ad = show(activity);
		// Closing with the back key dismisses the dialog without calling back: the count stays 1.
		ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(ad.isShowing());
		assertEquals(1, closed[0]);
	}

	@Test
	public void portraitInterstitialShowsTheCachedImageAndFreesItWhenClosed() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.bubblepop";
		shadowOf(app.getPackageManager()).installPackage(installed);
		newProcess();
		DorneLio.register2(app, null);
		awaitInterstitialImage();
		await(() -> InterstitialAd.getPayAdvertisers().get(0).getAppHImage().isIconDownload());
		// the portrait (vertical) image is not cached yet, the horizontal one is
		PayAdvertiser shown = InterstitialAd.getPayAdvertisers().get(0);
		// Recycles the portrait bitmap and deletes its file, found through the private
		// getIconFilePath; delete returning true shows the file was there.
		Icon.recycleIcon(shown.getAppVImage());
		Method path = Icon.class.getDeclaredMethod("getIconFilePath");
		path.setAccessible(true);
		assertTrue(new File((String) path.invoke(shown.getAppVImage())).delete());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DorneLio.showInterstitial(activity, false);
		Thread.sleep(5);
		DorneLio.showInterstitial(activity, false);
		InterstitialAd ad = (InterstitialAd) ShadowDialog.getLatestDialog();
		// Without the portrait image the interstitialDefault view is shown, with a drawable in its
		// image view.
		assertEquals(View.VISIBLE, ad.findViewById(R.id.interstitialDefault).getVisibility());
		assertNotNull(((ImageView) ad.findViewById(R.id.interstitialDefaultImageView)).getDrawable());

		// the follow-up answer is Bubble Pop, installed: no advertiser is left to show
		await(() -> !InterstitialAd.getPayAdvertisers().isEmpty());
		ad.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idles the looper through 500 ms of clock time so delayed work after the close runs;
		// after that the horizontal bitmap's reference is cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(shown.getAppHImage().getBitmapReference().get());
	}

	private static void awaitInterstitialImage() throws InterruptedException {
		// get(0) is only read once the list is non-empty, since && stops at the first false.
		await(() -> !InterstitialAd.getPayAdvertisers().isEmpty()
				&& InterstitialAd.getPayAdvertisers().get(0).getAppVImage().isIconDownload());
	}

	/** Shows the interstitial once the advertiser the server handed out has its image cached. */
	private static InterstitialAd show(Activity activity) throws InterruptedException {
		awaitInterstitialImage();
		// Waits 5 ms before the call, then idles the looper so the dialog is up before it is
		// checked.
		Thread.sleep(5);
		DorneLio.showInterstitial(activity, false);
		shadowOf(Looper.getMainLooper()).idle();
		InterstitialAd ad = (InterstitialAd) ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		return ad;
	}

	@Test
	public void failedOrEmptyAdRequestIsToldAndLetsTheNextOneGo() throws Exception {
		newProcess();
		DorneLio.register(app);
		await(() -> !InterstitialAd.getPayAdvertisers().isEmpty());
		List<Integer> told = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(android.os.Message msg) {
				told.add(msg.what);
			}
		};
		// With the server stopped the request fails, and the handler is told
		// COMMAND_ERROR_MESSAGE.
		server.stop();
		Command.getInterstitialAd(new ArrayList<>(), handler);
		await(() -> told.size() == 1);
		File empty = File.createTempFile("advertisers", ".json");
		empty.deleteOnExit();
		Files.write(empty.toPath(), "{\"advertisers\": []}".getBytes());
		// A new server answers from a temp file with an empty advertisers list, which the handler
		// is told as COMMAND_NO_ADS_MESSAGE.
		server = new PromotionServer(empty);
		System.setProperty("dornelio.baseUrl", server.getBaseUrl());
		Command.getInterstitialAd(new ArrayList<>(), handler);
		await(() -> told.size() == 2);
		// Both answers arrive in order, so the failed request did not keep the second from being
		// made.
		assertEquals(List.of(Command.COMMAND_ERROR_MESSAGE, Command.COMMAND_NO_ADS_MESSAGE), told);
	}

	@Test
	public void notificationPostedOnceADayForTheNextAdvertiserInTurn() throws Exception {
		// The notification state is kept on external storage in trickyApps/rndata, so storage must
		// be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		newProcess();
		DorneLio.register(app);
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		await(() -> shadowOf(manager).size() == 1);
		// The notification's icon is fetched once.
		assertEquals(1, requests("img/0/icon.png"));
		Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("https://play.google.com/store/apps/details?id=com.example.rocketjump", open.getDataString());
		await(() -> requests("ads/", "\"show\":1", "\"type\":\"notify\"", "rocketjump") == 1);

		// A second register the same day sends no new notify request.
		DorneLio.register(app);
		settle();
		assertEquals(1, requests("notify/"));

		// a day later the server hands out the next advertiser
		File state = new File(Environment.getExternalStorageDirectory(), "trickyApps/rndata");
		// The state file's first line is Base64 of a JSON object; notify.time is moved back
		// 86,400,000 ms plus 1 and written back, so a full day has passed for the next register.
		JSONObject json = new JSONObject(new String(Base64.decode(Files.readAllLines(state.toPath()).get(0))));
		json.put("notify.time", System.currentTimeMillis() - 24 * 60 * 60 * 1000L - 1);
		Files.write(state.toPath(), Base64.encode(json.toString().getBytes()).getBytes());
		DorneLio.register(app);
		await(() -> requests("ads/", "\"show\":1", "\"type\":\"notify\"", "bubblepop") == 1);
		assertEquals(2, requests("notify/"));
		open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("https://play.google.com/store/apps/details?id=com.example.bubblepop", open.getDataString());
	}

	@Test
	public void notificationSkipsInstalledAdvertiserThenPostsTheNext() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.rocketjump";
		shadowOf(app.getPackageManager()).installPackage(installed);
		newProcess();
		DorneLio.register(app);
		// With Rocket Jump installed, the first notify answer posts nothing.
		await(() -> requests("notify/") == 1);
		settle();
		NotificationManager manager = app.getSystemService(NotificationManager.class);
		assertEquals(0, shadowOf(manager).size());

		DorneLio.register(app);
		// The next register posts a notification for Bubble Pop instead.
		await(() -> shadowOf(manager).size() == 1);
		Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("https://play.google.com/store/apps/details?id=com.example.bubblepop", open.getDataString());
	}

	@Test
	public void catalogListsAdvertisersTapReportsClickCloseReportsShown() throws Exception {
		newProcess();
		DorneLio.register(app);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DorneLio.showCatalog(activity, false);
		// showCatalog starts an activity, and its intent is used to build AppCatalog.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		ActivityController<AppCatalog> controller = Robolectric.buildActivity(AppCatalog.class, intent).setup();
		AppCatalog catalog = controller.get();
		// Waits until the progress bar has left the view tree, which findViewById shows as null.
		await(() -> catalog.findViewById(R.id.moreProcessProgressBar) == null);
		// The pager is the first child of the content view's first child; its adapter holds the
		// two list pages.
		ViewGroup root = (ViewGroup) ((ViewGroup) catalog.findViewById(android.R.id.content)).getChildAt(0);
		ViewPager pager = (ViewPager) root.getChildAt(0);
		SectionsPagerAdapter pages = (SectionsPagerAdapter) pager.getAdapter();
		assertEquals("Bubble Pop", text(pages.getListView2(), R.id.dorneLioListitemAppName));
		ListView list = pages.getListView1();
		assertEquals("Rocket Jump", text(list, R.id.dorneLioListitemAppName));
		assertEquals("Example Games", text(list, R.id.dorneLioListitemAppVendor));
		assertEquals("Free", text(list, R.id.dorneLioListitemAppPrice));

		// Tapping the first row opens a store page and is reported as a click on rocketjump.
		shadowOf(list).performItemClick(0);
		assertEquals(Intent.ACTION_VIEW, shadowOf(catalog).getNextStartedActivity().getAction());
		await(() -> requests("ads/", "\"click\":1", "\"type\":\"more\"", "rocketjump") == 1);
		// Destroying the catalog reports the show of rocketjump, after the click that came first.
		controller.pause().stop().destroy();
		await(() -> requests("ads/", "\"show\":1", "\"type\":\"more\"", "rocketjump") == 1);
	}

	private static String text(ListView list, int id) throws InterruptedException {
		// Waits until the list has laid out exactly one row, then reads a TextView from it.
		await(() -> list.getChildCount() == 1);
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	@Test
	public void shareSendsFormattedMessageWithCopiedAssetImage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The asset is copied to a file on external storage; the intent attaches it as a file URI,
		// and its bytes must equal the asset's.
		String path = ShareFileUtil.getShareFileFromAsset(activity, "share.jpg");
		ShareUtil.share(activity, "120", path);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		// The score 120 goes into the text together with the device model.
		assertEquals("I scored 120 in #Fruit Slice# on my " + android.os.Build.MODEL
				+ ". Beat me: https://play.google.com/store/apps/details?id=com.bravorio.fruitslice",
				intent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("file://" + path, intent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertArrayEquals(activity.getAssets().open("share.jpg").readAllBytes(), Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void hasNewOnceADay() {
		// The first call is false and so is the next; moving PREFS_TIME_KEY back a day and a
		// millisecond makes the next call true, and the call after that is false again.
		assertFalse(DorneLio.hasNew(app));
		assertFalse(DorneLio.hasNew(app));
		long dayAgo = System.currentTimeMillis() - 24 * 60 * 60 * 1000L - 1;
		app.getSharedPreferences("dornelio", 0).edit().putLong(DorneLio.PREFS_TIME_KEY, dayAgo).commit();
		assertTrue(DorneLio.hasNew(app));
		assertFalse(DorneLio.hasNew(app));
	}
}
