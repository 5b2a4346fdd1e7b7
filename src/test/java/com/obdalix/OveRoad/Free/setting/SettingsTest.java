/*
 * Drives the settings screens through Robolectric and checks that their choices reach the main
 * screen, the stored preferences and the recording service's calorie count. choose taps a
 * preference row, picks an entry in the list dialog it opens and returns that dialog; open builds
 * a preference screen; pressOk confirms the latest alert dialog. All tests read the same default
 * SharedPreferences through prefs, so a value one screen stores is seen by the next screen within
 * a test.
 */
package com.obdalix.OveRoad.Free.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.android.maps.MapView;
import com.obdalix.OveRoad.Free.LocationChangedValue;
import com.obdalix.OveRoad.Free.OveRoad;
import com.obdalix.OveRoad.Free.OveRoadApplication;
import com.obdalix.OveRoad.Free.Phone;
import com.obdalix.OveRoad.Free.R;
import com.obdalix.OveRoad.Free.service.OveRoadService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Taps a row of a preference screen (categories count) and an entry of the list it opens. */
	private static AlertDialog choose(PreferenceActivity screen, int row, int entry) {
		// A click by position with no view; the idle runs the work it posts, so the list dialog
		// exists before it is read.
		screen.getListView().performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static PreferenceActivity open(Class<? extends PreferenceActivity> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	private static void pressOk() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsMenuOpensThreeScreensWhoseChoicesTheOtherJobsUse() {
		// A track of two points is on the map, drawn in the default red.
		OveRoadApplication app = (OveRoadApplication) RuntimeEnvironment.getApplication();
		// Returns the new track id, which each InsertRoute below takes as its last argument.
		long kid = app.getDatabase().InsertKml("/a.kml", "a", 0, "Tracking", 0);
		for (int i = 0; i < 2; i++)
			app.getDatabase().InsertRoute(37.5 + 0.001 * i, 127.0, 0, 0, 0, 5, 0, 0, "EventFalse", "Walk", 0, kid);
		ActivityController<OveRoad> main = Robolectric.buildActivity(OveRoad.class).setup();
		shadowOf(main.get()).clickMenuItem(Menu.FIRST + 2);
		// The intent the settings menu item started is reused to build SettingActivity with it.
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// Paused while the settings screens run; the later resume is where the new choices must
		// show.
		main.pause();

		Activity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
		ListView list = (ListView) settings.findViewById(R.id.ListView_ListItemAdView);
		assertEquals(3, list.getCount());
		String[] titles = { "Map and location", "Units", "Activity" };
		Class<?>[] screens = { MapLocationSetting.class, UnitSetting.class, ActivitySetting.class };
		for (int i = 0; i < 3; i++) {
			// Each row is built fresh from the adapter to check its title and icon; clicking it
			// must start the matching screen class.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.preference_title)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.preference_icon)).getDrawable());
			list.performItemClick(row, i, i);
			assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}

		choose(open(MapLocationSetting.class), 1, 2); // line colour: Green
		PreferenceActivity units = open(UnitSetting.class);
		choose(units, 1, 2); // speed: mph
		choose(units, 3, 2); // distance: mile
		choose(units, 5, 1); // temperature: Fahrenheit, as the status screen compares it
		assertEquals("Fahrenheit", prefs.getString("temperature_unit", null));
		choose(open(ActivitySetting.class), 1, 4); // Bicycle
		// OK on the activity's confirmation dialog stores the Bicycle choice.
		pressOk();

		main.resume();
		assertEquals("mph", text(main.get(), R.id.TextView_MainSpeedUnit));
		assertEquals("mile", text(main.get(), R.id.TextView_MainDistanceUnit));
		assertEquals("Bicycle", text(main.get(), R.id.TextView_MainActivityStatus));

		// Back on the map, the route line is painted in the chosen colour.
		MapView map = (MapView) main.get().findViewById(R.id.mapView_MainMapView);
		final List<Integer> painted = new ArrayList<Integer>();
		// A Canvas that records the paint colour of every path instead of drawing; the route line
		// is the only path, so one entry is expected.
		map.draw(new Canvas() {
			@Override
			public void drawPath(Path path, Paint paint) {
				painted.add(paint.getColor());
			}
		});
		assertEquals(Arrays.asList(Color.GREEN), painted);
	}

	@Test
	public void eachActivityAsksFirstAndOkStoresItsGpsIntervals() {
		PreferenceActivity screen = open(ActivitySetting.class);
		String[] activities = { "Walk", "Hiking", "Running", "Climbing", "Bicycle", "Car" };
		// Expected minimum distances in the same order as the activities; the minimum time is 1000
		// for all.
		String[] distances = { "3", "3", "5", "5", "5", "5" };
		for (int i = 0; i < activities.length; i++) {
			choose(screen, 1, i);
			assertEquals(activities[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			// The intervals are cleared before OK, so the values read after it can only come from
			// this OK.
			prefs.edit().remove("interval_min_time").remove("interval_min_distance").commit();
			pressOk();
			assertEquals(activities[i], prefs.getString("activity", null));
			assertEquals("1000", prefs.getString("interval_min_time", null));
			assertEquals(distances[i], prefs.getString("interval_min_distance", null));
		}
		// Without OK the list keeps the new activity but the intervals stay as they were.
		choose(screen, 1, 0);
		// Cancel instead of OK.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertEquals("Walk", prefs.getString("activity", null));
		// 5 is what OK left for Car, the last activity of the loop.
		assertEquals("5", prefs.getString("interval_min_distance", null));
	}

	@Test
	public void poundLabelsStoreKilogramsThatTheRecordingServiceUses() {
		// Entry 8 of the weight list reads 70 kg, and choosing it stores 70.
		assertEquals("70 kg", shadowOf(choose(open(ActivitySetting.class), 3, 8)).getItems()[8].toString());
		assertEquals("70", prefs.getString("personal_weight", null));
		choose(open(UnitSetting.class), 7, 1); // weight unit: lbs
		PreferenceActivity screen = open(ActivitySetting.class);
		// With lbs, entry 14 reads 220 lbs, yet the stored weight is 100, in kilograms.
		assertEquals("220 lbs", shadowOf(choose(screen, 3, 14)).getItems()[14].toString());
		assertEquals("100", prefs.getString("personal_weight", null));
		choose(screen, 1, 0); // Walk: 1000 ms, 3 m
		pressOk();

		// The recording service counts calories with weight 100 and Walk.
		OveRoadApplication app = (OveRoadApplication) RuntimeEnvironment.getApplication();
		Phone.bindRemoteService();
		// -1 marks that no message with what 3 has arrived yet.
		final float[] calorie = { -1 };
		// The application's handler receives the service's messages; what 3 carries a
		// LocationChangedValue with the running total.
		app.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3)
					calorie[0] = ((LocationChangedValue) msg.obj).getTotalCalorie();
			}
		});
		app.startService(new Intent(app, OveRoadService.class).setAction("com.obdalix.aboveroad.routing.on"));
		Phone.deliverServices();
		// Fixes one second apart carry the elapsed time (Phone.fix leaves it 0, so the 1000 ms
		// minimum time drops every fix after the first).
		Location from = null, to = null;
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			from = to;
			to = new Location(LocationManager.GPS_PROVIDER);
			to.setLatitude(37.5 + 0.001 * i);
			to.setLongitude(127);
			// The elapsed time comes from the clock the idle just moved on, so the two fixes are
			// one second apart.
			to.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(to);
		}
		// Lets the service's message reach the handler before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// Weight 100 times the metres between the two fixes, divided by 779.9, within 0.01.
		assertEquals(100 * from.distanceTo(to) / 779.9f, calorie[0], 0.01);
	}
}
