/*
 * Holds one background run's output in four plain fields written by setters and read back by
 * getters; nothing here checks, converts or combines the values.
 */
package com.obdalix.OveRoad.Free.map;

/**
 * What one AsyncGeoCoder run hands from doInBackground to onPostExecute. Only the fields of the
 * run's mode are set; the others keep their defaults (null strings, image id 0).
 */
public class AsyncResult {
	private String address;
	private int weatherImage;		// drawable resource id of the weather icon
	private String temperature;		// with its unit, e.g. "21 C"
	/**
	 * Kept exactly as the run passes it; no unit or format is applied in this class.
	 */
	private String humidity;
	
	public String getAddress() {
		return address;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public int getWeatherImage() {
		return weatherImage;
	}
	
	public void setWeatherImage(int weatherImage) {
		this.weatherImage = weatherImage;
	}
	
	public String getTemperature() {
		return temperature;
	}
	
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	
	public String getHumidity() {
		return humidity;
	}
	
	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}
}
