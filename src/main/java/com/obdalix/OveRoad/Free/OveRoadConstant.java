/*
 * Shared constants for the app: storage folders, intent actions and extra keys, proximity-zone
 * modes, request codes, saved-state and preference keys, notification ids, event kinds and handler
 * message codes. Nothing here holds state. Activities, services and receivers have to use the same
 * constant on both sides of a broadcast, intent, handler message or preference read, because the
 * values are only compared as plain strings or ints.
 */
package com.obdalix.OveRoad.Free;

import android.os.Environment;

public class OveRoadConstant {
	public static final String TAG = "AboveRoad";
	
	/**
	 * Worked out once, when the class is first loaded, from the external storage root. Every
	 * folder path below adds to it and ends with a slash, so a file name can be appended to it
	 * directly.
	 */
	public static final String BASE_PATH = Environment.getExternalStorageDirectory() + "/AboveRoad/";
	public static final String KML_PATH = BASE_PATH+"Kml/";
	public static final String IMAGE_PATH = BASE_PATH+"Image/";
	public static final String VIDEO_PATH = BASE_PATH+"Video/";
	public static final String VOICE_PATH = BASE_PATH+"Voice/";
	/**
	 * Plain text marker used together with the KML files.
	 */
	public static final String KML_STOP_STRING = "Tracking";
	
	/**
	 * The app's own numbering of provider states, used alongside the HANDLE_PROVIDER_ message
	 * codes.
	 */
	public static final int AVAILABLE = 0;
    public static final int OUT_OF_SERVICE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
	
	/**
	 * The key values match the last segment of the two proximity alert action strings, "inmode"
	 * and "outmode".
	 */
	public static final String KEY_DANGER_ZONE = "inmode";
	public static final String KEY_SAFE_ZONE = "outmode";
	public static final String ZONE_MODE_DANGER = "zone.mode.danger";
	public static final String ZONE_MODE_SAFE = "zone.mode.safe";
	
	public static final String EXTRA_DESCRIPTION = "RecordDescription";
	public static final String EXTRA_TITLE_NAME = "RecordTitleName";
	public static final String EXTRA_LAST_FIX_LOCATION = "MyLocationLastFixLocation";
	public static final String EXTRA_GPS_STATUS = "GpsStatus";
	
	/**
	 * Int forms of the zone modes, carried in EXTRA_PROXIMITY_DATA_ZONE_MODE.
	 */
	public static final int ZONE_MODE_OUTMODE	= 0;
	public static final int ZONE_MODE_INMODE	= 1;
	/**
	 * Sent in EXTRA_PROXIMITY_CONTROL_MODE to pick what a proximity control intent does with a
	 * zone.
	 */
	public static final int PROXIMITY_CONTROL_MODE_ADD		= 0;
	public static final int PROXIMITY_CONTROL_MODE_REMOVE	= 1;
	public static final int PROXIMITY_CONTROL_MODE_REMOVEALL= 2;
	public static final int PROXIMITY_CONTROL_MODE_UPDATE	= 3;
	
	// Actions
    public static final String ACTION_PROXIMITY_ON					= "com.obdalix.aboveroad.proximity.on";
    /**
     * Each action is a unique string. Sender and receiver must use the same constant, or the
     * broadcast is never matched.
     */
    public static final String ACTION_PROXIMITY_OFF					= "com.obdalix.aboveroad.proximity.off";
    public static final String ACTION_PROXIMITY_DATA				= "com.obdalix.aboveroad.proximity.data";
    public static final String ACTION_ROUTING_ON					= "com.obdalix.aboveroad.routing.on";
    public static final String ACTION_ROUTING_OFF					= "com.obdalix.aboveroad.routing.off";
    public static final String ACTION_CONTINUE						= "com.obdalix.aboveroad.continue";
    public static final String ACTION_PROXIMITY_ALERT_SAFE_ZONE		= "com.obdalix.aboveroad.outmode";
    public static final String ACTION_PROXIMITY_ALERT_DANGER_ZONE	= "com.obdalix.aboveroad.inmode";
    public static final String ACTION_SHARED_PREFERENCE_SET         = "com.obdalix.aboveroad.shared.preference.set";
    public static final String ACTION_NOTIFY						= "com.obdalix.aboveroad.notify";
    
