/*
 * Stand-in for the AdMob interface com.admob.android.ads.AdListener: the stand-in AdView never
 * loads an ad, so none of these is ever called.
 */
package com.admob.android.ads;

public interface AdListener {

	void onFailedToReceiveAd(AdView adView);

	void onFailedToReceiveRefreshedAd(AdView adView);

	void onReceiveAd(AdView adView);

	void onReceiveRefreshedAd(AdView adView);
}
