/*
 * Caches facts about the device in static fields that getDeviceInformation fills and the getters
 * return. Until it has run, every getter except getSdkVersion returns null, or 0 for
 * getAndroidSdkInt.
 */
package com.dornelio.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Used to get the information about android device.
 */
public class DeviceInformation {

	private static String sdkVersion = "1.0.0";
	
	private static String country;
	
	private static String language;
	
	private static String androidId;
	
	private static String deviceId;
	
	private static String deviceType;
	
	private static String osVersion;
	
	private static int androidSdkInt;
	
	public static String getDeviceId() {
		return deviceId;
	}

	public static String getAndroidId() {
		return androidId;
	}

	public static String getDeviceType() {
		return deviceType;
	}

	public static String getOsVersion() {
		return osVersion;
	}

	public static String getCountry() {
		return country;
	}

	public static String getLanguage() {
		return language;
	}

	public static String getSdkVersion() {
		return sdkVersion;
	}

	public static int getAndroidSdkInt() {
		return androidSdkInt;
	}

	/**
	 * Runs only while deviceId is null. Because deviceId falls back to androidId, the fields are
	 * filled once, unless both ids are null, in which case every call recomputes them.
	 */
	public static void getDeviceInformation(Context context) {
		if (deviceId == null) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Locale locale = Locale.getDefault();
			country = locale.getCountry();
			language = locale.getLanguage();
			androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
			if (tm != null) {
				deviceId = tm.getDeviceId();
			}
			// Used when there is no telephony service or it returned no device id.
			if (deviceId == null) {
				deviceId = androidId;
			}

			// deviceType is built as brand, manufacturer and model joined by spaces; for example,
			// brand "A", manufacturer "B" and model "C" give "A B C".
			if (Build.BRAND != null) {
				deviceType = Build.BRAND;
				deviceType += " ";
			}
			if (Build.MANUFACTURER != null) {
				deviceType += Build.MANUFACTURER;
				deviceType += " ";
			}

			deviceType += Build.MODEL;

			osVersion = Build.VERSION.RELEASE;

			androidSdkInt = Build.VERSION.SDK_INT;
		}
	}

}
