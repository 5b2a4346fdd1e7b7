/*
 * Shows a welcome HTML page from the app assets in a WebView, choosing the Korean page for the
 * Korea locale and English otherwise, and configures the ad view.
 */
package com.obdalix.OveRoad.Free;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.admob.android.ads.AdView;

import java.util.Locale;

public class WelcomeActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.layout_welcome);
		WebView web = (WebView)findViewById(R.id.welcome_web);
		Locale locale = Locale.getDefault();
		// Locale.equals needs an exact language and country match with ko_KR. So Korean with any
		// other country, or with no country, gets the English page.
		if(locale.equals(Locale.KOREA))
			web.loadUrl("file:///android_asset/welcome-kr.html");
		else
			web.loadUrl("file:///android_asset/welcome-en.html");
		((AdView) this.findViewById(R.id.AdView_Help)).setRequestInterval(15);
		
	}
}
