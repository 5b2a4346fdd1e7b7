/*
 * Mutable holder for the text of one weather reading or forecast day. Most setters store the value
 * as given. Four of them change it on the way in, so each getter returns the changed form: the two
 * temperatures get a unit suffix, humidity keeps only the text after its colon, and the icon path
 * is made into a full URL.
 */
package com.obdalix.OveRoad.Free;

public class WeatherValue {
	private String conditionData;
	private String tempF;   		// Fahrenheit temp
	private String tempC;   		// Celsius temp
	private String humidityData;   	// Humidity 
	private String iconData;   		// icon URL on www.google.com
	private String windConditionData;   // Wind condition
	
	private String dayofweekData;	// Day of week
	private String lowData;
	private String highData;
	
	public String getConditionData() {
		return conditionData;
	}
	public void setConditionData(String conditionData) {
		this.conditionData = conditionData;
	}
	
	public String getTempF() {
		return tempF;
	}
	
	public void setTempF(String tempF) {
		// For example "72" is stored as "72 F", and a null input becomes "null F".
		this.tempF = tempF + " F";
	}
	
	public String getTempC() {
		return tempC;
	}
	
	public void setTempC(String tempC) {
		this.tempC = tempC + " C";
	}
	
	public String getHumidityData() {
		return humidityData;
	}
	
	public void setHumidityData(String humidityData) {
		// Keeps only the text between the first and second colon. "Humidity: 65%" becomes " 65%",
		// with the leading space kept. Input with no colon throws ArrayIndexOutOfBoundsException.
		this.humidityData = humidityData.split(":")[1];
	}
	
	public String getIconData() {
		return iconData;
	}
	
	public void setIconData(String iconData) {
		this.iconData = "http://www.google.com" + iconData;
	}
	
	public String getWindConditionData() {
		return windConditionData;
	}
	
	public void setWindConditionData(String windConditionData) {
		this.windConditionData = windConditionData;
	}
	
	public String getDayofweekData() {
		return dayofweekData;
	}
	
	public void setDayofweekData(String dayofweekData) {
		this.dayofweekData = dayofweekData;
	}
	
	public String getLowData() {
		return lowData;
	}
	
	public void setLowData(String lowData) {
		this.lowData = lowData;
	}
	
	public String getHighData() {
		return highData;
	}
	
	public void setHighData(String highData) {
		this.highData = highData;
	}
	
}
