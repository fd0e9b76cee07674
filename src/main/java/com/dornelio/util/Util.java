/*
 * Static helpers for listing user-installed packages, checking installs, checking network state,
 * and opening an ad link while reporting the click. The install checks all go through
 * getInstalledPackageNames, which refills one shared list, and the install checks also need
 * DorneLio to have a context.
 */
package com.dornelio.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.dornelio.DorneLio;
import com.dornelio.command.Command;
import com.dornelio.model.PayAdvertiser;
import com.bravorio.fruitslice.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Helpers for installed packages, network state and ad clicks.
 */
public class Util {
	
	/**
	 * The same list object is cleared and refilled on every call and then returned, so a list a
	 * caller holds changes when any install check runs again.
	 */
	private static List<String> installedPackageNames = new ArrayList<String>();
	
	public static List<String> getInstalledPackageNames(Context context){
		installedPackageNames.clear();
		
		PackageManager packageManager = context.getPackageManager();
		List<ApplicationInfo> installedList = packageManager.getInstalledApplications(0);
		
		if(installedList != null && installedList.size() > 0){
			for(ApplicationInfo applicationInfo : installedList){
				// Leaves out system apps and updated system apps, so a preinstalled app counts as
				// not installed.
				if(applicationInfo.packageName != null 
						&& (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
						&& (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0){
					installedPackageNames.add(applicationInfo.packageName);
				}
			}
		}
		
		return installedPackageNames;
	}
	
	/**
	 * Relies on DorneLio already having a context.
	 */
	public static boolean isTargetAppInstalled(String targetAppPackageName){
		List<String> installedPackageNames = getInstalledPackageNames(DorneLio.getContext());
		return installedPackageNames.contains(targetAppPackageName);
	}
	
	/**
	 * Returns the first advertiser in list order whose package is not installed, or null if the
	 * list is empty or all of them are installed.
	 */
	public static PayAdvertiser getToBeShownPayAdvertiser(List<PayAdvertiser> payAdvertisers) {
		List<String> installedPackageNames = getInstalledPackageNames(DorneLio.getContext());
		for(PayAdvertiser payAdvertiser : payAdvertisers){
			if(!installedPackageNames.contains(payAdvertiser.getPackageName())){
				return payAdvertiser;
			}
		}
		return null;
	}
	
	public static boolean isNetworkReady(Context context) {
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, which gives false
		// here.
		NetworkInfo netInfo = connectManager.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Opens appUrl with ACTION_VIEW and, once that succeeds, reports the click. If opening throws
	 * an Exception, only a toast is shown and no click is reported.
	 */
	public static void clickAdvEvent(Context context, String appUrl, String appPackageName, List<String> fromPackages, List<String> toPackages, Command.AdType advType) {
		try {
			// This will open android market.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(appUrl)));
			// The caller's lists are appended to, sent and then cleared, so anything already in
			// them is reported too and then lost.
			fromPackages.add(context.getPackageName());
			toPackages.add(appPackageName);
			try {
				Command.clickedAd(fromPackages, toPackages,
						advType);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fromPackages.clear();
			toPackages.clear();
		} catch (Exception e) {
			Toast.makeText(context, R.string.no_android_market,
					Toast.LENGTH_SHORT).show();
			if (null != null) {
				fromPackages.add(context.getPackageName());
				toPackages.add(appPackageName);
				try {
					Command.clickedAd(fromPackages, toPackages,
							advType);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				fromPackages.clear();
				toPackages.clear();
			}
		} catch (Throwable t) {
			if (null != null) {
				fromPackages.add(context.getPackageName());
				toPackages.add(appPackageName);
				try {
					Command.clickedAd(fromPackages, toPackages,
							advType);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				fromPackages.clear();
				toPackages.clear();
			}
		}
	}

	/**
	 * True for null or "", but false for whitespace such as " ".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
	
}
