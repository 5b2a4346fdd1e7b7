/*
 * Records tracks through the main screen and checks the rows written to RouteTable, the drawer's
 * figures and the map's route line. Helpers do the user's part: open builds OveRoad and delivers
 * its service intents, record clicks the tracking button, fills the title and confirms, and stop
 * confirms the stop dialog. Phone.fix and Phone.move feed GPS fixes one second apart, each STEP
 * further north. rows reads back each row's total distance and calorie, and routePoints counts the
 * points the RouteOverlay holds, so the expected numbers can be traced from the number of steps.
 */
package com.obdalix.OveRoad.Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.obdalix.OveRoad.Free.map.RouteOverlay;
import com.obdalix.OveRoad.Free.service.OveRoadService;

/**
 * Job 3, recording a track: Record on OveRoad, fixes through OveRoadService and RemoteService's route
 * binder, Stop. The phone's part is done by Phone.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTrackTest {
	private static final double LAT = 37.5, LON = 127.0;
	// About 10 m of latitude
	private static final double STEP = 0.00009;
	private ActivityController<OveRoad> controller;
	private OveRoad screen;
	private Context app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp() throws Exception {
		Phone.bindRemoteService();
	}

	@Test
	public void recordsATrackFromRecordToStop() throws Exception {
		open();
		// Record needs a fix before it opens its title dialog.
		Phone.fix(LAT, LON, 0);
		record("Morning");
		assertTrue(OveRoadService.isRouteOn);
		assertEquals(R.drawable.btn_status_on, background(R.id.Button_main_Tracking));
		for (int i = 1; i <= 4; i++)
			Phone.move(LAT + i * STEP, LON, 2.5f);
		// The start row, then a row per fix: the first is the anchor, each later one adds about 10 m.
		List<float[]> rows = rows();
		assertEquals(5, rows.size());
		// Rows 0 and 1 are the start row and the anchor, so only from row 2 on does each fix add
		// distance and calorie.
		for (int i = 3; i < 5; i++) {
			assertTrue(rows.get(i)[0] > rows.get(i - 1)[0]);
			assertTrue(rows.get(i)[1] > rows.get(i - 1)[1]);
		}
		// Three steps of about 9.99 m after the anchor give 29.97 m.
		assertEquals(29.97, rows.get(4)[0], 0.01);
		// With no weight set, the calorie is 70 times the distance over 779.9: 70 × 29.97 / 779.9
		// ≈ 2.69, as the drawer shows.
		assertEquals(70 * rows.get(4)[0] / 779.9f, rows.get(4)[1], 1e-4);
		// 2.5 m/s shows as 9.0 (km/h) and 29.97 m as 0.03 (km) in the default units.
		assertEquals("9.0", text(R.id.TextView_MainSpeedValue));
		assertEquals("0.03", text(R.id.TextView_MainDistanceValue));
		assertEquals("2.69", text(R.id.TextView_MainCalorieValue));
		// One point per fix delivered after Record, so the start row adds none here.
		assertEquals(4, routePoints());
		// Four one-second moves after Record make four seconds.
		assertEquals("00:00:04", text(R.id.TextView_MainTotalElapsedTime));

		stop();
		assertFalse(OveRoadService.isRouteOn);
		assertEquals(R.drawable.btn_record_off, background(R.id.Button_main_Tracking));
		Cursor kml = ((OveRoadApplication) screen.getApplication()).getDatabase().selectKml();
		assertTrue(kml.moveToFirst());
		assertTrue(kml.getString(1).endsWith(".kml") && kml.getString(1).contains("/Kml/Morning_"));
		long stopTime = kml.getLong(kml.getColumnIndex("KmlStopTime"));
		assertTrue(stopTime >= kml.getLong(kml.getColumnIndex("KmlStartTime")));
		kml.close();
		assertEquals(new SimpleDateFormat("kk:mm:ss").format(stopTime), text(R.id.TextView_MainStopTime));
		// The elapsed time stays fixed after the stop.
		assertEquals("00:00:04", text(R.id.TextView_MainTotalElapsedTime));
	}

	@Test
	public void recordNeedsAFixAndATitle() {
		open();
		// Record without a fix only shows a toast and opens no dialog.
		screen.findViewById(R.id.Button_main_Tracking).performClick();
		assertEquals(app.getString(R.string.toast_mylocation_not_found), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		Phone.fix(LAT, LON, 0);
		// An empty title is refused with a toast; the dialog stays open and no track row is
		// written.
		record("");
		assertEquals(app.getString(R.string.toast_record_start_title_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(OveRoadService.isRouteOn);
		Cursor kml = ((OveRoadApplication) screen.getApplication()).getDatabase().selectKml();
		assertEquals(0, kml.getCount());
		kml.close();
	}

	@Test
	public void leavingWhileRecordingPostsTheNotificationAndComingBackCancelsIt() throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		open();
		// Leaving without a recording posts no notification.
		controller.pause().stop().destroy();
		assertNull(shadowOf(manager).getNotification(0));
		open();
		Phone.fix(LAT, LON, 0);
		record("Morning");
		// Back while recording closes the screen.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		controller.pause().stop().destroy();
		// The notification is posted under id 0 when a recording screen is destroyed.
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals(R.drawable.overoad_icon, notification.icon);
		assertEquals(app.getString(R.string.notify_content_title), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.notify_content_text), notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(OveRoad.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Reopening the screen cancels the notification.
		open();
		assertNull(shadowOf(manager).getNotification(0));
		// The recording goes on in the new screen.
		Phone.move(LAT + STEP, LON, 1);
		Phone.move(LAT + 2 * STEP, LON, 1);
		// The start row plus two moves.
		assertEquals(3, rows().size());
		// The first move is the anchor and the second adds about 10 m, so 0.00999 km shows as
		// 0.01.
		assertEquals("0.01", text(R.id.TextView_MainDistanceValue));
		// The line is redrawn from the stored start row and goes on with the two fixes.
		assertEquals(3, routePoints());
	}

	@Test
	public void calorieOfEachStepFollowsWeightAndActivity() {
		// A weight of 80 replaces the default 70 in the calorie formula.
		prefs.edit().putString(app.getString(R.string.AttributeKeyWeight), "80").commit();
		open();
		Phone.fix(LAT, LON, 0);
		record("Morning");
		Phone.move(LAT + STEP, LON, 1);
		String[] activities = { "Walk", "Hiking", "Running", "Climbing", "Bicycle", "Car" };
		// Each activity scales the walking calorie; for example, Bicycle divides it by 3.3 and Car
		// by 233.3.
		float[] factors = { 1f, 1.4f, 2f, 2.2f, 1 / 3.3f, 1 / 233.3f };
		for (int i = 0; i < activities.length; i++) {
			// Back from the settings while recording: the service reads the preferences again.
			prefs.edit().putString(app.getString(R.string.AttributeKeyActivity), activities[i]).commit();
			// Pausing and resuming makes the screen send a service intent, and deliverServices
			// runs it before the next fix so the new activity applies to that step.
			controller.pause().resume();
			Phone.deliverServices();
			Phone.move(LAT + (i + 2) * STEP, LON, 1);
			List<float[]> rows = rows();
			float[] last = rows.get(rows.size() - 1), before = rows.get(rows.size() - 2);
			assertTrue(last[1] > before[1]);
			// Expected step calorie: 80 × step distance / 779.9 × factor, e.g. Running: 80 × 9.99
			// / 779.9 × 2 ≈ 2.05.
			assertEquals(activities[i], 80 * (last[0] - before[0]) / 779.9f * factors[i], last[1] - before[1], 1e-5);
		}
	}

	@Test
	public void aFixWhoseSpeedJumpsBy99OrMoreIsDropped() {
		open();
		Phone.fix(LAT, LON, 0);
		record("Morning");
		Phone.move(LAT + STEP, LON, 2.5f);
		// 101.5 − 2.5 = 99, exactly the limit, so no row is written and the speed still shows 9.0.
		Phone.move(LAT + 2 * STEP, LON, 101.5f);
		assertEquals(2, rows().size());
		assertEquals("9.0", text(R.id.TextView_MainSpeedValue));
		// 101.25 − 2.5 = 98.75 is under the limit; the comparison is with the last kept fix, not
		// the dropped one.
		Phone.move(LAT + 3 * STEP, LON, 101.25f);
		assertEquals(3, rows().size());
		// This row's distance spans STEP to 3 × STEP, two steps of about 9.99 m.
		assertEquals(19.98, rows().get(2)[0], 0.01);
		// A new recording compares with 0 again.
		stop();
		// Record writes the new start row, making 4 rows before the next move.
		record("Evening");
		// 99 from a baseline of 0 is dropped, while 98.5 next is kept.
		Phone.move(LAT, LON, 99);
		assertEquals(4, rows().size());
		Phone.move(LAT + STEP, LON, 98.5f);
		assertEquals(5, rows().size());
	}

	@Test
	public void speedAndDistanceShowInTheChosenUnits() {
		unitsAre("mph", "mile");
		open();
		Phone.fix(LAT, LON, 0);
		record("Morning");
		Phone.move(LAT + STEP, LON, 2.5f);
		// Ten steps past the anchor make 99.888 m, that is 0.062 mile, and 2.5 m/s shows as 5.59
		// mph.
		Phone.move(LAT + 11 * STEP, LON, 2.5f);
		assertEquals("mph", text(R.id.TextView_MainSpeedUnit));
		assertEquals("mile", text(R.id.TextView_MainDistanceUnit));
		assertEquals("5.59", text(R.id.TextView_MainSpeedValue));
		assertEquals("0.062", text(R.id.TextView_MainDistanceValue));
		// Changed while recording: the screen shows the stored values, the service sends the new unit.
		unitsAre("m/s", "m");
		// The stored 2.5 m/s and 99.888 m now show unconverted in m/s and m.
		controller.pause().resume();
		Phone.deliverServices();
		assertEquals("2.5", text(R.id.TextView_MainSpeedValue));
		assertEquals("99.888", text(R.id.TextView_MainDistanceValue));
		Phone.move(LAT + 21 * STEP, LON, 2.5f);
		// Ten more steps double the distance to 199.777 m.
		assertEquals("199.777", text(R.id.TextView_MainDistanceValue));
	}

	private void unitsAre(String speed, String distance) {
		prefs.edit().putString(app.getString(R.string.AttributeKeySpeedUnit), speed)
				.putString(app.getString(R.string.AttributeKeyDistanceUnit), distance).commit();
	}

	private void open() {
		controller = Robolectric.buildActivity(OveRoad.class).setup();
		screen = controller.get();
		Phone.deliverServices();
	}

	/**
	 * Runs the full Record path: the button, the title field and OK, then the service intents it
	 * sent.
	 */
	private void record(String title) {
		screen.findViewById(R.id.Button_main_Tracking).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.EditText_DialogTrackingStartTitleName)).setText(title);
		dialog.findViewById(R.id.Button_DialogTrackingStartOk).performClick();
		Phone.deliverServices();
	}

	/**
	 * The stop needs the positive button; idling lets its handler send the stop before the intents
	 * are delivered.
	 */
	private void stop() {
		screen.findViewById(R.id.Button_main_Tracking).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Phone.deliverServices();
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int background(int id) {
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** RouteTotalDistance and CalorieValue of each RouteTable row. */
	private List<float[]> rows() {
		Cursor cursor = ((OveRoadApplication) screen.getApplication()).getDatabase().selectRouteAll();
		List<float[]> rows = new ArrayList<float[]>();
		// One distance and calorie pair per row, in the order the cursor returns them.
		while (cursor.moveToNext())
			rows.add(new float[] { cursor.getFloat(cursor.getColumnIndex("RouteTotalDistance")), cursor.getFloat(cursor.getColumnIndex("CalorieValue")) });
		cursor.close();
		return rows;
	}

	/**
	 * Reads the overlay's private trackLocation list by reflection; returns 0 when no RouteOverlay
	 * is on the map.
	 */
	private int routePoints() throws Exception {
		for (Overlay overlay : ((MapView) screen.findViewById(R.id.mapView_MainMapView)).getOverlays())
			if (overlay instanceof RouteOverlay) {
				Field points = RouteOverlay.class.getDeclaredField("trackLocation");
				points.setAccessible(true);
				return ((List<?>) points.get(overlay)).size();
			}
		return 0;
	}
}
