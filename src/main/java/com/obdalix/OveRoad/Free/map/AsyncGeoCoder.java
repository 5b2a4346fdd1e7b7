/*
 * Runs one reverse-geocoding job off the UI thread for a single Location and then writes the
 * outcome into views found under the given view group. The mode picks the job. GET_ADDRESS puts an
 * address string into the status address text. GET_CITY_WEATHER looks up the city, parses its
 * weather, and fills the temperature, humidity and icon views. doInBackground fills an AsyncResult
 * through ReverseGeoCoder and WeatherXmlParser, and onPostExecute reads that result on the UI
 * thread and touches only the views of the same mode.
 */
package com.obdalix.OveRoad.Free.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdalix.OveRoad.Free.OveRoadConstant;
import com.obdalix.OveRoad.Free.R;
import com.obdalix.OveRoad.Free.WeatherValue;
import com.obdalix.OveRoad.Free.util.WeatherXmlParser;

public class AsyncGeoCoder extends AsyncTask<Location, String, AsyncResult> {
	
	/**
	 * Mode values passed to the constructor; any other value makes both doInBackground and
	 * onPostExecute do nothing.
	 */
	public static final int GET_ADDRESS = 0;
	public static final int GET_CITY_WEATHER = 1;
	private ReverseGeoCoder mReverseGeoCoder;
	private View mViewGroup;
	private int mMode;
	private Context mContext;
	
	public AsyncGeoCoder(Context context, View viewGroup, int mode) {
		this.mReverseGeoCoder = new ReverseGeoCoder(context);
		this.mViewGroup = viewGroup;
		this.mMode = mode;
		this.mContext	= context;
	}

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected AsyncResult doInBackground(Location... params) {
    	AsyncResult result = new AsyncResult();
    	switch (mMode) {
	    	case GET_ADDRESS:
				// Only the first Location is used. The string is empty only when the geocoder
				// lookup threw IOException.
				result.setAddress(mReverseGeoCoder.convertToAddress(params[0]));
				break;
			case GET_CITY_WEATHER:
				try {
					// The city name may be the fallback text "Failed to get City Name", which is
					// still handed to the parser. get(0) throws IndexOutOfBoundsException when the
					// parser returns an empty list, and the catch below handles it.
					final WeatherValue weather = new WeatherXmlParser()
							.parseXML(mReverseGeoCoder.getCityName(params[0])).get(0);
					// All four weather fields must be present, or no weather field of the result
					// is set.
					if ((weather.getIconData() != null) && (weather.getTempC() != null)
							&& (weather.getTempF() != null)
							&& (weather.getHumidityData() != null)) {
			    		result.setWeatherImage(weatherIconChanged(weather.getIconData()));
			    		// 온도 단위 가져오기
			    		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		                // The stored unit is compared exactly, so any value other than "Celsius"
		                // or "Fahrenheit" sets no temperature.
		                String tempUnit = preferences.getString(mContext.getString(R.string.AttributeKeyTemperatureUnit), mContext.getString(R.string.DefaultValueTemperatureUnit));
		                if (tempUnit.equals("Celsius")) 			result.setTemperature(weather.getTempC());
		                else if (tempUnit.equals("Fahrenheit")) 	result.setTemperature(weather.getTempF());
		                // 습도
						result.setHumidity(weather.getHumidityData());
					}
				} catch (NullPointerException e) {
					// Exceptions are only logged, and the result is still returned with whatever
					// was set before the failure.
					Log.e(OveRoadConstant.TAG, "Weahter is NullPointerException : " + e.toString());
				} catch (IndexOutOfBoundsException e) {
					Log.e(OveRoadConstant.TAG, "Weahter is IndexOutOfBoundsException : " + e.toString());
				}
				break;
			default:
				break;
		}
        return result;
    }
    

    @Override
    protected void onProgressUpdate(String... values) {
    }

    @Override
    protected void onPostExecute(AsyncResult result) {
    	switch (mMode) {
	    	case GET_ADDRESS:
	    		// An empty address leaves the text view showing its previous value.
	    		if(result.getAddress().length() > 0)	((TextView) mViewGroup.findViewById(R.id.TextView_StatusAddress)).setText(result.getAddress());
	    		break;
			case GET_CITY_WEATHER:
				// 현재 날씨 정보 업데이트
				if (result.getTemperature() != null) {
					((TextView) mViewGroup.findViewById(R.id.TextView_StatusTemperature)).setText(result.getTemperature()); 
					((TextView) mViewGroup.findViewById(R.id.TextView_StatusHumidity)).setText(result.getHumidity());
					((ImageView) mViewGroup.findViewById(R.id.ImageView_StatusWeatherImage)).setImageResource(result.getWeatherImage());
				}
				break;
			default:
				break;
		}
    }
    
    private int weatherIconChanged(String weatherUrl) { // 아이콘 파일 이름에 해당하는 drawable 리소스 ID를 반환한다
    	Uri uriWeatherIcon = Uri.parse(weatherUrl);
    	// For an icon URL ending in "/sunny.gif", the last segment "sunny.gif" splits to "sunny",
    	// and that name is looked up as a drawable. The split pattern is a regex, so its dot
    	// matches any character. getIdentifier returns 0 when no drawable has that name.
    	String iconName[] = uriWeatherIcon.getLastPathSegment().split(".gif");
    	return mContext.getResources().getIdentifier(iconName[0], "drawable", mContext.getPackageName());
    } 
}
