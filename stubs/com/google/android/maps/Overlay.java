/*
 * Stand-in for Google's map library class com.google.android.maps.Overlay: something MapView draws
 * over the map and offers taps to.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Calls the short form; false means no further redraw is needed. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}

	/** True stops MapView from offering the tap to the overlays below. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
