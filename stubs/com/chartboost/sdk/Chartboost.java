// Stand-in for the Chartboost ad SDK, with the calls that MainActivity makes.
// There is no ad network here: a show asks the delegate whether to display,
// then reports the view shown; it stays open until onBackPressed closes it.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final String TAG = "Chartboost";
	private static final String DEFAULT_LOCATION = "Default";
	private static Chartboost instance;
	private ChartboostDelegate delegate;
	private boolean interstitialOpen, moreAppsOpen;

	public static class CBAgeGateConfirmation {
	}

	public static Chartboost sharedChartboost() {
		if (instance == null) {
			instance = new Chartboost();
		}
		return instance;
	}

	// A new activity has no view open yet
	public void onCreate(Activity activity, String appId, String appSignature,
			ChartboostDelegate delegate) {
		// appId and appSignature are ignored here, unlike the SDK, which needs them to reach its
		// ad network.
		this.delegate = delegate;
		interstitialOpen = moreAppsOpen = false;
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}

	public void showInterstitial() {
		if (delegate.shouldDisplayInterstitial(DEFAULT_LOCATION)) {
			interstitialOpen = true;
			Log.i(TAG, "interstitial shown");
			delegate.didShowInterstitial(DEFAULT_LOCATION);
		}
	}

	public void showMoreApps() {
		if (delegate.shouldDisplayMoreApps()) {
			moreAppsOpen = true;
			Log.i(TAG, "more apps shown");
			delegate.didShowMoreApps();
		}
	}

	public void cacheInterstitial(String location) {
		// Reports the location as cached at once, with nothing loaded.
		delegate.didCacheInterstitial(location);
	}

	// Closes the view on top, if one is open
	public boolean onBackPressed() {
		if (moreAppsOpen) {
			moreAppsOpen = false;
			delegate.didCloseMoreApps();
			delegate.didDismissMoreApps();
			return true;
		}
		if (interstitialOpen) {
			interstitialOpen = false;
			delegate.didCloseInterstitial(DEFAULT_LOCATION);
			delegate.didDismissInterstitial(DEFAULT_LOCATION);
			return true;
		}
		return false;
	}
}
