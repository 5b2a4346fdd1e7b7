/*
 * Keeps a list of circular alert zones, tracks which of them the device is currently inside, and
 * tells registered binder clients when a location fix moves it in or out of one. Clients manage
 * zones and callbacks through the zoneLocation binder, and index arguments refer to positions in
 * the zone list in insertion order. On each fix, onLocationChanged ignores network fixes once GPS
 * has delivered one, then walks the list. It collects expired zones, compares each live zone's
 * containment with the entered set and broadcasts any change. Expired zones are removed only after
 * the walk.
 */
package com.obdalix.OveRoad.Free.remote;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.obdalix.OveRoad.Free.OveRoadConstant;

import java.util.ArrayList;
import java.util.HashSet;

public class ZoneListener implements LocationListener {
    private ArrayList<AlertZoneLocation> mProximityZoneList;
    /**
     * Holds the zones that earlier fixes placed the device inside, so an alert fires only when
     * that state changes.
     */
    private HashSet<AlertZoneLocation> mProximitiesEntered;
    private RemoteCallbackList<ZoneServiceCallback> mCallback;
    public ZoneService.Stub zoneLocation = new ZoneService.Stub() {
        @Override
        public void registerCallback(ZoneServiceCallback zone) throws RemoteException {
            if (zone != null)
                mCallback.register(zone);
        }

        @Override
        public void unregisterCallback(ZoneServiceCallback zone) throws RemoteException {
            if (zone != null)
                mCallback.unregister(zone);
        }

        @Override
        public void addProximity(Location centerLoc, Location edgeLoc, int mode) throws RemoteException {
            addProximityAlertZone(centerLoc, edgeLoc, mode);
        }

        @Override
        public void removeProximity(int index) throws RemoteException {
            // index must lie within the zone list, otherwise get throws IndexOutOfBoundsException.
            removeProximityAlertZone(mProximityZoneList.get(index));
        }

        @Override
        public void updateProximity(int index, Location edgeLoc) throws RemoteException {
            updateProximityAlertZone(mProximityZoneList.get(index), edgeLoc);
        }

        @Override
        public void removeAllProximity() throws RemoteException {
            removeAllProximityAlertZone();
        }
    };

    private boolean isGpsAvailable;
    /**
     * Holds the event key for the zone being examined; an empty string means there is nothing to
     * broadcast.
     */
    private String proximityEntering;

    public ZoneListener() {
        mProximityZoneList = new ArrayList<AlertZoneLocation>();
        mProximitiesEntered = new HashSet<AlertZoneLocation>();
        mCallback = new RemoteCallbackList<ZoneServiceCallback>();
        isGpsAvailable = false;
        proximityEntering = "";
    }

    private void addProximityAlertZone(Location centerLoc, Location edgeLoc, int mode) {
        AlertZoneLocation alertLocation = new AlertZoneLocation(LocationManager.GPS_PROVIDER);
        alertLocation.setLatitude(centerLoc.getLatitude());
        alertLocation.setLongitude(centerLoc.getLongitude());

        AlertZoneLocation rangeLocation = new AlertZoneLocation(LocationManager.GPS_PROVIDER);
        rangeLocation.setLatitude(edgeLoc.getLatitude());
        rangeLocation.setLongitude(edgeLoc.getLongitude());

        // The radius is the distance in metres from the centre to the edge point; for example, an
        // edge 200 m east of the centre gives a 200 m circle. Only the latitude and longitude of
        // the two points are used.
        float radius = alertLocation.distanceTo(rangeLocation);
        alertLocation.setRadius(radius);
        alertLocation.setMode(mode);
        // -1 marks a zone that never expires.
        alertLocation.setExpiration(-1);

        mProximityZoneList.add(alertLocation);
    }

    private void removeAllProximityAlertZone() {
        mProximityZoneList.clear();
    }

    private void removeProximityAlertZone(AlertZoneLocation alert) {
        if (alert != null) {
            mProximityZoneList.remove(alert);
        }
    }

