/*
 * Exercises the main map screen OveRoad end to end: the drawer's figures read from the database,
 * GPS fixes and satellite signal, the drawer handle, the Back chain, the options menu, the
 * once-per-version help screen and the exit dialog. Each test builds the screen through launch or
 * through the splash's intent, then plays the phone's side through Phone: deliverServices runs the
 * service intents the screen sent, and fix and satellites feed the location manager. Small helpers
 * read a view's background drawable id, the next started activity or a TextView's text. Other
 * helpers send menu picks, Back presses and touches the way the window would receive them.
 */
package com.obdalix.OveRoad.Free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.obdalix.OveRoad.Free.db.DatabaseAdapter;
import com.obdalix.OveRoad.Free.map.CustomMyLocationOverlay;
import com.obdalix.OveRoad.Free.service.OveRoadService;
import com.obdalix.OveRoad.Free.setting.SettingActivity;

/** Job 2: the main map screen, started as the launcher does. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * The Application the screens run in, so started activities and services are read from its
	 * shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<OveRoad> screen;

	@Before
	public void setUp() {
		Phone.bindRemoteService();
	}

	@After
	public void tearDown() {
		// The my-location overlay is static; destroying the screen lets the next test build its own.
		if (screen != null && !screen.get().isDestroyed())
			screen.pause().stop().destroy();
	}

	/**
	 * deliverServices must follow setup so that the service intents sent while the screen started
	 * actually run; the controller is kept so tearDown can destroy the screen.
	 */
	private OveRoad launch() {
		screen = Robolectric.buildActivity(OveRoad.class).setup();
		Phone.deliverServices();
		return screen.get();
	}

	/**
	 * Compares icons by the drawable resource id that the background was created from, not by
	 * pixels.
	 */
	private static int icon(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/**
	 * Each call consumes one started intent, so a second call sees the next activity or null.
	 */
	private String started() {
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Runs the options item by its id as the window's panel would, without opening the menu.
	 */
	private static void pick(OveRoad a, int item) {
		a.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, item, 0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A full press, down then up, as the hardware key sends it; the one-second idle lets posted
	 * work and dialogs settle before the caller checks.
	 */
	private static void back(OveRoad a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	/**
	 * Aims at the view's centre in window coordinates and dispatches from the decor view, so real
	 * hit testing decides which view gets the touch; for example, a 100x40 view at (20,300) is
	 * touched at (70,320).
	 */
	private static void touch(OveRoad a, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
	}

	@Test
	public void mainScreenFromTheLauncher() {
		DatabaseAdapter db = ((OveRoadApplication) app).getDatabase();
		// 3725000 ms is 3725 s, that is one hour, two minutes and five seconds, which the drawer
		// must show as 01:02:05.
		long start = System.currentTimeMillis() - 3725000;
		long kid = db.InsertKml("/a.kml", "older", start, "Tracking", start);
		// Only this second track gets the route row and a stop time, so the drawer has to pick the
		// newest track rather than the first.
		kid = db.InsertKml("/b.kml", "newest", start, "Tracking", start);
		// 2.5 m/s and 1500 m in the mph and mile units chosen below show as 5.59 mph and 0.932
		// mile; the calorie 12.3456 shows rounded to three places.
		db.InsertRoute(37.5, 127.0, 10, 2.5f, 0, 5, 1500, start, "EventFalse", "Running", 12.3456f, kid);
		db.updateStopTimeKml(kid, start + 3725000);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("speed_unit", "mph")
				.putString("distance_unit", "mile").putString("activity", "Running").commit();

		// Running the splash for its three seconds and building OveRoad from the intent it sent
		// starts the screen the way the launcher does.
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		screen = Robolectric.buildActivity(OveRoad.class, shadowOf(app).getNextStartedActivity()).setup();
		OveRoad a = screen.get();
		// The help screen opens on the first launch, even before any service intent is delivered.
		assertEquals(HelpActivity.class.getName(), started());
		Phone.deliverServices();
		// Delivering the service intents the screen sent switches proximity on.
		assertTrue(OveRoadService.isProximityOn);

		// The drawer shows the newest track in the chosen units.
		assertEquals("5.59", text(a, R.id.TextView_MainSpeedValue));
		assertEquals("0.932", text(a, R.id.TextView_MainDistanceValue));
		assertEquals("12.346", text(a, R.id.TextView_MainCalorieValue));
		assertEquals("Running", text(a, R.id.TextView_MainActivityStatus));
		assertEquals("01:02:05", text(a, R.id.TextView_MainTotalElapsedTime));
		assertEquals(String.format("%tm/%<td/%<tY", start), text(a, R.id.TextView_MainStartTimeDate));
		assertEquals(new SimpleDateFormat("kk:mm:ss").format(start + 3725000), text(a, R.id.TextView_MainStopTime));

		// The first fix moves the map to it at zoom 18 and lights More; satellites set the signal band.
		View more = a.findViewById(R.id.Button_MainStatusActivityShow);
		assertEquals(R.drawable.btn_record_off, icon(more));
		Phone.fix(37.51, 127.02, 3);
		MapView map = (MapView) a.findViewById(R.id.mapView_MainMapView);
		// GeoPoint holds microdegrees, so 37.51 and 127.02 become 37510000 and 127020000.
		assertEquals(new GeoPoint(37510000, 127020000), map.getMapCenter());
		assertEquals(18, map.getZoomLevel());
		assertEquals(R.drawable.btn_status_on, icon(more));
		// Of 12, 22.5 and 18, only the strongest value lands in band 2 (20 up to 25), so the icon
		// follows the best satellite, not the first one or the mean.
		Phone.satellites(12, 22.5f, 18);
		assertEquals(R.drawable.gps_icon_on_green_2, icon(a.findViewById(R.id.Button_MainGpsStatus)));

		// The handle opens the drawer: collapse image, no ad, touches on the content stay in it.
		SlidingDrawer drawer = (SlidingDrawer) a.findViewById(R.id.SlidingDrawer_MainSlidingDrawer);
		ImageView handle = (ImageView) a.findViewById(R.id.Handle);
		View ad = a.findViewById(R.id.AdView_Main);
		touch(a, handle);
		assertTrue(drawer.isOpened());
		assertEquals(R.drawable.ic_tray_collapse, shadowOf(handle.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, ad.getVisibility());
		View bottom = a.findViewById(R.id.FrameLayout_MainBottomButton);
		touch(a, a.findViewById(R.id.TextView_MainSpeedValue));
		assertTrue(drawer.isOpened());
		assertTrue(bottom.isShown());

		// Back: the drawer first, then the bottom buttons, then the exit dialog.
		back(a);
		assertFalse(drawer.isOpened());
		assertEquals(R.drawable.ic_tray_expand, shadowOf(handle.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, ad.getVisibility());
		// Closing the drawer used up the key, so no exit dialog is shown yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Opening the options menu hides the bottom buttons, and the next Back brings them back.
		a.openOptionsMenu();
		assertFalse(bottom.isShown());
		back(a);
		assertTrue(bottom.isShown());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		back(a);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click handler finish before the service intents are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Positive sends the proximity-off action; delivering it then stops and destroys the
		// service, so deliverServices returns null.
		assertEquals("com.obdalix.aboveroad.proximity.off", shadowOf(app).peekNextStartedService().getAction());
		assertNull(Phone.deliverServices());
		assertFalse(OveRoadService.isProximityOn);
		assertTrue(a.isFinishing());
	}

	@Test
	public void gpsIconFollowsStatusAndSignalBand() {
		OveRoad a = launch();
		View gps = a.findViewById(R.id.Button_MainGpsStatus);
		Phone.fix(37.5, 127.0, 0);
		// Signal-to-noise values and the band each falls in (-1: off icon).
		float[] snr = { 0, 1, 14.9f, 15, 19, 20, 25, 30, 45 };
		int[] band = { -1, 0, 0, 1, 1, 2, 3, 4, 4 };
		// Traced band edges: 14.9 is still band 0, 15 starts band 1, 20, 25 and 30 each step up
		// one band, and 45 stays at band 4.
		for (int i = 0; i < snr.length; i++) {
			// The second satellite, at half the value, never decides the band.
			Phone.satellites(snr[i], snr[i] / 2);
			assertEquals("snr " + snr[i], gpsIcon("green", band[i]), icon(gps));
		}
		// Provider status comes through the overlay's LocationListener, as older phones reported it.
		CustomMyLocationOverlay overlay = CustomMyLocationOverlay.getInstance(null, null, null);
		// TEMPORARILY_UNAVAILABLE keeps the same bands but switches them to the orange set.
		overlay.onStatusChanged(LocationManager.GPS_PROVIDER, LocationProvider.TEMPORARILY_UNAVAILABLE, null);
		for (int i = 0; i < snr.length; i++) {
			// One satellite is enough here; the band follows its value.
			Phone.satellites(snr[i]);
			assertEquals("snr " + snr[i], gpsIcon("orange", band[i]), icon(gps));
		}
		// The phone's GNSS engine stopping and starting sets the status on current phones.
		Phone.gnss(false);
		assertEquals(R.drawable.gps_icon_off, icon(gps));
		// The status screen, reached through More, reports the same GNSS state.
		assertEquals("Out of service", statusScreenGpsStatus(a));
		Phone.gnss(true);
		Phone.satellites(31);
		assertEquals(R.drawable.gps_icon_on_green_4, icon(gps));
		assertEquals("Available", statusScreenGpsStatus(a));
		Phone.networkFix(37.6, 127.1);
		// A fix from the network provider replaces the signal band with the network icon.
		assertEquals(R.drawable.gps_icon_network, icon(gps));
	}

	// The colour the map paints under its overlays when the phone draws it.
	private static int background(MapView map) {
		// A one-element array, because the anonymous Canvas can only write through an effectively
		// final local; the value stays 0 if the map never calls drawColor.
		final int[] colour = { 0 };
		map.draw(new Canvas() {
			@Override
			public void drawColor(int color) {
				colour[0] = color;
			}
		});
		return colour[0];
	}

	/**
	 * Clicks More, then builds StatusActivity from the intent it sent and reads its GPS status
	 * label.
	 */
	private static String statusScreenGpsStatus(OveRoad a) {
		a.findViewById(R.id.Button_MainStatusActivityShow).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		return text(Robolectric.buildActivity(StatusActivity.class, intent).setup().get(), R.id.TextView_StatusGpsStatus);
	}

	/**
	 * Builds the drawable name from the colour and band, so green and 3 give gps_icon_on_green_3,
	 * and -1 gives the off icon; getIdentifier returns 0 for an unknown name, which fails the
	 * comparison.
	 */
	private int gpsIcon(String colour, int band) {
		String name = band < 0 ? "gps_icon_off" : "gps_icon_on_" + colour + "_" + band;
		return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
	}

	@Test
	public void optionsMenu() {
		OveRoad a = launch();
		MapView map = (MapView) a.findViewById(R.id.mapView_MainMapView);
		a.openOptionsMenu();
		Menu menu = shadowOf(a).getOptionsMenu();
		// While the map is in map mode, FIRST+1 offers Satellite.
		assertEquals("Satellite", menu.findItem(Menu.FIRST + 1).getTitle().toString());
		assertTrue(menu.findItem(Menu.FIRST + 4).isVisible());
		pick(a, Menu.FIRST);
		// My location with no fix yet only shows a toast.
		assertEquals(a.getString(R.string.toast_mylocation_not_found), ShadowToast.getTextOfLatestToast());

		// Satellite/Map flips the stored flag, paints the map in its colour and renames the item;
		// a new launch keeps the choice.
		int mapColour = background(map);
		pick(a, Menu.FIRST + 1);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("MapModeChanged", false));
		int satelliteColour = background(map);
		assertNotEquals(mapColour, satelliteColour);
		// Destroying the screen and launching again shows that the choice is read back from
		// preferences, not kept in the screen.
		screen.pause().stop().destroy();
		a = launch();
		map = (MapView) a.findViewById(R.id.mapView_MainMapView);
		assertEquals(satelliteColour, background(map));
		a.openOptionsMenu();
		menu = shadowOf(a).getOptionsMenu();
		assertEquals("Map", menu.findItem(Menu.FIRST + 1).getTitle().toString());
		pick(a, Menu.FIRST + 1);
		assertEquals(mapColour, background(map));
		a.openOptionsMenu();
		assertEquals("Satellite", menu.findItem(Menu.FIRST + 1).getTitle().toString());

		Phone.fix(37.5, 127.0, 0);
		// Moving the map away first shows that picking my location recentres the map on the fix.
		map.getController().animateTo(new GeoPoint(0, 0));
		pick(a, Menu.FIRST);
		assertEquals(37500000, map.getMapCenter().getLatitudeE6());

		// Settings, track list and help are opened by FIRST+2, FIRST+4 and FIRST+5, in matching
		// order.
		Class<?>[] screens = { SettingActivity.class, KmlListActivity.class, HelpActivity.class };
		int[] items = { Menu.FIRST + 2, Menu.FIRST + 4, Menu.FIRST + 5 };
		for (int i = 0; i < items.length; i++) {
			pick(a, items[i]);
			assertEquals(screens[i].getName(), started());
		}

		// While recording, the track list item is hidden the next time the menu is prepared.
		OveRoadService.isRouteOn = true;
		a.openOptionsMenu();
		assertFalse(menu.findItem(Menu.FIRST + 4).isVisible());
	}

	@Test
	public void helpOpensOncePerVersionCode() throws Exception {
		launch();
		assertEquals(HelpActivity.class.getName(), started());
		screen.pause().stop().destroy();
		launch();
		assertNull(started());
		screen.pause().stop().destroy();
		// Raising the installed package's version code makes the next launch count as a new
		// version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		launch();
		assertEquals(HelpActivity.class.getName(), started());
	}

	@Test
	public void exitDialogOnlyWithoutRecording() {
		OveRoad a = launch();
		back(a);
		// With no drawer and no menu open, Back asks before leaving and hides the bottom buttons
		// while asking.
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(a.findViewById(R.id.FrameLayout_MainBottomButton).isShown());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertTrue(a.findViewById(R.id.FrameLayout_MainBottomButton).isShown());
		assertFalse(a.isFinishing());
		// Cancelling leaves the service running.
		assertNotNull(Phone.deliverServices());

		// While recording, Back leaves the screen without asking.
		OveRoadService.isRouteOn = true;
		// Clears the earlier dialog so that the null check below sees only what this Back creates.
		ShadowAlertDialog.reset();
		back(a);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(a.isFinishing());
	}
}
