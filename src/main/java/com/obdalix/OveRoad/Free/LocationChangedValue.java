/*
 * A Location that also carries a running total distance and a total calorie value, each a plain
 * float field read and written through its getter and setter.
 */
package com.obdalix.OveRoad.Free;

import android.location.Location;

public class LocationChangedValue extends Location {

	private float totalDistance;
	private float totalCalorie;
	
	public LocationChangedValue(String provider) {
		super(provider);
	}
	
	public void setTotalDistance(float totalDistance) {
		this.totalDistance = totalDistance;
	}
	
	public float getTotalDistance() {
		return totalDistance;
	}
	
	public void setTotalCalorie(float totalCalorie) {
		this.totalCalorie = totalCalorie;
	}
	
	public float getTotalCalorie() {
		return totalCalorie;
	}
}
