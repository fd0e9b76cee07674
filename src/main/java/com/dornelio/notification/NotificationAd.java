/*
 * Shows an advertised app as a status bar notification, choosing one the device has not installed
 * and has not been notified about, at most once per NOTIFICATION_GAP after the last recorded
 * notification. initNotificationAd starts a thread that checks storage and the gap, then posts an
 * ad request on the handler, and the request's results come back as handler messages. The
 * SHOW_NOTIFICATION case picks an advertiser from payAdvertisers and either posts at once or
 * downloads its icon first; the icon-complete message checks everything again before posting. The
 * record of notified packages and the last notification time is a Base64-encoded JSON file on
 * external storage, read by retriveJSONObject and written by saveNotify through save.
 */
package com.dornelio.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.dornelio.DorneLio;
import com.dornelio.command.Command;
import com.dornelio.model.Icon;
import com.dornelio.model.PayAdvertiser;
import com.dornelio.util.Base64;
import com.dornelio.util.Util;
import com.bravorio.fruitslice.R;
import com.game.util.IOUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAd {

	/**
	 * Folder under the external storage root that holds the record file; ShareFileUtil keeps its
	 * images under the same folder name.
	 */
	private static final String NOTIFY_DIRECTORY = "trickyApps";

	private static final String NOTIFY_FILE = "rndata";

	/**
	 * Key in the record that holds the time of the last notification in milliseconds; every other
	 * key is a package name mapped to the id it was notified with.
	 */
	private static final String NOTIFY_TIME = "notify.time";

	/**
	 * Used both as the handler message code that starts the selection and as the notification id;
	 * because every post uses the same id, a new notification replaces one still showing.
	 */
	private static final int SHOW_NOTIFICATION = 1;

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day, which still fits in an int before widening.
	 */
	private static final long NOTIFICATION_GAP = 1000 * 60 * 60 * 24;

	/**
	 * Set by initNotificationAd; the handler and popupNotification use it, so initNotificationAd
	 * must run first.
	 */
	private static Context context;

	private static PayAdvertiser payAdvertiser;

	/**
	 * Scratch lists that hold one from/to pair while shownAd is called, then are cleared.
	 */
	private static List<String> fromPackages = new ArrayList<String>();

	private static List<String> toPackages = new ArrayList<String>();

	/**
	 * Passed to Command.getNotificationAd and scanned in list order by the SHOW_NOTIFICATION case.
	 */
	private static List<PayAdvertiser> payAdvertisers = new ArrayList<PayAdvertiser>();

	private static Bitmap bitmap = null;

	/**
	 * The no-argument Handler binds to the looper of the thread that first initializes this class,
	 * so that thread must have a looper.
	 */
	private static Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_NOTIFICATION:
				// The record is read again on each message, so a notification saved since the
				// request was made counts.
				JSONObject jsonObject = retriveJSONObject();
				if (isEnoughTimePast(jsonObject)) {
					List<String> installedPackageNames = Util
							.getInstalledPackageNames(context);

					// Takes the first advertiser, in list order, that is neither installed nor
					// already notified. It is kept in the static field so the icon reply below can
					// reach it; one chosen on an earlier day is not kept.
					NotificationAd.payAdvertiser = null;
					for (PayAdvertiser payAdvertiser : payAdvertisers) {
						if (!installedPackageNames.contains(payAdvertiser
								.getPackageName())) {
							if (isNeedNotify(payAdvertiser.getPackageName(),
									jsonObject)) {
								NotificationAd.payAdvertiser = payAdvertiser;
								break;
							}
						}
					}
					// payAdvertiser here is the static field again, because the loop variable is
					// out of scope.
					if (payAdvertiser != null) {
						// When the icon is not on disk yet, it is fetched first and the
						// notification is posted from the download reply. Otherwise it is posted
						// now.
						if (!payAdvertiser.getAppIcon().isIconDownload()) {
							payAdvertiser.getAppIcon().downloadIcon(handler);
						} else {
							popupNotification(payAdvertiser);
						}
					}
				}
				break;
			case Icon.COMPLETE_DOWNLOAD_ICON_BITMAP_MESSAGE: // sent back once the advertiser icon has been downloaded
				jsonObject = retriveJSONObject();
				// Checks again because time passes while the icon downloads; the package may also
				// have been installed or notified in the meantime.
				if (isEnoughTimePast(jsonObject) && payAdvertiser != null) {
					String pkgName = payAdvertiser.getPackageName();
					if (isNeedNotify(pkgName, jsonObject)) {
						if (Util.isTargetAppInstalled(pkgName) == false) {
							popupNotification(payAdvertiser);
						}
					}

				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * DorneLio must already have a context. The request runs on a new thread, and its results
	 * come back through the handler.
	 */
	public static void initNotificationAd() {
		context = DorneLio.getContext();
		new Thread(new Runnable() {

			public void run() {
				showNotification();
			}
		}).start();
	}

	/**
	 * Nothing is requested when external storage is not mounted or the gap has not passed. The
	 * request is started on the handler's looper, which the HTTP client's reply needs.
	 */
	private static void showNotification() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				&& isEnoughTimePast(retriveJSONObject())) {
			handler.post(new Runnable() {

				public void run() {
					Command.getNotificationAd(1, payAdvertisers, handler);
				}
			});
		}
	}

	/**
	 * Does nothing when the icon bitmap cannot be read from file. Tapping the notification opens
	 * getAppUrl with ACTION_VIEW. After posting, the package is recorded as notified with the
	 * current time and the shown ad is reported through Command.shownAd.
	 */
	public static void popupNotification(PayAdvertiser payAdvertiser) {
		bitmap = payAdvertiser.getAppIcon().getBitmapFromFile();
		if (bitmap != null) {
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					new Intent(Intent.ACTION_VIEW, Uri.parse(payAdvertiser
							.getAppUrl())), 0);
			Notification notification = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// we can use builder in api level 16
				Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(
						new Notification.Builder(context)
								.setSmallIcon(R.drawable.r_icon)
								.setLargeIcon(bitmap)
								.setContentTitle(payAdvertiser.getAppName())
								.setContentIntent(contentIntent))
						.bigText(payAdvertiser.getDescription());
				notification = bigTextStyle.build();
				// On API 16 and later, a null build result ends the method with nothing posted or
				// recorded.
				if(notification == null){
					return;
				}
			}
			// the posted notification always uses the custom status bar layout
			notification = new Notification();
			// The r_statusbar layout must contain the title, description and icon views filled
			// below.
			RemoteViews remoteView  = new RemoteViews(context.getPackageName(), R.layout.r_statusbar);
			remoteView.setTextViewText(R.id.title, payAdvertiser.getAppName());
			remoteView.setTextViewText(R.id.description, payAdvertiser.getDescription());
			remoteView.setImageViewBitmap(R.id.icon, bitmap);
			notification.contentView = remoteView;
			notification.icon = R.drawable.r_icon;
			notification.contentIntent = contentIntent;
			// dismiss the notification once it is tapped
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// make the notification
			try {
				((NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE)).notify(
						SHOW_NOTIFICATION, notification);
			} catch (Throwable t) {
				// A failed post is only printed; saveNotify still runs, so the package counts as
				// notified anyway.
				System.err.println(t);
			}
			// Example: with an empty record, optInt gives 0 and 1 > 0, so the package is stored as
			// 1 with the current time; afterwards isNeedNotify returns false for it and
			// isEnoughTimePast stays false for a day.
			saveNotify(payAdvertiser.getPackageName(), SHOW_NOTIFICATION);
			fromPackages.add(context.getPackageName());
			toPackages.add(payAdvertiser.getPackageName());
			try {
				Command.shownAd(fromPackages, toPackages,
						Command.AdType.NOTIFICATION);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Cleared so that the next report sends only its own pair.
			fromPackages.clear();
			toPackages.clear();
		}
	}

	/**
	 * Writes only when notifyId is greater than the stored id, where a missing key reads as 0; a
	 * missing or unreadable record starts from an empty object. The time is updated only when the
	 * write happens.
	 */
	private static void saveNotify(String packageName, int notifyId) {
		JSONObject jsonObject = retriveJSONObject();
		int oldNotifyId = 0;
		if (jsonObject == null) {
			jsonObject = new JSONObject();
		} else {
			oldNotifyId = jsonObject.optInt(packageName);
		}
		if (notifyId > oldNotifyId) {
			try {
				jsonObject.put(packageName, notifyId);
				jsonObject.put(NOTIFY_TIME, System.currentTimeMillis());
				save(jsonObject);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * A null record counts as enough time past. A missing NOTIFY_TIME reads as 0, so the
	 * difference is the whole current time and passes. Example: saved at T, the check is false at
	 * T + 86,400,000 and true one millisecond later.
	 */
	private static boolean isEnoughTimePast(JSONObject jsonObject) {
		return jsonObject == null
				|| System.currentTimeMillis()
						- jsonObject.optLong(NOTIFY_TIME) > NOTIFICATION_GAP;
	}

	/**
	 * A package is due when there is no record or its stored id is absent or 0.
	 */
	private static boolean isNeedNotify(String packageName,
			JSONObject jsonObject) {
		return jsonObject == null || (jsonObject.optInt(packageName) == 0);
	}

	/**
	 * Encodes as UTF-8 and falls back to the platform default charset if UTF-8 is not supported.
	 */
	private static byte[] getBytes(String text) {
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			bytes = text.getBytes();
		}
		return bytes;
	}

	/**
	 * Returns quietly if the folder cannot be created, and errors are only printed, so a failed
	 * save leaves the old record in place.
	 */
	private static void save(JSONObject jsonObject) {
		BufferedWriter out = null;
		try {
			String encoded = Base64.encode(getBytes(jsonObject.toString()));
			File externalFilesDir = Environment.getExternalStorageDirectory();
			if (externalFilesDir != null) {
				StringBuilder path = new StringBuilder(
						externalFilesDir.getAbsolutePath());
				path.append("/").append(NOTIFY_DIRECTORY);
				File directory = new File(path.toString());
				if (!directory.exists()) {
					if (!directory.mkdirs()) {
						return;
					}
				}
				if (directory.exists()) {
					path.append("/").append(NOTIFY_FILE);
					File filePath = new File(path.toString());
					if (!filePath.exists()) {
						filePath.createNewFile();
					}
					// FileWriter without append truncates the file, so it holds only the latest
					// record.
					out = new BufferedWriter(new FileWriter(filePath));
					out.write(encoded);
					// retriveJSONObject reads just the first line, which holds the whole encoded
					// record.
					out.newLine();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			IOUtil.closeQuiet(out);
		}

	}

	/**
	 * Returns null when there is no storage directory, no file, or any read, decode or parse
	 * error; callers treat null as nothing recorded yet.
	 */
	private static JSONObject retriveJSONObject() {
		// get download or externalFile directory
		File externalFilesDir = Environment.getExternalStorageDirectory();
		if (externalFilesDir != null) {
			BufferedReader reader = null;
			StringBuilder path = new StringBuilder(
					externalFilesDir.getAbsolutePath());
			path.append("/").append(NOTIFY_DIRECTORY).append("/")
					.append(NOTIFY_FILE);
			File filePath = new File(path.toString());
			if (filePath.exists()) {
				try {
					// read text file content into string
					reader = new BufferedReader(new FileReader(filePath));
					String str = reader.readLine();
					str = new String(Base64.decode(str));
					return new JSONObject(str);
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					IOUtil.closeQuiet(reader);
				}
			}
		}
		return null;
	}

}
