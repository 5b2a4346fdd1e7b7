/*
 * Shows the last known location and the GPS status string passed in the launching intent. It
 * reloads them on every resume. When a network is active it also starts two AsyncGeoCoder tasks
 * that fetch the address and the weather into the same status layout. The ad image opens a store
 * listing.
 */
package com.obdalix.OveRoad.Free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalix.OveRoad.Free.map.AsyncGeoCoder;

public class StatusActivity extends Activity{
    private ConnectivityManager mConnectivityManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_status);
        
        // Used on each resume to decide whether the online lookups are attempted.
        mConnectivityManager= (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        
        ImageView imageView = (ImageView) findViewById(R.id.ImageView_status_ads);
		imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
		        Intent intent = new Intent(Intent.ACTION_VIEW); 
				// The market: scheme is handled by the store app. Without a handler, startActivity
				// throws ActivityNotFoundException.
				intent.setData(Uri.parse("market://details?id=com.obdalix.spree"));
				startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	Intent intent = this.getIntent();
    	// getParcelable and getString return null for a missing key, and updateStatus then skips
    	// that field.
    	Location location = intent.getExtras().getParcelable(OveRoadConstant.EXTRA_LAST_FIX_LOCATION);
    	String gps = intent.getExtras().getString(OveRoadConstant.EXTRA_GPS_STATUS);
    	NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();
    	// When there is no active or available network, only the fields held on the device are
    	// shown and no lookup is started.
    	if (ni == null || !ni.isAvailable())
    		updateStatus(location, gps);
    	else
    		updateAddressWeather(location, gps);
    }
    
    @Override
    protected void onDestroy() {
    	mConnectivityManager = null;
    	super.onDestroy();
    }
    
    private void updateAddressWeather(Location loc, String gps) {
    	// With no location only the GPS status is shown here.
    	updateStatus(loc, gps);
    	if(loc != null){
        		// Two task objects are made because an AsyncTask instance can execute only once.
        		// Both take the same location and write into the one status layout.
        		AsyncGeoCoder weatherGeoCoder = new AsyncGeoCoder(this, findViewById(R.id.Layout_Status), AsyncGeoCoder.GET_CITY_WEATHER);
            AsyncGeoCoder addressGeoCoder = new AsyncGeoCoder(this, findViewById(R.id.Layout_Status), AsyncGeoCoder.GET_ADDRESS);
            weatherGeoCoder.execute(loc);
            addressGeoCoder.execute(loc);
    	}
    }
	
	/**
	 * Fills only the parts that have data: the five location fields when the location is non-null,
	 * and the GPS text when the string is non-null.
	 */
	private void updateStatus(Location location, String gps) {
		if(location != null){
			((TextView)findViewById(R.id.TextView_StatusAccuracy)).setText(String.valueOf(location.getAccuracy()));
			((TextView)findViewById(R.id.TextView_StatusDirection)).setText(convertBearing(location.getBearing()));
			((TextView)findViewById(R.id.TextView_StatusLatitude)).setText(String.valueOf(location.getLatitude()));
			((TextView)findViewById(R.id.TextView_StatusLongitude)).setText(String.valueOf(location.getLongitude()));
			((TextView)findViewById(R.id.TextView_StatusAltitude)).setText(String.valueOf(location.getAltitude()));
		}
		if(gps != null) ((TextView)findViewById(R.id.TextView_StatusGpsStatus)).setText(gps);
	}
	
	/**
	 * Maps degrees onto 16 compass sectors of 22.5 degrees, each centred on its point. For example
	 * 100 falls in (78.75, 101.25] and gives East. 350 and also -5 give North through the wrap
	 * test. NaN fails every comparison and is the only value that gives "unknown".
	 */
	private String convertBearing(float bearing){
		String currentBearing;
		if(bearing > 348.75 || bearing <= 11.25)
			currentBearing = "North";
		else if(bearing > 11.25 && bearing <= 33.75)
			currentBearing = "NNE";
		else if(bearing > 33.75 && bearing <= 56.25)
			currentBearing = "NE";
		else if(bearing > 56.25 && bearing <= 78.75)
			currentBearing = "ENE";
		else if(bearing > 78.75 && bearing <= 101.25)
			currentBearing = "East";
		else if(bearing > 101.25 && bearing <= 123.75)
			currentBearing = "ESE";
		else if(bearing > 123.75 && bearing <= 146.25)
			currentBearing = "SE";
		else if(bearing > 146.25 && bearing <= 168.75)
			currentBearing = "SSE";
		else if(bearing > 168.75 && bearing <= 191.25)
			currentBearing = "South";
		else if(bearing > 191.25 && bearing <= 213.75)
			currentBearing = "SSW";
		else if(bearing > 213.75 && bearing <= 236.25)
			currentBearing = "SW";
		else if(bearing > 236.25 && bearing <= 258.75)
			currentBearing = "WSW";
		else if(bearing > 258.75 && bearing <= 281.25)
			currentBearing = "West";
		else if(bearing > 281.25 && bearing <= 303.75)
			currentBearing = "WNW";
		else if(bearing > 303.75 && bearing <= 326.25)
			currentBearing = "NW";
		else if(bearing > 326.25 && bearing <= 348.75)
			currentBearing = "NNW";
		else
			currentBearing = "unknown";
		return currentBearing;
	}
}
