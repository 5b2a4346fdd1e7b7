/*
 * Shows the help screen: a local HTML guide chosen by the device locale, a link to an online
 * manual, a link that opens WelcomeActivity, and an OK button that closes the screen.
 */
package com.obdalix.OveRoad.Free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

public class HelpActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.layout_help_activity);
		
		//-- quick guide == html
		WebView webViewGuide = (WebView)findViewById(R.id.help_activity_webview);
		Locale locale = Locale.getDefault();
		// Only the exact Korean-language, Korea-country locale gets the Korean page; a device set
		// to Korean with another or no country gets the English one.
		if (locale.equals(Locale.KOREA))
			webViewGuide.loadUrl("file:///android_asset/help_activity-kr.html");
		else
			webViewGuide.loadUrl("file:///android_asset/help_activity-en.html");
		
		//-- ok button
		Button okButton = (Button)findViewById(R.id.help_activity_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//-- scenario text link == online
		TextView onlineTextLink = (TextView)findViewById(R.id.help_activity_online_link);
		onlineTextLink.setText(Html.fromHtml(getString(R.string.help_activity_online_manual)));
        // LinkMovementMethod lets the links inside the HTML string be tapped.
        onlineTextLink.setMovementMethod(LinkMovementMethod.getInstance());
		
        //-- scenario text link == offline
        TextView offlineTextLink = (TextView)findViewById(R.id.help_activity_offline_link);
        offlineTextLink.setText(Html.fromHtml(getString(R.string.help_activity_offline_guide)));
        offlineTextLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This screen is not finished, so BACK from the welcome screen returns here.
				startActivity(new Intent(HelpActivity.this, WelcomeActivity.class));
			}
		});
        
	}
	
}
