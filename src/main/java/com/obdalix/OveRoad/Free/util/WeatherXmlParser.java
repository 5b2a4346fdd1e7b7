/*
 * Fetches the weather XML for a city name and reads its current conditions into a WeatherValue.
 * The city is URL-encoded and appended to a fixed API path, WeatherHttpClient.getByteArrayFromURL
 * supplies the bytes, and a pull parser walks them as UTF-8 text. Child tags are read only after a
 * current_conditions start tag has created the WeatherValue. The matching end tag adds that value
 * to the list and ends the loop, so at most one entry is returned.
 */
package com.obdalix.OveRoad.Free.util;

import android.util.Log;
import android.util.Xml;

import com.obdalix.OveRoad.Free.OveRoadConstant;
import com.obdalix.OveRoad.Free.WeatherValue;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Get Weather Information from XML Data
 *
 */
public class WeatherXmlParser {
    //Weather APIを使った時に，都市名の指定に使うパス
    //Following is the Path to specify the city name to use APIs
    private static final String BASIC_WEATHER_API_PATH = "http://www.google.com/ig/api?weather=";
    // constants declaration
    private static final String CURRENT_CONDITIONS = "current_conditions";
    private static final String FORECAST_CONDITIONS = "forecast_conditions";
    private static final String CONDITION = "condition";
    private static final String TEMP_F = "temp_f";
    private static final String TEMP_C = "temp_c";
    private static final String HUMIDITY = "humidity";
    private static final String ICON = "icon";
    private static final String WIND_CONDITION = "wind_condition";

    /**
     * A new client is assigned on each parseXML call.
     */
    private WeatherHttpClient mWeatherHttpClient;


    /**
     * this method is used to parse xml data by Google weather api
     * @param city name of the city to know the weather from
     * @return current weather
     * @throws IndexOutOfBoundsException
     * @throws NullPointerException
     */
    public ArrayList<WeatherValue> parseXML( String city) throws IndexOutOfBoundsException, NullPointerException{
        // Returned even after a parse or IO error, so callers may get null, an empty list or a
        // list with one item.
        ArrayList<WeatherValue> result = null;
        WeatherValue currentStatus = null;
        XmlPullParser parser = Xml.newPullParser();

        mWeatherHttpClient = new WeatherHttpClient();

        try {
            byte[] data = mWeatherHttpClient.getByteArrayFromURL(
            		BASIC_WEATHER_API_PATH + 
            		URLEncoder.encode( city, "UTF-8")
            		);
            // getByteArrayFromURL gives null when the response is not 200 or when reading fails.
            if ( data == null ) {
            	Log.e(OveRoadConstant.TAG,"DATA is NULL");
            	return null;
            }
            // The bytes are decoded as UTF-8 whatever encoding the response declares.
            parser.setInput( new StringReader( new String( data,"UTF-8" )) );
            boolean finish = false;

            // The parser starts on START_DOCUMENT, so the result list exists before any tag is
            // handled.
            for( int eventType = parser.getEventType();
                XmlPullParser.END_DOCUMENT != eventType;
                eventType = parser.next()
            ) {
                // finish is checked after parser.next has already moved on, so one more event is
                // read but not handled before the loop stops.
                if ( finish ) {
                    break;
                }
                switch ( eventType ) {
                    case XmlPullParser.START_DOCUMENT:
                        result = new ArrayList<WeatherValue>();
                        break;
                    case XmlPullParser.END_TAG:
                        // A closing current_conditions tag adds nothing while currentStatus is
                        // still null.
                        if ( parser.getName().equalsIgnoreCase( CURRENT_CONDITIONS ) ) {
                            if ( currentStatus != null ) {
                                result.add( currentStatus );
                                finish = true;
                            }
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if ( tagName.equalsIgnoreCase( CURRENT_CONDITIONS ) ) {
                            currentStatus = new WeatherValue();
                            // continue skips the rest of the switch but still runs parser.next
                            // through the loop update.
                            continue;
                        }
                        // Tags that come before the current_conditions block are skipped here.
                        if ( currentStatus == null ) {
                            continue;
                        }
                        if ( tagName.equalsIgnoreCase( CONDITION )) {
                            // Each value is read from the tag's first attribute. A tag without
                            // attributes makes getAttributeValue(0) throw
                            // IndexOutOfBoundsException, which is not caught here and reaches the
                            // caller as declared.
                            currentStatus.setConditionData( parser.getAttributeValue( 0 ) );

                        } else if ( tagName.equalsIgnoreCase( TEMP_F )) {
                            currentStatus.setTempF( parser.getAttributeValue( 0 ) );

                        } else if ( tagName.equalsIgnoreCase( TEMP_C ) ) {
                            currentStatus.setTempC( parser.getAttributeValue( 0 ) );

                        }else if ( tagName.equalsIgnoreCase( HUMIDITY )) {
                            currentStatus.setHumidityData( parser.getAttributeValue( 0 ) );

                        } else if ( tagName.equalsIgnoreCase(ICON)) {
                            currentStatus.setIconData( parser.getAttributeValue( 0 ) );

                        } else if ( tagName.equalsIgnoreCase( WIND_CONDITION)) {
                            currentStatus.setWindConditionData( parser.getAttributeValue( 0 ) );
                        }
                        break;

                    default:
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            // Errors are only printed, and whatever list was built so far is still returned.
            e.printStackTrace();
        }catch (IOException e) {
           e.printStackTrace();
        }
        return result;
    }

}
