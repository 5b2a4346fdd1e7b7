/*
 * Runs the main map screen. It shows the user's position, the recorded track, event markers and
 * circular zones, and it starts or stops recording by sending intents to OveRoadService. Messages
 * from the service and the overlays reach mHandler, which updates the status panel, the GPS icon
 * and the track line, or opens event dialogs when a marker or the user's position is tapped.
 * Dialogs are built once in onCreateDialog and wired again in onPrepareDialog before each show,
 * reading and writing rows through DatabaseAdapter. The service mirrors mZoneOverlays by index
 * through ACTION_PROXIMITY_DATA intents, so each zone add or remove is sent to both sides, and
 * OveRoadMode picks which kml id feeds the status and map refresh.
 */
package com.obdalix.OveRoad.Free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.obdalix.OveRoad.Free.db.DatabaseAdapter;
import com.obdalix.OveRoad.Free.db.ResultItemSet;
import com.obdalix.OveRoad.Free.map.CustomMyLocationOverlay;
import com.obdalix.OveRoad.Free.map.EventOverlayItem;
import com.obdalix.OveRoad.Free.map.ItemizedOverlayOverRoad;
import com.obdalix.OveRoad.Free.map.RouteOverlay;
import com.obdalix.OveRoad.Free.map.ZoneOverlay;
import com.obdalix.OveRoad.Free.service.OveRoadService;
import com.obdalix.OveRoad.Free.setting.SettingActivity;
import com.obdalix.OveRoad.Free.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for the bottom and zone buttons and as the ad view's listener. It is
 * also the cancel listener most dialogs use, so that closing one with Back brings the bottom
 * buttons back.
 */
public class OveRoad extends MapActivity implements View.OnClickListener, AdListener, DialogInterface.OnCancelListener {

	private static final int ITEM_OVERLAY_INDEX = 0;
	private static final int ROUTE_OVERLAY_INDEX = 2;
	/**
	 * Menu item ids run consecutively from Menu.FIRST. onCreateOptionsMenu adds one item per id
	 * and onMenuItemSelected switches on them, so a new entry needs an id here and a case in both
	 * methods.
	 */
	private static final int MENU_MY_LOCATION = Menu.FIRST;
	private static final int MENU_MAP_MODE = Menu.FIRST + 1;
	private static final int MENU_SETTING = Menu.FIRST + 2;
	private static final int MENU_WAY_POINT = Menu.FIRST + 3;
	private static final int MENU_LIST_DATA = Menu.FIRST + 4;
	private static final int MENU_HELP = Menu.FIRST + 5;

	/**
	 * Dialog ids for showDialog. onCreateDialog builds a dialog the first time its id is shown,
	 * and onPrepareDialog runs before every show, so state that changes per show is set there.
	 * removeDialog makes the next show build the dialog again from scratch.
	 */
	private static final int DIALOG_RECORD_START = 0;
	private static final int DIALOG_RECORD_STOP = 1;
	private static final int DIALOG_MENU_WAYPOINT = 2;
	private static final int DIALOG_EVENT_SELECT_VIEW = 3;
	private static final int DIALOG_EVENT_NOTE_VIEW = 4;
	private static final int DIALOG_EVENT_PICTURE_VIEW = 5;
	private static final int DIALOG_EVENT_VIDEO_VIEW = 6;
	private static final int DIALOG_EVENT_VOICE_VIEW = 7;
	private static final int DIALOG_EVENT_SELECT_SAVE = 8;
	private static final int DIALOG_EVENT_NOTE_SAVE = 9;
	private static final int DIALOG_EVENT_PICTURE_SAVE = 10;
	private static final int DIALOG_EVENT_VIDEO_SAVE = 11;
	private static final int DIALOG_EVENT_VOICE_SAVE = 12;
	private static final int DIALOG_EVENT_VOICE_RECORD = 13;
	private static final int DIALOG_APPLICATION_EXIT = 14;
	private static final int DIALOG_EVENT_ZONE_SAVE = 17;
	private static final int DIALOG_EVENT_ZONE_EDIT = 18;
	private static final int DIALOG_EVENT_ZONE_VIEW = 19;
	private static final int DIALOG_EVENT_ZONE_MODE = 20;
	private static final int DIALOG_EVENT_ZONE_IN_OUT = 21;

	/**
	 * Layout codes for getDialogLayoutInflater. The picture, video and voice dialogs all inflate
	 * the same media layout, so they share the view ids that onPrepareDialog looks up.
	 */
	private static final int LAYOUT_RECORD_START = 0;
	private static final int LAYOUT_EVENT_SELECT = 1;
	private static final int LAYOUT_EVENT_TEXT = 2;
	private static final int LAYOUT_EVENT_MEDIA = 3;
	private static final int LAYOUT_MENU_WAYPOINT = 4;
	private static final int LAYOUT_EVENT_ZONE_VIEW = 5;
	private static final int LAYOUT_EVENT_ZONE_MODE = 6;
	private static final int LAYOUT_EVENT_ZONE_IN_OUT = 7;

	/**
	 * Static fields. The map view is reassigned in each onCreate, but the two overlays are kept
	 * across activity instances. myLocationEnable and drawItemOverlay only make a new overlay when
	 * the field is null, and syncHandler hands each overlay the current mHandler.
	 */
	private static MapView mMapView;
	private static CustomMyLocationOverlay mCustomMyLocation;
	private static ItemizedOverlayOverRoad mItemizedOverlay;
	/**
	 * Line of the shown track. It stays null until trackDrawPath adds a first point, and
	 * drawRouteOverlay sets it back to null before a redraw.
	 */
	private RouteOverlay mRouteOverlay;

	/**
	 * Uptime in ms at which the elapsed-time ticker started, with 0 meaning it is not running. It
	 * is static so that a new activity instance can resume the ticker through reStartTimer while a
	 * recording goes on.
	 */
	private static long mStartTime = 0L;
	/**
	 * Parts of the elapsed time, written both by mUpdateTimeTask and by msToHourMinSec.
	 */
	private long mSeconds;
	private long mMinutes;
	private long mHour;

	private static Vibrator mVibrator;
	private SharedPreferences mPreferences;
	private DatabaseAdapter mDatabase;
	/**
	 * Uri of the current picture or video file, or null when there is none. The cancel paths
	 * delete the file it points to and then reset it.
	 */
	private Uri mUri;
	/**
	 * Voice file that voiceRecording creates for the current recording. Its path is saved on Save,
	 * and the file is deleted on cancel.
	 */
	private File mVoiceFilePath;
	/**
	 * Last point passed to trackDrawPath. It is used to centre the map on the newest part of the
	 * track.
	 */
	private GeoPoint mRouteAnimateGp;
	/**
	 * Point of the route row that an event is saved for, or the zone centre while a zone is
	 * edited. It is set by lastAtTheTimeDatabaseInfo and zoneGeoPointSetValue.
	 */
	private GeoPoint mCurrentGeoPoint;
	/**
	 * Point on the edge of the zone being made or edited, so its distance from the centre gives
	 * the radius. It is set by zoneShowBeforeSave, by zone tap messages and by
	 * zoneGeoPointSetValue.
	 */
	private GeoPoint mCurrentZoneGeoPoint;
	/**
	 * Events stored for the route row of the tapped marker. Each view dialog shows the first entry
	 * of its list.
	 */
	private ResultItemSet mResultItem;
	/**
	 * Position in mItemizedOverlay of the tapped marker, or of the marker just added for a new
	 * zone.
	 */
	private int mCurrentItemIndex;
	/**
	 * Id of the route row that new events are attached to.
	 */
	private long mCurrentRouteId;

	/**
	 * Zone radius in pixels at maximum zoom. zoneShowBeforeSave halves it once per zoom level
	 * below the maximum and then sets it back to 150.
	 */
	private int mDefaultRadius = 150;

	/**
	 * ZoneOverlay Values
	 */
	private EditText mZoneMemo;
	/**
	 * Memo stored with a zone. It is taken from mZoneMemo when Save is pressed.
	 */
	private String mZoneMemoSave;
	/**
	 * Zone mode chosen in the in/out dialog, either ZONE_MODE_INMODE or ZONE_MODE_OUTMODE. It is
	 * stored with the zone and sent to the service.
	 */
	private int mZoneModeInOut;
	/**
	 * Position in mZoneOverlays of the zone being made or edited. It is also the zone index sent
	 * to the service, which relies on both lists keeping the same order.
	 */
	private int mZoneOverlayIndex;
	/**
	 * True while an existing zone is edited and false for a new one. It decides whether Save opens
	 * the edit or the save dialog, and whether Back throws the zone away.
	 */
	private boolean mZoneEditing = false;

	/**
	 * Id that links a ZoneOverlay to its marker. Marker taps and addOverlayWithValue set it, and
	 * the zone code uses it to find the zone in mZoneOverlays.
	 */
	private long mCurrentSharedId;
	/**
	 * Last id handed out by addOverlayWithValue, so that the next id can be made larger than it.
	 */
	private long mLastSharedId;

	/**
	 * Created on the main thread, so its messages run there and may touch views. The overlays get
	 * it through syncHandler and the application gets it in onResume, and msg.what picks the
	 * action.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OveRoadConstant.HANDLE_RECORD_START: handle_record_start(); break;
			case OveRoadConstant.HANDLE_RECORD_STOP: handle_record_stop(); break;
			case OveRoadConstant.HANDLE_RECORD_CONTINUE: handle_record_continue(); break;
			case OveRoadConstant.HANDLE_LOCATION_CHANGED:
				// Location updates carry a LocationChangedValue, and a message without one is
				// dropped.
				if (msg.obj != null) {
					handle_onLocationChanged((LocationChangedValue) msg.obj);
				} break;
			// A tap on the user's position loads the newest route row as the point to attach an
			// event to. It then offers the kinds of event that can be saved.
			case OveRoadConstant.HANDLE_MY_LOCATION_TAPPING:
				lastAtTheTimeDatabaseInfo();
				showDialog(DIALOG_EVENT_SELECT_SAVE); break;
			case OveRoadConstant.HANDLE_ITEM_OVERLAY_TAPPING:
				// obj carries the marker's shared id and arg1 its position. The view dialog only
				// opens for positions below getRouteSize, which are the ones that have a route id.
				if (msg.obj != null) {
					mCurrentSharedId = (Long) msg.obj;
				}
				mCurrentItemIndex = msg.arg1;
				if (mCurrentItemIndex < mItemizedOverlay.getRouteSize()) {
					mCurrentRouteId = mItemizedOverlay.getRouteId(mCurrentItemIndex);
					showDialog(DIALOG_EVENT_SELECT_VIEW);
				} break;
			case OveRoadConstant.HANDLE_ZONE_OVERLAY_TAPPING:
				// A zone tap only records the edge point it carries. The save and edit dialogs
				// read that point later.
				if (msg.obj != null) {
					mCurrentZoneGeoPoint = (GeoPoint) msg.obj;
				} break;
			case OveRoadConstant.HANDLE_GPS_STATUS_CHANGED:
				// Sets the GPS icon from the provider, status and SNR. It then colours the status
				// button by whether the location overlay has a position.
				if (msg.obj != null) {
					gpsStatusChanged((Location) msg.obj, msg.arg1, msg.arg2);
					Button moreButton = (Button) findViewById(R.id.Button_MainStatusActivityShow);
					if (mCustomMyLocation != null) {
						if (mCustomMyLocation.getMyLocation() != null) {
							moreButton.setBackgroundResource(R.drawable.btn_status_on);
						} else {
							moreButton.setBackgroundResource(R.drawable.btn_record_off);
						}
					}
				} break;
			case OveRoadConstant.HANDLE_MY_LOC_FIRST_FIX:
				// On the first fix the status button turns on and the GPS icon shows the network
				// image, until a GPS status message sets it again.
				Button moreButton = (Button) findViewById(R.id.Button_MainStatusActivityShow);
				moreButton.setBackgroundResource(R.drawable.btn_status_on);
				Button gpsStatus = (Button) findViewById(R.id.Button_MainGpsStatus);
				gpsStatus.setBackgroundResource(R.drawable.gps_icon_network); break;
			default: super.handleMessage(msg); break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen on while this activity is in front.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.layout_main);

		// Opens the help screen once for each new version code, before the rest of the setup runs.
		showHelpOnFirstLaunch();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The database adapter belongs to the application and is shared, and this activity does
		// not close it.
		mDatabase = ((OveRoadApplication) getApplication()).getDatabase();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		findViewById(R.id.Button_MainStatusActivityShow).setOnClickListener(this);
		findViewById(R.id.Button_main_Tracking).setOnClickListener(this);
		findViewById(R.id.Button_LayoutMain_up).setOnClickListener(this);
		findViewById(R.id.Button_LayoutMain_down).setOnClickListener(this);
		findViewById(R.id.Button_LayoutMain_save).setOnClickListener(this);

		mZoneMemo = (EditText) findViewById(R.id.EditText_TopZoneMemo);

		mMapView = (MapView) findViewById(R.id.mapView_MainMapView);
		mMapView.setBuiltInZoomControls(true);
		// The map or satellite view comes from the preference that the menu toggles, with false
		// meaning the map view.
		mMapView.setSatellite(mPreferences.getBoolean(OveRoadConstant.SHAREKEY_MAP_MODE_CHANGED, false));
		slidingDrawerController();
		zoomButtonVisibilitySetting();

		mResultItem = new ResultItemSet();

		// While a recording runs, onDestroy posts a notification that leads back here, so being
		// created again means that notification can be cleared.
		if (OveRoadService.isRouteOn) {
			stopOveRoadNotify();
		}

		// Asks the service to turn proximity handling on if it is not on yet, whether or not a
		// track is being recorded.
		if (!OveRoadService.isProximityOn) {
			Intent intent = new Intent(this, OveRoadService.class);
			intent.setAction(OveRoadConstant.ACTION_PROXIMITY_ON);
			startService(intent);
		}

		AdView adView = (AdView) findViewById(R.id.AdView_Main);
		// Sets the request interval that the ad view uses.
		adView.setRequestInterval(15);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mDatabase == null) {
			mDatabase = ((OveRoadApplication) getApplication()).getDatabase();
		}
		// The order matters here. statusUnitChanged loads the unit strings that refreshStatusData
		// needs, and the marker and location overlays are on the map before refreshMapData clears
		// and redraws the rest.
		syncButton();
		bottomLayoutVisible();
		statusUnitChanged();
		drawItemOverlay();
		myLocationEnable();
		refreshStatusData();
		refreshMapData();

		// Register the handler with the application
		((OveRoadApplication) getApplication()).setHandler(mHandler);

		// With a recording running, the service is asked to reload its shared preferences, and the
		// ticker resumes from the static start time.
		if (OveRoadService.isRouteOn) {
			Intent intent = new Intent(this, OveRoadService.class);
			intent.setAction(OveRoadConstant.ACTION_SHARED_PREFERENCE_SET);
			startService(intent);
			reStartTimer();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the ticker but keeps mStartTime, so reStartTimer can carry on the count in
		// onResume.
		pauseTimer();
		// Turns marker taps back on in case a zone edit left them off.
		mItemizedOverlay.setOnTapActivationFlag(true);
	}

	@Override
	protected void onDestroy() {
		// Turns off location and compass updates and drops the static overlay, so the next
		// instance creates a new one.
		myLocationDisable();
		// While the recording goes on, a notification lets the user come back to this screen.
		if (OveRoadService.isRouteOn) {
			startOveRoadNotify();
		}
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this answer; here it reports that no route directions are shown.
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The ad listener callbacks do nothing.
	 */
	@Override
	public void onFailedToReceiveAd(AdView arg0) {
	}

