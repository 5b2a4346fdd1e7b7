/*
 * Stand-in for Google's map library interface com.google.android.maps.Projection: converts between
 * GeoPoints and pixels of a MapView. MapView supplies the Web Mercator implementation.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