    private void updateProximityAlertZone(AlertZoneLocation alert, Location edgeLoc) {
        // A new zone object replaces the old one. It keeps the old centre, mode, expiration and
        // intent, with a radius measured to the new edge point.
        AlertZoneLocation location = new AlertZoneLocation(alert.getProvider());
        location.setLatitude(alert.getLatitude());
        location.setLongitude(alert.getLongitude());
        float[] result = new float[1];
        Location.distanceBetween(alert.getLatitude(), alert.getLongitude(), edgeLoc.getLatitude(), edgeLoc.getLongitude(), result);
        location.setRadius(result[0]);
        location.setMode(alert.getMode());
        location.setExpiration(alert.getExpiration());
        location.setIntent(alert.getIntent());
        // indexOf goes by AlertZoneLocation.equals, so it finds the first zone with the same
        // centre.
        int pos = mProximityZoneList.indexOf(alert);
        mProximityZoneList.set(pos, location);
        // Dropping the old zone from the entered set makes the next fix treat the resized zone as
        // not yet entered, so an enter alert is sent again if the device is inside it.
        mProximitiesEntered.remove(alert);
    }

    @Override
    public void onLocationChanged(Location loc) {
        // After one GPS fix, network fixes are ignored until GPS is reported disabled or not
        // available.
        if (loc.getProvider().equals(LocationManager.GPS_PROVIDER))
            isGpsAvailable = true;

        if (isGpsAvailable && loc.getProvider().equals(LocationManager.NETWORK_PROVIDER))
            return;

        long now = System.currentTimeMillis();
        ArrayList<AlertZoneLocation> proximitiesExpired = null;
        for (int i = 0, p = mProximityZoneList.size(); i < p; i++) {

            final AlertZoneLocation proximity = mProximityZoneList.get(i);

            long expiration = proximity.getExpiration();

            // Expired zones are only collected here, because removing them inside this loop would
            // shift the indexes it walks.
            if ((expiration != -1) && (now > expiration)) {
                if (proximitiesExpired == null) {
                    proximitiesExpired = new ArrayList<AlertZoneLocation>();
                }
                proximitiesExpired.add(proximity);
                proximityEntering = OveRoadConstant.ZONE_EXPIRE;

            } else {

                boolean entered = mProximitiesEntered.contains(proximity);
                boolean inProximity = proximity.isInProximity(loc);

                // An alert fires only on a change: outside to inside sends ZONE_ENTER, inside to
                // outside sends ZONE_OUT, and no change sends nothing. For example, with radius
                // 100 m, a fix 120 m away with accuracy 30 m is outside, so a zone in the entered
                // set is removed from it and ZONE_OUT is sent.
                if (!entered && inProximity) {
                    mProximitiesEntered.add(proximity);
                    proximityEntering = OveRoadConstant.ZONE_ENTER;
                } else if (entered && !inProximity) {
                    mProximitiesEntered.remove(proximity);
                    proximityEntering = OveRoadConstant.ZONE_OUT;
                }

                if (proximityEntering.length() > 0) {
                    // beginBroadcast and finishBroadcast must be paired. A client that throws
                    // RemoteException is logged, and the remaining clients still receive the
                    // event.
                    final int callbacks = mCallback.beginBroadcast();
                    for (int j = 0; j < callbacks; j++) {
                        try {
                            mCallback.getBroadcastItem(j).zoneAlertCallback(proximityEntering, proximity.getMode());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    mCallback.finishBroadcast();
                    // Cleared so that the next zone starts with no pending event.
                    proximityEntering = "";
                }
            }
        }

        if (proximitiesExpired != null) {
            for (int i = 0, p = proximitiesExpired.size(); i < p; i++) {
                AlertZoneLocation proximity = proximitiesExpired.get(i);
                // An expired zone is removed from both the entered set and the zone list.
                mProximitiesEntered.remove(proximity);
                removeProximityAlertZone(proximity);
            }
        }
    }

    @Override
    public void onProviderDisabled(String p) {
        if (p.equals(LocationManager.GPS_PROVIDER))
            isGpsAvailable = false;
    }

    @Override
    public void onProviderEnabled(String p) {

    }

    @Override
    public void onStatusChanged(String p, int status, Bundle extras) {
        if (p.equals(LocationManager.GPS_PROVIDER)) {
            // Any GPS status other than AVAILABLE lets network fixes through again.
            if (status != LocationProvider.AVAILABLE)
                isGpsAvailable = false;
        }
    }
}
