package com.dornelio.command;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dornelio.DorneLio;
import com.dornelio.model.PayAdvertiser;
import com.dornelio.util.DeviceInformation;
import com.dornelio.util.Util;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Command {
	public static final int COMMAND_SUCCESS_MESSAGE = 1;
	public static final int COMMAND_ERROR_MESSAGE = 2;
	public static final int COMMAND_NO_ADS_MESSAGE = 3;
	public enum AdType {
		MORE, INTERSTITIAL, NOTIFICATION
	}
    private enum PostType {
        SHOW, CLICK, INSTALL
    }
	
	private static final String ADS_URL = "ads/";
	private static final String DEVICE_URL = "device/";
	private static final String NOTIFY_URL = "notify/";
	private static final String REGISTER_URL = "register/";
	private static boolean installedFromAdRunning = false;
	private static boolean getInterstitialAdRunning = false;

	public static void getMoreAd(int moreAdCount, List<PayAdvertiser> payAdvertisers, Handler handler) {
		getAd(AdType.MORE, moreAdCount, payAdvertisers, handler);
	}

	public static void getNotificationAd(int notifyAdCount, List<PayAdvertiser> payAdvertisers, Handler handler) {
		payAdvertisers.clear();
		getAd(AdType.NOTIFICATION, notifyAdCount, payAdvertisers, handler);
	}

	public static void getInterstitialAd(List<PayAdvertiser> payAdvertisers, final Handler handler) {
		if (!getInterstitialAdRunning)
		{
			getInterstitialAdRunning = true;
			payAdvertisers.clear();
			getAd(AdType.INTERSTITIAL, 1, payAdvertisers, handler);
		} 
	}

	public static void Ping(Context context) throws JSONException,
			UnsupportedEncodingException {
		SharedPreferences prefs = context.getSharedPreferences("DorneLioAdvertiserState", Context.MODE_PRIVATE);
		String fromPackage = prefs.getString("fromPackage", "");
		String advType = prefs.getString("adv_type", "direct");

		JSONObject obj = new JSONObject();
		formDeviceInformation(obj);
		obj.put("from", fromPackage);
		obj.put("to", DorneLio.getContext().getPackageName());
		obj.put("type", advType);

		CommandRequestClient.post(REGISTER_URL, new StringEntity(obj.toString()), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				Log.i("------DorneLio------", "Ping Successfully");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				error.printStackTrace();
			}
		});
	}

	public static void InstalledFromAd(String fromPackage, String toPackage, String advType)
			throws JSONException, UnsupportedEncodingException {
		if (!installedFromAdRunning) {
			installedFromAdRunning = true;
			sendInstallPost(fromPackage, toPackage, advType);
		}
	}

	public static void SendAppPackageNames(Context context)
			throws JSONException, UnsupportedEncodingException {

		List<String> packageNames = Util.getInstalledPackageNames(context);
		
		JSONArray apps = new JSONArray();
		for (String packageName : packageNames) {
			apps.put(packageName);
		}

		JSONObject obj = new JSONObject();
		obj.putOpt("app_list", apps);
		formDeviceInformation(obj);

		CommandRequestClient.post(DEVICE_URL, new StringEntity(obj.toString()),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {
						Log.i("------DorneLio------", "SendAppPackageNames Successfully");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] binaryData, Throwable error) {
						error.printStackTrace();
					}
				});
	}

	public static void shownAd(List<String> fromList, List<String> toList,
			AdType advType) throws JSONException,
			UnsupportedEncodingException {
		sendPost(fromList, toList, advType, PostType.SHOW);
	}

	public static void clickedAd(List<String> fromList, List<String> toList,
			AdType advType) throws JSONException,
			UnsupportedEncodingException {
		sendPost(fromList, toList, advType, PostType.CLICK);
	}

	private static void formDeviceInformation(JSONObject obj) throws JSONException {
		obj.put("udid", DeviceInformation.getDeviceId());
		obj.put("aid", DeviceInformation.getAndroidId());
		obj.put("device_type", DeviceInformation.getDeviceType());
		obj.put("os_type", "android");
		obj.put("os_version", DeviceInformation.getOsVersion());
		obj.put("country", DeviceInformation.getCountry());
		obj.put("lang", DeviceInformation.getLanguage());
		obj.put("sdk_version", DeviceInformation.getSdkVersion());
		obj.put("android_sdk", DeviceInformation.getAndroidSdkInt());
	}

	private static class CommandRequestClient {
		private static final String BASE_URL = "https://service.example:8080/";
		/**
		 * Java system property that points the client at another server, e.g. a local stand-in.
		 */
		private static final String BASE_URL_PROPERTY = "dornelio.baseUrl";

		private static AsyncHttpClient client = new AsyncHttpClient();
		private static Header[] headers = new Header[1];

		public static void get(String url, RequestParams params,
				AsyncHttpResponseHandler responseHandler) {
			initHeaders();
			client.get(DorneLio.getContext(), getAbsoluteUrl(url), headers, params,
					responseHandler);
		}

		public static void post(String url, HttpEntity entity,
				AsyncHttpResponseHandler responseHandler) {
			initHeaders();
			client.post(DorneLio.getContext(), getAbsoluteUrl(url), headers, entity,
					"application/json", responseHandler);
		}

		private static String getAbsoluteUrl(String relativeUrl) {
			return System.getProperty(BASE_URL_PROPERTY, BASE_URL) + relativeUrl;
		}
		
		private static void initHeaders() {
			if(headers[0] == null) {
				headers[0] = new BasicHeader("auth", DorneLio.getKey() + ":" + DorneLio.getSecret());
			}
		}
	}

	private static void getAd(AdType advType, int advCount, final List<PayAdvertiser> payAdvertisers, final Handler handler) {
		RequestParams params = new RequestParams();
		String packageName = DorneLio.getContext().getPackageName();

		params.put("udid", DeviceInformation.getDeviceId());
		params.put("aid", DeviceInformation.getAndroidId());
		params.put("device_type", DeviceInformation.getDeviceType());
		params.put("os_type", "android");
		params.put("os_version", DeviceInformation.getOsVersion());
		params.put("country", DeviceInformation.getCountry());
		params.put("lang", DeviceInformation.getLanguage());
		params.put("sdk_version", DeviceInformation.getSdkVersion());
		params.put("android_sdk", DeviceInformation.getAndroidSdkInt());
		params.put("pkg", packageName);
		params.put("pay", DorneLio.hasPaid() ? "1" : "0");

		boolean isNotification = false;

		switch (advType) {
			case MORE:
				params.put("more", String.valueOf(advCount));
				break;
			case INTERSTITIAL:
				params.put("interstitial", String.valueOf(advCount));
				break;
			case NOTIFICATION:
				params.put("notify", String.valueOf(advCount));
				isNotification = true;
				break;
		}

		String urlPath = isNotification ? NOTIFY_URL : ADS_URL;
		
		
		CommandRequestClient.get(urlPath, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				JSONArray ads = response.optJSONArray("ads");
				for (int i = 0; ads != null && i < ads.length(); i++) {
					payAdvertisers.add(new PayAdvertiser(ads.optJSONObject(i)));
				}
				handler.sendMessage(handler.obtainMessage(payAdvertisers.isEmpty() ? COMMAND_NO_ADS_MESSAGE : COMMAND_SUCCESS_MESSAGE));
				getInterstitialAdRunning = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				onFailure(statusCode, headers, String.valueOf(errorResponse), e);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
				handler.sendMessage(handler.obtainMessage(COMMAND_ERROR_MESSAGE));
				e.printStackTrace();
				getInterstitialAdRunning = false;
			}
		});
	}

	private static void sendInstallPost(String fromPackage, String toPackage, String advType)
			throws JSONException, UnsupportedEncodingException {
		JSONArray apps = new JSONArray();

		JSONObject app = new JSONObject();
		app.put("from", fromPackage);
		app.put("to", toPackage);
		app.put("type", advType);
		app.put("install", 1);
		apps.put(app);

		JSONObject obj = new JSONObject();
		formDeviceInformation(obj);
		obj.put("stats", apps);

		CommandRequestClient.post(ADS_URL, new StringEntity(obj.toString()),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {
						Context context = DorneLio.getContext();
						SharedPreferences prefs = context.getSharedPreferences("DorneLioAdvertiserState",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor prefsEditor = prefs.edit();
						prefsEditor.putInt("install_post_successful", 1);
						prefsEditor.commit();
						Log.i("------DorneLio------", "sendInstallPost Successfully");
						installedFromAdRunning = false;
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] binaryData, Throwable error) {
						error.printStackTrace();
						installedFromAdRunning = false;
					}
				});
	}

    private static void sendPost(List<String> fromList, List<String> toList,
			AdType advType, PostType postType)
			throws JSONException, UnsupportedEncodingException {
        JSONArray apps = new JSONArray();

        for (int x = 0; x < fromList.size(); x++) {

            JSONObject app = new JSONObject();

            app.put("from", fromList.get(x));
            app.put("to", toList.get(x));

            switch (advType) {
                case MORE:
                    app.put("type", "more");
                    break;
                case INTERSTITIAL:
                    app.put("type", "interstitial");
                    break;
                case NOTIFICATION:
                    app.put("type", "notify");
                    break;
            }

            switch (postType) {
                case SHOW:
                    app.put("show", 1);
                    break;
                case CLICK:
                    app.put("click", 1);
                    break;
            }

            apps.put(app);
        }

        JSONObject obj = new JSONObject();
        formDeviceInformation(obj);
        obj.put("stats", apps);

        CommandRequestClient.post(ADS_URL, new StringEntity(obj.toString()),
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] binaryData) {
                		Log.i("------DorneLio------", "sendPost Successfully");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] binaryData, Throwable error) {
                        error.printStackTrace();
                    }
                });
    }
}
