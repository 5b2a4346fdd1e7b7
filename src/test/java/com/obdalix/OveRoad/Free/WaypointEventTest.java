/*
 * Tests saving events (note, picture, video and voice memo) at the newest route point of a
 * recording, then finding them again by marker and through the waypoint list. @Before builds the
 * OveRoad screen, marks storage as mounted and installs PhoneMediaStore for the media store
 * authority. It then starts a recording titled Walk and moves once, so later events attach to the
 * point after the move. The helpers act as the user: tap and pick touch the map at the my-location
 * point and press a button of the event dialog, while picture and video play the camera app's part
 * through the media store and receiveResult. Database rows are flattened to strings of the form "a
 * | b | c" for comparison.
 */
package com.obdalix.OveRoad.Free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.obdalix.OveRoad.Free.db.DatabaseAdapter;
import com.obdalix.OveRoad.Free.map.CustomMyLocationOverlay;
import com.obdalix.OveRoad.Free.map.ItemizedOverlayOverRoad;

/** Jobs 4 and 5, during a recording whose newest route point is RouteId 2. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WaypointEventTest.PhoneMicrophone.class)
public class WaypointEventTest {
	/** The phone's microphone: busy while another app holds it, so a recorder cannot start; stop needs a started recorder. */
	@Implements(MediaRecorder.class)
	public static class PhoneMicrophone extends ShadowMediaRecorder {
		/**
		 * The recorder whose start was called most recently, kept so tests can check its state
		 * after the dialog closes.
		 */
		static PhoneMicrophone last;
		static boolean busy;

		@Implementation
		@Override
		protected void start() {
			// Set before the busy check, so a recorder that failed to start can still be
			// inspected.
			last = this;
			if (busy) throw new IllegalStateException("microphone in use");
			super.start();
		}

		@Implementation
		@Override
		protected void stop() {
			// Throws on a recorder that never started, so a stop after a failed start shows up as
			// an exception.
			if (getState() != STATE_RECORDING) throw new IllegalStateException("not recording");
			super.stop();
		}
	}

	private ActivityController<OveRoad> controller;
	private OveRoad screen;
	private MapView map;
	/**
	 * The app's database, read directly to check what each action stored.
	 */
	private DatabaseAdapter db;

	@Before
	public void startRecording() {
		PhoneMicrophone.busy = false;
		Phone.bindRemoteService();
		// Picture, video and voice need mounted external storage; one test removes it later to
		// check that the app refuses.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Routes the app's media store inserts and queries to PhoneMediaStore, from which
		// picture() reads the camera's target file.
		Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
		controller = Robolectric.buildActivity(OveRoad.class).setup();
		screen = controller.get();
		shadowOf(screen).getNextStartedActivity(); // help on first launch
		map = (MapView) screen.findViewById(R.id.mapView_MainMapView);
		db = ((OveRoadApplication) screen.getApplication()).getDatabase();
		Phone.deliverServices();
		// The first position, taken before recording starts; the move below gives the route point
		// that events attach to.
		Phone.fix(37.5, 127.0, 0);
		screen.findViewById(R.id.Button_main_Tracking).performClick();
		// The tracking start dialog asks for a title, and OK begins the recording.
		Dialog start = ShadowDialog.getLatestDialog();
		((EditText) start.findViewById(R.id.EditText_DialogTrackingStartTitleName)).setText("Walk");
		start.findViewById(R.id.Button_DialogTrackingStartOk).performClick();
		Phone.deliverServices();
		Phone.move(37.5001, 127.0001, 1);
	}

	@After
	public void leave() {
		// Ends the activity's lifecycle after each test.
		controller.pause().stop().destroy();
	}

	@Test
	public void aTapOnMyLocationSavesEventsAtTheNewestRoutePoint() throws Exception {
		// A note saved at the current position; its row reads id | memo | route point.
		note("Bridge");
		assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
		assertEquals("1 | Bridge | 2", row(db.selectEventNote()));
		// The first 11 characters of the route event row: route point 2, then the latitude after
		// the move.
		assertEquals("2 | 37.5001", row(db.selectRouteEvent(1)).substring(0, 11));
		// One marker after one saved event.
		assertEquals(1, ItemizedOverlayOverRoad.getInstance(null, null).size());
		// The camera result comes back OK, so a save dialog opens for the shot.
		File shot = picture(Activity.RESULT_OK);
		save(R.id.Button_DialogContentView_OkButton, "River");
		// Picture row: id | memo | file URI | route point.
		assertEquals("1 | River | file://" + shot + " | 2", row(db.selectEventPicture()));
		assertTrue(shot.getPath().startsWith(OveRoadConstant.IMAGE_PATH));
		File clip = video();
		save(R.id.Button_DialogContentView_OkButton, "Boat");
		// After splitting on the separator, index 1 is the memo, 2 the URI of the copy and 3 the
		// route point.
		String[] video = row(db.selectEventVideo()).split(" \\| ");
		File copy = new File(Uri.parse(video[2]).getPath());
		// The clip is copied into the video folder (the 3 bytes written), and the camera's
		// original is deleted.
		assertEquals("Boat 2 true 3 false", video[1] + " " + video[3] + " " + copy.getPath().startsWith(OveRoadConstant.VIDEO_PATH) + " " + copy.length() + " " + clip.exists());
		((ProgressDialog) pick(R.id.Button_DialogRecordVoice)).getButton(Dialog.BUTTON_POSITIVE).performClick();
		// The positive button of the recording dialog ends the voice memo and leads to the save
		// dialog.
		save(R.id.Button_DialogContentView_OkButton, "Birds");
		String[] voice = row(db.selectEventVoice()).split(" \\| ");
		// The voice path is a plain file path under VOICE_PATH, not a URI, and the file exists.
		assertEquals("Birds 2 true", voice[1] + " " + voice[3] + " " + (voice[2].startsWith(OveRoadConstant.VOICE_PATH) && new File(voice[2]).exists()));
		// Four markers, one for each saved event.
		assertEquals(4, ItemizedOverlayOverRoad.getInstance(null, null).size());
	}

	@Test
	public void markersAndTheWaypointListShowTheStoredEvents() throws Exception {
		// Opens the waypoint list from the options menu; with no events it shows the empty message
		// in place of the list.
		shadowOf(screen).clickMenuItem(Menu.FIRST + 3);
		Dialog list = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, list.findViewById(R.id.TextView_DialogMenuWaypoint_EmptyMessage).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.ListView_DialogMenuWaypoint_List).getVisibility());
		list.cancel();
		note("Bridge");
		File shot = picture(Activity.RESULT_OK);
		save(R.id.Button_DialogContentView_OkButton, "River");

		Dialog select = tap(-8); // on the marker above the point
		// A point with a note and a picture enables only those two buttons; the order is Note,
		// Picture, Video, Voice, Zone.
		assertEquals("true true false false false", enabled(select));
		select.findViewById(R.id.Button_DialogRecordNote).performClick();
		assertEquals("Bridge", memo(R.id.EditText_DialogEventNote_Memo));
		tap(-8).findViewById(R.id.Button_DialogRecordPicture).performClick();
		assertEquals("River", memo(R.id.EditText_DialogContentView_Memo));
		ImageView preview = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.ImageView_DialogContentView_PreView);
		// The preview shows the saved image, not the default preview drawable.
		assertTrue(shadowOf(preview.getDrawable()).getCreatedFromResId() != R.drawable.preview);
		// A click on the preview starts a viewer for the file as an image.
		preview.performClick();
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " file://" + shot + " image/*", viewer.getAction() + " " + viewer.getData() + " " + viewer.getType());

		// Each line opens its own point: the first holds two events (two markers), the next one a voice memo.
		Phone.move(37.5003, 127.0001, 1);
		((ProgressDialog) pick(R.id.Button_DialogRecordVoice)).getButton(Dialog.BUTTON_POSITIVE).performClick();
		save(R.id.Button_DialogContentView_OkButton, "Birds");
		// Each expected line gives the map centre's latitude in millionths of a degree (37.5001
		// becomes 37500100), followed by the enabled buttons.
		String[] lines = { "37500100 true true false false false", "37500300 false false false true false" };
		for (int i = 0; i < lines.length; i++) {
			// Moves the map away first, so the centre check proves that the list item recentres
			// it.
			map.getController().animateTo(new GeoPoint(0, 0));
			shadowOf(screen).clickMenuItem(Menu.FIRST + 3);
			ListView waypoints = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListView_DialogMenuWaypoint_List);
			// Both items are listed, and item i is labelled [ i + 1 ] waypoint.
			assertEquals("2 [ " + (i + 1) + " ] waypoint.", waypoints.getAdapter().getCount() + " " + waypoints.getAdapter().getItem(i));
			shadowOf(waypoints).performItemClick(i);
			assertEquals(lines[i], map.getMapCenter().getLatitudeE6() + " " + enabled(ShadowDialog.getLatestDialog()));
		}
	}

	@Test
	public void anEmptyNoteSavesTheTimeAndMediaNeedStorage() {
		// An empty memo is stored as the save time, in the form yyyy-MM-dd hh:mm:ss AM or PM.
		note("");
		assertTrue(row(db.selectEventNote()).matches("1 \\| \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d [AP]M \\| 2"));
		// Once storage is removed, Picture only shows a toast and starts no camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		pick(R.id.Button_DialogRecordPicture);
		assertEquals(screen.getString(R.string.toast_external_storage_check), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aCancelledCaptureDeletesOnlyItsOwnFile() throws Exception {
		// A cancelled capture deletes the file reserved for it.
		assertFalse(picture(Activity.RESULT_CANCELED).exists());
		File shot = picture(Activity.RESULT_OK);
		// Cancel in the save dialog deletes the captured shot as well.
		save(R.id.Button_DialogContentView_CancelButton, "River");
		assertFalse(shot.exists());
		// A second shot is saved, and a cancelled video afterwards must leave that file and its
		// row alone.
		shot = picture(Activity.RESULT_OK);
		save(R.id.Button_DialogContentView_OkButton, "River");
		pick(R.id.Button_DialogRecordVideo);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(shot.exists());
		assertEquals("1 | River | file://" + shot + " | 2", row(db.selectEventPicture()));
	}

	@Test
	public void aVoiceMemoCancelledOrNotRecordedReleasesTheMicrophone() {
		((ProgressDialog) pick(R.id.Button_DialogRecordVoice)).getButton(Dialog.BUTTON_NEGATIVE).performClick();
		// After the negative button, the recorder ends up released.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, PhoneMicrophone.last.getState());
		pick(R.id.Button_DialogRecordVoice).cancel(); // Back
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, PhoneMicrophone.last.getState());
		// With the microphone busy, start throws and the app warns with a toast; OK must still
		// release the recorder and leave neither a file nor a row.
		PhoneMicrophone.busy = true;
		ProgressDialog voice = (ProgressDialog) pick(R.id.Button_DialogRecordVoice);
		assertEquals(screen.getString(R.string.toast_record_fast_run_alert), ShadowToast.getTextOfLatestToast());
		voice.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, PhoneMicrophone.last.getState());
		assertFalse(voice.isShowing() || new File(PhoneMicrophone.last.getOutputPath()).exists());
		assertEquals(0, db.selectEventVoice().getCount());
	}

	@Test
	public void aVideoThatCannotBeCopiedKeepsItsOriginal() throws Exception {
		// The copy cannot be written: a file stands where the Video folder would be.
		File folder = new File(OveRoadConstant.VIDEO_PATH);
		// Empties and removes any earlier video folder, so a plain file can take its name.
		for (File old : folder.isDirectory() ? folder.listFiles() : new File[0])
			old.delete();
		folder.delete();
		folder.getParentFile().mkdirs();
		folder.createNewFile();
		File clip = video();
		save(R.id.Button_DialogContentView_OkButton, "Boat");
		// Removes the blocking file, so later tests can create the folder.
		folder.delete();
		assertTrue(clip.exists());
		// When the copy fails, the row keeps the camera's original path.
		assertEquals("1 | Boat | file://" + clip + " | 2", row(db.selectEventVideo()));
	}

	// The user's finger down and up on the map, dy pixels below the newest point.
	private Dialog tap(int dy) {
		// The screen pixel of the my-location point, found through the map's projection; dy is
		// added to its y.
		Point at = map.getProjection().toPixels(CustomMyLocationOverlay.getInstance(null, null, null).getMyLocation(), null);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at.x, at.y + dy, 0));
		// Runs the work the touch posted, so the dialog exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	// A tap on the my-location marker, then a button of the event dialog.
	private Dialog pick(int button) {
		tap(0).findViewById(button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private void note(String memo) {
		Dialog note = pick(R.id.Button_DialogRecordNote);
		((EditText) note.findViewById(R.id.EditText_DialogEventNote_Memo)).setText(memo);
		note.findViewById(R.id.Button_DialogEventNote_OkButton).performClick();
	}

	// Types the memo into the save dialog of a picture, video or voice memo and presses button.
	private void save(int button, String memo) {
		// Idles first, so any dialog still pending after the capture result is shown before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog save = ShadowDialog.getLatestDialog();
		((EditText) save.findViewById(R.id.EditText_DialogContentView_Memo)).setText(memo);
		save.findViewById(button).performClick();
	}

	// The camera writes into the target Android handed it through the media store.
	private File picture(int result) throws Exception {
		pick(R.id.Button_DialogRecordPicture);
		Intent camera = shadowOf(screen).getNextStartedActivity();
		// Asks the media store for the file path behind the output URI the app handed the camera.
		Cursor target = screen.getContentResolver().query((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		target.moveToFirst();
		File file = new File(target.getString(0));
		target.close();
		FileOutputStream out = new FileOutputStream(file);
		// Writes a small 40 by 30 JPEG where a camera would have saved the shot.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Returns the result to the screen as the camera would, OK or cancelled.
		shadowOf(screen).receiveResult(camera, result, null);
		return file;
	}

	// The camera app records a clip and adds its media store row.
	private File video() throws Exception {
		pick(R.id.Button_DialogRecordVideo);
		// The clip sits at the storage root, outside the app's video folder, so saving has to copy
		// it.
		File clip = new File(Environment.getExternalStorageDirectory(), "clip.3gp");
		Files.write(clip.toPath(), new byte[] { 1, 2, 3 });
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, clip.getPath());
		Uri row = screen.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		// The result's data is the new media store row, as a camera app returns it.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(row));
		return clip;
	}

	private static String memo(int id) {
		return ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	// Note, Picture, Video, Voice, Zone
	private static String enabled(Dialog select) {
		// The event buttons share one parent; their enabled flags are joined with spaces in layout
		// order.
		ViewGroup buttons = (ViewGroup) select.findViewById(R.id.Button_DialogRecordNote).getParent();
		String text = "";
		for (int i = 0; i < buttons.getChildCount(); i++)
			text += " " + buttons.getChildAt(i).isEnabled();
		// substring(1) drops the leading space, and it throws if the parent has no children.
		return text.substring(1);
	}

	// The columns of the only row.
	private static String row(Cursor cursor) {
		// Fails unless there is exactly one row; the cursor is closed once it has been read.
		assertTrue(cursor.moveToFirst() && cursor.getCount() == 1);
		String text = cursor.getString(0);
		for (int i = 1; i < cursor.getColumnCount(); i++)
			text += " | " + cursor.getString(i);
		cursor.close();
		return text;
	}
}
