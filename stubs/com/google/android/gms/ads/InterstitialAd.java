// Stand-in for the Google Mobile Ads interstitial: an ad service, not rebuilt. No ad is ever
// served here, so it is never loaded and callers always take their no-ad path.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		// Always false here; the library's returns true once an ad has loaded.
		return false;
	}

	public void setAdListener(AdListener listener) {
		// Never loaded, so never shown: the listener is never called.
	}

	public void show() {
		// Nothing is loaded, so there is nothing to show.
	}
}
