/*
 * Turns Robolectric's check on service intents into a no-op, so binding a service with an implicit
 * intent succeeds in tests as it does on the phone.
 */
package com.obdalix.OveRoad.Free;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The phone's part: Android let apps below target 21 bind services with an implicit intent, as
 * OveRoadService does; Robolectric refuses it whatever the target.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowImplicitServiceIntent extends ShadowContextImpl {
	/**
	 * Empty body: no intent is rejected, explicit or implicit.
	 */
	@Implementation
	protected void validateServiceIntent(Intent service) {
	}
}