    /**
     * Keys for the payload that goes with the proximity actions.
     */
    public static final String EXTRA_PROXIMITY_CONTROL_MODE			= "extra.proximity.control.mode";
    public static final String EXTRA_PROXIMITY_DATA_ELOCATION		= "extra.proximity.data.elocation";
    public static final String EXTRA_PROXIMITY_DATA_CLOCATION		= "extra.proximity.data.clocation";
    public static final String EXTRA_PROXIMITY_DATA_ZONE_INDEX		= "extra.proximity.data.zone.index";
    public static final String EXTRA_PROXIMITY_DATA_ZONE_MODE		= "extra.proximity.data.zone.mode";
    
    /**
     * Request codes for camera intents. They must stay distinct so that a result can be mapped
     * back to its capture type.
     */
    public final static int REQUEST_IMAGE_CAPTURE = 0;
    public final static int REQUEST_VIDEO_CAPTURE = 1;

    /**
     * Bundle keys for activity state that is saved and restored.
     */
    public static final String INSTANCE_CURRENT_URI = "InstanceCurrentUri";
    public static final String INSTANCE_CURRENT_ROUTE_ID = "InstanceCurrentRouteId";
    public static final String INSTANCE_EVENT_MODE = "InstanceEventMode";

    public static final String SHAREKEY_MAP_MODE_CHANGED = "MapModeChanged";

    /**
     * Paired string flags, stored where an event on/off value is needed.
     */
    public static final String EVENT_TRUE = "EventTrue";
    public static final String EVENT_FALSE = "EventFalse";

    /**
     * Zone transition labels, for entering, leaving or expiry of a zone.
     */
    public static final String ZONE_ENTER  = "enter";
    public static final String ZONE_OUT    = "out";
    public static final String ZONE_EXPIRE = "expire";
    
    /**
     * Notification ids. Posting again with the same id replaces the earlier notification rather
     * than adding one.
     */
    public static final int NOTIFY_OVEROAD_RUNNING = 0;
    public static final int NOTIFY_OVEROAD_ZONE_ALERT  = 1;

    /**
     * Kinds of event that can be attached to a record, matching the storage folders above.
     */
    public static final int EVENT_NOTE = 0;
    public static final int EVENT_PICTURE = 1;
    public static final int EVENT_VIDEO = 2;
    public static final int EVENT_VOICE = 3;
    
    //handler kind.
    public static final int HANDLE_RECORD_START				= 0;
    /**
     * Message "what" codes. Each must stay unique, since a handler tells messages apart only by
     * this number.
     */
    public static final int HANDLE_RECORD_STOP				= 1;
    public static final int HANDLE_RECORD_CONTINUE			= 2;
    public static final int HANDLE_LOCATION_CHANGED			= 3;
    public static final int HANDLE_MY_LOCATION_TAPPING		= 4;
    public static final int HANDLE_ITEM_OVERLAY_TAPPING		= 5;
    public static final int HANDLE_ZONE_OVERLAY_TAPPING		= 6;
    public static final int HANDLE_PROVIDER_AVAILABLE		= 7;
    public static final int HANDLE_PROVIDER_OUT_OF_SERVICE	= 8;
    public static final int HANDLE_PROVIDER_TEMPORARILY		= 9;
    public static final int HANDLE_GPS_STATUS_CHANGED		= 10;
    public static final int HANDLE_MY_LOC_FIRST_FIX			= 11;
    
    /**
     * SharedPreferences keys. Renaming one loses the value already saved under the old key.
     */
    public static final String SHAREKEY_LAST_USED_KMLID = "LastUsedKmlId";
    public static final String SHAREKEY_HELP_VERSION_SHOWN = "HelpVersionShown";

}
