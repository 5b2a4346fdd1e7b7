/*
 * Acts as a location listener whose only work is passing fixes to remote clients over binder.
 * Clients add or drop callbacks through the routeLocation stub, which keeps them in one
 * RemoteCallbackList, and onLocationChanged walks a snapshot of that list. Provider enable,
 * disable and status events are ignored.
 */
package com.obdalix.OveRoad.Free.remote;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

/**
 * Passes each location fix on to every registered route callback.
 */
public class RouteListener implements LocationListener {
    private RemoteCallbackList<RouteServiceCallback> mCallback;
    /**
     * The binder through which clients add or drop their callbacks; a null argument is skipped
     * rather than registered.
     */
    public RouteService.Stub routeLocation = new RouteService.Stub() {
        @Override
        public void registerCallback(RouteServiceCallback route) throws RemoteException {
            if (route != null)
                mCallback.register(route);
        }

        @Override
        public void unregisterCallback(RouteServiceCallback route) throws RemoteException {
            if (route != null)
                mCallback.unregister(route);
        }
    };

    public RouteListener() {
        mCallback = new RemoteCallbackList<RouteServiceCallback>();
    }

    @Override
    public void onLocationChanged(Location loc) {
        // beginBroadcast must be paired with finishBroadcast. A callback that throws is logged,
        // and the remaining callbacks still get the fix.
        final int callbacks = mCallback.beginBroadcast();
        // callbacks counts the snapshot taken by beginBroadcast, so callbacks registered during
        // the loop wait for the next fix.
        for (int i = 0; i < callbacks; i++) {
            try {
                mCallback.getBroadcastItem(i).onLocationChanged(loc);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mCallback.finishBroadcast();
    }

    @Override
    public void onProviderDisabled(String p) {

    }

    @Override
    public void onProviderEnabled(String p) {

    }

    @Override
    public void onStatusChanged(String p, int status, Bundle extras) {

    }
}
