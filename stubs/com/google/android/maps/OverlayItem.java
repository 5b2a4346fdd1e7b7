/*
 * Stand-in for Google's map library class com.google.android.maps.OverlayItem: a point drawn by an
 * ItemizedOverlay (the title and the snippet are not kept, as nothing reads them).
 */
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
