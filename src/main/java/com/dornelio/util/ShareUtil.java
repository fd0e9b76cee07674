/*
 * Builds ACTION_SEND intents from a ShareMsgType message and an optional image path. The shorter
 * overloads choose Empty, Score or ScoreMode and fill the missing values with null. One family
 * starts the share with startActivity, and the ForResult family uses startActivityForResult with a
 * request code.
 */
package com.dornelio.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares a message and an optional image through ACTION_SEND.
 */
public class ShareUtil {

	public static void share(Activity activity, String path) {
		share(activity, null, null, ShareMsgType.Empty, path);
	}

	public static void share(Activity activity, String score, String path) {
		share(activity, score, null, ShareMsgType.Score, path);
	}

	public static void share(Activity activity, String score, String mode, String path) {
		share(activity, score, mode, ShareMsgType.ScoreMode, path);
	}

	public static void share(Activity activity, String score, String mode, ShareMsgType msgType, String path) {
		shareInternal(activity, msgType.format(activity, score, mode), path);
	}

	public static void shareInternal(Activity activity, String message, String path) {
		Intent share = new Intent(Intent.ACTION_SEND);
		if (path != null) {
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
		} else {
			share.setType("text/plain");
		}
		if (message != null) {
			share.putExtra(Intent.EXTRA_TEXT, message);
		}
		// No chooser is wrapped around the intent; startActivity throws ActivityNotFoundException
		// if no app handles it.
		activity.startActivity(share);
	}

	public static void shareForResult(Activity activity, String path, int requestCode) {
		shareForResult(activity, null, null, ShareMsgType.Empty, path, requestCode);
	}

	public static void shareForResult(Activity activity, String score, String path, int requestCode) {
		shareForResult(activity, score, null, ShareMsgType.Score, path, requestCode);
	}

	public static void shareForResult(Activity activity, String score, String mode, String path, int requestCode) {
		shareForResult(activity, score, mode, ShareMsgType.ScoreMode, path, requestCode);
	}

	public static void shareForResult(Activity activity, String score, String mode, ShareMsgType msgType, String path, int requestCode) {
		shareInternalForResult(activity, msgType.format(activity, score, mode), path, requestCode);
	}

	/**
	 * Builds the same intent as shareInternal; the result arrives in the activity's
	 * onActivityResult under requestCode.
	 */
	public static void shareInternalForResult(Activity activity, String message, String path, int requestCode) {
		Intent share = new Intent(Intent.ACTION_SEND);
		if (path != null) {
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
		} else {
			share.setType("text/plain");
		}
		if (message != null) {
			share.putExtra(Intent.EXTRA_TEXT, message);
		}
		activity.startActivityForResult(share, requestCode);
	}
}
