/*
 * Builds one advertiser from a JSON object with optString, so a missing key gives an empty string
 * instead of an exception. Image keys become Icon objects only when they are non-empty. The values
 * are fixed once the constructor has run, and the class offers only getters.
 */
package com.dornelio.model;

import org.json.JSONObject;

/**
 * An app advertised by the promotion server, read from one entry of its JSON "ads" list. An
 * image the entry leaves out is null.
 */
public class PayAdvertiser {
	private String packageName;
	private String appName;
	private String appVendor;
	private String appPrice;
	private String appUrl;
	private String description;
	private Icon appIcon;
	private Icon appHImage;
	private Icon appVImage;

	public PayAdvertiser(JSONObject json) {
		packageName = json.optString("package");
		appName = json.optString("name");
		appVendor = json.optString("vendor");
		appPrice = json.optString("price");
		appUrl = json.optString("url");
		description = json.optString("description");
		appIcon = toIcon(json.optString("icon"));
		appHImage = toIcon(json.optString("h_image"));
		appVImage = toIcon(json.optString("v_image"));
	}

	/**
	 * An absent image key comes back from optString as an empty string, so it becomes null here.
	 * Callers must check the three images for null but not the text fields.
	 */
	private static Icon toIcon(String url) {
		return url.length() == 0 ? null : new Icon(url);
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppVendor() {
		return appVendor;
	}

	public String getAppPrice() {
		return appPrice;
	}

	public String getAppUrl() {
		return appUrl;
	}

	public String getDescription() {
		return description;
	}

	public Icon getAppIcon() {
		return appIcon;
	}

	public Icon getAppHImage() {
		return appHImage;
	}

	public Icon getAppVImage() {
		return appVImage;
	}
}
