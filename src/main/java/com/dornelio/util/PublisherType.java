package com.dornelio.util;

/**
 * The store the app is published in; its share prefix, followed by a package name, is the app's
 * address in that store.
 */
public enum PublisherType {
	GooglePlay("https://play.google.com/store/apps/details?id=");

	public static final PublisherType CURRENT = GooglePlay;

	private String _sharePrefix;

	private PublisherType(String sharePrefix) {
		_sharePrefix = sharePrefix;
	}

	public String getSharePrefix() {
		return _sharePrefix;
	}
}
