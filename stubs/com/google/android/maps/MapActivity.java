/*
 * Stand-in for Google's map library class com.google.android.maps.MapActivity: a plain Activity,
 * no map service behind it.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
