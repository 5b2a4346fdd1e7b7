/*
 * Runs as a started Android service whose start intent action picks one task: start or stop route
 * recording, turn zone alerts on or off, pass a zone request on, or reload user settings. Route
 * recording binds a remote route service and registers a callback. Each accepted location fix
 * updates running distance and calorie totals, stores a database row, and posts the updated values
 * to the application's handler. Zone mode binds a remote zone service and forwards add, remove and
 * update requests to it, queuing them until the connection exists. Zone enter and exit alerts
 * raise or cancel one notification, depending on the zone's mode.
 */
package com.obdalix.OveRoad.Free.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.obdalix.OveRoad.Free.LocationChangedValue;
import com.obdalix.OveRoad.Free.OveRoadApplication;
import com.obdalix.OveRoad.Free.OveRoadConstant;
import com.obdalix.OveRoad.Free.R;
import com.obdalix.OveRoad.Free.db.DatabaseAdapter;
import com.obdalix.OveRoad.Free.remote.RemoteService;
import com.obdalix.OveRoad.Free.remote.RouteService;
import com.obdalix.OveRoad.Free.remote.RouteServiceCallback;
import com.obdalix.OveRoad.Free.remote.ZoneService;
import com.obdalix.OveRoad.Free.remote.ZoneServiceCallback;

import java.util.ArrayList;

public class OveRoadService extends Service {
    ////////////////////////////////////////////////// routing mode
    public static boolean isRouteOn = false;
    /**
     * Both mode flags are public and static, so they outlive any one instance of this service;
     * onDestroy resets both to false.
     */
    public static boolean  isProximityOn = false;

    /**
     * Re-fetched from the application on every onStart, before any action is handled.
     */
    private DatabaseAdapter mDatabase;
    private SharedPreferences mPreferences;

    /**
     * These three hold user settings and are filled by sharedPreferencesValueSet. Weight is parsed
     * as an integer in currentCalorie, activity picks the calorie factor, and the unit must be
     * "m", "km" or "mile".
     */
    private String sharedValue_weight;
    private String sharedValue_activity; 
    private String sharedValue_distanceUnit;

    /**
     * The application's handler; it receives the record start and stop messages and every accepted
     * location update.
     */
    private Handler mHandler;

    private float lastSpeed;
    /**
     * A single value object reused for every update; it is created on the first accepted fix and
     * dropped by routeValueInit.
     */
    private LocationChangedValue loc;
    /**
     * The previous accepted fix; null means the next fix starts a new route and adds no distance.
     */
    private Location mCurrentLocation;
    /**
     * The total and the last segment are in metres, whatever unit is shown; mSectorDistance also
     * feeds the calorie step.
     */
    private float mTotalDistance;
    private float mSectorDistance;
    private float mTotalCalorie;

    private RouteService routeService;


