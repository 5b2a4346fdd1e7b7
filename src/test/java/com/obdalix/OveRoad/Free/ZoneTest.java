/*
 * Drives the main map screen through Robolectric to create, resize, edit and drop zones at the
 * newest recorded point, then checks the stored zone rows and the zone notifications. Each test
 * starts from record(), which builds the activity, delivers a fix at latitude 37.5 and starts a
 * track named Walk. The helpers stand in for the user: openZone picks a zone mode, click prefers
 * the latest dialog's view, save writes the memo and confirms, and fix advances the main looper a
 * second before each new location. Zone sizes are checked in screen pixels through the map
 * projection, and alerts through notification id 1.
 */
package com.obdalix.OveRoad.Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.obdalix.OveRoad.Free.map.ZoneOverlay;

/** Job 6: zones at the newest point of a recording, and the service's alerts for them. */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest {
	/**
	 * Kept so close() can run the activity down to destroy after each test.
	 */
	private ActivityController<OveRoad> controller;
	private OveRoad screen;
	private MapView map;

	@Before
	public void record() {
		// Set up before the screen is built, and paired with the deliverServices call after it.
		Phone.bindRemoteService();
		controller = Robolectric.buildActivity(OveRoad.class).setup();
		screen = controller.get();
		map = (MapView) screen.findViewById(R.id.mapView_MainMapView);
		Phone.deliverServices();
		// The first fix, at latitude 37.5 and longitude 127.0, is the newest point before
		// recording starts.
		fix(37.5);
		startRecording();
	}

	@After
	public void close() {
		controller.pause().stop().destroy();
	}

	@Test
	public void zoneInIsResizedSavedAndAlertsOnEnter() {
		// A second point slightly north, so this zone is centred at 37.5001 rather than at the
		// start point.
		fix(37.5001);
		openZone(R.id.Button_dialog_event_zone_in_mode);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.LinearLayout_TopZoneMenu).getVisibility());
		assertTrue(map.getOverlays().stream().anyMatch(o -> o instanceof ZoneOverlay));
		draw();
		// Starting from 18 pixels, each up click adds one and each down click removes one: 18 + 1
		// + 1 - 1 = 19, the radius checked below.
		click(R.id.Button_LayoutMain_up);
		click(R.id.Button_LayoutMain_up);
		click(R.id.Button_LayoutMain_down);
		save("Gate");
		Cursor zone = zones();
		zone.moveToFirst();
		// centre at the newest point, edge 18 + 1 pixels west of it at zoom 18
		assertEquals(37500100, zone.getInt(1));
		assertEquals(19, pixelsWest(zone));
		// Column 5 holds the mode: 1 after the zone-in button here, 0 after zone-out in the next
		// test.
		assertEquals(1, zone.getInt(5));
		assertEquals("Gate", zone.getString(6));
		assertEquals(1, zone.getLong(8));
		// The route event tagged for the zone lies at the newest point, and its id is the zone's
		// route id in column 7.
		Cursor tagged = ((OveRoadApplication) screen.getApplication()).getDatabase().selectRouteEvent(1);
		tagged.moveToFirst();
		assertEquals(tagged.getDouble(1), 37.5001, 1E-9);
		assertEquals(tagged.getLong(0), zone.getLong(7));

		// 0.00002 degrees north of the centre, about 2 m away and well inside the circle, so the
		// service posts its Zone entered notification.
		fix(37.50012);
		assertEquals("Zone entered", alert().extras.getString(Notification.EXTRA_TITLE));
		// At 37.5003, about 22 m from the centre, the test expects notification 1 to be gone.
		fix(37.5003);
		assertNull(alert());
	}

	@Test
	public void secondZoneHasItsOwnCircleTimeMemoAndCentre() {
		// The first zone is saved at the start point 37.5 without drawing or resizing.
		openZone(R.id.Button_dialog_event_zone_in_mode);
		save("Gate");
		fix(37.5005);
		openZone(R.id.Button_dialog_event_zone_out_mode);
		draw();
		click(R.id.Button_LayoutMain_up);
		// With an empty memo, the stored memo is a clock time matching two-digit h:mm:ss and AM or
		// PM, as checked below.
		save("");
		Cursor zone = zones();
		zone.moveToLast();
		assertEquals(37500500, zone.getInt(1));
		// A single up click also gives 19 here: 18 + 1.
		assertEquals(19, pixelsWest(zone));
		assertEquals(0, zone.getInt(5));
		assertTrue(zone.getString(6).matches("\\d\\d:\\d\\d:\\d\\d [AP]M"));
		// A third zone at 37.5005, where the zone-out zone already stands, only shows the
		// same-location toast, so the count stays 2.
		openZone(R.id.Button_dialog_event_zone_in_mode);
		assertEquals(screen.getString(R.string.toast_zone_save_same_location), ShadowToast.getTextOfLatestToast());
		assertEquals(2, zones().getCount());

		// a new track drops the last track's zones from the map and from the service
		click(R.id.Button_main_Tracking);
		// Confirms the dialog that the tracking button opens while recording, before
		// startRecording begins the next track.
		ok();
		startRecording();
		// 0.00002 degrees from the first zone's centre: close enough to alert while that zone was
		// still watched.
		fix(37.50002);
		assertNull(alert());
	}

	@Test
	public void editChangesTheSavedZoneAndBackDropsAnUnsavedOne() {
		openZone(R.id.Button_dialog_event_zone_in_mode);
		save("Gate");
		// Ten pixels above the saved zone's centre, where its marker is tapped, opening the event
		// dialog for that zone.
		tap(new GeoPoint(37500000, 127000000), -10);
		click(R.id.Button_DialogRecordZone);
		click(R.id.Button_dialog_event_zone_edit);
		assertEquals("Gate", ((EditText) screen.findViewById(R.id.EditText_TopZoneMemo)).getText().toString());
		click(R.id.Button_LayoutMain_up);
		click(R.id.Button_LayoutMain_up);
		save("Door");
		Cursor zone = zones();
		zone.moveToFirst();
		// Editing starts from the saved 18 pixels, and the two up clicks make it 20.
		assertEquals(20, pixelsWest(zone));
		assertEquals("Door", zone.getString(6));

		fix(37.5002);
		// An unsaved zone at 37.5002, left with Back instead of save.
		openZone(R.id.Button_dialog_event_zone_in_mode);
		// the first Back brings the bottom buttons back, the second leaves the zone
		for (int i = 0; i < 2; i++)
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back presses run outside click(), so the services are delivered here by hand before the
		// checks.
		Phone.deliverServices();
		assertEquals(View.GONE, screen.findViewById(R.id.LinearLayout_TopZoneMenu).getVisibility());
		// Only the saved Door zone keeps an overlay and a row.
		assertEquals(1, map.getOverlays().stream().filter(o -> o instanceof ZoneOverlay).count());
		assertEquals(1, zones().getCount());
		// 0.00002 degrees from the dropped zone's centre; no alert shows the service dropped it as
		// well.
		fix(37.50022);
		assertNull(alert());

		// the marker of a zone saved after the dropped one opens its own waypoint
		fix(37.5004);
		openZone(R.id.Button_dialog_event_zone_in_mode);
		save("Tree");
		// The dialog opened above the Tree zone's centre must have its zone button enabled.
		tap(new GeoPoint(37500400, 127000000), -10);
		assertTrue(getLatestDialog().findViewById(R.id.Button_DialogRecordZone).isEnabled());
	}

	// The app reads the phone's clock, which stands still while the screen re-adds its zones, as
	// it can within a millisecond on a real phone.
	@Test
	@Config(instrumentedPackages = "com.obdalix.OveRoad.Free")
	public void editAfterComingBackChangesOnlyTheTappedZone() {
		openZone(R.id.Button_dialog_event_zone_in_mode);
		save("Harbour gate");
		fix(37.5005);
		openZone(R.id.Button_dialog_event_zone_out_mode);
		save("");
		// Runs the activity through stop and restart so it re-adds both saved zones, then delivers
		// the services again.
		controller.pause().stop().restart().start().resume();
		Phone.deliverServices();
		tap(new GeoPoint(37500000, 127000000), -10);
		click(R.id.Button_DialogRecordZone);
		click(R.id.Button_dialog_event_zone_edit);
		click(R.id.Button_LayoutMain_up);
		click(R.id.Button_LayoutMain_up);
		// The same memo as before, so only the edge of the tapped zone changes.
		save("Harbour gate");
		Cursor zone = zones();
		zone.moveToFirst();
		// The tapped zone grows from 18 to 20 pixels while the second zone keeps its 18.
		assertEquals(20, pixelsWest(zone));
		zone.moveToNext();
		assertEquals(18, pixelsWest(zone));
		// Circle widths are diameters in draw order: 2 × 20 and 2 × 18.
		assertEquals(Arrays.asList(40, 36), circles());
	}

	private void startRecording() {
		click(R.id.Button_main_Tracking);
		((EditText) getLatestDialog().findViewById(R.id.EditText_DialogTrackingStartTitleName)).setText("Walk");
		click(R.id.Button_DialogTrackingStartOk);
		// Delivers services only after the OK click has started the track.
		Phone.deliverServices();
	}

	// Taps the my-location point, then Zone in the event dialog, then the mode.
	private void openZone(int mode) {
		tap(map.getMapCenter(), 0);
		click(R.id.Button_DialogRecordZone);
		click(mode);
		Phone.deliverServices();
	}

	/**
	 * Writes the memo into the top zone menu, presses save and confirms the dialog that follows.
	 */
	private void save(String memo) {
		((EditText) screen.findViewById(R.id.EditText_TopZoneMemo)).setText(memo);
		click(R.id.Button_LayoutMain_save);
		ok();
	}

	private static void ok() {
		((AlertDialog) getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the OK click posted before the services are delivered.
		shadowOf(Looper.getMainLooper()).idle();
		Phone.deliverServices();
	}

	// A tap as MapView hands it to the overlays (a real touch fails in ZoomButtonsController).
	private void tap(GeoPoint point, int dy) {
		draw();
		Point p = map.getProjection().toPixels(point, null);
		List<Overlay> overlays = map.getOverlays();
		// Walks the overlays from the last, top-most one downwards and stops at the first whose
		// onTap returns true; dy shifts the pixel point before it is turned back into a GeoPoint.
		for (int i = overlays.size() - 1; i >= 0 && !overlays.get(i).onTap(map.getProjection().fromPixels(p.x, p.y + dy), map); i--);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The phone redraws the map after a change; a zone circle takes its pixel radius from that.
	private void draw() {
		View decor = screen.getWindow().getDecorView();
		// Draws the whole window into a throwaway bitmap the size of the decor view.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	// Clicks the view of the latest dialog, or else of the screen.
	private void click(int id) {
		// With no dialog, or a dialog without that id, the screen's view with that id is clicked
		// instead.
		View view = getLatestDialog() == null ? null : getLatestDialog().findViewById(id);
		(view != null ? view : screen.findViewById(id)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The width of each zone circle, in the order the phone draws them.
	private List<Integer> circles() {
		final List<Integer> widths = new ArrayList<Integer>();
		// A Canvas that records each oval's width, rounded, instead of painting it.
		map.draw(new Canvas() {
			@Override
			public void drawOval(RectF oval, Paint paint) {
				widths.add(Math.round(oval.width()));
			}
		});
		return widths;
	}

	private int pixelsWest(Cursor zone) {
		// Projects the centre (columns 1 and 2) and the edge (columns 3 and 4) to pixels; the edge
		// must lie on the centre's row, so the difference in x is the radius measured westward.
		Point centre = map.getProjection().toPixels(new GeoPoint(zone.getInt(1), zone.getInt(2)), null);
		Point edge = map.getProjection().toPixels(new GeoPoint(zone.getInt(3), zone.getInt(4)), null);
		assertEquals(centre.y, edge.y);
		return centre.x - edge.x;
	}

	private static void fix(double latitude) {
		// One second of looper time before each location spaces the updates out and runs anything
		// posted meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Phone.fix(latitude, 127.0, 1);
	}

	private Notification alert() {
		// Notification id 1 carries the zone alert; null when none is posted.
		return shadowOf((NotificationManager) screen.getSystemService(NotificationManager.class)).getNotification(1);
	}

	// Zones of the first track: id, centre lat/lon, edge lat/lon, mode, memo, route id, track id.
	private Cursor zones() {
		return ((OveRoadApplication) screen.getApplication()).getDatabase().selectEventZoneKid(1);
	}
}
