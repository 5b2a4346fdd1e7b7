/*
 * Shows a splash screen with a frame animation and two tappable images that open outside links,
 * then moves to the main screen after a dot countdown. Handler messages drive the countdown:
 * numberTimer lowers number, posts the next tick one second later and redraws the dots, until it
 * finds number at zero, starts OveRoad and finishes. onPause drops the pending tick and onResume
 * calls numberTimer, so each resume takes one step at once. BACK after exactly three MENU presses
 * also jumps ahead.
 */
package com.obdalix.OveRoad.Free;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class Advertisement extends Activity{
	
	private static final int HANDLE_BUTTON_TIMER  = 0;
	
	private AnimationDrawable animation;
	/**
	 * Countdown steps left, shown as that many dots; from 8 the main screen opens about eight
	 * seconds after the first resume, because the tick that finds zero comes one second after the
	 * tick that reached it.
	 */
	private int number = 8;
	/**
	 * Counts MENU presses for the BACK shortcut; the shown code only increments it and never
	 * resets it.
	 */
	private int shadowKeyIncrease = 0;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_BUTTON_TIMER:
				numberTimer();
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_advertisement);
		
		ImageView advertisementImage = (ImageView)findViewById(R.id.ImageView_Advertisement);
		advertisementImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
					
				intent.setData(Uri.parse("http://www.appmaker.example/"));
				startActivity(intent);
			}
		});
		// The cast below holds only while this background resource is an animation list; the
		// animation is started in onWindowFocusChanged, not here.
		advertisementImage.setBackgroundResource(R.anim.tree_animation);
		animation = (AnimationDrawable) advertisementImage.getBackground();
		
		ImageView advertisementImage2 = (ImageView)findViewById(R.id.ImageView_Advertisement2);
		advertisementImage2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mHandler.removeMessages(HANDLE_BUTTON_TIMER);
				
				Intent intent = new Intent(Intent.ACTION_VIEW);
					
				intent.setData(Uri.parse("market://details?id=com.appmaker.spree"));
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void onResume() {
		numberTimer();
		super.onResume();
	}

	// The pending tick is dropped while the screen is away; onResume starts the next one.
	@Override
	protected void onPause() {
		mHandler.removeMessages(HANDLE_BUTTON_TIMER);
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus)
			animation.start();
		super.onWindowFocusChanged(hasFocus);
	}

	private void numberTimer(){
		TextView numberView = (TextView)findViewById(R.id.TextView_Advertisement_Number);
		if(number > 0){
			number--;
			Message msg = mHandler.obtainMessage();
			msg.what = HANDLE_BUTTON_TIMER;
			mHandler.sendMessageDelayed(msg, 1000L);
		}else{
			mHandler.removeMessages(HANDLE_BUTTON_TIMER);
			numberView.setVisibility(View.INVISIBLE);
			startActivity(new Intent(this, OveRoad.class));
			finish();
		}		
		// Runs after both branches, so the finishing tick also sets the text to zero dots.
		numberChanged(numberView, number);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			shadowKeyIncrease++;
			return false;
		case KeyEvent.KEYCODE_BACK:
			mHandler.removeMessages(HANDLE_BUTTON_TIMER);
			// three MENU presses followed by BACK skip straight to the main screen
			if(shadowKeyIncrease == 3){
				startActivity(new Intent(this, OveRoad.class));
				finish();
			}else
				return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		return;
	}
	
	/**
	 * Builds one dot per remaining step, e.g. 3 gives "...", and 0 gives empty text.
	 */
	private void numberChanged(TextView numberView, int number){
		StringBuilder point = new StringBuilder();
		for(int i=0; number > i; i++)
			point.append(".");
		numberView.setText(point);
	}
	
}
