/*
 * Plays the device side for the tests as static helpers that share one OveRoadService controller.
 * bindRemoteService must run first in every test: it clears the app's static state and answers
 * bindService with RemoteService's binders. After the screen starts or stops the service,
 * deliverServices replays those intents into one lazily built OveRoadService and tears it down on
 * a stop. fix, move, networkFix, satellites and gnss push location and GNSS events through
 * Robolectric's LocationManager shadow, then idle the main looper so every listener has run before
 * they return.
 */
package com.obdalix.OveRoad.Free;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import com.obdalix.OveRoad.Free.map.CustomMyLocationOverlay;
import com.obdalix.OveRoad.Free.remote.RemoteService;
import com.obdalix.OveRoad.Free.service.OveRoadService;

/**
 * The phone's part that Robolectric leaves to the run: it answers bindService with the binders the
 * real RemoteService hands out, hands each started service intent to OveRoadService, and delivers
 * GPS fixes.
 */
public class Phone {
	/**
	 * Null until the first started intent arrives and again after a stop, so a later start builds
	 * a fresh service.
	 */
	private static ServiceController<OveRoadService> service;
	/**
	 * Keeps rising across calls, so each startCommand gets a new start id.
	 */
	private static int startId;

	/**
	 * A fresh phone: drops the app's static state that an earlier test leaves (a recording, the
	 * mode, the my-location overlay of a screen never destroyed, a timer base) and registers
	 * RemoteService's route and zone binders for the service's bindService calls.
	 */
	public static void bindRemoteService() {
		Application app = RuntimeEnvironment.getApplication();
		// Forgets the previous test's service so deliverServices builds a new one.
		service = null;
		OveRoadService.isRouteOn = false;
		OveRoadService.isProximityOn = false;
		OveRoadMode.setCurrentMode(0);
		ReflectionHelpers.setStaticField(OveRoad.class, "mCustomMyLocation", null);
		ReflectionHelpers.setStaticField(CustomMyLocationOverlay.class, "instance", null);
		ReflectionHelpers.setStaticField(OveRoad.class, "mStartTime", 0L);
		// One RemoteService instance answers both actions, and each action is bound to whatever
		// onBind returns for an intent with that action.
		RemoteService remote = Robolectric.setupService(RemoteService.class);
		ComponentName name = new ComponentName(app, RemoteService.class);
		for (String action : new String[] { RemoteService.ACTION_ROUTE, RemoteService.ACTION_ZONE })
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action), name, remote.onBind(new Intent(action)));
	}

	/** Hands every started (and stopped) service intent to OveRoadService, then runs the main looper. */
	public static OveRoadService deliverServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Created only once; later intents reach the same instance's startCommand, as with a
			// service that is already running.
			if (service == null)
				service = Robolectric.buildService(OveRoadService.class, intent).create();
			service.withIntent(intent).startCommand(0, ++startId);
			// Idling after each intent lets the work it posted run before the next intent.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checked after all the starts, and only one stopped-service record is consumed per call.
		if (shadowOf(app).getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Null tells the caller that no service is running.
		return service == null ? null : service.get();
	}

	/** Delivers a GPS fix stamped with the phone's clock to every listener, as the phone's GPS would. */
	public static Location fix(double latitude, double longitude, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setSpeed(speed);
		location.setAccuracy(5);
		return deliver(location);
	}

	/**
	 * Lets a second pass, then delivers a fix, as a moving phone's GPS does: LocationManager drops a
	 * fix that comes sooner than a listener's minimum time (1 s for the route) after the last one.
	 */
	public static Location move(double latitude, double longitude, float speed) {
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		return fix(latitude, longitude, speed);
	}

	/** Delivers a fix from the network (cell and Wi-Fi) location provider. */
	public static void networkFix(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(500);
		deliver(location);
	}

	private static Location deliver(Location location) {
		// Stamped with the current wall clock and elapsed time, so checks on a fix's age or the
		// time since the last fix see it as new.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager()).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
		return location;
	}

	/** Reports one satellite per signal-to-noise value (dB-Hz), as the phone's GNSS engine would. */
	public static void satellites(float... cn0) {
		GnssStatus.Builder status = new GnssStatus.Builder();
		// Satellite numbers start at 1; each has elevation 45 and azimuth 90, has ephemeris and
		// almanac, is used in the fix and has no carrier frequency or baseband value.
		for (int i = 0; i < cn0.length; i++)
			status.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, cn0[i], 45, 90, true, true, true, false, 0, false, 0);
		shadowOf(locationManager()).simulateGnssStatus(status.build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's GNSS engine starting (location switched on) or stopping (switched off). */
	public static void gnss(boolean started) {
		if (started) shadowOf(locationManager()).simulateGnssStatusStarted();
		else shadowOf(locationManager()).simulateGnssStatusStopped();
		shadowOf(Looper.getMainLooper()).idle();
	}

		private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}
}
