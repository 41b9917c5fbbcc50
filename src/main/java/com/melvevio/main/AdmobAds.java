/*
 * Wraps one AdMob interstitial behind FullAds. The constructor initialises the SDK, creates the ad
 * and registers a listener that only logs loads and opens. setAutoLoad stores a flag and requests
 * an ad when it is on. show displays an ad only once one has loaded. The flag is shared with the
 * close callback, so each close requests the next ad while auto-load stays on.
 */
package com.melvevio.main;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * AdMob interstitials. With auto-load on, an ad is loaded at once and the next one after each close.
 */
public class AdmobAds implements FullAds {
	private static final String TAG = "AdmobAds";

	private final InterstitialAd interstitialAd;
	private final String testDeviceId;
	private boolean autoLoad;

	public AdmobAds(Activity activity, String appId, String adUnitId, String testDeviceId) {
		this.testDeviceId = testDeviceId;
		MobileAds.initialize(activity, appId);

		interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(adUnitId);
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d(TAG, "onAdLoaded");
			}

			@Override
			public void onAdOpened() {
				Log.d(TAG, "onAdOpened");
			}

			@Override
			public void onAdClosed() {
				// The flag is read when the ad closes, not when the listener is built, so turning
				// auto-load off later ends the reload chain.
				if (autoLoad) {
					load();
				}
			}
		});
	}

	private void load() {
		Log.d(TAG, "load interstitial");
		// Every request carries testDeviceId.
		interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(testDeviceId).build());
	}

	@Override
	public void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
		if (autoLoad) {
			load();
		}
	}

	@Override
	public void show() {
		// Nothing is shown while no interstitial is loaded.
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}
}
