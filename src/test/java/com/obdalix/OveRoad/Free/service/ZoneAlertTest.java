/*
 * Checks zone alerts below the screen: ZoneListener with its AlertZoneLocation is driven directly,
 * and OveRoadService is fed zone intents. A zone is given as a centre and an edge location whose
 * distance is its radius, with mode 1 for zone in and 0 for zone out. In the service tests each
 * location follows a one-second idle of the main looper, and the alert is read back as the title
 * of notification 1.
 */
package com.obdalix.OveRoad.Free.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import com.obdalix.OveRoad.Free.Phone;
import com.obdalix.OveRoad.Free.remote.AlertZoneLocation;
import com.obdalix.OveRoad.Free.remote.ZoneListener;
import com.obdalix.OveRoad.Free.remote.ZoneServiceCallback;

@RunWith(RobolectricTestRunner.class)
public class ZoneAlertTest {
	@Test
	public void zoneListenerReportsEachEntryAndExitWithTheModeKeptByAnUpdate() throws Exception {
		// Each callback adds its key and mode joined together, such as enter1.
		final List<String> events = new ArrayList<String>();
		ZoneListener listener = new ZoneListener();
		listener.zoneLocation.registerCallback(new ZoneServiceCallback.Stub() {
			@Override
			public void zoneAlertCallback(String key, int mode) {
				events.add(key + mode);
			}
		});
		// Centre and edge are 0.0001 degrees of latitude apart; mode 1.
		listener.zoneLocation.addProximity(at(0, "c", 0), at(0.0001, "e", 0), 1);	// 11 m
		// About 5.6 m from the centre, inside the circle: the first enter1.
		listener.onLocationChanged(at(0.00005, "gps", 5));
		listener.onLocationChanged(at(0.0002, "gps", 25));	// 22 m, inside by its accuracy
		listener.onLocationChanged(at(0.001, "network", 5));	// ignored once GPS gives fixes
		assertEquals("[enter1]", events.toString());
		// At 22 m with 5 m accuracy the point is outside the 11 m circle, giving the out1 seen
		// below.
		listener.onLocationChanged(at(0.0002, "gps", 5));
		// Zone 0 gets a 33 m edge; the enter1 that follows shows the update kept mode 1.
		listener.zoneLocation.updateProximity(0, at(0.0003, "e", 0));	// 33 m
		listener.onLocationChanged(at(0.00021, "gps", 5));
		assertEquals("[enter1, out1, enter1]", events.toString());
		// A zone equals only a zone at its centre.
		AlertZoneLocation zone = new AlertZoneLocation("c");
		assertFalse(zone.equals(null) || zone.equals(new Location("c")) || !zone.equals(new AlertZoneLocation("e")));
	}

	@Test
	public void aServiceStartedAgainAfterItStoppedBindsTheZoneServiceAgain() {
		Phone.bindRemoteService();
		// This first service turns proximity on and is then destroyed, so the second one must bind
		// the zone service again itself.
		ServiceController<OveRoadService> stopped = Robolectric.buildService(OveRoadService.class).create();
		stopped.get().onStart(new Intent("com.obdalix.aboveroad.proximity.on"), 1);
		shadowOf(Looper.getMainLooper()).idle();
		stopped.destroy();
		OveRoadService service = Robolectric.buildService(OveRoadService.class).create().get();
		service.onStart(new Intent("com.obdalix.aboveroad.proximity.on"), 1);
		service.onStart(zone(0, 1, 10, 10.0001), 1);	// zone in, 11 m
		assertEquals("Zone entered", fix(10.00005, service));
	}

	@Test
	public void requestsQueuedUntilTheZoneBinderConnectsAreReplayedInOrderAndAlertByMode() {
		Phone.bindRemoteService();
		OveRoadService service = Robolectric.buildService(OveRoadService.class).create().get();
		// no turn of the main looper in between: the zone binder is not connected yet
		service.onStart(new Intent("com.obdalix.aboveroad.proximity.on"), 1);
		service.onStart(zone(0, 1, 10, 10.0001), 1);	// zone in, 11 m
		service.onStart(zone(3, 0, 10, 10.0003), 1);	// its edge moved to 33 m
		service.onStart(zone(0, 0, 10.01, 10.0101), 1);	// zone out, 11 m
		// 10.0002 is about 22 m from centre 10, inside only the updated 33 m circle, so Zone
		// entered shows the update was replayed after the add.
		assertEquals("Zone entered", fix(10.0002, service));
		assertNull(fix(10.005, service));
		// At the zone-out centre nothing is posted; a zone-out zone alerts when it is left.
		assertNull(fix(10.01, service));
		// 10.02 is about 1.1 km from the zone-out centre 10.01, far outside its 11 m circle.
		assertEquals("Zone left", fix(10.02, service));
		service.onStart(new Intent("com.obdalix.aboveroad.proximity.off"), 1);
		// After proximity off, the fix at 10.0 does not replace the earlier Zone left
		// notification.
		assertEquals("Zone left", fix(10.0, service));
	}

	private static Intent zone(int control, int mode, double centre, double edge) {
		// The zone index extra is always 0, and both locations have longitude 0 and accuracy 0.
		return new Intent("com.obdalix.aboveroad.proximity.data").putExtra("extra.proximity.control.mode", control)
				.putExtra("extra.proximity.data.zone.mode", mode).putExtra("extra.proximity.data.zone.index", 0)
				.putExtra("extra.proximity.data.clocation", at(centre, "c", 0))
				.putExtra("extra.proximity.data.elocation", at(edge, "e", 0));
	}

	// The title of the zone notification after the fix, or null.
	private static String fix(double latitude, OveRoadService service) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Phone.fix(latitude, 0, 1);
		Notification alert = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(1);
		return alert == null ? null : alert.extras.getString(Notification.EXTRA_TITLE);
	}

	/**
	 * Longitude stays 0, so every distance in these tests runs north along one meridian.
	 */
	private static Location at(double latitude, String provider, float accuracy) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setAccuracy(accuracy);
		return location;
	}
}
