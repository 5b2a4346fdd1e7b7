/*
 * Stand-in for Google's map library class com.google.android.maps.MyLocationOverlay: takes GPS and
 * network fixes from LocationManager and draws the position as a plain dot. No compass sensor.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {

	private static final int TAP_DISTANCE = 20;
	private static final float DOT_RADIUS = 8f;

	private final MapView mMapView;
	private final LocationManager mLocationManager;
	private final Paint mPaint = new Paint();
	private final ArrayList<Runnable> mFirstFixRunnables = new ArrayList<Runnable>();
	private boolean mMyLocationEnabled;
	private Location mLastFix;
	private GeoPoint mMyLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		mMapView = mapView;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFF1E64DC);
	}

	/** Asks for GPS and network updates from each of them that exists; true if any. */
	public synchronized boolean enableMyLocation() {
		List<String> providers = mLocationManager.getAllProviders();
		boolean any = false;
		String[] wanted = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String provider : wanted) {
			if (providers.contains(provider)) {
				mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
				any = true;
			}
		}
		mMyLocationEnabled = any;
		return any;
	}

	public synchronized void disableMyLocation() {
		mLocationManager.removeUpdates(this);
		mMyLocationEnabled = false;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	/**
	 * Returns true although no orientation sensor is read and no compass is drawn; the library
	 * class returns false when the device has no such sensor, and draws a compass when it is
	 * enabled.
	 */
	public boolean enableCompass() {
		return true;
	}

	public void disableCompass() {
	}

	/** Runs r now if a fix is there (true), else once on the first fix (false). */
	public boolean runOnFirstFix(Runnable r) {
		synchronized (this) {
			if (mLastFix == null) {
				mFirstFixRunnables.add(r);
				return false;
			}
		}
		r.run();
		return true;
	}

	/** Null before the first fix. */
	public GeoPoint getMyLocation() {
		return mMyLocation;
	}

	public Location getLastFix() {
		return mLastFix;
	}

	public synchronized void onLocationChanged(Location location) {
		mLastFix = location;
		mMyLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		ArrayList<Runnable> runnables = new ArrayList<Runnable>(mFirstFixRunnables);
		mFirstFixRunnables.clear();
		for (Runnable r : runnables) r.run();
		mMapView.postInvalidate();
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	@Override
	public synchronized boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		if (!shadow && mLastFix != null) drawMyLocation(canvas, mapView, mLastFix, mMyLocation, when);
		return false;
	}

	protected void drawMyLocation(Canvas canvas, MapView mapView, Location lastFix, GeoPoint myLocation, long when) {
		Point point = mapView.getProjection().toPixels(myLocation, null);
		canvas.drawCircle(point.x, point.y, DOT_RADIUS, mPaint);
	}

	/** A tap within TAP_DISTANCE pixels of the my-location point returns dispatchTap(). */
	@Override
	public boolean onTap(GeoPoint p, MapView map) {
		GeoPoint myLocation = mMyLocation;
		if (myLocation == null) return false;
		Projection projection = map.getProjection();
		Point me = projection.toPixels(myLocation, null);
		Point tap = projection.toPixels(p, null);
		int dx = tap.x - me.x;
		int dy = tap.y - me.y;
		if (dx * dx + dy * dy > TAP_DISTANCE * TAP_DISTANCE) return false;
		return dispatchTap();
	}

	protected boolean dispatchTap() {
		return false;
	}
}
