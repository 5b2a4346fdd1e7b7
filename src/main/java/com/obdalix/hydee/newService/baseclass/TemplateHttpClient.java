/*
 * Sends one HTTP request through HttpURLConnection and hands a 200 response body to a
 * TemplateParser, returning whatever the parser builds. The main requestTo puts the params into
 * the URL as an encoded query, can add one header, can sign the connection with an OAuth consumer,
 * and for multipart requests also writes the same params as form-data parts into the body. Callers
 * reach it through the lazily created shared instance, which keeps no per-request state.
 */
package com.obdalix.hydee.newService.baseclass;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public class TemplateHttpClient {

	private static TemplateHttpClient INSTANCE;

	/**
	 * The same value goes into the Content-Type header and, after two dashes, between the body
	 * parts, so the server can split the parts only while both uses match.
	 */
	private static final String BOUNDARY = "----TemplateHttpClientBoundary";
	
	public static TemplateHttpClient getInstance(){
		if (INSTANCE ==null){
			INSTANCE = new TemplateHttpClient();
		}
		return INSTANCE;
	}

	/**
	 * Returns the parser's result only for HTTP 200. It returns null for any other status, for an
	 * OAuth signing failure, and for protocol or I/O errors. The params always go into the
	 * query string.
	 */
	public Object requestTo(Header header, String httpMethod, String url, ArrayList<NameValuePair> params, DefaultOAuthConsumer oauthConsumer,
			boolean isSignToHeader, boolean isMultipart, TemplateParser parser) {
		Log.e("TemplateHttpClient", "connect to "+url);


			Log.e("TemplateHttpClient", "connect finish ");
			String tmpUrl = null;
			try {
				tmpUrl = buildUrl(url,params);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} 
			Log.e("url", tmpUrl);
			HttpURLConnection request = null;
			try{
				URL urls = new URL(tmpUrl);
				request = (HttpURLConnection) urls.openConnection();
				// Read timeout in milliseconds: a response that stalls for 5 seconds raises an
				// IOException, which ends in the final null return.
				request.setReadTimeout(5000);
				request.setRequestMethod(httpMethod);
				if(isMultipart){
					request.setDoOutput(true);
					request.setDoInput(true);
					request.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
				}
				if (header != null) {
					request.setRequestProperty(header.getName(), header.getValue());
				}
				if (isSignToHeader) {
					try {
						// Signing adds headers to the connection, so it has to come before
						// connect(), after which request properties can no longer be set.
						oauthConsumer.sign(request);
					} catch (OAuthCommunicationException e) {
						return null;
					} catch (OAuthMessageSignerException e) {
						e.printStackTrace();
						return null;
					} catch (OAuthExpectationFailedException e) {
						e.printStackTrace();
						return null;
					}
				} 
				
				request.connect();
				if(isMultipart){
					// The body is written after connect() but before getResponseCode(), which
					// completes the request; writeMultipartParam closes the stream itself.
					writeMultipartParam(null, params, request.getOutputStream());
				}
				int responseCode = request.getResponseCode();
				// Any other status, such as 201 or 204, yields null without reading the body.
				if(responseCode == HttpURLConnection.HTTP_OK){
					InputStream is = request.getInputStream();
					// parse() finishes before the finally block disconnects, so the parser must
					// read all it needs from the stream before returning.
					return parser.parse(is);
				}else{
					return null;
				}
			}catch (ProtocolException e){
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}catch (IOException e) {
				e.printStackTrace();
			}finally{
				// the connection is not opened when the URL is malformed
				if (request != null) {
					request.disconnect();
				}
			}
			
		
		
		return null;
	}

	public Object requestTo(Header header, String httpMethod, String url, boolean isMultipart, TemplateParser parser) {

		// Passes no params and no consumer, with signing off, so the URL stays as given and a
		// multipart body holds only the closing boundary line.
		return requestTo(header, httpMethod, url, new ArrayList<NameValuePair>(), null, false, isMultipart, parser);
		
	}

	/**
	 * Writes each parameter as one form-data part; contentType, when given, is set on every part.
	 */
	private void writeMultipartParam(String contentType, ArrayList<NameValuePair> params, OutputStream os) throws IOException{
		// Example: params [(a, "1")] give "------TemplateHttpClientBoundary", the disposition line
		// for name "a", a blank line, "1", then the boundary with trailing dashes; a null value
		// becomes an empty part.
		StringBuffer buffer = new StringBuffer();
		for (NameValuePair p : params) {
			buffer.append("--").append(BOUNDARY).append("\r\n");
			buffer.append("Content-Disposition: form-data; name=\"").append(p.getName()).append("\"\r\n");
			if (contentType != null) {
				buffer.append("Content-Type: ").append(contentType).append("\r\n");
			}
			buffer.append("\r\n").append(p.getValue() == null ? "" : p.getValue()).append("\r\n");
		}
		buffer.append("--").append(BOUNDARY).append("--\r\n");
		os.write(buffer.toString().getBytes("UTF-8"));
		os.close();
	}
	
	private String buildUrl(String path, List<NameValuePair> parameters ) throws MalformedURLException{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(path);
	
		Iterator<NameValuePair> iter = parameters.iterator();
		
		if(iter.hasNext()){
			buffer.append("?");
		}
		
		while (iter.hasNext()){
			NameValuePair p = iter.next();
			buffer.append(p.getName());
			buffer.append("=");
			String value = p.getValue();
		
			if(value!=null){
				final String string = value.toString();
				try {
					value = URLEncoder.encode(string, "UTF-8");
				} catch (final UnsupportedEncodingException e) {
					value = string;
				}
				buffer.append(value);
			}
			
			if(iter.hasNext()){
				buffer.append("&");
			}
		}
		return buffer.toString();
	}
}
