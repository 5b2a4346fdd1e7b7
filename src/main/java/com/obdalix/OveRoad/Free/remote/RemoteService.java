/*
 * Bound service that starts GPS updates for whichever client connects and returns a binder chosen
 * by the bind intent's action. The route action gets a RouteListener's binder and the zone action
 * gets a ZoneListener's binder. Updates are requested in onBind and removed in onUnbind, so a
 * listener receives fixes only between those two calls.
 */
package com.obdalix.OveRoad.Free.remote;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.obdalix.OveRoad.Free.R;

public class RemoteService extends Service {

    public static final String ACTION_ROUTE = "com.obdalix.OveRoad.Free.remote.route";
    public static final String ACTION_ZONE = "com.obdalix.OveRoad.Free.remote.zone";

    public static boolean isBind = false;

    private LocationManager mLocationManager;
    private SharedPreferences mPreferences;
    private RouteListener mRouteListener;
    private ZoneListener mZoneListener;

    public RemoteService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        IBinder binder = null;

        mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (ACTION_ROUTE.equals(action)) {
            mRouteListener = new RouteListener();
            // The interval and distance are stored as strings and parsed, defaulting to 1000 ms
            // and 5 m. A stored value that is not an integer makes parseInt throw
            // NumberFormatException.
            int minTime = Integer.parseInt(mPreferences.getString(this.getString(R.string.AttributeKeyIntervalMinTime), "1000"));
            int minDistance = Integer.parseInt(mPreferences.getString(this.getString(R.string.AttributeKeyIntervalMinDistance), "5"));
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, mRouteListener);
            binder = mRouteListener.routeLocation;
        } else if (ACTION_ZONE.equals(action)) {
            mZoneListener = new ZoneListener();
            // Zone tracking uses a fixed 1 s / 1 m interval instead of the stored preferences.
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mZoneListener);
            binder = mZoneListener.zoneLocation;
        }

        // Any other action leaves binder null, so the client gets no interface.
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Both listeners are checked because the fields keep whichever listener an earlier bind
        // created.
        if (mRouteListener != null)
            mLocationManager.removeUpdates(mRouteListener);

        if (mZoneListener != null)
            mLocationManager.removeUpdates(mZoneListener);

        return super.onUnbind(intent);
    }
}
