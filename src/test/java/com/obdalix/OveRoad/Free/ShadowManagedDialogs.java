/*
 * Replaces Robolectric's managed-dialog handling on Activity with the framework's own code. Each
 * shadow method calls the matching Activity method through a reflector, so onPrepareDialog runs on
 * every showDialog as it does on a device.
 */
package com.obdalix.OveRoad.Free;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The phone's part: Android creates a managed dialog once and calls onPrepareDialog on every
 * showDialog; Robolectric prepares it on the first show only, before it has its views. This runs
 * Android's own showDialog, dismissDialog and removeDialog.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		// realActivity is the Activity this shadow is bound to, and the boolean returned is
		// Android's own result from showDialog.
		return reflector(Managed.class, realActivity).showDialog(id, args);
	}

	@Implementation
	protected void dismissDialog(int id) {
		reflector(Managed.class, realActivity).dismissDialog(id);
	}

	@Implementation
	protected void removeDialog(int id) {
		reflector(Managed.class, realActivity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface Managed {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
