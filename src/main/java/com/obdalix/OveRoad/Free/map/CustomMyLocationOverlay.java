/*
 * Folds the location fixes the map overlay already receives and the GNSS engine's callbacks into
 * one status message for a screen's handler. A single shared overlay lives in a static field:
 * enableMyLocation adds the GNSS callback alongside the base overlay's updates, and
 * disableMyLocation removes it and drops the shared instance. Each new fix, satellite update, or
 * engine start or stop updates mGpsStatus or mSnr, then calls sendGpsStatus, which packs the last
 * fix and both values into one message. onStatusChanged only records the status and sends nothing,
 * so its change reaches the handler with the next fix or GNSS event.
 */
package com.obdalix.OveRoad.Free.map;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.obdalix.OveRoad.Free.OveRoadConstant;
import com.obdalix.OveRoad.Free.SyncHandler;
import com.obdalix.OveRoad.Free.service.OveRoadService;

/**
 * My-location overlay that reports every fix, every satellite update and each start and stop of the
 * GNSS engine to mHandler with what 10:
 * obj is the last fix, arg1 the GPS status (OveRoadConstant.AVAILABLE, OUT_OF_SERVICE or
 * TEMPORARILY_UNAVAILABLE) and arg2 the strongest satellite signal-to-noise value. A tap on the
 * my-location point while a recording runs sends what 4.
 */
public class CustomMyLocationOverlay extends MyLocationOverlay implements SyncHandler {

	/**
	 * Shared by every getInstance caller; only disableMyLocation on this same object clears it.
	 */
	private static CustomMyLocationOverlay instance = null;
	private Handler mHandler;
	private LocationManager mLocationManager;
	/**
	 * Starts as AVAILABLE, so messages sent before any engine or provider report say the GPS is
	 * available.
	 */
	private int mGpsStatus = OveRoadConstant.AVAILABLE;
	/**
	 * Stays 0 until the first satellite update, and keeps its last value after onStopped, which
	 * changes only mGpsStatus.
	 */
	private int mSnr = 0;
	
	// Satellite updates and the engine's start and stop come through GnssStatus; the older
	// GpsStatus listener is refused on current platforms.
	private GnssStatus.Callback mGnssStatusCallback = new GnssStatus.Callback() {
		@Override
		public void onStarted() {
			mGpsStatus = OveRoadConstant.AVAILABLE;
			sendGpsStatus();
		}

		@Override
		public void onStopped() {
			mGpsStatus = OveRoadConstant.OUT_OF_SERVICE;
			sendGpsStatus();
		}

		@Override
		public void onSatelliteStatusChanged(GnssStatus status) {
			// The strongest satellite decides the signal level; no satellite gives 0.
			float strongest = 0;
			for (int i = 0, p = status.getSatelliteCount(); i < p; i++) {
				// For example, satellites at 18.7 and 31.4 dB-Hz leave 31.4, which the int cast
				// below sends as 31.
				if (strongest < status.getCn0DbHz(i))	strongest = status.getCn0DbHz(i);
			}
			mSnr = (int) strongest;
			sendGpsStatus();
		}
	};

	private CustomMyLocationOverlay(Context context, MapView mapView, Handler handler) {
		super(context, mapView);
		mHandler			= handler;
		mLocationManager	= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Returns the current overlay. A new one is built on the first call and after the current one
	 * was disabled; otherwise all arguments are ignored, so use updateHandler to send events
	 * elsewhere.
	 */
	public static CustomMyLocationOverlay getInstance(Context context, MapView mapView, Handler handler) {
		if (instance == null)
			instance = new CustomMyLocationOverlay(context, mapView, handler);
		return instance;
	}
	
	/**
	 * Only messages obtained after this call go to the new handler; messages already queued keep
	 * their old target.
	 */
	public void updateHandler(Handler handler) {
		this.mHandler	= handler;
	}
	
	@Override
	public synchronized boolean enableMyLocation() {
		boolean value = super.enableMyLocation();
		// Registered whatever the base call returned, so satellite updates arrive even when value
		// is false.
		mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
		return value;
	}
	
	@Override
	public synchronized void disableMyLocation() {
		super.disableMyLocation();
		mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
		// The next getInstance builds a new overlay for the next screen's map.
		if (instance == this)
			instance = null;
	}
	
	@Override
	public synchronized void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		// Sent after the base call has handled the fix, so the message carries this location as
		// the last fix.
		sendGpsStatus();
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		super.onStatusChanged(provider, status, extras);
		// Provider codes are converted to the OveRoadConstant codes the handler reads. Only older
		// phones call this; newer ones report the engine's start and stop to the GnssStatus callback.
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			// Any other provider code leaves mGpsStatus unchanged.
			switch (status) {
			case LocationProvider.AVAILABLE: mGpsStatus = OveRoadConstant.AVAILABLE; break;
			case LocationProvider.OUT_OF_SERVICE: mGpsStatus = OveRoadConstant.OUT_OF_SERVICE; break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE: mGpsStatus = OveRoadConstant.TEMPORARILY_UNAVAILABLE; break;
			default: break;
			}
		}
	}
	
	@Override
	protected boolean dispatchTap() {
		// A tap on the my-location point while recording asks to save an event there.
		if (OveRoadService.isRouteOn) {
			// Returning true consumes the tap, so the base overlay does not handle it.
			mHandler.sendEmptyMessage(OveRoadConstant.HANDLE_MY_LOCATION_TAPPING);
			return true;
		}
		return super.dispatchTap();
	}
	
	/**
	 * The GPS status as the status screen shows it.
	 */
	public String getGpsStatus() {
		String gpsStatus;
		switch (mGpsStatus) {
		case OveRoadConstant.AVAILABLE: gpsStatus = "Available"; break;
		case OveRoadConstant.OUT_OF_SERVICE: gpsStatus = "Out of service"; break;
		case OveRoadConstant.TEMPORARILY_UNAVAILABLE: gpsStatus = "Temporarily unavailable"; break;
		default: gpsStatus = "unknown"; break;
		}
		return gpsStatus;
	}
	
	private void sendGpsStatus() {
		// Sent even before the first fix; the handler ignores a message without a fix.
		Message msg	= mHandler.obtainMessage();
		msg.what	= OveRoadConstant.HANDLE_GPS_STATUS_CHANGED;
		msg.obj		= getLastFix();
		msg.arg1	= mGpsStatus;
		msg.arg2	= mSnr;
		// Queued on mHandler's looper rather than handled inline, so the handler reads it on its
		// own thread whichever thread made the call.
		mHandler.sendMessage(msg);
	}
}
