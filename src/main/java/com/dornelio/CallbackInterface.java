package com.dornelio;

/**
 * Told by the interstitial ad when the user closes it with its close button.
 */
public interface CallbackInterface {
	void InterstitialCloseButtonPressed();
}
