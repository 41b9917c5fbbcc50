/*
 * Adds ads and analytics on top of BaseActivity: it sets up Mobile Ads and Firebase Analytics,
 * keeps a rewarded video loaded and creates an interstitial. Native code asks for ads or tracking
 * through the two nativeToJava overloads, keyed by the EVT_ constants. It learns of earned rewards
 * through the native onRewarded method.
 */
package com.melvevio.main;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melvevio.ogre3d.BaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;

public class MainActivity extends BaseActivity {
	// AdMob ids
	private static final String ADMOB_INTERSTITIAL = "YOUR_ADMOB_INTERSTITIAL_ID";
	private static final String ADMOB_REWARDED_ID = "YOUR_ADMOB_REWARDED_ID";
	private static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

    /**
     * When false, mRewardedVideoAd stays null, and both showRewardedVideo and onDestroy skip it.
     */
    private boolean enableRewardAds = true;

	private static final String TAG = "MainActivity";

	private FirebaseAnalytics mFirebaseAnalytics;

	private FullAds fullAds;

    // message types passed to nativeToJava
	static final int EVT_TRACK_EVENT = 0;
	static final int EVT_SHOW_REWARDED_VIDEO = 1;
	static final int EVT_SHOW_INTERSTITIAL = 2;

	// Rewarded Video Ads
	private RewardedVideoAd mRewardedVideoAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		MobileAds.initialize(this, ADMOB_APP_ID);

		if (enableRewardAds) {
			// rewarded ads
			mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
			mRewardedVideoAd.setRewardedVideoAdListener (new RewardedVideoAdListener() {
				@Override
				public void onRewardedVideoAdLoaded() {
					Log.d(TAG, "onRewardedVideoAdLoaded");
				}

				@Override
				public void onRewardedVideoAdOpened() {

				}

				@Override
				public void onRewardedVideoStarted() {

				}

				@Override
				public void onRewardedVideoAdClosed() {
					// Fetches the next video as soon as this one closes, so a later request can
					// find one loaded.
					loadRewardedAds();
				}

				@Override
				public void onRewarded(RewardItem reward) {
					MainActivity.this.onRewarded(); // tell games that user got rewarded by watching ads
				}

				@Override
				public void onRewardedVideoAdLeftApplication() {

				}

				@Override
				public void onRewardedVideoAdFailedToLoad(int errorCode) {
					// Failures are only logged and nothing retries here, so showRewardedVideo
					// shows its toast until a later load succeeds.
					Log.d(TAG, "onRewardedVideoAdFailedToLoad = " + errorCode);
				}

				@Override
				public void onRewardedVideoCompleted() {

				}
			});

			loadRewardedAds();
		}

		// The interstitial is set up whether or not rewarded ads are enabled.
		fullAds = new AdmobAds(this, ADMOB_APP_ID, ADMOB_INTERSTITIAL, "59E65B72B63254D64ED6C460B2CBACC3");
		fullAds.setAutoLoad(true);
	}

	@Override
	public void nativeToJava(int msg_type, int action) {
		// The base class sees every message first; here only the two ad types are handled, and any
		// other type is ignored.
		super.nativeToJava(msg_type, action);

		if (msg_type == EVT_SHOW_REWARDED_VIDEO) {
			showRewardedVideo();
		} else if (msg_type == EVT_SHOW_INTERSTITIAL) {
			showInterstitial();
		}
	}

	@Override
	public void nativeToJava(int msg_type, String text) {
		super.nativeToJava(msg_type, text);
		// Each tracking message becomes an analytics event named by its text, with value 1.
		if (msg_type == EVT_TRACK_EVENT) {
			trackEvent(text, 1);
		}
	}

	private void loadRewardedAds() {
		Log.d(TAG, "loadRewardedAds");
		// Every request lists the same test devices and adds AdColony network extras.
		mRewardedVideoAd.loadAd(ADMOB_REWARDED_ID,
				new AdRequest.Builder()
						.addTestDevice("C862A3FED80A4D77C90FCB0913126AA6")
						.addTestDevice("59E65B72B63254D64ED6C460B2CBACC3")
						.addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build())
						.build());
	}

	private void showInterstitial() {
		fullAds.show();
	}

	private void showRewardedVideo() {
		// Null when rewarded ads are disabled, so the request is ignored.
		if (mRewardedVideoAd == null)
			return;

		// If no video has loaded yet, the user gets a short toast and no new load starts from
		// here.
		if (mRewardedVideoAd.isLoaded()) {
			mRewardedVideoAd.show();
		} else {
			Toast.makeText(this, "Sorry, Video is not Available", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Implemented in native code and called from the ad listener when the user earns the reward.
	 */
	private native void onRewarded();

	// event tracking via Firebase Analytics.
	public void trackEvent(String eventName, int value) {
		Log.d(TAG, "track event = " + eventName);
		Bundle bundle = new Bundle();
		bundle.putInt ("value", value);
		mFirebaseAnalytics.logEvent (eventName, bundle);
	}

	@Override
	protected void onDestroy() {
		// Released before the base class tears down; skipped when rewarded ads were never created.
		if (mRewardedVideoAd != null)
			mRewardedVideoAd.destroy(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
