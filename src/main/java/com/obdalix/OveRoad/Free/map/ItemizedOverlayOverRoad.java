/*
 * Keeps a single process-wide marker layer of EventOverlayItem entries, with a parallel list of
 * route ids kept at the same index. Each add, remove and clear changes both lists, resets the
 * focused index and calls populate, so the ItemizedOverlay base re-reads the items through size()
 * and createItem(). Taps are reported to a Handler as messages unless turned off by
 * setOnTapActivationFlag. updateHandler redirects those messages, since the one instance outlives
 * the caller that created it.
 */
package com.obdalix.OveRoad.Free.map;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.google.android.maps.ItemizedOverlay;
import com.obdalix.OveRoad.Free.OveRoadConstant;
import com.obdalix.OveRoad.Free.SyncHandler;

import java.util.ArrayList;

public class ItemizedOverlayOverRoad extends ItemizedOverlay<EventOverlayItem> implements SyncHandler {

	private static ItemizedOverlayOverRoad instance = null;
	private ArrayList<EventOverlayItem> mOverlays = new ArrayList<EventOverlayItem>();
	private ArrayList<Long> mRouteIds = new ArrayList<Long>();
	private boolean onTapActivationFlag = true;
	private Handler mHandler;

	@SuppressWarnings("deprecation")
	private ItemizedOverlayOverRoad(Drawable hintGpsUpdating, Handler handler) {
		super(boundCenterBottom(hintGpsUpdating));
		mHandler		= handler;
		// populate runs even on the empty list, so the base class starts with a consistent item
		// count of zero.
		populate();
	}

	/**
	 * After the first call the drawable and handler arguments are ignored, so later callers must
	 * use updateHandler to receive taps.
	 */
	public static ItemizedOverlayOverRoad getInstance(Drawable hintGpsUpdating, Handler handler) {
		if (instance == null)
			instance = new ItemizedOverlayOverRoad(hintGpsUpdating, handler);
		return instance;
	}
	
	@Override
	protected EventOverlayItem createItem(int i) {
		return mOverlays.get(i);
	}
	
	@Override
	protected boolean onTap(int index) {
		boolean value = false;
		if (onTapActivationFlag == true) {
			Message msg	= mHandler.obtainMessage();
			// Reports a marker tap, with the item index in arg1 and its share id in obj.
			msg.what		= OveRoadConstant.HANDLE_ITEM_OVERLAY_TAPPING;
			msg.arg1		= index;
			// The share id is boxed into a Long for Message.obj.
			msg.obj			= mOverlays.get(index).getShareId();
			mHandler.sendMessage(msg);
			value = true;
		}
		// Returning false when taps are disabled leaves the tap unconsumed for other overlays.
		return value;
	}
	
	  public void setOnTapActivationFlag(boolean onTapActivationFlag) {
		  this.onTapActivationFlag = onTapActivationFlag;
	  }
	
	@Override
	public int size() {
		return mOverlays.size();
	}

	public void addOverlayItem(EventOverlayItem overlayItem, long routeId) {
		mOverlays.add(overlayItem);
		mRouteIds.add(routeId);
		// The focus index is reset before populate so the base class keeps no index that may no
		// longer match an item.
		setLastFocusedIndex(-1);
		populate();
	}
	
	public int getRouteSize() {
		return mRouteIds.size();
	}
	
	public long getRouteId(int index) {
		return mRouteIds.get(index);
	}

	public void clear() {
		setLastFocusedIndex(-1);
		mOverlays.clear();
		mRouteIds.clear();
		populate();
	}
	
	public void updateHandler(Handler handler) {
		this.mHandler	= handler;
	}
	
	public int indexOf(EventOverlayItem eventOverlayItem) {
		return mOverlays.indexOf(eventOverlayItem);
	}
	
	public EventOverlayItem removeOverlayItem(int location) {
		// An out-of-range index throws here before either list changes, so the two lists stay
		// paired.
		EventOverlayItem success = mOverlays.remove(location);
		mRouteIds.remove(location);
		setLastFocusedIndex(-1);
		populate();
		return success;
	}
}
