/*
 * Shows the map and location preferences defined in an XML resource, and does nothing beyond
 * loading them.
 */
package com.obdalix.OveRoad.Free.setting;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.obdalix.OveRoad.Free.R;

public class MapLocationSetting extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource( R.xml.maplocation_setting);
    }
}
