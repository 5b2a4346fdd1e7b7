/*
 * Stand-in for Google's map library class com.google.android.maps.ItemizedOverlay: draws the default
 * marker at each item's point (no shadow, no focus drawing) and reports taps on a marker by index.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable mDefaultMarker;
	private ArrayList<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/** Sets the bounds so that the bottom centre of the drawable sits at 0,0. */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int width = balloon.getIntrinsicWidth();
		int height = balloon.getIntrinsicHeight();
		balloon.setBounds(-width / 2, -height, width - width / 2, 0);
		return balloon;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Rereads size() and createItem(i); draw and taps use the items read here. */
	protected final void populate() {
		ArrayList<Item> items = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) items.add(createItem(i));
		mItems = items;
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	/** No focus is drawn, so the index is not kept. */
	protected void setLastFocusedIndex(int lastFocusedIndex) {
	}

	// Items beyond the current size() are skipped, so a list emptied without populate() shows
	// and answers nothing.
	private int count() {
		return Math.min(mItems.size(), size());
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mDefaultMarker == null) return;
		Projection projection = mapView.getProjection();
		Point point = new Point();
		for (int i = 0; i < count(); i++) {
			projection.toPixels(mItems.get(i).getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			mDefaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/** Finds the topmost item whose marker contains the tap and returns onTap(index). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (mDefaultMarker == null) return false;
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point point = new Point();
		Rect bounds = new Rect();
		for (int i = count() - 1; i >= 0; i--) {
			projection.toPixels(mItems.get(i).getPoint(), point);
			bounds.set(mDefaultMarker.getBounds());
			bounds.offset(point.x, point.y);
			if (bounds.contains(tap.x, tap.y)) return onTap(i);
		}
		return false;
	}

	protected boolean onTap(int index) {
		return false;
	}
}
