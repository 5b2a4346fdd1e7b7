/*
 * Settings screen for the user's activity type: it loads preferences from an XML resource, shows
 * pound entries in the weight list when the stored weight unit is "lbs", and listens for changes
 * to the activity list. Each recognized activity value opens a confirmation dialog keyed by one of
 * the DIALOG_ACTIVITY_ constants. Pressing OK in that dialog writes the activity name, a minimum
 * time interval and a minimum distance interval into the default shared preferences. The change
 * listener returns true for every value, so the list preference stores the new value itself
 * whether or not the dialog is confirmed.
 */
package com.obdalix.OveRoad.Free.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.obdalix.OveRoad.Free.R;

public class ActivitySetting extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; each must stay distinct
	 * so that every activity maps to its own dialog.
	 */
	private final static int DIALOG_ACTIVITY_WALK = 0;
	private final static int DIALOG_ACTIVITY_HIKING   = 1;
	private final static int DIALOG_ACTIVITY_RUNNING = 2;
	private final static int DIALOG_ACTIVITY_CLIMBING = 3;
	private final static int DIALOG_ACTIVITY_BICYCLE = 4;
	private final static int DIALOG_ACTIVITY_CAR = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.activity_setting);
	
        // The preference is looked up by the key string resource, so this key must match the one
        // used in the XML file loaded above.
        ListPreference listPreference = (ListPreference) findPreference(getString(R.string.AttributeKeyActivity));
        listPreference.setOnPreferenceChangeListener( this );    
        
        ListPreference weightPref = (ListPreference) findPreference(getString(R.string.AttributeKeyWeight));
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
        // Reads the stored weight unit and falls back to the default unit string. Only an exact
        // "lbs" match swaps the shown entries; the entry values stay as defined in XML.
        if( pre.getString( 
        		getString(R.string.AttributeKeyWeightUnit), 
        		getString(R.string.DefaultValueWeightUnit))
        			.equals("lbs")
        ){
            weightPref.setEntries(R.array.PersonalWeightLbsEntries);
        }
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Compares the chosen value with fixed activity names. A value that matches none of them
		// opens no dialog but is still accepted.
		if ( newValue.equals("Walk") ) {
			showDialog(DIALOG_ACTIVITY_WALK);
			
		} else if ( newValue.equals("Bicycle") ) {
			showDialog(DIALOG_ACTIVITY_BICYCLE);

		} else if ( newValue.equals("Car") ) {
			showDialog(DIALOG_ACTIVITY_CAR);
			
		} else if ( newValue.equals("Hiking") ) {
			showDialog(DIALOG_ACTIVITY_HIKING);
			
		} else if ( newValue.equals("Running") ) {
			showDialog(DIALOG_ACTIVITY_RUNNING);

		} else if ( newValue.equals("Climbing") ) {
			showDialog(DIALOG_ACTIVITY_CLIMBING);

		}
		
		// True lets the list preference save newValue at once, before the dialog's OK is pressed.
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// One editor is shared by whichever OK listener is built below, and it is only committed
		// when that button is pressed.
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();
		
		// Stays null for any id not handled by the cases below.
		Dialog dialog = null;
		switch( id ) {
		// The activity keeps a dialog it has created and shows it again on later calls, so each
		// listener keeps the editor from this first call.
		case DIALOG_ACTIVITY_WALK:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_activity_walk_title)
			.setMessage(R.string.dialog_activity_walk_message)
			.setPositiveButton( R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Walk stores a time interval of 1000 and a distance interval of 3, both as
					// strings. Hiking uses the same pair.
					editor.putString( getString(R.string.AttributeKeyActivity), "Walk");
					editor.putString( getString(R.string.AttributeKeyIntervalMinTime), "1000");
					editor.putString( getString(R.string.AttributeKeyIntervalMinDistance), "3");
					// commit writes synchronously and its boolean result is not checked.
					editor.commit();
				}
			} )
			.create();
			break;
		case DIALOG_ACTIVITY_HIKING:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_activity_hiking_title)
			.setMessage(R.string.dialog_activity_hiking_message)
			.setPositiveButton( R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editor.putString( getString(R.string.AttributeKeyActivity), "Hiking");
					editor.putString( getString(R.string.AttributeKeyIntervalMinTime), "1000");
					editor.putString( getString(R.string.AttributeKeyIntervalMinDistance), "3");
					editor.commit();
				}
			} )
			.create();
			break;
		case DIALOG_ACTIVITY_RUNNING:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_activity_running_title)
			.setMessage(R.string.dialog_activity_running_message)
			.setPositiveButton( R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Running, climbing, bicycle and car all use a distance interval of 5 instead
					// of 3, with the same time interval of 1000.
					editor.putString( getString(R.string.AttributeKeyActivity), "Running");
					editor.putString( getString(R.string.AttributeKeyIntervalMinTime), "1000");
					editor.putString( getString(R.string.AttributeKeyIntervalMinDistance), "5");
					editor.commit();
				}
			} )
			.create();
			break;
		case DIALOG_ACTIVITY_CLIMBING:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_activity_climbing_title)
			.setMessage(R.string.dialog_activity_climbing_message)
			.setPositiveButton( R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editor.putString( getString(R.string.AttributeKeyActivity), "Climbing");
					editor.putString( getString(R.string.AttributeKeyIntervalMinTime), "1000");
					editor.putString( getString(R.string.AttributeKeyIntervalMinDistance), "5");
					editor.commit();
				}
			} )
			.create();
			break;
		case DIALOG_ACTIVITY_BICYCLE:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_activity_bicycle_title)
			.setMessage(R.string.dialog_activity_bicycle_message)
			.setPositiveButton( R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editor.putString( getString(R.string.AttributeKeyActivity), "Bicycle");
					editor.putString( getString(R.string.AttributeKeyIntervalMinTime), "1000");
					editor.putString( getString(R.string.AttributeKeyIntervalMinDistance), "5");
					editor.commit();
				}
			} )
			.create();
			break;
		case DIALOG_ACTIVITY_CAR:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_activity_car_title)
			.setMessage(R.string.dialog_activity_car_message)
			.setPositiveButton( R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editor.putString( getString(R.string.AttributeKeyActivity), "Car");
					editor.putString( getString(R.string.AttributeKeyIntervalMinTime), "1000");
					editor.putString( getString(R.string.AttributeKeyIntervalMinDistance), "5");
					editor.commit();
				}
			} )
			.create();
			break;
		}
		return dialog;
	}	

}
