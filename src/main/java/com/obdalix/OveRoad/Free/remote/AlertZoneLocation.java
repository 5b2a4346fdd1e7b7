/*
 * Extends a platform Location with zone data (a mode, a radius in metres, an expiration time and
 * two intents), so one object holds both a circle's centre and the alert settings attached to it.
 * isInProximity tests a fix against that circle, and widens the circle to the fix's accuracy when
 * the accuracy is larger. The parcel constructor, reached through CREATOR, and writeToParcel carry
 * these extra fields after the base Location fields, so a zone can cross a binder boundary.
 */
package com.obdalix.OveRoad.Free.remote;

import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class AlertZoneLocation extends Location {
    public static final String KEY_MODE = "mode";
    public static final String KEY_RADIUS = "radius";
    public static final String KEY_INTENT = "intent";
    public static final String KEY_EXPIRATION = "expiration";
    public static final String KEY_PENDING_INTENT = "pendingIntent";

    private int mode;
    private float radius;
    private Intent intent;
    /**
     * ZoneListener treats -1 as never expiring. Any other value is compared with
     * System.currentTimeMillis(), so it is an absolute wall-clock time in milliseconds.
     */
    private long expiration;
    private PendingIntent pendingIntent;

    public AlertZoneLocation(String provider) {
        super(provider);
    }

    public AlertZoneLocation(Parcel in) {
        super(in.readString());
        super.setTime(in.readLong());
        super.setLatitude(in.readDouble());
        super.setLongitude(in.readDouble());
        // each "has" flag is skipped; the value that follows is always read and applied
        in.readInt();
        super.setAltitude(in.readDouble());
        in.readInt();
        super.setSpeed(in.readFloat());
        in.readInt();
        super.setBearing(in.readFloat());
        in.readInt();
        super.setAccuracy(in.readFloat());
        super.setExtras(in.readBundle());
        // The five zone fields are read in exactly the order writeToParcel writes them after the
        // base fields. Changing one side without the other shifts every later value.
        this.mode = in.readInt();
        this.radius = in.readFloat();
        this.intent = in.readParcelable(Intent.class.getClassLoader());
        this.pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
        this.expiration = in.readLong();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getRadius() {
        return this.radius;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public long getExpiration() {
        return this.expiration;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public PendingIntent getPendingIntent() {
        return this.pendingIntent;
    }

    /**
     * The local named radius holds the distance in metres from this zone's centre to the fix. The
     * circle is stretched to the fix's accuracy when that is larger: with radius 50 and accuracy
     * 80, a fix 70 m away counts as inside because 70 <= 80.
     */
    public boolean isInProximity(Location destLocation) {
        double radius = this.distanceTo(destLocation);
        float acc = destLocation.getAccuracy();
        return radius <= Math.max(this.getRadius(), acc);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.mode);
        parcel.writeFloat(this.radius);
        parcel.writeParcelable(this.intent, 0);
        parcel.writeParcelable(this.pendingIntent, 0);
        parcel.writeLong(this.expiration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AlertZoneLocation))
            return false;
        AlertZoneLocation zone = (AlertZoneLocation) o;
        // Two zones with the same centre are equal whatever their radius, mode or expiration.
        // ZoneListener's list remove and indexOf go through this, so they match the first zone
        // with that centre.
        if ((zone.getLatitude() == this.getLatitude()) && (zone.getLongitude() == this.getLongitude())) {
            return true;
        } else
            return super.equals(o);
    }

    /**
     * Required by the Parcelable contract to rebuild zones from a parcel, as readParcelable does.
     */
    public static final Parcelable.Creator<AlertZoneLocation> CREATOR =
            new Parcelable.Creator<AlertZoneLocation>() {
                public AlertZoneLocation createFromParcel(Parcel in) {
                    return new AlertZoneLocation(in);
                }

                public AlertZoneLocation[] newArray(int size) {
                    return new AlertZoneLocation[size];
                }
            };
}
