/*
 * Robolectric tests for the record list. The first test records two tracks straight into the
 * database and then drives the list through its rows, expand and collapse, KML export with its
 * overwrite and storage checks, opening a track in detail mode and deleting it. The second exports
 * the same track under each speed and distance unit, and the third checks the folder name derived
 * from a file name holding characters a folder cannot hold. Setup pins the default time zone to
 * UTC so shown and exported times are fixed, and clears the app's base directory so each export
 * starts from nothing; restoreZone puts the zone back.
 */
package com.obdalix.OveRoad.Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.obdalix.OveRoad.Free.db.DatabaseAdapter;
import com.obdalix.OveRoad.Free.export.ExportDataKml;
import com.obdalix.OveRoad.Free.map.ItemizedOverlayOverRoad;
import com.obdalix.OveRoad.Free.map.RouteOverlay;
import com.obdalix.OveRoad.Free.map.ZoneOverlay;

@RunWith(RobolectricTestRunner.class)
public class KmlListActivityTest {
	/**
	 * The file name without .kml; export writes into a folder of this name under KML_PATH, which
	 * kml and dir below rely on.
	 */
	private static final String MORNING = "Morning_2024-05-01_083000";
	private final TimeZone zone = TimeZone.getDefault();
	private DatabaseAdapter db;
	/**
	 * eventRoute is the morning track's middle point, the one that gets the note, picture and
	 * zone.
	 */
	private long morning, evening, eventRoute;
	private File picture;

