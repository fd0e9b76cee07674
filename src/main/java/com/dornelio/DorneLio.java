/*
 * Holds an ad library's shared static state and its entry points. register or register2 runs setup
 * once per process. Setup keeps the application context and reads the exchange key and secret from
 * the manifest meta-data. When the network is ready, it also pings the server, requests an
 * interstitial ad and may report the install. getKey and getSecret return null until that setup
 * runs, and getContext does too unless setDorneLioContext was called. showCatalog and
 * showInterstitial record the paid flag that hasPaid returns, and hasNew keeps a once-a-day
 * timestamp in its own preferences file.
 */
package com.dornelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dornelio.activity.AppCatalog;
import com.dornelio.command.Command;
import com.dornelio.dialog.InterstitialAd;
import com.dornelio.notification.NotificationAd;
import com.dornelio.util.DeviceInformation;
import com.dornelio.util.Util;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class DorneLio {
	
	private static Context dorneLioContext=null;
	private static boolean hasCalledRegister = false;
	private static String Key=null;
	private static String Secret;
	private static CallbackInterface m_CallBack = null;
	private static boolean hasPaid = false;
	private final static String KEY = "MORE_EXCHANGE_KEY";
	private final static String SECRET = "MORE_EXCHANGE_SECRET";
	private static final long HOUR = 60 * 60 * 1000;
	public static final String PREFS_TIME_KEY = "lastNewTimeStamp";
	
	public static CallbackInterface getCallBack(){
		return m_CallBack;
	}
	
	public static  Context getContext(){
		return dorneLioContext;
	}
    public static void setDorneLioContext(final Context context){
		dorneLioContext = context;
    }
	public static String getKey(){
		return Key;
	}
	public static String getSecret(){
		return Secret;
	}
	public static boolean hasPaid(){
		return hasPaid;
	}
	/**
	 * Any Throwable from setup is printed, not thrown, so a failed registration never reaches the
	 * caller; initNotificationAd runs on every call, while wrapRegister does its work only the
	 * first time.
	 */
	public static void register(Context context) { 
		try {
		    wrapRegister(context);
		    NotificationAd.initNotificationAd();
		} catch (Throwable e) {
		    e.printStackTrace();
		}
	}
	/**
	 * The callback is replaced on every call, even when registration was already done.
	 */
	public static void register2(Context context, CallbackInterface CallBack) { 
		try {
			m_CallBack = CallBack;
		    wrapRegister(context);
		    NotificationAd.initNotificationAd();
		} catch (Throwable e) {
		    e.printStackTrace();
		}
	}
	
	public static void showCatalog(Activity activity,boolean ifPaid){
	    // Records the paid flag, which the catalog's ad request sends, and opens the catalog.
	    hasPaid = ifPaid;
	    activity.startActivity(new Intent(activity, AppCatalog.class));
	}
	/**
	 * The ad is shown on the UI thread, so this method returns before it appears; any Throwable
	 * from showAd is printed there.
	 */
	public static void showInterstitial(final Activity activity,boolean ifPaid){
		hasPaid = ifPaid;
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
				    InterstitialAd.showAd(activity);
				} catch (Throwable e) {
				    e.printStackTrace();
				}
			}
		});
		
	}
	public static void setInterval(int interval){
		InterstitialAd.setShowInterval(interval);
	}
	/**
	 * Normal and Purchased both set an interval of 0; any other mode leaves the interval as it
	 * was.
	 */
	public static void setIntervalMode(IntervalMode mode){
		switch(mode){
		case Normal:
			InterstitialAd.setShowInterval(0);
			break;
		case Purchased:
			InterstitialAd.setShowInterval(0);
			break;
			default:
				break;
		}
	}
    /**
     * Returns true at most once per 24 hours, and the very first call only stores the time and
     * returns false. Example: stored at hour 0, a call at hour 25 returns true and stores 25, so
     * calls return false until more than 24 hours later, past hour 49.
     */
    public static boolean hasNew(Context ctx) {
        boolean has = false;
        SharedPreferences prefs = ctx.getSharedPreferences("dornelio", Context.MODE_PRIVATE);
        long time = prefs.getLong(PREFS_TIME_KEY, 0);
        long now = System.currentTimeMillis();
        if (time == 0) {
            setTimeStamp(prefs, now);
        } else if (now - time > 24 * HOUR) {
            setTimeStamp(prefs, now);
            has = true;
        }
        return has;
	} 
        private static void setTimeStamp(SharedPreferences prefs, long now) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(PREFS_TIME_KEY, now);
            edit.commit();
        }
        private static void wrapRegister(Context context){
		// The flag is set before any work, so later calls skip the whole body even if this first
		// run fails part way or finds no network.
		if(!hasCalledRegister){ 
			hasCalledRegister = true;
			// The application context is stored rather than the caller's, so the static field does
			// not hold on to an Activity.
			dorneLioContext=context.getApplicationContext();
			DeviceInformation.getDeviceInformation(context);
			ApplicationInfo info = null;
			try {
				info = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA);
				Bundle metaData = info.metaData;
				Key = metaData.getString(KEY);
				Secret = metaData.getString(SECRET);
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}
			// Without a network the ping, ad request and install report are skipped, and because
			// the flag is already set a later register call does not retry them.
			if (Util.isNetworkReady(context)) {
				try {
					Command.Ping(context);
                    Command.getInterstitialAd(InterstitialAd.getPayAdvertisers(),InterstitialAd.getHandler());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				SharedPreferences sharedPreferences = context.getSharedPreferences("DorneLioAdvertiserState", Context.MODE_PRIVATE);
				int installPostSuccessful = sharedPreferences.getInt("install_post_successful", 0);
				// A stored 0, also the default when unset, sends the install report with the saved
				// source package (empty if none) and ad type (direct if none).
				if(installPostSuccessful == 0){
					String fromPackage = sharedPreferences.getString("fromPackage", "");
					String advType = sharedPreferences.getString("adv_type", "direct");
					try {
						Command.InstalledFromAd(fromPackage, context.getPackageName(), advType);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}
}