	@Override
	public void onFailedToReceiveRefreshedAd(AdView arg0) {
	}

	@Override
	public void onReceiveAd(AdView arg0) {
	}

	@Override
	public void onReceiveRefreshedAd(AdView arg0) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request codes are those startImageCapture and startVideoCapture pass.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case OveRoadConstant.REQUEST_IMAGE_CAPTURE:
				// The camera wrote into the file that startImageCapture made, so mUri already
				// points at the picture.
				showDialog(DIALOG_EVENT_PICTURE_SAVE); 
				break;
			case OveRoadConstant.REQUEST_VIDEO_CAPTURE:
				// The video comes back as a media store Uri. resultVideoSave copies it and points
				// mUri at the copy.
				resultVideoSave(data.getData());
				showDialog(DIALOG_EVENT_VIDEO_SAVE);
				break;
			}
		} else {
			// A cancelled or failed capture deletes the file mUri points to and then clears mUri.
			if (mUri != null) {
				File temp = new File(Utils.convertContentUri(mUri) + "");
				if (!temp.delete()) {
					Log.e(OveRoadConstant.TAG, "Delete Fails."); 
				}
				mUri = null;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Status Unit [ Speed / Distance / Activity ]
	String sharedValue_speedUnit, sharedValue_distanceUnit;
	/**
	 * Reads the activity, speed unit and distance unit settings. The unit strings are kept in
	 * fields because currentSpeed and currentDistance compare against them, so this has to run
	 * before those.
	 */
	private void statusUnitChanged() {
		String sharedValue_activity = mPreferences.getString(getString(R.string.AttributeKeyActivity), getString(R.string.DefaultValueActivity));
		sharedValue_speedUnit = mPreferences.getString(getString(R.string.AttributeKeySpeedUnit), getString(R.string.DefaultValueSpeedUnit));
		sharedValue_distanceUnit = mPreferences.getString(getString(R.string.AttributeKeyDistanceUnit), getString(R.string.DefaultValueDistanceUnit));

		((TextView) findViewById(R.id.TextView_MainSpeedUnit)).setText(sharedValue_speedUnit);
		((TextView) findViewById(R.id.TextView_MainDistanceUnit)).setText(sharedValue_distanceUnit); 

		TextView activity = (TextView) findViewById(R.id.TextView_MainActivityStatus);
		CharSequence[] entries = getResources().getTextArray(R.array.ActivitySetEntries);
		// Maps the stored activity key to the label at the same position in ActivitySetEntries,
		// for example "Running" to the third entry. An unknown key leaves the old text in place.
		if (sharedValue_activity.equals("Walk")) activity.setText(entries[0].toString());
		else if (sharedValue_activity.equals("Hiking")) activity.setText(entries[1].toString());
		else if (sharedValue_activity.equals("Running")) activity.setText(entries[2].toString());
		else if (sharedValue_activity.equals("Climbing")) activity.setText(entries[3].toString());
		else if (sharedValue_activity.equals("Bicycle")) activity.setText(entries[4].toString());
		else if (sharedValue_activity.equals("Car")) activity.setText(entries[5].toString());
	}

	// Refresh Status widget value
	private void refreshStatusData() {
		// Picks the kml row by mode: the newest row in the table when idle, and the last used row
		// when tracking or showing details. While tracking, the stop time is not shown.
		long kmlId;
		switch (OveRoadMode.getCurrentMode()) {
		case OveRoadMode.MODE_NORMAL:
			kmlId = getLastKmlId();
			renewalSpeed(kmlId);
			renewalDistance(kmlId);
			renewalCalorie(kmlId);
			renewalStartTime(kmlId, true);
			renewalStopTime(kmlId, true);
			renewalElapsedTime(kmlId); break;
		case OveRoadMode.MODE_TRACKING:
			kmlId = ((OveRoadApplication) getApplication()).getLastUseKmlId();
			renewalSpeed(kmlId);
			renewalDistance(kmlId);
			renewalCalorie(kmlId);
			renewalStartTime(kmlId, true);
			renewalElapsedTime(kmlId); break;
		case OveRoadMode.MODE_DETAIL:
			kmlId = ((OveRoadApplication) getApplication()).getLastUseKmlId();
			renewalSpeed(kmlId);
			renewalDistance(kmlId);
			renewalCalorie(kmlId);
			renewalStartTime(kmlId, true);
			renewalStopTime(kmlId, true);
			renewalElapsedTime(kmlId); break;
		}
	}

	// Refresh Map overlay
	private void refreshMapData() {
		// Clears the markers and every overlay after the first two, then redraws the markers,
		// track and zones for the kml id of the current mode. An id of 0 means there is no track,
		// so only the clearing happens.
		refreshMapOverlays();
		long kmlId;
		switch (OveRoadMode.getCurrentMode()) {
		case OveRoadMode.MODE_NORMAL:
			kmlId = getLastKmlId();
			if (0 < kmlId) {
				lastSaveItemValue(kmlId);
				drawRouteOverlay(kmlId);
				drawZoneOverlay(kmlId);
			} break;
		case OveRoadMode.MODE_TRACKING:
			kmlId = ((OveRoadApplication) getApplication()).getLastUseKmlId();
			if (0 < kmlId) {
				lastSaveItemValue(kmlId);
				drawRouteOverlay(kmlId);
				drawZoneOverlay(kmlId);
			} break;
		case OveRoadMode.MODE_DETAIL:
			kmlId = ((OveRoadApplication) getApplication()).getLastUseKmlId();
			if (0 < kmlId) {
				lastSaveItemValue(kmlId);
				drawRouteOverlay(kmlId);
				drawZoneOverlay(kmlId);
			} break;
		default: break;
		}
		// Hands mHandler to the static overlays, which may still hold the handler of an earlier
		// instance.
		syncHandler();
	}

	// Map Overlay Handler Sync
	private void syncHandler() {
		mCustomMyLocation.updateHandler(mHandler);
		mItemizedOverlay.updateHandler(mHandler);
	}

	// Map MyLocation overlay enable
	private void myLocationEnable() {
		// The overlay is created and switched on only while the static field is null. It stays in
		// that field until myLocationDisable clears it.
		if (mCustomMyLocation == null)	{
			mCustomMyLocation = CustomMyLocationOverlay.getInstance(this, mMapView, mHandler);
			mCustomMyLocation.enableMyLocation();
			mCustomMyLocation.enableCompass();
		}

		// Added only when it is missing, so it is never drawn twice.
		if (!mMapView.getOverlays().contains(mCustomMyLocation)) {
			mMapView.getOverlays().add(mCustomMyLocation);
			if(mCustomMyLocation.isMyLocationEnabled()) {
				// The icon change goes through mHandler rather than touching views inside the
				// runnable. In detail mode the map is not moved; otherwise it centres on the
				// user's position at zoom level 18.
				mCustomMyLocation.runOnFirstFix(new Runnable() {
					@Override
					public void run() {
						if (OveRoadMode.getCurrentMode() != OveRoadMode.MODE_DETAIL) {
							if (mCustomMyLocation.getMyLocation() != null) {
								mHandler.sendEmptyMessage(OveRoadConstant.HANDLE_MY_LOC_FIRST_FIX);
								mMapView.getController().animateTo(mCustomMyLocation.getMyLocation());
								mMapView.getController().setZoom(18);
							}
						}
					}
				});
			}
		}
	}

	// Map MyLocation overlay disable
	private void myLocationDisable() {
		if (mCustomMyLocation != null) {
			mCustomMyLocation.disableMyLocation();
			mCustomMyLocation.disableCompass();
			mCustomMyLocation = null;
		}
	}

	// Map ItemizedOverlayOverRoad overlay enable
	private void drawItemOverlay() {
		// Created once with the waypoint marker and kept in the static field. It is added to the
		// map only when it is not already there.
		if (mItemizedOverlay == null) {
			Drawable defaultMarker = getResources().getDrawable(R.drawable.waypoint);
			mItemizedOverlay = ItemizedOverlayOverRoad.getInstance(defaultMarker, mHandler);
		}

		if (!mMapView.getOverlays().contains(mItemizedOverlay)) {
			mMapView.getOverlays().add(mItemizedOverlay);
		}
	} 

	// OveRoad route overlay draw
	private void trackDrawPath(double latitude, double longitude) {
		// Builds the route overlay on first use. The point is stored in microdegrees and the cast
		// truncates, so 37.5665123 becomes 37566512.
		if (mRouteOverlay == null) {
			mRouteOverlay = new RouteOverlay(this);
		}
		mRouteAnimateGp = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
		// The overlay takes Location objects, and the provider name is only a label.
		Location loc = new Location("TrackLocation");
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);

		mRouteOverlay.addLocation(loc);
		if (!mMapView.getOverlays().contains(mRouteOverlay)) {
			mMapView.getOverlays().add(mRouteOverlay);
		}
		// Forces a redraw so the new point shows.
		mMapView.invalidate();
	}

	// Database Route values 
	private void drawRouteOverlay(long index) {
		// Drops the previous track's overlay; the first point makes a new one in the path colour
		// stored now.
		mMapView.getOverlays().remove(mRouteOverlay);
		mRouteOverlay = null;
		// Adds each route row of the track in cursor order, then centres the map on the last
		// point. With no rows the route overlay stays null.
		Cursor cursor = mDatabase.selectRoute(index);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					double lat = cursor.getDouble(cursor.getColumnIndex("RouteLatitude"));
					double lng = cursor.getDouble(cursor.getColumnIndex("RouteLongitude"));
					trackDrawPath(lat, lng);
				} while (cursor.moveToNext());
				if (mRouteAnimateGp != null)
					mMapView.getController().animateTo(mRouteAnimateGp);
			}
			cursor.close();
		}
	}

	// Menu Drawable Enable
	private void slidingDrawerController() {
		final SlidingDrawer slidingDrawer = (SlidingDrawer) findViewById(R.id.SlidingDrawer_MainSlidingDrawer);
		final ImageView handlerImage = (ImageView) slidingDrawer.findViewById(R.id.Handle);

		// The drawer content consumes every touch, so touches do not fall through to the map below
		// it.
		slidingDrawer.findViewById(R.id.Content).setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});

		// The ad is hidden while the drawer is open and shown again when it closes.
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				handlerImage.setImageResource(R.drawable.ic_tray_collapse);
				AdView adView = (AdView) findViewById(R.id.AdView_Main);
				adView.setVisibility(View.GONE);
			}
		});

		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				handlerImage.setImageResource(R.drawable.ic_tray_expand);
				AdView adView = (AdView) findViewById(R.id.AdView_Main);
				adView.setVisibility(View.VISIBLE);
			}
		});
	}

	// Zoom Buttons enable
	private void zoomButtonVisibilitySetting() {
		final FrameLayout bottomLayout = (FrameLayout) findViewById(R.id.FrameLayout_MainBottomButton);

		ZoomButtonsController zoomButton = mMapView.getZoomButtonsController();
		// Setting a listener replaces the controller's own zoom handling, so onZoom has to zoom
		// the map itself.
		zoomButton.setOnZoomListener(new ZoomButtonsController.OnZoomListener() {
			@Override
			public void onZoom(boolean zoomIn) {
				if (zoomIn)
					mMapView.getController().zoomIn();
				else mMapView.getController().zoomOut();
			}

			@Override
			public void onVisibilityChanged(boolean visible) {
				// When the zoom buttons appear, the bottom buttons fade out over 333 ms, and they
				// fade back in when the zoom buttons hide. The isShown checks keep either fade
				// from running twice.
				if (visible) {
					if (bottomLayout.isShown()) {
						AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
						anim.setDuration(333);
						bottomLayout.setAnimation(anim);
						bottomLayout.setVisibility(View.INVISIBLE);
					}
				} else {
					if (!bottomLayout.isShown()) {
						AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
						anim.setDuration(333);
						bottomLayout.setAnimation(anim);
						bottomLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	// Bottom Button Sync
	private void syncButton() {
		// The record button shows its on image while the service is recording.
		Button recordButton = (Button) findViewById(R.id.Button_main_Tracking);
		if (OveRoadService.isRouteOn) {
			recordButton.setBackgroundResource(R.drawable.btn_status_on);
		} else {
			recordButton.setBackgroundResource(R.drawable.btn_record_off);
		}
	}

	// OnKeyDown event
	private int mCurrentVolume = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// mCurrentVolume holds the music stream volume as this screen last set it. A value of 0
		// makes it read the stream again, so at volume 0 every key press rereads the volume.
		if (mCurrentVolume == 0) mCurrentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (keyCode) {
		// The volume keys move the music stream by one step, within 0 and the stream maximum, and
		// show the system volume bar. At a limit the key is not consumed; for example, volume up
		// at the maximum falls through to return false.
		case KeyEvent.KEYCODE_VOLUME_UP: { 
			if (mCurrentVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
				mCurrentVolume++;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, AudioManager.FLAG_SHOW_UI);
				return true;
			} } break;
		case KeyEvent.KEYCODE_VOLUME_DOWN: { 
			if (mCurrentVolume > 0) {
				mCurrentVolume--;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, AudioManager.FLAG_SHOW_UI);
				return true;
			} } break;
		// Back undoes the topmost state first. It closes the drawer, or shows the hidden bottom
		// buttons and hides the zoom buttons, or leaves the zone menu, or asks to exit when no
		// recording runs. Only the recording case hands Back to the superclass.
		case KeyEvent.KEYCODE_BACK:
			SlidingDrawer menu = (SlidingDrawer) findViewById(R.id.SlidingDrawer_MainSlidingDrawer);
			FrameLayout bottomLayout = (FrameLayout) findViewById(R.id.FrameLayout_MainBottomButton);
			LinearLayout zoneTopMenu = (LinearLayout) findViewById(R.id.LinearLayout_TopZoneMenu);
			if (menu.isOpened()) menu.animateClose();
			else if (!bottomLayout.isShown()) {
				bottomLayout.setVisibility(View.VISIBLE);
				mMapView.getZoomButtonsController().setVisible(false);
			} else if (zoneTopMenu.isShown()) {
				// A new, unsaved zone and its marker are taken off the map, while an edited zone
				// keeps its overlay.
				if (!mZoneEditing) {
					removeOverlay();
					mMapView.invalidate();
				}
				// Marker taps work again, and the zone stops reacting to taps.
				mItemizedOverlay.setOnTapActivationFlag(true);
				mZoneOverlays.get(mZoneOverlayIndex).setRunOnTapFlag(false);
				(findViewById(R.id.LinearLayout_TopZoneMenu)).setVisibility(View.GONE);
				if (!mZoneEditing) {
					// The service drops the unsaved zone too (control mode 1), and both lists
					// stay in step.
					Intent intent = new Intent(this, OveRoadService.class);
					intent.setAction(OveRoadConstant.ACTION_PROXIMITY_DATA);
					intent.putExtra(OveRoadConstant.EXTRA_PROXIMITY_CONTROL_MODE, OveRoadConstant.PROXIMITY_CONTROL_MODE_REMOVE);
					intent.putExtra(OveRoadConstant.EXTRA_PROXIMITY_DATA_ZONE_INDEX, mZoneOverlayIndex);
					startService(intent);
					mZoneOverlays.remove(mZoneOverlayIndex);
				}
			} else {
				if (!OveRoadService.isRouteOn) showDialog(DIALOG_APPLICATION_EXIT);
				else return super.onKeyDown(keyCode, event);
			} break;
		default: break;
		}
		// Keys not consumed above return false.
		return false;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The bottom buttons hide while the options menu is open and come back when it closes.
		bottomLayoutInvisible();
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		bottomLayoutVisible();
		super.onPanelClosed(featureId, menu);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Closing a dialog with Back brings the bottom buttons back, because onPrepareDialog hid
		// them.
		bottomLayoutVisible();
	}

	private void bottomLayoutVisible() {
		FrameLayout bottomLayout = (FrameLayout) findViewById(R.id.FrameLayout_MainBottomButton);
		if (!bottomLayout.isShown()) {
			bottomLayout.setVisibility(View.VISIBLE);
		} 
	}

	private void bottomLayoutInvisible() {
		// Also closes the drawer, so that an open dialog or menu leaves only the map showing.
		SlidingDrawer menu = (SlidingDrawer) findViewById(R.id.SlidingDrawer_MainSlidingDrawer);
		if (menu.isOpened()) {
			menu.animateClose();
		}
		FrameLayout bottomLayout = (FrameLayout) findViewById(R.id.FrameLayout_MainBottomButton);
		if (bottomLayout.isShown()) {
			bottomLayout.setVisibility(View.INVISIBLE);
		}
	}

	// Widget Buttons OnClickEvent
	@Override
	public void onClick(View v) {
		// Each press gets a 33 ms vibration.
		mVibrator.vibrate(33);
		switch (v.getId()) {
		case R.id.Button_main_Tracking: {
			// The record button stops a running recording after a confirmation. It only offers to
			// start one once the location overlay has a position, because the start dialog uses
			// the last fix as the first point.
			if (OveRoadService.isRouteOn) {
				showDialog(DIALOG_RECORD_STOP);
			} else {
				if (mCustomMyLocation.getMyLocation() != null) {
					showDialog(DIALOG_RECORD_START);
				} else {
					ToastMsg(R.string.toast_mylocation_not_found);
				}
			} } break;
		case R.id.Button_MainStatusActivityShow: {
			// The status screen receives the last fix and the GPS status as extras.
			if (mCustomMyLocation.getMyLocation() != null) {
				Intent intent = new Intent(this, StatusActivity.class);
				intent.putExtra(OveRoadConstant.EXTRA_LAST_FIX_LOCATION, mCustomMyLocation.getLastFix());
				intent.putExtra(OveRoadConstant.EXTRA_GPS_STATUS, mCustomMyLocation.getGpsStatus());
				startActivity(intent);
				bottomLayoutInvisible();
			} else {
				ToastMsg(R.string.toast_mylocation_not_found);
			} } break;
		case R.id.Button_LayoutMain_up: 
			// Up and down resize the zone at mZoneOverlayIndex, which is the zone being made or
			// edited.
			mZoneOverlays.get(mZoneOverlayIndex).setIncreaseRadius(mMapView);
			mMapView.invalidate(); break;
		case R.id.Button_LayoutMain_down:
			mZoneOverlays.get(mZoneOverlayIndex).setDecreaseRadius(mMapView);
			mMapView.invalidate(); break;
		case R.id.Button_LayoutMain_save:
			// Save opens the edit dialog for an existing zone and the save dialog for a new one.
			// The dialog's OK reads mZoneMemoSave, which is set just below, before any click can
			// reach it.
			if(mZoneEditing) showDialog(DIALOG_EVENT_ZONE_EDIT);
			else showDialog(DIALOG_EVENT_ZONE_SAVE);

			if (mZoneMemo.getText().length() > 0) {
				mZoneMemoSave = mZoneMemo.getText().toString();
			} else {
				// An empty memo becomes the 12-hour time of day in hh:mm:ss AM/PM form.
				mZoneMemoSave = String.format("%tr", System.currentTimeMillis());
			}
			// Keyboard Hidden
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard that the memo field opened.
			imm.hideSoftInputFromWindow(mZoneMemo.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
			break;
		}
	}

	// MENU CREATE 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_MY_LOCATION, 0, R.string.menu_mylocation).setIcon(android.R.drawable.ic_menu_mylocation);
		menu.add(0, MENU_MAP_MODE, 0, R.string.menu_satellite_mode).setIcon(android.R.drawable.ic_menu_mapmode);
		menu.add(0, MENU_SETTING, 0, R.string.menu_setting).setIcon(android.R.drawable.ic_menu_manage);
		// The waypoint entry opens DIALOG_MENU_WAYPOINT from onMenuItemSelected.
		menu.addSubMenu(0, MENU_WAY_POINT, 0, R.string.menu_waypoint).setIcon(android.R.drawable.ic_menu_myplaces);
		menu.add(0, MENU_LIST_DATA, 0, R.string.menu_record_list).setIcon(android.R.drawable.ic_menu_save);
		menu.add(0, MENU_HELP, 0, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The record list is hidden while a recording runs.
		MenuItem menuItem = menu.findItem(MENU_LIST_DATA);
		menuItem.setVisible(!OveRoadService.isRouteOn);
		MenuItem mapMode = menu.findItem(MENU_MAP_MODE);
		// The title names the mode that the item switches to, so satellite mode shows the map
		// title.
		if (mPreferences.getBoolean(OveRoadConstant.SHAREKEY_MAP_MODE_CHANGED, false)) {
			mapMode.setTitle(R.string.menu_map_mode);
		} else {
			mapMode.setTitle(R.string.menu_satellite_mode);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	// MENU SELECT
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case MENU_MY_LOCATION:
			if (mCustomMyLocation.getMyLocation() != null) {
				if (!mMapView.getOverlays().contains(mCustomMyLocation)) {
					mMapView.getOverlays().add(mCustomMyLocation);
				}
				mMapView.getController().animateTo(mCustomMyLocation.getMyLocation());
			} else {
				ToastMsg(R.string.toast_mylocation_not_found);
			} break;
		case MENU_MAP_MODE:
			// Toggles the stored mode, commits it, and applies the stored value to the map.
			SharedPreferences.Editor editor = mPreferences.edit();
			if (mPreferences.getBoolean(OveRoadConstant.SHAREKEY_MAP_MODE_CHANGED, false)) { 
				editor.putBoolean(OveRoadConstant.SHAREKEY_MAP_MODE_CHANGED, false);
			} else {
				editor.putBoolean(OveRoadConstant.SHAREKEY_MAP_MODE_CHANGED, true);
			}
			editor.commit();
			mMapView.setSatellite(mPreferences.getBoolean(OveRoadConstant.SHAREKEY_MAP_MODE_CHANGED, false));
			mMapView.invalidate();
			break;
		case MENU_SETTING:
			startActivity(new Intent(this, SettingActivity.class)); break;
		case MENU_WAY_POINT:
			showDialog(DIALOG_MENU_WAYPOINT); break;
		case MENU_HELP:
			startActivity(new Intent(this, HelpActivity.class)); break;
		case MENU_LIST_DATA:
			startActivity(new Intent(this, KmlListActivity.class)); break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	// Dialogs Created
	protected Dialog onCreateDialog(int id) {
		// Returns null for an unknown id.
		AlertDialog result = null;

		switch(id) {
		case DIALOG_RECORD_START:
			View dialogTrackingStartView = getDialogLayoutInflater(LAYOUT_RECORD_START);

			final EditText titleName = (EditText) dialogTrackingStartView.findViewById(R.id.EditText_DialogTrackingStartTitleName); 
			final EditText description = (EditText) dialogTrackingStartView.findViewById(R.id.EditText_DialogTrackingStartDescription);
			Button trackingStartOk = (Button) dialogTrackingStartView.findViewById(R.id.Button_DialogTrackingStartOk);

			// A title is required. OK starts recording in the service, stores a new kml row with
			// the last fix as its first point, resets the status text and the time fields, and
			// removes every zone both here and in the service.
			trackingStartOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String titleNameTo = titleName.getText().toString();
					String descriptionTo = description.getText().toString();
					if (titleNameTo.length() > 0) {
						Intent intent = new Intent(OveRoad.this, OveRoadService.class);
						intent.setAction(OveRoadConstant.ACTION_ROUTING_ON);
						startService(intent);
						insertKmlData(titleNameTo, descriptionTo, mCustomMyLocation.getLastFix());

						// Edittext && TextView Clear
						titleName.setText(""); description.setText("");
						((TextView) findViewById(R.id.TextView_MainSpeedValue)).setText("0.0");
						((TextView) findViewById(R.id.TextView_MainDistanceValue)).setText("0.0");
						((TextView) findViewById(R.id.TextView_MainCalorieValue)).setText("0.0");
						((TextView) findViewById(R.id.TextView_MainStartTime)).setText("00:00:00");
						((TextView) findViewById(R.id.TextView_MainStopTime)).setText("00:00:00");
						mHour = 0; mMinutes = 0; mSeconds = 0;

						// List Array Circle clear
						mMapView.getOverlays().removeAll(mZoneOverlays);
						mZoneOverlays.clear();
						Intent zones = new Intent(OveRoad.this, OveRoadService.class);
						zones.setAction(OveRoadConstant.ACTION_PROXIMITY_DATA);
						// The service drops them too, so its zone indexes match mZoneOverlays again.
						zones.putExtra(OveRoadConstant.EXTRA_PROXIMITY_CONTROL_MODE, OveRoadConstant.PROXIMITY_CONTROL_MODE_REMOVEALL);
						startService(zones);
						// Empties the old track line.
						if (mRouteOverlay != null) {
							mRouteOverlay.removeAllLocation();
						}

						mMapView.getController().setZoom(18);
						// Removed rather than dismissed, so the next start builds fresh, empty
						// fields.
						removeDialog(DIALOG_RECORD_START);
						bottomLayoutVisible();
					} else {
						ToastMsg(R.string.toast_record_start_title_empty);
					}
				}
			});
			Button trackingStartCancel = (Button) dialogTrackingStartView.findViewById(R.id.Button_DialogTrackingStartCancel);
			trackingStartCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeDialog(DIALOG_RECORD_START);
					bottomLayoutVisible();
				}
			});

			result = new AlertDialog.Builder(this) 
			.setTitle(R.string.dialog_record_start_title)
			.setView(dialogTrackingStartView)
			.setOnCancelListener(this)
			.create();
			break;

		case DIALOG_RECORD_STOP: 
			// OK stops recording in the service and stores the current time as the stop time of
			// the last used kml row.
			result = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_record_stop_title)
			.setMessage(R.string.dialog_record_stop_message)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(OveRoad.this, OveRoadService.class);
					intent.setAction(OveRoadConstant.ACTION_ROUTING_OFF);
					startService(intent);
					mDatabase.updateStopTimeKml(((OveRoadApplication) getApplication()).getLastUseKmlId(), System.currentTimeMillis());
					bottomLayoutVisible();
				}
			})
			.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bottomLayoutVisible();
				}
			})
			.setOnCancelListener(this)
			.create();
			break;

		case DIALOG_MENU_WAYPOINT:
			// The list is filled in onPrepareDialog on each show.
			View dialogMenuWaypointView = getDialogLayoutInflater(LAYOUT_MENU_WAYPOINT);
			result = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_menu_waypoint_title)
			.setView(dialogMenuWaypointView)
			.setOnCancelListener(this)
			.create();
			break;

		case DIALOG_EVENT_SELECT_VIEW:
			// These buttons open the events of the tapped marker, and onPrepareDialog enables only
			// the kinds that have data. Each button opens its viewer and then closes this chooser.
			View eventSelectView = getDialogLayoutInflater(LAYOUT_EVENT_SELECT);
			Button eventNote = (Button) eventSelectView.findViewById(R.id.Button_DialogRecordNote);
			Button eventPicture = (Button) eventSelectView.findViewById(R.id.Button_DialogRecordPicture);
			Button eventVideo = (Button) eventSelectView.findViewById(R.id.Button_DialogRecordVideo);
			Button eventVoice = (Button) eventSelectView.findViewById(R.id.Button_DialogRecordVoice);
			Button eventZone = (Button) eventSelectView.findViewById(R.id.Button_DialogRecordZone);

			eventNote.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DIALOG_EVENT_NOTE_VIEW);
					dismissDialog(DIALOG_EVENT_SELECT_VIEW);
				}
			});
			eventPicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DIALOG_EVENT_PICTURE_VIEW);
					dismissDialog(DIALOG_EVENT_SELECT_VIEW);
				}
			});
			eventVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DIALOG_EVENT_VIDEO_VIEW);
					dismissDialog(DIALOG_EVENT_SELECT_VIEW);
				}
			});
			eventVoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DIALOG_EVENT_VOICE_VIEW);
					dismissDialog(DIALOG_EVENT_SELECT_VIEW);
				}
			});
			eventZone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DIALOG_EVENT_ZONE_MODE);
					dismissDialog(DIALOG_EVENT_SELECT_VIEW);
				}
			});
			result = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_select_event_title)
			.setView(eventSelectView)
			.setOnCancelListener(this)
			.create();
			break;

		case DIALOG_EVENT_NOTE_VIEW:
			// The note viewer's OK and Cancel both just close it.
			View eventNoteView = getDialogLayoutInflater(LAYOUT_EVENT_TEXT);
			Button eventNoteOkButton = (Button) eventNoteView.findViewById(R.id.Button_DialogEventNote_OkButton);
			Button eventNoteCancelButton = (Button) eventNoteView.findViewById(R.id.Button_DialogEventNote_CancelButton);
			eventNoteOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_EVENT_NOTE_VIEW);
					bottomLayoutVisible();
				}
			});
			eventNoteCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_EVENT_NOTE_VIEW);
					bottomLayoutVisible();
				}
			});
			result = new AlertDialog.Builder(this)
			.setView(eventNoteView)
			.setInverseBackgroundForced(true)
			.setOnCancelListener(this)
			.create();
			break;

		case DIALOG_EVENT_PICTURE_VIEW:
			// The picture, video and voice viewers share the media layout, and their preview and
			// memo are filled in onPrepareDialog.
			View eventPictureView = getDialogLayoutInflater(LAYOUT_EVENT_MEDIA);
			Button eventPictureOkButton = (Button) eventPictureView.findViewById(R.id.Button_DialogContentView_OkButton);
			Button eventPictureCancelButton = (Button) eventPictureView.findViewById(R.id.Button_DialogContentView_CancelButton);
			eventPictureOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_EVENT_PICTURE_VIEW);
					bottomLayoutVisible();
				}
			});
			eventPictureCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_EVENT_PICTURE_VIEW);
					bottomLayoutVisible();
				}
			});
			result = new AlertDialog.Builder(this)
			.setView(eventPictureView)
			.setInverseBackgroundForced(true)
			.setOnCancelListener(this)
			.create();
			break;

		case DIALOG_EVENT_VIDEO_VIEW:
			View eventVideoView = getDialogLayoutInflater(LAYOUT_EVENT_MEDIA);
			Button eventVideoOkButton = (Button) eventVideoView.findViewById(R.id.Button_DialogContentView_OkButton);
			Button eventVideoCancelButton = (Button) eventVideoView.findViewById(R.id.Button_DialogContentView_CancelButton);
			eventVideoOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_EVENT_VIDEO_VIEW);
					bottomLayoutVisible();
				}
			});
			eventVideoCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_EVENT_VIDEO_VIEW);
					bottomLayoutVisible();
				}
			});
			result = new AlertDialog.Builder(this)
			.setView(eventVideoView)
			.setInverseBackgroundForced(true)
			.setOnCancelListener(this)
			.create();
			break;

		case DIALOG_EVENT_VOICE_VIEW:
			View eventVoiceView = getDialogLayoutInflater(LAYOUT_EVENT_MEDIA);
			Button eventVoiceOkButton = (Button) eventVoiceView.findViewById(R.id.Button_DialogContentView_OkButton);
			Button eventVoiceCancelButton = (Button) eventVoiceView.findViewById(R.id.Button_DialogContentView_CancelButton);
			eventVoiceOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_EVENT_VOICE_VIEW);
					bottomLayoutVisible();
				}
			});
			eventVoiceCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_EVENT_VOICE_VIEW);
					bottomLayoutVisible();
				}
			});
			result = new AlertDialog.Builder(this)
			.setView(eventVoiceView)
			.setInverseBackgroundForced(true)
			.setOnCancelListener(this)
			.create();
			break;

		case DIALOG_EVENT_SELECT_SAVE:
			// Uses the same layout as the view chooser, but each button starts a new event of that
			// kind for mCurrentRouteId.
			View eventSelectSaveView = getDialogLayoutInflater(LAYOUT_EVENT_SELECT);
			Button eventNoteSave = (Button) eventSelectSaveView.findViewById(R.id.Button_DialogRecordNote);
			Button eventPictureSave = (Button) eventSelectSaveView.findViewById(R.id.Button_DialogRecordPicture);
			Button eventVideoSave = (Button) eventSelectSaveView.findViewById(R.id.Button_DialogRecordVideo); 
			Button eventVoiceSave = (Button) eventSelectSaveView.findViewById(R.id.Button_DialogRecordVoice);
			Button eventZoneSave = (Button) eventSelectSaveView.findViewById(R.id.Button_DialogRecordZone);

			eventNoteSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DIALOG_EVENT_NOTE_SAVE);
					dismissDialog(DIALOG_EVENT_SELECT_SAVE);
				}
			});
			eventPictureSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picture, video and voice need external storage. Without it only a toast
					// shows, and the chooser stays open.
					if (Utils.externalStorageCheck()) {
						startImageCapture();
						dismissDialog(DIALOG_EVENT_SELECT_SAVE);
					} else {
						ToastMsg(R.string.toast_external_storage_check);
					}
				}
			});
			eventVideoSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.externalStorageCheck()) {
						startVideoCapture();
						dismissDialog(DIALOG_EVENT_SELECT_SAVE);
					} else {
						ToastMsg(R.string.toast_external_storage_check);
					}
				}
			});
			eventVoiceSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.externalStorageCheck()) {
						showDialog(DIALOG_EVENT_VOICE_RECORD);
						dismissDialog(DIALOG_EVENT_SELECT_SAVE);
					} else {
						ToastMsg(R.string.toast_external_storage_check);
					}
				}
			});
			// A zone first asks whether it is an in zone or an out zone.
			eventZoneSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DIALOG_EVENT_ZONE_IN_OUT);
					dismissDialog(DIALOG_EVENT_SELECT_SAVE);
				}
			});

			result = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_select_event_title)
			.setView(eventSelectSaveView)
			.setOnCancelListener(this)
			.create();
			break;

		case DIALOG_EVENT_NOTE_SAVE:
			// The save dialogs get their fields cleared and their buttons wired in
			// onPrepareDialog.
			result = new AlertDialog.Builder(this)
			.setView(getDialogLayoutInflater(LAYOUT_EVENT_TEXT))
			.setInverseBackgroundForced(true)
			.setOnCancelListener(this)
			.create();
			break;

		case DIALOG_EVENT_PICTURE_SAVE:
			result = new AlertDialog.Builder(this)
			.setView(getDialogLayoutInflater(LAYOUT_EVENT_MEDIA))
			.setInverseBackgroundForced(true)
			.setOnCancelListener(this)
			.create();
			break;

		case DIALOG_EVENT_VIDEO_SAVE:
			result = new AlertDialog.Builder(this)
			.setView(getDialogLayoutInflater(LAYOUT_EVENT_MEDIA))
			.setInverseBackgroundForced(true)
			.setOnCancelListener(this)
			.create();
			break;

		case DIALOG_EVENT_VOICE_SAVE:
			result = new AlertDialog.Builder(this)
			.setView(getDialogLayoutInflater(LAYOUT_EVENT_MEDIA))
			.setInverseBackgroundForced(true)
			.setOnCancelListener(this)
			.create();
			break;

		case DIALOG_EVENT_VOICE_RECORD:
			// A spinner shows while the microphone records. onPrepareDialog replaces these buttons
			// and the cancel listener with ones that hold the recorder.
			ProgressDialog voiceDialog = new ProgressDialog(this);
			voiceDialog.setMessage(getString(R.string.dialog_event_voice_record_message));
			voiceDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			voiceDialog.setIndeterminate(true);
			voiceDialog.setOnCancelListener(this);
			voiceDialog.setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.button_save), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			voiceDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			result = voiceDialog;
			break;

		case DIALOG_APPLICATION_EXIT:
			// OK turns proximity handling off through the service when it is on, then stops the
			// service and closes the activity.
			result = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_application_exit_title)
			.setMessage(R.string.dialog_application_exit_message)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(OveRoad.this, OveRoadService.class);
					if (OveRoadService.isProximityOn) {
						intent.setAction(OveRoadConstant.ACTION_PROXIMITY_OFF);
						startService(intent);
					}
					stopService(intent);
					finish();
				}
			})
			.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bottomLayoutVisible();
				}
			})
			.setOnCancelListener(this)
			.create();
			break;

		case DIALOG_EVENT_ZONE_SAVE:
			// OK is wired in onPrepareDialog. Cancel only closes the dialog and leaves the zone
			// menu open.
			result = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_event_zone_save_title)
			.setPositiveButton(R.string.button_ok, null)
			.setNegativeButton(R.string.button_cancel, null)
			.setOnCancelListener(this)
			.create();
			break;
		case DIALOG_EVENT_ZONE_EDIT:
			result = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_event_zone_modify_title)
			.setPositiveButton(R.string.button_ok, null)
			.setNegativeButton(R.string.button_cancel, null)
			.setOnCancelListener(this)
			.create();
			break;
		case DIALOG_EVENT_ZONE_VIEW: 
			// The zone view, mode and in/out dialogs are filled in onPrepareDialog.
			result = new AlertDialog.Builder(this)
			.setView(getDialogLayoutInflater(LAYOUT_EVENT_ZONE_VIEW))
			.setInverseBackgroundForced(true)
			.setOnCancelListener(this)
			.create();
			break;
		case DIALOG_EVENT_ZONE_MODE: 
			result = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_event_zone_mode_title)
			.setView(getDialogLayoutInflater(LAYOUT_EVENT_ZONE_MODE))
			.setOnCancelListener(this)
			.create();
			break;
		case DIALOG_EVENT_ZONE_IN_OUT: 
			result = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_event_zone_mode_title)
			.setView(getDialogLayoutInflater(LAYOUT_EVENT_ZONE_IN_OUT))
			.setOnCancelListener(this)
			.create();
			break;
		} return result;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Every dialog first hides the bottom buttons and closes the drawer.
		bottomLayoutInvisible();
		switch(id) {
		case DIALOG_MENU_WAYPOINT:
			ListView wayPointList = (ListView) dialog.findViewById(R.id.ListView_DialogMenuWaypoint_List);
			TextView emptyMessage = (TextView) dialog.findViewById(R.id.TextView_DialogMenuWaypoint_EmptyMessage);
			// Each call to eventTrueData queries the database. The list gets one line per event
			// point, numbered from 1.
			if (eventTrueData().size() > 0) {
				wayPointList.setVisibility(View.VISIBLE);
				emptyMessage.setVisibility(View.GONE);
				ArrayList<String> arrayItem = new ArrayList<String>();
				for (int i = 1; i < eventTrueData().size() + 1; i++) {
					arrayItem.add("[ " + i + " ] waypoint.");
				}
				ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrayItem);
				wayPointList.setAdapter(arrayAdapter);
				wayPointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
						// Centers on the chosen waypoint and opens its event dialog with the index of
						// its first marker: a point has one marker per saved event in a session.
						GeoPoint point = eventTrueData().get(position);
						mMapView.getController().animateTo(point);
						// Scans the markers from position 0 for the first one at the chosen point.
						for (mCurrentItemIndex = 0; !mItemizedOverlay.getItem(mCurrentItemIndex).getPoint().equals(point); mCurrentItemIndex++);
						showDialog(DIALOG_EVENT_SELECT_VIEW);
						dismissDialog(DIALOG_MENU_WAYPOINT);
					}
				});
			} else {
				wayPointList.setVisibility(View.GONE);
				emptyMessage.setVisibility(View.VISIBLE);
			}
			break;

		case DIALOG_EVENT_SELECT_VIEW:
			// Loads the events of the tapped marker's route row. With no markers, the previous
			// mResultItem stays.
			GetItemResult itemResult = new GetItemResult(mDatabase);
			if (mItemizedOverlay.size() > 0) {
				mResultItem = itemResult.itemValueCheck(mItemizedOverlay.getRouteId(mCurrentItemIndex));
			}

			Button eventNote = (Button) dialog.findViewById(R.id.Button_DialogRecordNote);
			Button eventPicture = (Button) dialog.findViewById(R.id.Button_DialogRecordPicture);
			Button eventVideo = (Button) dialog.findViewById(R.id.Button_DialogRecordVideo);
			Button eventVoice = (Button) dialog.findViewById(R.id.Button_DialogRecordVoice);
			Button eventZone = (Button) dialog.findViewById(R.id.Button_DialogRecordZone);
			// Each button is enabled only when that kind of event is stored.
			if (mResultItem != null) {
				eventNote.setEnabled(mResultItem.hasNoteMemo());
				eventPicture.setEnabled(mResultItem.hasPicturePath());
				eventVideo.setEnabled(mResultItem.hasVideoPath());
				eventVoice.setEnabled(mResultItem.hasVoicePath());
				eventZone.setEnabled(mResultItem.hasZoneMemo()); 
			}
			break;

		case DIALOG_EVENT_NOTE_VIEW:
			EditText eventNoteMemo = (EditText) dialog.findViewById(R.id.EditText_DialogEventNote_Memo);
			// The viewers show the stored text read-only.
			eventNoteMemo.setEnabled(false);
			eventNoteMemo.setFocusable(false);
			eventNoteMemo.setText(mResultItem.getNoteMemo().get(0));
			break;

		case DIALOG_EVENT_PICTURE_VIEW:
			EditText eventPictureMemo = (EditText) dialog.findViewById(R.id.EditText_DialogContentView_Memo); 
			eventPictureMemo.setEnabled(false);
			eventPictureMemo.setFocusable(false);
			ImageView eventPicturePreView = (ImageView) dialog.findViewById(R.id.ImageView_DialogContentView_PreView);
			eventPictureMemo.setText(mResultItem.getPictureMemo().get(0));
			// The preview is loaded from the stored path. A tap opens the full picture in a viewer
			// app and closes the dialog.
			Utils.preSamplingImageView(eventPicturePreView, mResultItem.getPicturePath().get(0));
			eventPicturePreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent pictureIntent = new Intent();
					pictureIntent.setAction(Intent.ACTION_VIEW);
					pictureIntent.setDataAndType(Uri.parse(mResultItem.getPicturePath().get(0)), "image/*");
					startActivity(pictureIntent);
					dismissDialog(DIALOG_EVENT_PICTURE_VIEW);
				}
			});
			break;

		case DIALOG_EVENT_VIDEO_VIEW:
			EditText eventVideoMemo = (EditText) dialog.findViewById(R.id.EditText_DialogContentView_Memo); 
			eventVideoMemo.setEnabled(false);
			eventVideoMemo.setFocusable(false);
			ImageView eventVideoPreView = (ImageView) dialog.findViewById(R.id.ImageView_DialogContentView_PreView);
			// Videos get a fixed preview image, and a tap opens the stored file in a player.
			eventVideoMemo.setText(mResultItem.getVideoMemo().get(0));
			eventVideoPreView.setImageResource(R.drawable.preview);
			eventVideoPreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent videoIntent = new Intent();
					videoIntent.setAction(Intent.ACTION_VIEW);
					videoIntent.setDataAndType(Utils.convertStringPath(mResultItem.getVideoPath().get(0)), "video/*");
					startActivity(videoIntent);
					dismissDialog(DIALOG_EVENT_VIDEO_VIEW);
				}
			});
			break;

		case DIALOG_EVENT_VOICE_VIEW:
			EditText eventVoiceMemo = (EditText) dialog.findViewById(R.id.EditText_DialogContentView_Memo); 
			eventVoiceMemo.setEnabled(false);
			eventVoiceMemo.setFocusable(false);
			ImageView eventVoicePreView = (ImageView) dialog.findViewById(R.id.ImageView_DialogContentView_PreView);
			// Voice entries also get the fixed preview image, and a tap opens the stored path with
			// ACTION_VIEW.
			eventVoiceMemo.setText(mResultItem.getVoiceMemo().get(0));
			eventVoicePreView.setImageResource(R.drawable.preview);
			eventVoicePreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent voiceIntent = new Intent();
					voiceIntent.setAction(Intent.ACTION_VIEW);
					voiceIntent.setDataAndType(Utils.convertStringPath(mResultItem.getVoicePath().get(0)), "video/*");
					startActivity(voiceIntent);
					dismissDialog(DIALOG_EVENT_VOICE_VIEW);
				}
			});
			break;

		case DIALOG_EVENT_NOTE_SAVE:
			final EditText eventNoteSaveMemo = (EditText) dialog.findViewById(R.id.EditText_DialogEventNote_Memo);
			// Cleared on each show, because the dialog is reused.
			eventNoteSaveMemo.setText("");
			Button eventNoteSaveOkButton = (Button) dialog.findViewById(R.id.Button_DialogEventNote_OkButton);
			Button eventNoteSaveCancelButton = (Button) dialog.findViewById(R.id.Button_DialogEventNote_CancelButton);
			eventNoteSaveOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String memo = eventNoteSaveMemo.getText().toString();
					// An empty note is saved as the current time, in yyyy-MM-dd HH:mm:ss a form.
					if (!(memo.length() > 0)) {
						memo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss a").format(new Date(System.currentTimeMillis()));
					}
					long insertEvent = mDatabase.InsertEventNote(memo, mCurrentRouteId);
					// A result of -1 from the insert counts as failure. On success the route row
					// is marked as an event and a marker is added at mCurrentGeoPoint.
					if (insertEvent != -1) {
						updateItemEvent(mCurrentRouteId, mCurrentGeoPoint);
					} else {
						ToastMsg(R.string.toast_record_save_fails);
					}
					dismissDialog(DIALOG_EVENT_NOTE_SAVE);
					bottomLayoutVisible();
				}
			});
			eventNoteSaveCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_EVENT_NOTE_SAVE);
					bottomLayoutVisible();
				}
			});
			break;

		case DIALOG_EVENT_PICTURE_SAVE:
			ImageView eventPictureSavePreView = (ImageView) dialog.findViewById(R.id.ImageView_DialogContentView_PreView);
			// The preview shows the capture that was written to mUri.
			if (mUri != null) {
				Utils.preSamplingImageView(eventPictureSavePreView, mUri);
			}

			final EditText eventPictureSaveMemo = (EditText) dialog.findViewById(R.id.EditText_DialogContentView_Memo); 
			eventPictureSaveMemo.setText("");
			Button eventPictureSaveOkButton = (Button) dialog.findViewById(R.id.Button_DialogContentView_OkButton);
			Button eventPictureSaveCancelButton = (Button) dialog.findViewById(R.id.Button_DialogContentView_CancelButton);

			eventPictureSaveOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String memo = eventPictureSaveMemo.getText().toString();
					// Stores the memo together with mUri as text.
					long insertEvent = mDatabase.InsertEventPicture(memo, mUri.toString(), mCurrentRouteId);
					if (insertEvent != -1) {
						updateItemEvent(mCurrentRouteId, mCurrentGeoPoint);
					} else {
						ToastMsg(R.string.toast_record_save_fails);
					}
					dismissDialog(DIALOG_EVENT_PICTURE_SAVE);
					bottomLayoutVisible();
				}
			});
			eventPictureSaveCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel deletes the captured picture so it does not remain on storage without
					// a row.
					if (mUri != null) {
						File temp = new File("" + Utils.convertContentUri(mUri));
						if (!temp.delete()) {
							Log.e(OveRoadConstant.TAG, "Delete Fails."); 
						}
						mUri = null;
					}
					dismissDialog(DIALOG_EVENT_PICTURE_SAVE);
					bottomLayoutVisible();
				}
			});
			break;

		case DIALOG_EVENT_VIDEO_SAVE:
			ImageView eventVideoSavePreView = (ImageView) dialog.findViewById(R.id.ImageView_DialogContentView_PreView);
			eventVideoSavePreView.setImageResource(R.drawable.preview);
			final EditText eventVideoSaveMemo = (EditText) dialog.findViewById(R.id.EditText_DialogContentView_Memo); 
			eventVideoSaveMemo.setText("");
			Button eventVideoSaveOkButton = (Button) dialog.findViewById(R.id.Button_DialogContentView_OkButton);
			Button eventVideoSaveCancelButton = (Button) dialog.findViewById(R.id.Button_DialogContentView_CancelButton);
			eventVideoSaveOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String memo = eventVideoSaveMemo.getText().toString();
					// Stores the path of the copy that resultVideoSave made.
					long insertEvent = mDatabase.InsertEventVideo(memo, mUri.toString(), mCurrentRouteId);
					if (insertEvent != -1) {
						updateItemEvent(mCurrentRouteId, mCurrentGeoPoint);
					} else {
						ToastMsg(R.string.toast_record_save_fails);
					}
					dismissDialog(DIALOG_EVENT_VIDEO_SAVE);
					bottomLayoutVisible();
				}
			});
			eventVideoSaveCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mUri != null) {
						// Cancel deletes the copied video.
						File temp = new File("" + Utils.convertContentUri(mUri));
						if (!temp.delete()) {
							Log.e(OveRoadConstant.TAG, "Delete Fails."); 
						}
						mUri = null;
					}
					dismissDialog(DIALOG_EVENT_VIDEO_SAVE);
					bottomLayoutVisible();
				}
			});
			break;

		case DIALOG_EVENT_VOICE_SAVE:
			ImageView eventVoiceSavePreView = (ImageView) dialog.findViewById(R.id.ImageView_DialogContentView_PreView);
			eventVoiceSavePreView.setImageResource(R.drawable.preview);
			final EditText eventVoiceSaveMemo = (EditText) dialog.findViewById(R.id.EditText_DialogContentView_Memo); 
			eventVoiceSaveMemo.setText("");
			Button eventVoiceSaveOkButton = (Button) dialog.findViewById(R.id.Button_DialogContentView_OkButton);
			Button eventVoiceSaveCancelButton = (Button) dialog.findViewById(R.id.Button_DialogContentView_CancelButton);
			eventVoiceSaveOkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String memo = eventVoiceSaveMemo.getText().toString();
					// Stores the voice file's absolute path.
					long insertEvent = mDatabase.InsertEventVoice(memo, mVoiceFilePath.getAbsolutePath(), mCurrentRouteId);
					if (insertEvent != -1) {
						updateItemEvent(mCurrentRouteId, mCurrentGeoPoint);
					} else {
						ToastMsg(R.string.toast_record_save_fails);
					}
					dismissDialog(DIALOG_EVENT_VOICE_SAVE);
					bottomLayoutVisible();
				}
			});
			eventVoiceSaveCancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel deletes the recorded voice file.
					if (mVoiceFilePath != null) {
						if (!mVoiceFilePath.delete()) {
							Log.e(OveRoadConstant.TAG, "Voice Delete Fails."); 
						}
						mVoiceFilePath = null;
					}
					dismissDialog(DIALOG_EVENT_VOICE_SAVE);
					bottomLayoutVisible();
				}
			});
			break;

		case DIALOG_EVENT_VOICE_RECORD:
			// Each show makes a new recorder and a new file. start throws if prepare failed; the
			// dialog still shows, and Save or Cancel then clean up.
			final MediaRecorder mediaRecorder = voiceRecording();
			try {
				mediaRecorder.start();
			} catch (RuntimeException e) {
				Toast.makeText(this, R.string.toast_record_fast_run_alert, Toast.LENGTH_SHORT).show();
			}
			((ProgressDialog) dialog).setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.button_save), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mediaRecorder != null) {
						// MediaRecorder must be stopped before it is released. The dialog is then
						// removed so the next recording builds a new recorder in onPrepareDialog.
						// stop throws when nothing was recorded: the file is dropped as on Cancel.
						try {
							mediaRecorder.stop();
							showDialog(DIALOG_EVENT_VOICE_SAVE);
						} catch (RuntimeException e) {
							mVoiceFilePath.delete();
							ToastMsg(R.string.toast_record_fast_run_alert);
							bottomLayoutVisible();
						}
						mediaRecorder.release();
						removeDialog(DIALOG_EVENT_VOICE_RECORD);
					}
				}
			});
			((ProgressDialog) dialog).setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel stops and releases the recorder, then removes the partly written voice
					// file.
					try {
						mediaRecorder.stop();
					} catch (RuntimeException e) {
						Log.e(OveRoadConstant.TAG, "RuntimeException : " + e.toString());
					}
					mediaRecorder.release();
					if (mVoiceFilePath != null && mVoiceFilePath.exists()) {
						mVoiceFilePath.delete();
					}
					removeDialog(DIALOG_EVENT_VOICE_RECORD);
					bottomLayoutVisible();
				}
			});
			// Back does what Cancel does, so the recorder is released then too.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					((ProgressDialog) dialog).getButton(ProgressDialog.BUTTON_NEGATIVE).performClick();
				}
			});
			break;

		// OK stores the new zone, tells the service its saved edge, and ends zone editing.
		case DIALOG_EVENT_ZONE_SAVE:
			((AlertDialog) dialog).setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Finds the zone whose shared id matches the last tap or the newly added
					// marker. If more than one matches, the last match wins.
					for(ZoneOverlay zone : mZoneOverlays) {
						if (zone.getSharedId() == mCurrentSharedId) {
							mZoneOverlayIndex = mZoneOverlays.indexOf(zone);
						}
					}
					// Nothing is stored unless an edge point exists. The zone row keeps the centre
					// and the edge in microdegrees, together with the mode, the memo, the route id
					// and the last used kml id.
					if (mCurrentZoneGeoPoint != null) {
						long kmlId = ((OveRoadApplication) getApplication()).getLastUseKmlId();
						boolean insertEvent = mDatabase.InsertEventZone(
								mCurrentGeoPoint.getLatitudeE6(),
								mCurrentGeoPoint.getLongitudeE6(), 
								mCurrentZoneGeoPoint.getLatitudeE6(), 
								mCurrentZoneGeoPoint.getLongitudeE6(),
								mZoneModeInOut, mZoneMemoSave, mCurrentRouteId, kmlId);
						if (insertEvent) {
							// A stored zone also marks its route row as an event.
							mDatabase.updateRouteEventData(mCurrentRouteId, 
									OveRoadConstant.EVENT_TRUE, System.currentTimeMillis());
							ToastMsg(R.string.toast_record_save_success);
						} else {
							Log.e(OveRoadConstant.TAG, "Zone save fails.");
						}

						Location eLocation = new Location("extra.proximity.data.elocation");
						// Converts microdegrees back to degrees, so 37566512 becomes 37.566512.
						eLocation.setLatitude(mCurrentZoneGeoPoint.getLatitudeE6() / 1E6);
						eLocation.setLongitude(mCurrentZoneGeoPoint.getLongitudeE6() / 1E6);

						Intent intent = new Intent(OveRoad.this, OveRoadService.class);
						intent.setAction(OveRoadConstant.ACTION_PROXIMITY_DATA);
						// The service replaces the edge of its zone at the same index with the
						// saved edge.
						intent.putExtra(OveRoadConstant.EXTRA_PROXIMITY_CONTROL_MODE, OveRoadConstant.PROXIMITY_CONTROL_MODE_UPDATE);
						intent.putExtra(OveRoadConstant.EXTRA_PROXIMITY_DATA_ELOCATION, eLocation);
						intent.putExtra(OveRoadConstant.EXTRA_PROXIMITY_DATA_ZONE_INDEX, mZoneOverlayIndex);
						startService(intent);
					}

					// Ends zone editing: the zone stops taking taps, markers take taps again, the
					// zone menu hides, and the memo field is cleared.
					mZoneOverlays.get(mZoneOverlayIndex).setRunOnTapFlag(false);
					mItemizedOverlay.setOnTapActivationFlag(true);
					(findViewById(R.id.LinearLayout_TopZoneMenu)).setVisibility(View.GONE);
					bottomLayoutVisible();
					mZoneMemo.setText("");
				}
			});
			break;

		case DIALOG_EVENT_ZONE_EDIT:
			((AlertDialog) dialog).setButton(ProgressDialog.BUTTON_POSITIVE, getString(R.string.button_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mCurrentZoneGeoPoint != null) {
						// The zone row is found by its centre point and gets the new edge and
						// memo.
						boolean insertEvent = mDatabase.updateZone(mCurrentGeoPoint, mCurrentZoneGeoPoint, mZoneMemoSave);
						if (insertEvent) {
							ToastMsg(R.string.toast_record_modify_success);
						} else {
							Log.e(OveRoadConstant.TAG, "update Zone edit fails.");
						}

						Location eLocation = new Location("extra.proximity.data.elocation");
						eLocation.setLatitude(mCurrentZoneGeoPoint.getLatitudeE6() / 1E6);
						eLocation.setLongitude(mCurrentZoneGeoPoint.getLongitudeE6() / 1E6);

						Intent intent = new Intent(OveRoad.this, OveRoadService.class);
						intent.setAction(OveRoadConstant.ACTION_PROXIMITY_DATA);
						intent.putExtra(OveRoadConstant.EXTRA_PROXIMITY_CONTROL_MODE, OveRoadConstant.PROXIMITY_CONTROL_MODE_UPDATE);
						intent.putExtra(OveRoadConstant.EXTRA_PROXIMITY_DATA_ELOCATION, eLocation);
						intent.putExtra(OveRoadConstant.EXTRA_PROXIMITY_DATA_ZONE_INDEX, mZoneOverlayIndex);
						startService(intent);
					}

					mZoneOverlays.get(mZoneOverlayIndex).setRunOnTapFlag(false);
					mItemizedOverlay.setOnTapActivationFlag(true);
					(findViewById(R.id.LinearLayout_TopZoneMenu)).setVisibility(View.GONE);
					bottomLayoutVisible();
					mZoneMemo.setText("");
				}
			});
			break;

		case DIALOG_EVENT_ZONE_VIEW:
			EditText eventZoneMemo = (EditText) dialog.findViewById(R.id.EditText_DialogEventZone_Memo);
			eventZoneMemo.setEnabled(false);
			eventZoneMemo.setFocusable(false);
			Button eventZoneOk = (Button) dialog.findViewById(R.id.Button_DialogEventZone_OkButton);
			// Shows the first stored zone memo of the route row.
			eventZoneMemo.setText(mResultItem.getZoneMemo().get(0));
			eventZoneOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissDialog(DIALOG_EVENT_ZONE_VIEW);
					bottomLayoutVisible();
				}
			});
			break;

		case DIALOG_EVENT_ZONE_MODE:
			Button zoneModeViewButton = (Button) dialog.findViewById(R.id.Button_dialog_event_zone_view);
			Button zoneModeEditButton = (Button) dialog.findViewById(R.id.Button_dialog_event_zone_edit);
			zoneModeViewButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DIALOG_EVENT_ZONE_VIEW);
					dismissDialog(DIALOG_EVENT_ZONE_MODE);
				}
			});
			zoneModeEditButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Edit marks an existing zone as being edited, blocks marker taps while it is
					// edited, and loads its centre, edge and memo from the database.
					mZoneEditing = true;
					mItemizedOverlay.setOnTapActivationFlag(false);
					selectedItemModify(true);
					dismissDialog(DIALOG_EVENT_ZONE_MODE);
				}
			});
			break;

		case DIALOG_EVENT_ZONE_IN_OUT:
			Button zoneInMode = (Button) dialog.findViewById(R.id.Button_dialog_event_zone_in_mode);  
			Button zoneOutMode = (Button) dialog.findViewById(R.id.Button_dialog_event_zone_out_mode);
			zoneInMode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only one zone may have a given centre. If a stored zone of this route row
					// already has this centre, a toast shows instead.
					if (zoneSameLocation()) {
						Toast.makeText(OveRoad.this, R.string.toast_zone_save_same_location, Toast.LENGTH_LONG).show();
					} else {
						mZoneModeInOut = OveRoadConstant.ZONE_MODE_INMODE;
						zoneShowBeforeSave();
					}
					dismissDialog(DIALOG_EVENT_ZONE_IN_OUT);
				}
			});
			zoneOutMode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (zoneSameLocation()) {
						Toast.makeText(OveRoad.this, R.string.toast_zone_save_same_location, Toast.LENGTH_LONG).show();
					} else {
						mZoneModeInOut = OveRoadConstant.ZONE_MODE_OUTMODE;
						zoneShowBeforeSave();
					}
					dismissDialog(DIALOG_EVENT_ZONE_IN_OUT);
				}
			});
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	// Check GpsDb Save GeoPoint value
	private boolean zoneSameLocation() {
		// Compares the centre of each stored zone of mCurrentRouteId with mCurrentGeoPoint.
		// GeoPoint equality compares the microdegree values.
		boolean temp = false;
		Cursor cursor = mDatabase.selectEventZoneRid(mCurrentRouteId);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int zLat = cursor.getInt(cursor.getColumnIndex("ZoneLocLatitude"));
					int zLng = cursor.getInt(cursor.getColumnIndex("ZoneLocLongitude"));
					GeoPoint zGeo = new GeoPoint(zLat, zLng);
					if (mCurrentGeoPoint.equals(zGeo)) {
						temp = true;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return temp;
	}

	// ZoneOverlay Creating 
	private void zoneShowBeforeSave(){
		// Starts a new zone: marker taps stop, the zone menu shows, and a zone with a default
		// radius is added at mCurrentGeoPoint.
		mZoneEditing = false;
		mItemizedOverlay.setOnTapActivationFlag(false);
		(findViewById(R.id.LinearLayout_TopZoneMenu)).setVisibility(View.VISIBLE);

		// The pixel radius shrinks with zoom through integer halving. For example, 3 levels below
		// the maximum turns 150 into 75, then 37, then 18.
		int diff = mMapView.getMaxZoomLevel() - mMapView.getZoomLevel();
		if (diff > 0) {
			for(int i=0; i < diff; i++){
				mDefaultRadius = mDefaultRadius / 2;
			}
		}

		Projection projection = mMapView.getProjection();
		Point point = new Point();
		projection.toPixels(mCurrentGeoPoint, point);
		// The edge point lies radius pixels to the left of the centre on screen.
		GeoPoint zoneGp = projection.fromPixels(point.x - mDefaultRadius, point.y);
		mCurrentZoneGeoPoint = zoneGp;

		// Reset so that the next zone starts again from 150.
		mDefaultRadius = 150;
		// The returned marker position lets Back remove this marker through removeOverlay.
		mCurrentItemIndex = addOverlayWithValue(true, true, false, mCurrentGeoPoint, zoneGp, mZoneModeInOut, mHandler, mCurrentRouteId);
		// Up, down, Save and Back work on this new zone, the last one in mZoneOverlays.
		mZoneOverlayIndex = mZoneOverlays.size() - 1;
		mMapView.invalidate();
	}

	// ZoneOverlay From Tabel Data Creating
	private ArrayList<ZoneOverlay> mZoneOverlays = new ArrayList<ZoneOverlay>();
	/**
	 * Zones are kept in mZoneOverlays in the same order as the service's zone list, which the
	 * service addresses by index. Both lists are emptied, then each stored zone of the kml row is
	 * added again in cursor order, and each one is registered with the service again.
	 */
	private void drawZoneOverlay(long kmlId) {
		mMapView.getOverlays().removeAll(mZoneOverlays);
		mZoneOverlays.clear();

		Intent intent = new Intent(this, OveRoadService.class);
		intent.setAction(OveRoadConstant.ACTION_PROXIMITY_DATA);
		intent.putExtra(OveRoadConstant.EXTRA_PROXIMITY_CONTROL_MODE, OveRoadConstant.PROXIMITY_CONTROL_MODE_REMOVEALL);
		startService(intent);

		Cursor cursor = mDatabase.selectEventZoneKid(kmlId);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					int cLat = cursor.getInt(cursor.getColumnIndex("ZoneLocLatitude"));
					int cLon = cursor.getInt(cursor.getColumnIndex("ZoneLocLongitude"));
					int eLat = cursor.getInt(cursor.getColumnIndex("ZoneDisLatitude"));
					int eLon = cursor.getInt(cursor.getColumnIndex("ZoneDisLongitude"));
					int mode = cursor.getInt(cursor.getColumnIndex("ZoneMode"));
					long routeId = cursor.getLong(cursor.getColumnIndex("RouteId"));

					GeoPoint firstGp = new GeoPoint(cLat, cLon);
					GeoPoint rangeGp = new GeoPoint(eLat, eLon);
					addOverlayWithValue(true, false, false, firstGp, rangeGp, mode, mHandler, routeId);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}

	// ZoneOverlay removeOverlay
	private void removeOverlay() {
		// Takes the newest zone off the map and the marker at mCurrentItemIndex out of the item
		// overlay; the caller then removes the zone from mZoneOverlays. Once the item overlay is
		// empty, it leaves the map.
		mMapView.getOverlays().remove(mZoneOverlays.get(mZoneOverlays.size() - 1)); // remove the last added zone
		mItemizedOverlay.removeOverlayItem(mCurrentItemIndex);
		if (mItemizedOverlay.size() <=0) {
			mMapView.getOverlays().remove(mItemizedOverlay);
		}
	}

	// frameZoneOverlay && overayItem Added
	private int addOverlayWithValue(boolean zone, boolean overlayTapFlag, boolean invalidate,
			GeoPoint selectedPoint, GeoPoint zoneGp, int zoneMode, Handler handler, long routeId) {
		// The current time in ms, or one more than the last id when the clock has not moved on,
		// becomes the id that links a ZoneOverlay to its EventOverlayItem marker, so each id
		// differs from the one before it. Tap messages and the zone save code match on this value.
		mCurrentSharedId = mLastSharedId = Math.max(System.currentTimeMillis(), mLastSharedId + 1);
		// A zone is drawn, kept in mZoneOverlays, and registered with the service with its centre
		// and edge in degrees. overlayTapFlag lets a new zone take taps.
		if (zone) {
			ZoneOverlay overlay = new ZoneOverlay(selectedPoint, zoneGp, zoneMode, handler, mCurrentSharedId);
			if (overlayTapFlag) overlay.setRunOnTapFlag(true);
			mMapView.getOverlays().add(overlay);
			mZoneOverlays.add(overlay);

			Location cLocation = new Location("extra.proximity.data.clocation");
			cLocation.setLatitude(selectedPoint.getLatitudeE6() / 1E6);
			cLocation.setLongitude(selectedPoint.getLongitudeE6() / 1E6);
			Location eLocation = new Location("extra.proximity.data.elocation");
			eLocation.setLatitude(zoneGp.getLatitudeE6() / 1E6);
			eLocation.setLongitude(zoneGp.getLongitudeE6() / 1E6);

			Intent intent = new Intent(this, OveRoadService.class);
			intent.setAction(OveRoadConstant.ACTION_PROXIMITY_DATA);
			intent.putExtra(OveRoadConstant.EXTRA_PROXIMITY_CONTROL_MODE, OveRoadConstant.PROXIMITY_CONTROL_MODE_ADD);
			intent.putExtra(OveRoadConstant.EXTRA_PROXIMITY_DATA_ZONE_MODE, zoneMode);
			intent.putExtra(OveRoadConstant.EXTRA_PROXIMITY_DATA_CLOCATION, cLocation);
			intent.putExtra(OveRoadConstant.EXTRA_PROXIMITY_DATA_ELOCATION, eLocation);
			startService(intent);
		}

		// Each call adds a marker at the point, carrying the same shared id as its zone.
		EventOverlayItem overlayItem = new EventOverlayItem(selectedPoint, "", "", mCurrentSharedId);
		if (mItemizedOverlay != null) {
			mItemizedOverlay.addOverlayItem(overlayItem, routeId);
			if (invalidate) {
				mMapView.invalidate();
			}
		}
		// Removing the item overlay and adding it again puts it last, so the markers are drawn
		// above the zones and the track.
		mMapView.getOverlays().remove(mItemizedOverlay); 
		mMapView.getOverlays().add(mItemizedOverlay);
		return mItemizedOverlay.indexOf(overlayItem);
	}

	// selectedItem Circle Modify Draw
	private void selectedItemModify(boolean firstLocation) {
		(findViewById(R.id.LinearLayout_TopZoneMenu)).setVisibility(View.VISIBLE);
		// The last zone with a matching shared id becomes the one edited. It is set to take taps,
		// and the map centres on its marker.
		for(ZoneOverlay zone : mZoneOverlays) {
			if (zone.getSharedId() == mCurrentSharedId) {
				mZoneOverlayIndex = mZoneOverlays.indexOf(zone);
			}
		}
		mZoneOverlays.get(mZoneOverlayIndex).setRunOnTapFlag(true);
		mMapView.getController().animateTo(mItemizedOverlay.getItem(mCurrentItemIndex).getPoint());

		if (firstLocation) {
			// When firstLocation is true, loads the stored centre, edge and memo.
			zoneGeoPointSetValue();
		}
	}

	// Refresh Map Overlays
	private void refreshMapOverlays() {
		List<Overlay> mapViewOverlays = mMapView.getOverlays();
		// Markers are cleared whenever any overlay exists. Overlays from position 2 onward are
		// removed, so with 5 overlays those at 2, 3 and 4 go and the first two stay.
		int size = mapViewOverlays.size();
		if (size > 0) {
			mItemizedOverlay.clear();
		} if (size > 2) {
			mapViewOverlays.subList(2, size).clear();
		}
		mMapView.invalidate();
	}

	// Last Kml Id Find Method
	private long getLastKmlId() {
		// Returns the id of the last row that selectKml returns, or 0 when there is none; callers
		// read 0 as no track.
		long kmlId = 0;
		Cursor cursor = mDatabase.selectKml();
		if (cursor != null) {
			if (cursor.moveToLast()) {
				kmlId = cursor.getLong(cursor.getColumnIndex("_id"));
			} cursor.close();
		} return kmlId;
	}

	// System Toast Message
	private void ToastMsg(int resId) {
		Toast.makeText(OveRoad.this, resId, Toast.LENGTH_SHORT).show();
	}

	// LAYOUTS Inflate Create
	private View getDialogLayoutInflater(int dialogLayouts) {
		// Returns null for an unknown code.
		View temp = null;
		LayoutInflater factory = LayoutInflater.from(OveRoad.this);
		switch (dialogLayouts) {
		case LAYOUT_RECORD_START: temp = factory.inflate(R.layout.dialog_record_start, null); break;
		case LAYOUT_EVENT_SELECT: temp = factory.inflate(R.layout.dialog_event_select, null); break;
		case LAYOUT_EVENT_TEXT: temp = factory.inflate(R.layout.dialog_event_text, null); break;
		case LAYOUT_EVENT_MEDIA: temp = factory.inflate(R.layout.dialog_event_media, null); break;
		case LAYOUT_MENU_WAYPOINT: temp = factory.inflate(R.layout.dialog_menu_waypoint, null); break;
		case LAYOUT_EVENT_ZONE_VIEW: temp = factory.inflate(R.layout.dialog_event_zone, null); break;
		case LAYOUT_EVENT_ZONE_MODE: temp = factory.inflate(R.layout.dialog_event_zone_mode, null); break;
		case LAYOUT_EVENT_ZONE_IN_OUT: temp = factory.inflate(R.layout.dialog_event_zone_inout, null); break;
		} return temp;
	}

	// OverlayItem value update
	private void updateItemEvent(long rid, GeoPoint point) {
		// Only a positive route id with a point marks the row as an event and adds a marker;
		// otherwise the failure is logged.
		if ((0 < rid) && (point != null)) {
			mDatabase.updateRouteEventData(rid, OveRoadConstant.EVENT_TRUE, System.currentTimeMillis());
			addOverlayWithValue(false, false, true, point, point, 0, mHandler, rid);
			ToastMsg(R.string.toast_record_save_success);
		} else {
			Log.e(OveRoadConstant.TAG, "updateItemEvent NullPointerException");
		}
	}

	// Last at the time Database Information check.
	private void lastAtTheTimeDatabaseInfo() {
		// Takes the last row from selectRouteAll as the place for the new event, turning degrees
		// into truncated microdegrees. With no rows, the earlier values stay.
		Cursor cursor = mDatabase.selectRouteAll();
		if (cursor != null) {
			if (cursor.moveToLast()) {
				mCurrentRouteId = cursor.getLong(cursor.getColumnIndex("RouteId"));
				double lat = cursor.getDouble(cursor.getColumnIndex("RouteLatitude")) * 1E6;
				double lng = cursor.getDouble(cursor.getColumnIndex("RouteLongitude")) * 1E6;
				mCurrentGeoPoint = new GeoPoint((int) lat, (int) lng);
			} cursor.close();
		}
		if (mResultItem != null) {
			// The result set also gets this point.
			mResultItem.setCurrentGeoPoint(mCurrentGeoPoint);
		}
	}

	// Zone GeoPoint SetValue
	private void zoneGeoPointSetValue() {
		// Reads every zone row of mCurrentRouteId, so the values of the last row are the ones
		// kept.
		Cursor zoneCursor = mDatabase.selectEventZoneRid(mCurrentRouteId);
		if (zoneCursor != null) {
			if (zoneCursor.moveToFirst()) {
				do {
					int zoneLat = zoneCursor.getInt(zoneCursor.getColumnIndex("ZoneLocLatitude"));
					int zoneLon = zoneCursor.getInt(zoneCursor.getColumnIndex("ZoneLocLongitude"));
					int zoneDisLat = zoneCursor.getInt(zoneCursor.getColumnIndex("ZoneDisLatitude"));
					int zoneDisLon = zoneCursor.getInt(zoneCursor.getColumnIndex("ZoneDisLongitude"));
					String zoneMemo = zoneCursor.getString(zoneCursor.getColumnIndex("ZoneMemo"));
					mCurrentGeoPoint = new GeoPoint(zoneLat, zoneLon);
					mCurrentZoneGeoPoint = new GeoPoint(zoneDisLat, zoneDisLon);
					mZoneMemo.setText(zoneMemo);
				} while (zoneCursor.moveToNext());
			} zoneCursor.close();
		}
	}

	// Last Status Finish at the time ItemizedOverlay Add
	private void lastSaveItemValue(long kmlId) {
		// Adds a marker, without a zone, at each route row that selectRouteEvent returns for the
		// kml row.
		Cursor cursor = mDatabase.selectRouteEvent(kmlId);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					double lat = cursor.getDouble(cursor.getColumnIndex("RouteLatitude"));
					double lon = cursor.getDouble(cursor.getColumnIndex("RouteLongitude"));
					long routeId = cursor.getLong(cursor.getColumnIndex("RouteId"));
					GeoPoint gp = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
					addOverlayWithValue(false, false, false, gp, gp, 0, mHandler, routeId);
				} while (cursor.moveToNext());
			}
			mMapView.invalidate();
			cursor.close();
		}
	}

	// Image Capture Method
	private void startImageCapture() {
		// Creates the picture folder if it is missing.
		File path = new File(OveRoadConstant.IMAGE_PATH);
		if (!path.exists()) {
			path.mkdirs();
		}
		// The file is named by the current time to the second, where kk is the hour from 1 to 24.
		String todayDate = new SimpleDateFormat("yyyy-MM-dd(kk_mm_ss)").format(new Date(System.currentTimeMillis()));
		File file = new File(path, "AboveRoad_img_" + todayDate + ".jpg");
		if (!file.exists()) {
			try {
				// The file exists before the camera runs, so the cancel paths can delete it.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// File Save Uri Set
		Uri outputFile = Uri.fromFile(file);
		mUri = outputFile;

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write to this file. The request code is matched in
		// onActivityResult.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFile);
		startActivityForResult(cameraIntent, OveRoadConstant.REQUEST_IMAGE_CAPTURE);
	}

	// Video Capture Method
	private void startVideoCapture() {
		// No file is prepared for a video, so a cancel must not delete the previous capture.
		mUri = null;
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		startActivityForResult(intent, OveRoadConstant.REQUEST_VIDEO_CAPTURE);
	}

	//  Video Result Save method
	private void resultVideoSave(Uri uri) {
		// Asks the media store for the recorded video's file path; column 0 is DATA.
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(uri, new String[] { MediaStore.Video.Media.DATA, 
				MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.TITLE,
				MediaStore.Video.Media.SIZE, }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				try {
					// The video is copied into the app's video folder, mUri is pointed at the
					// copy, and the original is deleted once the copy is made.
					File tempFile = new File(c.getString(0));

					File path = new File(OveRoadConstant.VIDEO_PATH);
					if (!path.exists()) {
						path.mkdirs();
					}
					String todayDate = new SimpleDateFormat("yyyy-MM-dd(kk_mm_ss)").format(new Date(System.currentTimeMillis()));
					// The copy is named by the current time to the second.
					File file = new File(path, "AboveRoad_video_" + todayDate + ".3gp");
					Uri outputFile = Uri.fromFile(file);
					mUri = outputFile;
					try{
						FileInputStream inStream = new FileInputStream(tempFile);
						FileOutputStream outStream = new FileOutputStream(file);
						FileChannel inChannel = inStream.getChannel();
						FileChannel outChannel = outStream.getChannel();
						long size = inChannel.size();
						// Copies the whole file from offset 0 by channel transfer.
						inChannel.transferTo(0, size, outChannel);
						outChannel.close();
						inChannel.close();
						outStream.close();
						inStream.close();
					} catch (IOException e) {
						Log.e(OveRoadConstant.TAG, "IOException : " + e.toString());
						// The copy failed: mUri keeps to the original, which stays.
						file.delete();
						mUri = Uri.fromFile(tempFile);
					}

					if (mUri.equals(outputFile) && tempFile.exists()) {
						tempFile.delete();
					}
				} catch(Exception e) {
					// Any other failure closes the cursor and leaves mUri as it was set up to that
					// point.
					c.close();
					return;
				}
			}
			c.close();
		}
	}

	// OveRoadService //================================================================//

	// Message 0 : ServiceReceiver Routing Start
	private void handle_record_start() {
		// Starts the ticker, removes overlays after the first two, shows the start time of the
		// last used kml row, and switches to tracking mode.
		startTimer();
		syncButton();
		refreshMapOverlays();
		renewalStartTime(((OveRoadApplication) getApplication()).getLastUseKmlId(), true);
		OveRoadMode.setCurrentMode(OveRoadMode.MODE_TRACKING);
	}

	// Message 1 : ServiceReceiver Routing Stop
	private void handle_record_stop() {
		// Stops the ticker and returns to normal mode, so later refreshes read the newest kml row.
		stopTimer();
		syncButton();
		renewalStopTime(((OveRoadApplication) getApplication()).getLastUseKmlId(), true);
		OveRoadMode.setCurrentMode(OveRoadMode.MODE_NORMAL);
	}

	// Message 2 : ServiceReceiver Routing Continue
	private void handle_record_continue() {
		syncButton();
		// The kml id comes from the last-used key in shared preferences, or 0 if that key is
		// unset.
		renewalStartTime(mPreferences.getLong(OveRoadConstant.SHAREKEY_LAST_USED_KMLID, 0), true);
		startTimer();
		OveRoadMode.setCurrentMode(OveRoadMode.MODE_TRACKING);
	}

	// Message 3 : ServiceReceiver Location Change  Overlay Draw
	private void handle_onLocationChanged(LocationChangedValue loc) {
		// Keeps the speed for zeroSpeedCheck and shows distance and calorie rounded to 3 places.
		// The new point extends the track, and the map follows it.
		mCurrentSpeedCheck = loc.getSpeed();
		currentSpeed(mCurrentSpeedCheck);
		((TextView) findViewById(R.id.TextView_MainDistanceValue)).setText(
				String.valueOf(decimalRound(loc.getTotalDistance(), 3.0d)));
		((TextView) findViewById(R.id.TextView_MainCalorieValue)).setText(
				String.valueOf(decimalRound(loc.getTotalCalorie(), 3.0d)));
		trackDrawPath(loc.getLatitude(), loc.getLongitude());
		if (mRouteAnimateGp != null) {
			mMapView.getController().animateTo(mRouteAnimateGp);
		}
	}

	// ServiceReceiver Message Speed
	private void currentSpeed(float speed) {
		// Speed arrives in m/s. km/h multiplies by 3.6, and mph multiplies that further by
		// 0.621371192, so 5 m/s shows as 18.0 or 11.18. Any other unit shows 0.
		float temp = 0;
		if (sharedValue_speedUnit.equals("m/s")) temp = speed;
		else if (sharedValue_speedUnit.equals("km/h")) temp = (speed / 1000) * 3600;
		else if (sharedValue_speedUnit.equals("mph")) temp = ((speed / 1000) * 3600 * 0.621371192f);
		((TextView) findViewById(R.id.TextView_MainSpeedValue)).setText(String.valueOf(decimalRound(temp, 2.0d)));
	}

	// Decimal Round
	private double decimalRound(double d, double decimal) {
		// Rounds half up to the given number of places. For example, 1.23456 with 3 places gives
		// round(1234.56) = 1235, which becomes 1.235.
		return Math.round(d * Math.pow(10, decimal)) / Math.pow(10, decimal);
	}

	// ===================================== DATABASE INSERT NEW Kml Table ===================== // //
	private void insertKmlData(String kmlTitleName, String kmlDescription, Location loc) {
		// Kml file path
		String kmlPath = OveRoadConstant.KML_PATH + kmlTitleName + "_" + getCurrentDateTime() + ".kml";
		// Insert the Kml row
		long lastKid = mDatabase.InsertKml(kmlPath, kmlDescription, System.currentTimeMillis(), OveRoadConstant.KML_STOP_STRING, System.currentTimeMillis());
		// Insert the first route point
		mDatabase.InsertRoute(loc.getLatitude(), loc.getLongitude(), loc.getAltitude(), loc.getSpeed(), 
				loc.getBearing(), loc.getAccuracy(), 0, System.currentTimeMillis(), OveRoadConstant.EVENT_FALSE, "", 0, lastKid);
		((OveRoadApplication) getApplication()).setLastUseKmlId(lastKid);
	}

	/**
	 * kk is the hour from 1 to 24; the stamp has no spaces or colons.
	 */
	private String getCurrentDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd_kkmmss").format(new Date(System.currentTimeMillis()));
	}

	// ================================ KML RECORD RETURN TEXT VIEW UPDATE =============================== //
	// ================================    Speed / Distance / Time  ============================== //
	// Update Speed Text
	private void renewalSpeed(long kid) {
		// Shows the speed of the last route row of the kml row, or the default text when there are
		// no rows. A null cursor leaves the text as it was.
		Cursor cursor = mDatabase.selectRoute(kid);
		if (cursor != null) {
			if(cursor.moveToLast()) {
				float temp = cursor.getFloat(cursor.getColumnIndex("RouteSpeed"));
				currentSpeed(temp);
			} else {
				((TextView) findViewById(R.id.TextView_MainSpeedValue)).setText(R.string.sliding_status_default_value);
			} cursor.close();
		}
	}

	// Update Calorie Text
	private void renewalCalorie(long kid) {
		Cursor cursor = mDatabase.selectRoute(kid);
		if (cursor != null) {
			if(cursor.moveToLast()) {
				float temp = cursor.getFloat(cursor.getColumnIndex("CalorieValue"));
				((TextView) findViewById(R.id.TextView_MainCalorieValue)).setText(
						String.valueOf(decimalRound(temp, 3.0d)));
			} else {
				((TextView) findViewById(R.id.TextView_MainCalorieValue)).setText(R.string.sliding_status_default_value);
			} cursor.close();
		}
	}

	// Update Distance Text
	private void currentDistance(float distance) {
		// The distance arrives in metres. km divides by 1000 and mile multiplies that by
		// 0.621371192, so 2500 m shows as 2.5 or 1.553. Any other unit shows 0.
		float temp = 0;
		if (sharedValue_distanceUnit.equals("m")) temp = distance;
		else if (sharedValue_distanceUnit.equals("km")) temp = (distance / 1000);
		else if (sharedValue_distanceUnit.equals("mile")) temp = ((distance / 1000) * 0.621371192f);
		((TextView) findViewById(R.id.TextView_MainDistanceValue)).setText(String.valueOf(decimalRound(temp, 3.0d)));
	}

	private void renewalDistance(long kid) {
		Cursor cursor = mDatabase.selectRoute(kid);
		if (cursor != null) {
			if(cursor.moveToLast()) {
				float temp = cursor.getFloat(cursor.getColumnIndex("RouteTotalDistance"));
				currentDistance(temp);
			} else {
				((TextView) findViewById(R.id.TextView_MainDistanceValue)).setText(R.string.sliding_status_default_value);
			} cursor.close();
		}
	}

	// Update StartTime Text
	private long renewalStartTime(long kid, boolean textChanged) {
		// Returns the kml start time in ms, or 0 when the row is missing. With textChanged set to
		// false it only returns the value, which is how renewalElapsedTime uses it.
		long temp = 0;
		Cursor cursor = mDatabase.selectKml(kid);
		if (cursor != null) {
			if(cursor.moveToFirst()) {
				temp = cursor.getLong(cursor.getColumnIndex("KmlStartTime"));
				String dates = new SimpleDateFormat("MM/dd/yyyy").format(temp);
				String time = new SimpleDateFormat("kk:mm:ss").format(temp);
				if (textChanged){
					((TextView) findViewById(R.id.TextView_MainStartTimeDate)).setText(dates);
					((TextView) findViewById(R.id.TextView_MainStartTime)).setText(time);
				}
			} else {
				((TextView) findViewById(R.id.TextView_MainStartTime)).setText(R.string.sliding_time_default_value);
			} cursor.close();
		} return temp;
	}

	// Update StopTime Text
	private long renewalStopTime(long kid, boolean textChanged) {
		// Returns the stop time in ms. A value of 0 or less leaves the stop text unchanged.
		long temp = 0;
		Cursor cursor = mDatabase.selectKml(kid);
		if (cursor != null) {
			if(cursor.moveToFirst()) {
				temp = cursor.getLong(cursor.getColumnIndex("KmlStopTime"));
				if (0 < temp) {
					if (textChanged){
						String dates = new SimpleDateFormat("MM/dd/yyyy").format(temp);
						String time = new SimpleDateFormat("kk:mm:ss").format(temp);
						((TextView) findViewById(R.id.TextView_MainStopTimeDate)).setText(dates);
						((TextView) findViewById(R.id.TextView_MainStopTime)).setText(time);
					}
				}
			} else {
				((TextView) findViewById(R.id.TextView_MainStopTime)).setText(R.string.sliding_time_default_value);
			} cursor.close();
		} return temp;
	}

	// Update ElapsedTime Text
	private void renewalElapsedTime(long kid) {
		// While recording, this only sets the time fields through msToHourMinSec, and the ticker
		// writes the text. After a stop it shows stop minus start, so 3725 s shows as 01:02:05;
		// without a stop time it shows the default text.
		long startTime = renewalStartTime(kid, false);
		long stopTime;
		if (OveRoadService.isRouteOn) {
			stopTime = System.currentTimeMillis(); 
			if (startTime < stopTime) {
				long temp = (stopTime - startTime) / 1000;
				msToHourMinSec(temp);
			}
		} else {
			stopTime = renewalStopTime(kid, false);
			if (0 < stopTime) {
				if (startTime < stopTime) {
					long temp = (stopTime - startTime) / 1000;
					((TextView) findViewById(R.id.TextView_MainTotalElapsedTime)).setText(msToHourMinSec(temp));
				}
			} else {
				((TextView) findViewById(R.id.TextView_MainTotalElapsedTime)).setText(R.string.sliding_time_default_value);
			}
		}
	}

	// Handler ElapsedTime Started
	private void startTimer() {
		// Only starts when the ticker is not running, so a second start message does not reset the
		// count. Old callbacks are removed first so only one ticker runs, and the count begins at
		// this call, not at the kml start time.
		if (mStartTime == 0) {
			mStartTime = SystemClock.uptimeMillis();
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 100);
		}
	}

	// Handler ElapsedTime Restart
	private void reStartTimer() {
		// Resumes ticking after onPause from the kept mStartTime, so the shown time includes the
		// paused span.
		if (mStartTime != 0) {
			mHandler.postDelayed(mUpdateTimeTask, 100);
		}
	}

	// Handler ElapsedTime Stopped
	private void stopTimer() {
		// Clearing mStartTime lets the next startTimer count from zero.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mStartTime = 0;
	}

	// Handler ElapsedTime Pause
	private void pauseTimer() {
		// Removes pending ticks and keeps mStartTime.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	// ElapsedTime Handler Called
	private Runnable mUpdateTimeTask = new Runnable() {
		// Runs once per second on mHandler while recording.
		public void run() {
			final long start = mStartTime;
			long millis = SystemClock.uptimeMillis() - start;
			// Splits the elapsed uptime into parts. For example, 3725400 ms gives 3725 s, which is
			// 62 min 5 s, which is 1 h 2 min 5 s.
			mSeconds = (int) (millis / 1000);
			mMinutes = mSeconds / 60;
			mSeconds = mSeconds % 60;
			mHour = mMinutes / 60;
			mMinutes = mMinutes % 60;
			((TextView) findViewById(R.id.TextView_MainTotalElapsedTime)).setText(
					String.format("%02d:%02d:%02d", mHour, mMinutes, mSeconds));

			// The next tick is set for the next whole second after start, here start + 3726000.
			// postAtTime uses the same uptime clock, so ticks do not drift.
			mHandler.postAtTime(this, start + (((mHour * 3600) + (mMinutes * 60) + mSeconds + 1) * 1000));
			zeroSpeedCheck();
		}
	};

	/**
	 * Speed from the latest location message, and up to three earlier samples of it taken on
	 * ticks.
	 */
	private float mCurrentSpeedCheck = 0;
	private ArrayList<Float> zeroSpeedTemp = new ArrayList<Float>();
	/**
	 * Runs on each tick. The first three ticks store the speed, and the fourth compares the
	 * current speed with all three; if all four are equal it shows the default speed text. The
	 * samples are then cleared, so a check happens every fourth tick.
	 */
	private void zeroSpeedCheck(){
		boolean result = false;
		if (zeroSpeedTemp.size() < 3) {
			zeroSpeedTemp.add(mCurrentSpeedCheck);
		} else {
			if ((mCurrentSpeedCheck == zeroSpeedTemp.get(0)) && (mCurrentSpeedCheck == zeroSpeedTemp.get(1)) &&
					(mCurrentSpeedCheck == zeroSpeedTemp.get(2))) {
				result = true;
			}

			zeroSpeedTemp.clear();
			if (result) {
				((TextView) findViewById(R.id.TextView_MainSpeedValue)).setText(R.string.sliding_status_default_value);
			}
		}
	}

	private String msToHourMinSec(long time) {
		// Splits seconds into hours, minutes and seconds. For example, 3725 gives 1, then 62 - 60
		// = 2, then 5, which is "01:02:05".
		mHour = time / 3600;
		mMinutes = ((time / 60) - (mHour * 60));
		mSeconds = time % 60;
		return String.format("%02d:%02d:%02d", mHour, mMinutes, mSeconds);
	}

	// ItemizedOverlayEventTrue Data return
	private ArrayList<GeoPoint> eventTrueData() {
		// Picks the kml id the same way as refreshStatusData, with 0 for an unknown mode. It
		// returns the event points of selectRouteEvent in microdegrees, in cursor order.
		long kmlId = 0;
		switch (OveRoadMode.getCurrentMode()) {
		case OveRoadMode.MODE_NORMAL: kmlId = getLastKmlId(); break;
		case OveRoadMode.MODE_TRACKING: kmlId = ((OveRoadApplication) getApplication()).getLastUseKmlId(); break;
		case OveRoadMode.MODE_DETAIL: kmlId = ((OveRoadApplication) getApplication()).getLastUseKmlId(); break;
		default: break;
		} 
		ArrayList<GeoPoint> arrayItem = new ArrayList<GeoPoint>();
		GeoPoint itemGeo;
		Cursor routeCursor = mDatabase.selectRouteEvent(kmlId);
		if (routeCursor != null) {
			if (routeCursor.moveToFirst()) {
				do {
					double lat = routeCursor.getDouble(routeCursor.getColumnIndex("RouteLatitude"));
					double lng = routeCursor.getDouble(routeCursor.getColumnIndex("RouteLongitude"));
					itemGeo = new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
					arrayItem.add(itemGeo);
				} while (routeCursor.moveToNext());
			} routeCursor.close();
		} return arrayItem;
	}

	// VoiceRecording
	private MediaRecorder voiceRecording() {
		// Creates the voice folder if it is missing and a .3gp file named by the time to the
		// second, and stores that file in mVoiceFilePath.
		MediaRecorder temp = new MediaRecorder();

		File folder = new File(OveRoadConstant.VOICE_PATH);
		if (!folder.exists()) {
			folder.mkdirs();
		}

		String todayDate = new SimpleDateFormat("yyyy-MM-dd(kk_mm_ss)").format(new Date(System.currentTimeMillis()));
		String fileName = "AboveRoad_voice_" + todayDate + ".3gp";
		File file = new File(folder, fileName);
		mVoiceFilePath = file;

		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			// MediaRecorder needs this order: source, output format, encoder, output file, then
			// prepare. Errors are logged and the recorder is returned unprepared; start then
			// throws, and the caller shows a toast.
			temp.setAudioSource(MediaRecorder.AudioSource.MIC);
			temp.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			temp.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			temp.setOutputFile(file.getPath());
			temp.prepare();
		} catch (IllegalStateException e) {
			Log.e(OveRoadConstant.TAG, "IllegalStateException : " + e.toString());
		} catch (IOException e) {
			Log.e(OveRoadConstant.TAG, "IOException : " + e.toString());
		}	
		return temp;
	} 

	// GPS Status changed
	private void gpsStatusChanged(Location loc, int status, int snr){
		// Only the GPS and network providers change the icon. A null or other provider leaves it
		// as it was, and so does any GPS status other than the three handled.
		String provider = loc.getProvider();
		Button gpsStatus = (Button) findViewById(R.id.Button_MainGpsStatus);
		if (provider != null) {
			if(provider.equals(LocationManager.GPS_PROVIDER)){
				switch (status) {
				// AVAILABLE uses the green icons, TEMPORARILY_UNAVAILABLE the orange ones, and
				// OUT_OF_SERVICE shows GPS off. The SNR bands are <15, <20, <25, <30 and ≥30.
				// Example: SNR 22 gives icon 2. SNR below 1 shows off.
				case OveRoadConstant.AVAILABLE:
					if (1 <= snr) {
						if (snr < 15) {
							gpsStatus.setBackgroundResource(R.drawable.gps_icon_on_green_0);
						} else if (snr < 20) {
							gpsStatus.setBackgroundResource(R.drawable.gps_icon_on_green_1);
						} else if (snr < 25) {
							gpsStatus.setBackgroundResource(R.drawable.gps_icon_on_green_2);
						} else if (snr < 30) {
							gpsStatus.setBackgroundResource(R.drawable.gps_icon_on_green_3);
						} else {
							gpsStatus.setBackgroundResource(R.drawable.gps_icon_on_green_4);
						}
					} else {
						gpsStatus.setBackgroundResource(R.drawable.gps_icon_off);
					} break;
				case OveRoadConstant.OUT_OF_SERVICE:
					gpsStatus.setBackgroundResource(R.drawable.gps_icon_off);
					break;
				case OveRoadConstant.TEMPORARILY_UNAVAILABLE:
					if (1 <= snr) {
						if (snr < 15) {
							gpsStatus.setBackgroundResource(R.drawable.gps_icon_on_orange_0);
						} else if (snr < 20) {
							gpsStatus.setBackgroundResource(R.drawable.gps_icon_on_orange_1);
						} else if (snr < 25) {
							gpsStatus.setBackgroundResource(R.drawable.gps_icon_on_orange_2);
						} else if (snr < 30) {
							gpsStatus.setBackgroundResource(R.drawable.gps_icon_on_orange_3);
						} else {
							gpsStatus.setBackgroundResource(R.drawable.gps_icon_on_orange_4);
						} 
					} else {
						gpsStatus.setBackgroundResource(R.drawable.gps_icon_off);
					} break;
				}
			} else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
				gpsStatus.setBackgroundResource(R.drawable.gps_icon_network);
			}
		}
	}

	// OveRoad Activity Status Notify
	private NotificationManager mNotificationManager;
	/**
	 * Tapping the notification opens this activity in a new task, and FLAG_AUTO_CANCEL removes it
	 * on that tap.
	 */
	private void startOveRoadNotify() {
		Notification notification = new Notification(R.drawable.overoad_icon, getString(R.string.notify_ticker_text), System.currentTimeMillis());
		Intent intent = new Intent(this, OveRoad.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notification.setLatestEventInfo(this, getString(R.string.notify_content_title), 
				getString(R.string.notify_content_text), pendingIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The id is shared with stopOveRoadNotify, so its cancel removes this notification.
		mNotificationManager.notify(OveRoadConstant.NOTIFY_OVEROAD_RUNNING, notification);
	}

	private void stopOveRoadNotify() {
		// Called from onCreate when a recording is already running.
		mNotificationManager.cancel(OveRoadConstant.NOTIFY_OVEROAD_RUNNING);
	}

	private boolean showHelpOnFirstLaunch() {
		// Compares the installed version code with the one stored when help was last shown, so
		// help opens after a first install and after each upgrade. The new code is stored before
		// the help screen starts, and onCreate ignores the return value.
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int currentVersion = packageInfo.versionCode;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			int lastVersion = prefs.getInt(OveRoadConstant.SHAREKEY_HELP_VERSION_SHOWN, 0);
			if (currentVersion > lastVersion) {
				prefs.edit().putInt(OveRoadConstant.SHAREKEY_HELP_VERSION_SHOWN, currentVersion).commit();
				Intent intent = new Intent(this, HelpActivity.class);
				// The help screen is cleared from the task when the task is reset from the
				// launcher.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(intent);
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(OveRoadConstant.TAG, "NameNotFoundException : " + e.toString());
		} return false;
	}

}
