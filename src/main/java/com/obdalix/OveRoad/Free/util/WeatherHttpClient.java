package com.obdalix.OveRoad.Free.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Connect to server, and return something response
 *
 */
public class WeatherHttpClient {
    private static final String TAG = "WeatherHttpClient";
    public static final String METHOD_GET = "GET";
    private static final String METHOD_POST = "POST";


    /**
     * request to the server
     * @param urlStr   request URL
     * @param method   communication method (post or get)
     * @return inputStream, or null if the response is not 200
     * @throws IOException
     */
    public InputStream requestTo( String urlStr, String method) throws IOException {
        // Stays null unless the server answers 200, and the connection is then disconnected.
        // Otherwise the caller owns the returned stream.
        InputStream stream = null;
        URL url = new URL( urlStr );
        HttpURLConnection request = (HttpURLConnection)url.openConnection();
        request.setRequestMethod(method);
        request.connect();

        if ( request.getResponseCode() == HttpURLConnection.HTTP_OK ){
            Log.d(TAG,"OK HTTPClient");
            stream = request.getInputStream();
        } else {
            Log.d(TAG,"CANCEL HTTPClient : " + request.getResponseCode() );
            request.disconnect();
        }

        return stream;
    }

    public Bitmap getImage(String url){
        final byte[] byteArray = getByteArrayFromURL(url);

        // BitmapFactory returns null when the bytes are not a decodable image; no bytes give null too.
        return byteArray == null ? null : BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    public byte[] getByteArrayFromURL( String urlStr ) {

        // The body is read in 1024-byte chunks until read returns -1.
        byte[] data = new byte[1024];
        ByteArrayOutputStream os = null;
        InputStream in = null;
        int size;
        byte[] result = null;

        try {
        	in = requestTo( urlStr, METHOD_GET );
        	if ( in == null ) {
        		return null;
        	}
        	os = new ByteArrayOutputStream();

            while (true) {
                size = in.read(data);
                if (size == -1)
                    break;
                os.write(data, 0, size);
            }
            result = os.toByteArray();

        } catch (IOException e) {
			e.printStackTrace();
		} finally {
			// If closing the input throws, the output stream's close is skipped.
			try {
		        if ( in != null ) {
		        	in.close();
		        }
		        if ( os != null ) {
		        	os.close();
		        }	
			} catch( Exception e ) {
				e.printStackTrace();
			}
		}
        return result;
    }
    
}
