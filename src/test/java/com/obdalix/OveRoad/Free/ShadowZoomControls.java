/*
 * Keeps a map's zoom buttons hidden in tests by making ZoomButtonsController.setVisible do
 * nothing, because showing Robolectric's empty controller would fail.
 */
package com.obdalix.OveRoad.Free;

import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * The phone's part: a touch on a map with built-in zoom controls shows its zoom buttons.
 * Robolectric builds the controller empty, so showing it would fail; here they stay hidden.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomControls extends ShadowZoomButtonsController {
	/**
	 * Both true and false are ignored, so the controller never becomes visible.
	 */
	@Implementation
	protected void setVisible(boolean visible) {
	}
}