	@Before
	public void recordTwoTracks() throws Exception {
		// Fixed so the times shown in rows and written by exports do not depend on the machine
		// running the test.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Mounted storage lets the first exports proceed; the list test unmounts it later to see
		// the refusal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Removes files left by earlier tests, so the first export finds no file to overwrite.
		deleteTree(new File(OveRoadConstant.BASE_PATH));
		Phone.bindRemoteService();
		db = ((OveRoadApplication) RuntimeEnvironment.getApplication()).getDatabase();
		// As OveRoad's record start, OveRoadService's fixes, the event dialogs and the record stop store them.
		long saved = 1714552200000L; // 2024-05-01 08:30:00 UTC
		morning = db.InsertKml(OveRoadConstant.KML_PATH + MORNING + ".kml", "Walk to the bakery", saved, "Tracking", saved);
		db.InsertRoute(37.5, 127.0, 30, 0, 0, 5, 0, saved, "EventFalse", "", 0, morning);
		// Its 2.5 and 2500 are the speed and distance the unit test converts, and 12.3456 the
		// calories it expects printed as 12.346.
		eventRoute = db.InsertRoute(37.501, 127.001, 31, 2.5f, 0, 5, 2500, saved + 60000, "EventFalse", "Walk", 12.3456f, morning);
		db.InsertRoute(37.502, 127.002, 32, 3, 0, 5, 2600, saved + 120000, "EventFalse", "Walk", 14, morning);
		picture = new File(OveRoadConstant.IMAGE_PATH, "AboveRoad_img_2024-05-01(08_31_00).jpg");
		picture.getParentFile().mkdirs();
		// Three bytes, so a copied image of length 3 later shows the export copied this very file.
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
		db.InsertEventNote("Fresh bread", eventRoute);
		// After each event insert the point is marked EventTrue with a newer time.
		db.updateRouteEventData(eventRoute, "EventTrue", saved + 60000);
		db.InsertEventPicture("Shop front", Uri.fromFile(picture).toString(), eventRoute);
		db.updateRouteEventData(eventRoute, "EventTrue", saved + 61000);
		// Coordinates in E6 integers: the center is the event point and the edge 500 micro-degrees
		// north of it.
		db.InsertEventZone(37501000, 127001000, 37501500, 127001000, 1, "Bakery", eventRoute, morning);
		// The last mark, 62000 ms after the track start, is the Saved on time the export prints.
		db.updateRouteEventData(eventRoute, "EventTrue", saved + 62000);
		db.updateStopTimeKml(morning, saved + 180000);
		// 37800000 ms is ten and a half hours after the morning track's start.
		evening = db.InsertKml(OveRoadConstant.KML_PATH + "Evening_2024-05-01_190000.kml", "Run home", saved + 37800000, "Tracking", saved + 37800000);
		db.InsertRoute(37.6, 127.1, 20, 0, 0, 5, 0, saved + 37800000, "EventFalse", "", 0, evening);
		db.InsertRoute(37.61, 127.11, 20, 3, 0, 5, 1200, saved + 37860000, "EventFalse", "Running", 80, evening);
		db.updateStopTimeKml(evening, saved + 37900000);
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void recordListShowsOpensExportsAndDeletesTracks() throws Exception {
		OveRoad main = Robolectric.buildActivity(OveRoad.class).setup().get();
		// Drains the help screen started on first launch, so the next started activity is the
		// list.
		shadowOf(main).getNextStartedActivity(); // help, shown once
		shadowOf(main).clickMenuItem(MENU_LIST_DATA);
		KmlListActivity list = Robolectric.buildActivity(KmlListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.ListView_KmlListData);
		// Lets the list finish loading before its rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, listView.getChildCount());
		View row = listView.getChildAt(0);
		assertEquals("Morning", text(row, R.id.trackdetails_item_name));
		assertEquals("2024-05-01 Wed 8:30:00 AM", text(row, R.id.trackdetails_item_date));
		assertEquals("Walk to the bakery", text(row, R.id.trackdetails_item_description));
		assertEquals("Evening", text(listView.getChildAt(1), R.id.trackdetails_item_name));
		View content = row.findViewById(R.id.LinearLayout_KmlListItem_ListContent);
		// The first click collapses the row's content, the second shows it again.
		row.findViewById(R.id.ImageView_KmlListItem_expand).performClick();
		assertEquals(View.GONE, content.getVisibility());
		row.findViewById(R.id.ImageView_KmlListItem_expand).performClick();
		assertEquals(View.VISIBLE, content.getVisibility());

		// Export writes the file at once; a second Export asks before overwriting it.
		File kml = new File(OveRoadConstant.KML_PATH + MORNING, MORNING + ".kml");
		Dialog select = longPressAndChoose(list, listView, 0, R.id.Button_DialogListClickMenuExport);
		assertFalse(select.isShowing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == select); // no overwrite question
		assertEquals("Exported to KML.", ShadowToast.getTextOfLatestToast());
		// Holds the track's name and description, the note, the picture's relative path and
		// caption, the event point as a Point, and all three route points as one coordinate list.
		String written = new String(Files.readAllBytes(kml.toPath()), "UTF-8");
		assertTrue(written.contains("<textarea rows='1' cols='39'>Morning</textarea>"));
		assertTrue(written.contains("<textarea rows='3' cols='39'>Walk to the bakery</textarea>"));
		assertTrue(written.contains("<td colspan='2'>Fresh bread</td>"));
		assertTrue(written.contains("<img src='./Image/" + picture.getName() + "'"));
		assertTrue(written.contains("<td colspan='2'>Shop front</td>"));
		assertTrue(written.contains("<Point><coordinates>127.001,37.501,31.0</coordinates></Point>"));
		assertTrue(written.contains("<coordinates>127.0,37.5,30.0\n127.001,37.501,31.0\n127.002,37.502,32.0\n</coordinates>"));
		// split yields one more piece than there are separators, so 3 pieces mean 2 placemarks.
		assertEquals(2, written.split("<Placemark>").length - 1);
		// The picture is copied into an Image folder beside the kml, matching the ./Image/ path
		// written in it.
		assertEquals(3, new File(kml.getParentFile(), "Image/" + picture.getName()).length());
		// Replaced by 3 bytes, so the file's length shows whether the next export rewrote it.
		Files.write(kml.toPath(), "old".getBytes());
		longPressAndChoose(list, listView, 0, R.id.Button_DialogListClickMenuExport);
		AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("File exists", shadowOf(overwrite).getTitle().toString());
		// Still 3 bytes: nothing is written until the question is answered.
		assertEquals(3, kml.length());
		overwrite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(kml.length() > 3);

		// With storage unmounted the export is refused with a toast, and the choice dialog stays
		// open until dismissed here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		select = longPressAndChoose(list, listView, 0, R.id.Button_DialogListClickMenuExport);
		assertEquals(list.getString(R.string.toast_external_storage_check), ShadowToast.getTextOfLatestToast());
		assertTrue(select.isShowing());
		select.dismiss();

		// A tap opens the track on the main screen in detail mode with its route, marker and zone.
		listView.performItemClick(row, 0, listView.getItemIdAtPosition(0));
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(OveRoad.class.getName(), open.getComponent().getClassName());
		// Opening a track records it as the last used one and switches the app mode before the
		// main screen starts.
		assertEquals(morning, ((OveRoadApplication) list.getApplication()).getLastUseKmlId());
		assertEquals(OveRoadMode.MODE_DETAIL, OveRoadMode.getCurrentMode());
		OveRoad detail = Robolectric.buildActivity(OveRoad.class, open).setup().get();
		MapView map = (MapView) detail.findViewById(R.id.mapView_MainMapView);
		int routes = 0, zones = 0;
		for (Overlay overlay : map.getOverlays()) {
			if (overlay instanceof RouteOverlay) routes++;
			if (overlay instanceof ZoneOverlay) zones++;
		}
		assertEquals(1, routes);
		assertEquals(1, zones);
		ItemizedOverlayOverRoad markers = ItemizedOverlayOverRoad.getInstance(null, null);
		assertEquals(2, markers.getRouteSize()); // the event point's marker and its zone's
		assertEquals(eventRoute, markers.getRouteId(0));
		assertEquals(eventRoute, markers.getRouteId(1));
		// 37.502 in E6 is 37502000, the last route point; the delta of 1 allows for rounding.
		assertEquals(37502000, map.getMapCenter().getLatitudeE6(), 1);

		// Delete asks, then removes the track with its event rows, and the list reloads.
		longPressAndChoose(list, listView, 0, R.id.Button_DialogListClickMenuDelete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the evening track remains after the reload.
		assertEquals(1, listView.getAdapter().getCount());
		assertEquals("Evening", text(listView.getChildAt(0), R.id.trackdetails_item_name));
		assertEquals(0, db.selectKml(morning).getCount());
		// The note and picture rows go with the track's event points, while the evening track
		// keeps both of its route rows.
		assertEquals(0, db.selectEventNote().getCount());
		assertEquals(0, db.selectEventPicture().getCount());
		assertEquals(0, db.selectRouteEvent(morning).getCount());
		assertEquals(2, db.selectRoute(evening).getCount());
	}

	@Test
	public void routeInformationFollowsTheChosenUnits() throws Exception {
		ExportDataKml export = new ExportDataKml(RuntimeEnvironment.getApplication());
		File dir = new File(OveRoadConstant.KML_PATH + MORNING);
		dir.mkdirs();
		// Each row holds the chosen speed unit, the distance unit, then the expected text for the
		// point's 2.5 speed and 2500 distance, e.g. 2.5 × 3.6 = 9.0 km/h and 2500 m = 1.553 mile.
		String[][] units = { { "km/h", "km", "9.0 km/h", "2.5 km" }, { "mph", "mile", "5.592 mph", "1.553 mile" },
				{ "m/s", "m", "2.5 m/s", "2500.0 m" } };
		for (String[] unit : units) {
			// The activity chosen now is not the one the point was recorded with.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("activity", "Car")
					.putString("speed_unit", unit[0]).putString("distance_unit", unit[1]).commit();
			// Called directly, so each pass rewrites the same file with no overwrite question.
			export.Export(MORNING + ".kml", dir, morning);
			String written = new String(Files.readAllBytes(new File(dir, MORNING + ".kml").toPath()), "UTF-8");
			assertTrue(unit[2], written.contains("<td>Speed</td><td>" + unit[2] + "</td>"));
			assertTrue(unit[3], written.contains("<td>Distance</td><td>" + unit[3] + "</td>"));
			// Calories and activity come from the stored point: 12.3456 printed to three decimals,
			// and Walk although the preference now says Car.
			assertTrue(written.contains("<td>Calories</td><td>12.346 kcal</td>"));
			assertTrue(written.contains("<td>Activity</td><td>Walk</td>"));
			assertTrue(written.contains("<td>Saved on</td><td>2024-05-01 Wed 8:31:02 AM</td>")); // the zone's save
		}
	}

	@Test
	public void exportFolderDropsWhatAFolderNameCannotHold() throws Exception {
		// The colon, asterisk and space are dropped from the folder name, while the file inside
		// keeps the full name.
		String name = "Dawn: fog*river_2024-05-02_060000.kml";
		long dawn = db.InsertKml(OveRoadConstant.KML_PATH + name, "Fog", 1714629600000L, "Tracking", 1714629600000L);
		db.InsertRoute(37.4, 127.0, 10, 0, 0, 5, 0, 1714629600000L, "EventFalse", "Walk", 0, dawn);
		KmlListActivity list = Robolectric.buildActivity(KmlListActivity.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.ListView_KmlListData);
		shadowOf(Looper.getMainLooper()).idle();
		// The third row, after the two tracks from setup.
		longPressAndChoose(list, listView, 2, R.id.Button_DialogListClickMenuExport);
		assertEquals("Exported to KML.", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(OveRoadConstant.KML_PATH + "Dawnfogriver_2024-05-02_060000", name).exists());
	}

	private static final int MENU_LIST_DATA = android.view.Menu.FIRST + 4;

	private static Dialog longPressAndChoose(KmlListActivity list, ListView listView, int position, int button) {
		// Calls the long-click listener directly rather than simulating a touch.
		listView.getOnItemLongClickListener().onItemLongClick(listView, listView.getChildAt(position), position,
				listView.getItemIdAtPosition(position));
		// The choice dialog the long press opened.
		Dialog select = ShadowDialog.getLatestDialog();
		select.findViewById(button).performClick();
		// Lets work posted by the button run before the caller checks the results.
		shadowOf(Looper.getMainLooper()).idle();
		return select;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void deleteTree(File file) {
		// listFiles is null for a plain file or a missing path, so the recursion stops there and
		// only the file itself is deleted.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}
}
