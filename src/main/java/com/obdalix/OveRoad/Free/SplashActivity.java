/*
 * Shows the splash screen for three seconds and then opens OveRoad. If OveRoadService reports a
 * route already on, it opens OveRoad at once and closes itself.
 */
package com.obdalix.OveRoad.Free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

import com.obdalix.OveRoad.Free.service.OveRoadService;

public class SplashActivity extends Activity {
	private LinearLayout screen;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_splash);
        if(OveRoadService.isRouteOn){
        	startActivity(new Intent(SplashActivity.this, OveRoad.class));
        	SplashActivity.this.finish();
        }else{
        	screen = (LinearLayout)findViewById(R.id.SplashScreen);
        	screen.setBackgroundResource(R.drawable.splash_screen);
            // The delay is in milliseconds. The runnable runs later on the UI thread through the
            // view's message queue.
            screen.postDelayed(startOveRoad, 3000);
        }
    }
    
    private Runnable startOveRoad = new Runnable() {
        @Override
        public void run() {
        	startActivity(new Intent(SplashActivity.this, OveRoad.class));
        	SplashActivity.this.finish();
        }
	};
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back removes the pending start, so OveRoad is not launched after the user has left the
		// splash.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			screen.removeCallbacks(startOveRoad);
		return super.onKeyDown(keyCode, event);
	}
}
