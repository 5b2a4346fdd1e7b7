/*
 * Map marker that also carries a share id, which ItemizedOverlayOverRoad sends in its tap message.
 */
package com.obdalix.OveRoad.Free.map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class EventOverlayItem extends OverlayItem {

	private long mShareId;

	public EventOverlayItem(GeoPoint point, String title, String snippet, long shareId) {
		super(point, title, snippet);
		this.mShareId = shareId;
	}
	
	public long getShareId() {
		return mShareId;
	}
}
