/*
 * Wraps android Geocoder to turn a Location into text, asking for at most one match per call. The
 * three methods share the same lookup and differ in what they build: every address line joined, a
 * locality, feature, country and road string, or just the locality. On IOException each prints the
 * stack trace and returns its value so far, which is still the empty start string. AsyncGeoCoder
 * calls these from doInBackground because the lookup can block on network I/O.
 */
package com.obdalix.OveRoad.Free.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class ReverseGeoCoder {
	
	private Geocoder mGeocoder;
	
	public ReverseGeoCoder(Context context) {
		mGeocoder = new Geocoder(context);
	}
	
	public String convertToAddressLine(Location location) {
    	
       String fullAddress = "";
       try {
			// 통상 위도 경도가 일치하면 하나의 행정구를 반환함
	        List<Address> resultLocationName = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
	        // 그래서 iterator 처리를 함
	        Iterator<Address> iResultLocationName = resultLocationName == null ? null : resultLocationName.iterator();
	        // 행정명을 getAddressLine()을 사용해서 fullAddress에 저장한다.
		    if(iResultLocationName != null && iResultLocationName.hasNext()) {
			    Address dongNara = iResultLocationName.next();
			    int indexMaxAddress = dongNara.getMaxAddressLineIndex();
			    // Lines are joined from the highest index down, each followed by a space: lines
			    // "A" and "B" give "B A ". A max index of -1 skips the loop and leads to the
			    // failure text.
			    for(int i = indexMaxAddress; i >= 0; i--){
			            String addAddress = dongNara.getAddressLine(i);
			        	fullAddress += addAddress;
			    		fullAddress += " ";
			    }
			    // The failure text is set only when a match came back. A null or empty result list
			    // returns the empty string.
			    if (fullAddress.length() <= 0) fullAddress = "Failed to get Address";
		    }
       } catch (IOException e) {
            e.printStackTrace();
       }
       return fullAddress;
    }
	
	public String convertToAddress(Location location) {
    	
        String fullAddress = "";
        try {
        	// 통상 위도 경도가 일치하면 하나의 행정구를 반환함
            List<Address> resultLocationName = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // 그래서 iterator 처리를 함
            Iterator<Address> iResultLocationName = resultLocationName == null ? null : resultLocationName.iterator();
            if(iResultLocationName != null) {
		    	while(iResultLocationName.hasNext()){
		    		Address dongNara = iResultLocationName.next();
		        	String localityName = dongNara.getLocality(); 	// City, Province
		        	String districtName = dongNara.getFeatureName();// District
		        	String countryName = dongNara.getCountryName();	// Country
		        	String roadName = dongNara.getThoroughfare();	// Street, Road
		        	// Workaround: roadName is return string of 'null'
		        	if ("null".equals(roadName))	roadName = "";
		        	// The loop overwrites this on each match, but with maxResults 1 it runs at
		        	// most once. A field that is a null reference still appears as the word null
		        	// after concatenation.
		        	fullAddress = localityName + " " + districtName + " " +  countryName + " " + roadName;		// 한 번만 구한다.
		    	}
            }
            // Unlike convertToAddressLine, an empty or missing result list also produces the
            // failure text here.
            if (fullAddress.length() <= 0) fullAddress = "Failed to get Address";
        } catch (IOException e) {
	        e.printStackTrace();
        }
        return fullAddress;
    }
	
	public String getCityName(Location location) {    	
        String cityName = "";
        try {
        	// 통상 위도 경도가 일치하면 하나의 행정구를 반환함
            List<Address> resultLocationName = mGeocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // 그래서 iterator 처리를 함
            Iterator<Address> iResultLocationName = resultLocationName == null ? null : resultLocationName.iterator();
            if(iResultLocationName != null) {
		    	while(iResultLocationName.hasNext()){
		    		// getLocality may return null, which the check below turns into the failure
		    		// text.
		    		cityName = iResultLocationName.next().getLocality();
		    	}
            }
            if (cityName == null || cityName.length() <= 0) cityName = "Failed to get City Name";
        } catch (IOException e) {
	        e.printStackTrace();
        }
        return cityName;
    }
}
