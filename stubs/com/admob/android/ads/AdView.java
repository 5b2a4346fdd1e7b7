/*
 * Stand-in for the AdMob view com.admob.android.ads.AdView: never requests or loads an ad and shows
 * nothing (an empty box of the size the layout gives it).
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Seconds between ad requests; not used, as no request is ever made. */
	public void setRequestInterval(int requestInterval) {
	}
}
