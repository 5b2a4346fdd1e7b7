/*
 * Stand-in for Google's map library class com.google.android.maps.MapController: moves and zooms
 * the MapView at once, no animation.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	/** Clamps to 1..getMaxZoomLevel() and returns the new zoom level. */
	public int setZoom(int zoomLevel) {
		mMapView.mZoom = Math.max(1, Math.min(zoomLevel, mMapView.getMaxZoomLevel()));
		mMapView.invalidate();
		return mMapView.mZoom;
	}

	public boolean zoomIn() {
		int old = mMapView.mZoom;
		return setZoom(old + 1) != old;
	}

	public boolean zoomOut() {
		int old = mMapView.mZoom;
		return setZoom(old - 1) != old;
	}
}