    /**
     * Runs on every startService call, so the database, preferences and handler are set before any
     * action runs. A null intent or an action not listed below does nothing more. Putting the
     * constant first means a null action simply fails each comparison.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mDatabase = ((OveRoadApplication) getApplication()).getDatabase();
        mHandler = ((OveRoadApplication) getApplication()).getHandler();
    
        if(intent != null) {
            String action = intent.getAction();
            if(OveRoadConstant.ACTION_ROUTING_ON.equalsIgnoreCase(action)) {
                bindRouteServiceOn(intent);
            }else if(OveRoadConstant.ACTION_ROUTING_OFF.equalsIgnoreCase(action)) {
                bindRouteServiceOff();
            }else if(OveRoadConstant.ACTION_PROXIMITY_ON.equalsIgnoreCase(action)) {
                bindZoneServiceOn();
            }else if(OveRoadConstant.ACTION_PROXIMITY_OFF.equalsIgnoreCase(action)) {
                bindZoneServiceOff();
            }else if(OveRoadConstant.ACTION_PROXIMITY_DATA.equalsIgnoreCase(action)) {
                bindZoneServiceData(intent);
            }else if(OveRoadConstant.ACTION_SHARED_PREFERENCE_SET.equalsIgnoreCase(action)) {
                sharedPreferencesValueSet();
            }
        }
    }

    ////////////////////////////////////////////////// routing mode
    private boolean bindRouteService = false;
    /**
     * Set up once, but bindRouteServiceOff leaves it bound, so routing can be turned off and on
     * again without rebinding.
     */
    private ServiceConnection routeConn = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            routeService = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            routeService = RouteService.Stub.asInterface(service);
            try {
                // After this the remote service pushes fixes into routeCallback; nothing is
                // recorded before the connection completes.
                routeService.registerCallback(routeCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    private RouteServiceCallback.Stub routeCallback = new RouteServiceCallback.Stub() {

        @Override
        public void onLocationChanged(Location location)
                throws RemoteException {
            
            // The route connection stays open after routing is switched off, so this flag is what
            // stops fixes from being recorded.
            if(isRouteOn) {
                if(loc == null) {
                    loc = new LocationChangedValue(LocationManager.GPS_PROVIDER);
                }

                // Fixes are accepted only while the speed changes by less than 99 from the last
                // accepted fix, so sudden speed jumps are dropped. lastSpeed is reset to 0, so
                // the first fix of a session needs a speed below 99.
                if(Math.abs((lastSpeed - location.getSpeed())) < 99) {
                    lastSpeed = location.getSpeed();
                    // totalDistanceTo must run before currentCalorie, because it sets
                    // mSectorDistance, which the calorie step reads. On the first fix after a
                    // reset it only stores the fix, so both distance and added calories are 0.
                    loc.setTotalDistance(currentDistance(totalDistanceTo(location)));
                    loc.setTotalCalorie(currentCalorie());
                    loc.setLatitude(location.getLatitude());
                    loc.setLongitude(location.getLongitude());
                    loc.setSpeed(location.getSpeed());

                    // Runs after the totals are updated, so the row holds the distance in metres
                    // and the calorie total that include this fix.
                    insertRouteData(location);

                    // The message carries the updated loc.
                    Message msg = mHandler.obtainMessage();
                    msg.what = OveRoadConstant.HANDLE_LOCATION_CHANGED;
                    msg.obj  = loc;
                    mHandler.sendMessage(msg);
                }
            }
        }
    };

    
    /**
     * Binds only if no bind was requested earlier in this service's life. Settings are loaded
     * before the flag turns on, so the first callback already has a unit, weight and activity.
     */
    private void bindRouteServiceOn(Intent intent) {
        if(!isRouteOn) {
            if(!bindRouteService) {
                Intent sIntent = new Intent(RemoteService.ACTION_ROUTE);
                bindService(sIntent, routeConn, Context.BIND_AUTO_CREATE);
            }
            sharedPreferencesValueSet();
            
            isRouteOn = true;
            bindRouteService = true;
            mHandler.sendEmptyMessage(OveRoadConstant.HANDLE_RECORD_START);
        }
    }
    
    /**
     * The flag is cleared first so callbacks are dropped, then the handler is told and the totals
     * are reset; the remote connection is kept.
     */
    private void bindRouteServiceOff() {
        if(isRouteOn) {
            isRouteOn = false;
            mHandler.sendEmptyMessage(OveRoadConstant.HANDLE_RECORD_STOP);
            routeValueInit();
        }
    }

    @Override
    public void onDestroy() {
        // Each unbind runs only if its remote service was bound. A later start binds again.
        unbindRouteService();
        unbindZoneService();
        isRouteOn = false;
        isProximityOn = false;
        super.onDestroy();
    }
    
    /**
     * The callback is unregistered only if the connection has completed, but unbindService runs
     * whenever a bind was requested.
     */
    private void unbindRouteService() {
        if(bindRouteService) {
            try {
                if(routeService != null) routeService.unregisterCallback(routeCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(routeConn);
            bindRouteService = false;
        }
    }
    
    /**
     * Puts all per-route state back to zero, so the next recording starts with no distance, no
     * calories and no previous fix.
     */
    private void routeValueInit() {
        lastSpeed = 0;
        loc = null;
        
        mCurrentLocation = null;
        mTotalDistance   = 0;
        mSectorDistance  = 0;
        mTotalCalorie    = 0;
    }
    
    /**
     * Adds the straight-line distance from the previous fix to the running total. For example,
     * fixes A, then B 50 m away, then C 30 m further return 0, 50 and 80, with mSectorDistance
     * becoming 50 and then 30.
     */
    private float totalDistanceTo(Location location) {
        float totalDistance = 0;

        if(mCurrentLocation == null) {
            mCurrentLocation = location;
        } else {
            mSectorDistance = mCurrentLocation.distanceTo(location);
            mTotalDistance += mSectorDistance;
            mCurrentLocation = location;
            totalDistance = mTotalDistance;
        }
        return totalDistance;
    }
    
    /**
     * Turns metres into the chosen unit: 2500 m gives 2500 for "m", 2.5 for "km" and about 1.553
     * for "mile". Any other unit string yields 0.
     */
    private float currentDistance(float value) {
        float current = 0;
        if(sharedValue_distanceUnit.equals("m")) {
            current = value;
        }else if(sharedValue_distanceUnit.equals("km")){
            current = (value / 1000);
        }else if(sharedValue_distanceUnit.equals("mile")){
            current = (value / 1000) * 0.6213712f;
        }
        return current;
    }
    
    /**
     * Adds weight times the last segment over 779.9, scaled by activity. With a weight of 70 and a
     * 100 m segment the base is about 8.98; Running doubles it to about 17.95, and Car divides it
     * to about 0.038. A zero segment or an unknown activity adds nothing, and a weight that is not
     * an integer string makes parseInt throw NumberFormatException.
     */
    private float currentCalorie() {
        float changedValue = 0;
        int defWeight = Integer.parseInt(sharedValue_weight);
        
        float standardValue = (defWeight * mSectorDistance) / 779.9f;
        
        if(0 < standardValue) {
            if(sharedValue_activity.equals("Walk")) {
                changedValue = standardValue;
            }else if(sharedValue_activity.equals("Hiking")) {
                changedValue = standardValue * 1.4f;
            }else if(sharedValue_activity.equals("Running")) {
                changedValue = standardValue * 2f;
            }else if(sharedValue_activity.equals("Climbing")) {
                changedValue = standardValue * 2.2f;
            }else if(sharedValue_activity.equals("Bicycle")) {
                changedValue = standardValue / 3.3f;
            }else if(sharedValue_activity.equals("Car")) {
                changedValue = standardValue / 233.3f;
            }
            mTotalCalorie += changedValue;
        }    
        return mTotalCalorie;
    }
    
    private void insertRouteData(Location loc) {
        // Ties each point to the record whose id the application last used, so points are grouped
        // per recording.
        long recordId = ((OveRoadApplication) getApplication()).getLastUseKmlId();
        mDatabase.InsertRoute(loc.getLatitude(), loc.getLongitude(), loc.getAltitude(),
                loc.getSpeed(), loc.getBearing(), loc.getAccuracy(), mTotalDistance,
                System.currentTimeMillis(), OveRoadConstant.EVENT_FALSE, sharedValue_activity, mTotalCalorie, recordId);
    }
    
    /**
     * Keys and defaults come from string resources. This runs when routing starts and on the
     * settings action, so a change made during a route applies to the fixes that follow.
     */
    private void sharedPreferencesValueSet() {
        sharedValue_weight = mPreferences.getString(getString(R.string.AttributeKeyWeight),
                getString(R.string.DefaultValueWeight));
        
        sharedValue_activity = mPreferences.getString(getString(R.string.AttributeKeyActivity),
                getString(R.string.DefaultValueActivity));
        
        sharedValue_distanceUnit = mPreferences.getString(getString(R.string.AttributeKeyDistanceUnit),
                getString(R.string.DefaultValueDistanceUnit));
    }


    //////////////////////////////////////////////////  zone mode  
    private boolean bindZoneService = false;
    /**
     * Null until the zone connection completes and again after a disconnect; bindZoneServiceData
     * relies on that to decide whether to queue.
     */
    private ZoneService zoneService;
    /**
     * These five lists run in parallel: the same index in each describes one queued request, and a
     * replay reads only the fields its control mode needs.
     */
    private ArrayList<Location> cLocList = new ArrayList<Location>();
    private ArrayList<Location> eLocList = new ArrayList<Location>();
    private ArrayList<Integer> zoneModeList = new ArrayList<Integer>();
    private ArrayList<Integer> zoneIndexList = new ArrayList<Integer>();
    private ArrayList<Integer> controlModeList = new ArrayList<Integer>();
    
    private ServiceConnection zoneConn = new ServiceConnection() {
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
            zoneService = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            zoneService = ZoneService.Stub.asInterface(service);
            try {
                // The callback is registered before the replay, so alerts for zones added in the
                // replay are not missed.
                zoneService.registerCallback(zoneCallback);
                
                // replay requests queued while the zone service was not yet bound
                if(controlModeList.size() > 0) {
                    // Queued requests are replayed in the order they arrived; an unknown control
                    // mode is skipped.
                    for(int i=0; i < controlModeList.size(); i++) {
                        switch (controlModeList.get(i)) {
                        case OveRoadConstant.PROXIMITY_CONTROL_MODE_ADD:
                            zoneService.addProximity(cLocList.get(i), eLocList.get(i), zoneModeList.get(i));
                            break;
                        case OveRoadConstant.PROXIMITY_CONTROL_MODE_REMOVE:
                            zoneService.removeProximity(zoneIndexList.get(i));
                            break;
                        case OveRoadConstant.PROXIMITY_CONTROL_MODE_REMOVEALL:
                            zoneService.removeAllProximity();
                            break;
                        case OveRoadConstant.PROXIMITY_CONTROL_MODE_UPDATE:
                            zoneService.updateProximity(zoneIndexList.get(i), eLocList.get(i));
                            break;
                        default:
                            break;
                        }
                    }
                    // A RemoteException during the replay jumps to the catch before these clears
                    // run, so the queue then keeps all its entries.
                    cLocList.clear();
                    eLocList.clear();
                    zoneModeList.clear();
                    zoneIndexList.clear();
                    controlModeList.clear();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Alerts that arrive while zone mode is off are dropped; the zone service stays bound.
     */
    private ZoneServiceCallback.Stub zoneCallback = new ZoneServiceCallback.Stub() {
        
        @Override
        public void zoneAlertCallback(String enteringName, int zoneMode)
                throws RemoteException {
            
            if(isProximityOn) {
                notifyAlertZone(enteringName, zoneMode);
            }
        }
    };
    
    /**
     * Returning null means clients cannot bind to this service and can only drive it with start
     * intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    

    /**
     * Binds at most once per service life. Queued requests are sent later by zoneConn when the
     * connection completes.
     */
    private void bindZoneServiceOn() {
        if(!isProximityOn) {
            if(!bindZoneService) {
                Intent sIntent = new Intent(RemoteService.ACTION_ZONE);
                bindService(sIntent, zoneConn, Context.BIND_AUTO_CREATE);
            }
            
            isProximityOn = true;
            bindZoneService = true;
        }
    }
    
    /**
     * Only clears the flag; the zone connection and the zones already sent stay in place, and
     * their alerts are ignored.
     */
    private void bindZoneServiceOff() {
        if(isProximityOn) {
            isProximityOn = false;
        }
    }

    
    /**
     * Unbinds the same way as the route connection: the callback is unregistered only if
     * connected, and the unbind happens whenever a bind was requested.
     */
    private void unbindZoneService() {
        if(bindZoneService) {
            try {
                if(zoneService != null) zoneService.unregisterCallback(zoneCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            unbindService(zoneConn);
            bindZoneService = false;
        }
    }
    
    /**
     * Missing integer extras read as 0. The extras are read before the try block, so only a
     * failure inside the switch can reach the catches below.
     */
    private void bindZoneServiceData(Intent intent) {
        
        Location cLoc = intent.getExtras().getParcelable(OveRoadConstant.EXTRA_PROXIMITY_DATA_CLOCATION);
        Location eLoc = intent.getExtras().getParcelable(OveRoadConstant.EXTRA_PROXIMITY_DATA_ELOCATION);
        int zoneMode = intent.getExtras().getInt(OveRoadConstant.EXTRA_PROXIMITY_DATA_ZONE_MODE);
        int zoneIndex = intent.getExtras().getInt(OveRoadConstant.EXTRA_PROXIMITY_DATA_ZONE_INDEX);
        int controlMode = intent.getExtras().getInt(OveRoadConstant.EXTRA_PROXIMITY_CONTROL_MODE);
        
        try {
            // Control modes that match no case are ignored and are not queued.
            switch (controlMode) {
            case OveRoadConstant.PROXIMITY_CONTROL_MODE_ADD:
                zoneService.addProximity(cLoc, eLoc, zoneMode);
                break;
            case OveRoadConstant.PROXIMITY_CONTROL_MODE_REMOVE:
                zoneService.removeProximity(zoneIndex);
                break;
            case OveRoadConstant.PROXIMITY_CONTROL_MODE_REMOVEALL:
                zoneService.removeAllProximity();
                break;
            case OveRoadConstant.PROXIMITY_CONTROL_MODE_UPDATE:
                zoneService.updateProximity(zoneIndex, eLoc);
                break;
            default:
                break;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch(NullPointerException e) {
            // zone service not connected yet; queue the request until it is
            cLocList.add(cLoc);
            eLocList.add(eLoc);
            zoneModeList.add(zoneMode);
            zoneIndexList.add(zoneIndex);
            controlModeList.add(controlMode);
        }
    }

    
    
    //////////////////////////////////////////////////  notification manager
    private NotificationManager mNotificationManager;

    /**
     * In-mode zones alert on entry and clear the alert on exit, while out-mode zones do the
     * reverse. Any other event name or zone mode does nothing.
     */
    private void notifyAlertZone(String enteringName, int zoneMode) {
        Intent dummyIntent = new Intent(OveRoadService.this, OveRoadService.class);
        // Tapping the alert starts this service with an intent that has no action, so onStart only
        // re-fetches its fields.
        PendingIntent contentIntent = PendingIntent.getService(OveRoadService.this, 0, dummyIntent, 0);

        
        // Uses the id releaseNotify cancels.
        int id = OveRoadConstant.NOTIFY_OVEROAD_ZONE_ALERT;
        int icon = R.drawable.waypoint2;
        switch (zoneMode) {
        case OveRoadConstant.ZONE_MODE_INMODE:
            if(enteringName.equals(OveRoadConstant.ZONE_ENTER)) {
                String tickerText = getString(R.string.notify_zone_in_mode_ticker_text);
                String title = getString(R.string.notify_zone_in_mode_title);
                String desc  = getString(R.string.notify_zone_in_mode_text);
                notify(contentIntent, id, icon, tickerText, title, desc);
            }else if(enteringName.equals(OveRoadConstant.ZONE_OUT)) {
                releaseNotify();
            }
            break;
        case OveRoadConstant.ZONE_MODE_OUTMODE:
            if(enteringName.equals(OveRoadConstant.ZONE_ENTER)) {
                releaseNotify();
            }else if(enteringName.equals(OveRoadConstant.ZONE_OUT)) {
                String tickerText = getString(R.string.notify_zone_out_mode_ticker_text);
                String title = getString(R.string.notify_zone_out_mode_title);
                String desc  = getString(R.string.notify_zone_out_mode_text);
                notify(contentIntent, id, icon, tickerText, title, desc);
            }
            break;
        default:
            break;
        }
        
    }

    /**
     * The manager is stored here, which means releaseNotify has no effect until one alert has been
     * shown. Reusing the same id replaces any alert already showing.
     */
    private void notify(PendingIntent contentIntent, int id, int icon, String tickerText, String title, String desc) {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
        if ((mNotificationManager != null) && (notification != null)) {
            notification.setLatestEventInfo(this, title, desc, contentIntent);
            // Tapping removes the alert, and a repeat post while it is still showing does not
            // sound or vibrate again.
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            mNotificationManager.notify(id, notification);
        }
    }
    
    /**
     * Removes the alert posted by notify under the same id, if any.
     */
    private void releaseNotify() {
        if(mNotificationManager != null) {
            mNotificationManager.cancel(OveRoadConstant.NOTIFY_OVEROAD_ZONE_ALERT);
        }
    }
  

}
