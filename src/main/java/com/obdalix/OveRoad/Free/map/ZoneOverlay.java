/*
 * Draws a filled circle centred on one GeoPoint whose radius reaches a second range GeoPoint,
 * coloured by zone mode. The range point changes in two ways: by a tap, once setRunOnTapFlag
 * enables it, or by the radius steppers. Each change sends HANDLE_ZONE_OVERLAY_TAPPING with the
 * new range point. draw recomputes the pixel radius from both projected points on every pass, and
 * the steppers adjust that last computed value.
 */
package com.obdalix.OveRoad.Free.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.obdalix.OveRoad.Free.OveRoadConstant;

public class ZoneOverlay extends Overlay {
	
	private final static int COLOR_OUT_MODE = 0x80369F36;
	private final static int COLOR_IN_MODE = 0x80FF9B00;
	private int mRadius, mModeColor;
	private Handler mHandler;
	public GeoPoint mFirstGp;
	private GeoPoint mRangeGp;
	private long mSharedId;
	private Paint mPaint;
	private boolean mRunOnTap = false;
	
	public ZoneOverlay(GeoPoint tab, GeoPoint range, int mode, Handler handler, long id) {
		super();
		this.mHandler 	 = handler;
		this.mFirstGp 	 = tab;
		this.mRangeGp 	 = range;
		this.mSharedId	 = id;
		// An unknown mode leaves mModeColor at 0, which is fully transparent, so the circle is
		// invisible.
		switch (mode) {
		case OveRoadConstant.ZONE_MODE_OUTMODE: mModeColor = COLOR_OUT_MODE; break;
		case OveRoadConstant.ZONE_MODE_INMODE: mModeColor = COLOR_IN_MODE; break;
		default: break;
		}
		this.mPaint = new Paint();
		this.mPaint.setColor(mModeColor);
		this.mPaint.setAntiAlias(true);
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		boolean value = false;
		if(mRunOnTap) {
			Message msg = mHandler.obtainMessage();
			msg.what 	= OveRoadConstant.HANDLE_ZONE_OVERLAY_TAPPING;
			msg.obj 	= p;
			// When enabled, a tap moves the edge to the tapped point and reports it.
			mRangeGp 	= p;
			mHandler.sendMessage(msg);
			value = true;
		}
		return value;
	}
	
	@Override  
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// The points are compared as references, so two distinct but equal GeoPoints are still
		// drawn, with radius 0.
		if ((mFirstGp != null) && (mRangeGp != null) && (mFirstGp != mRangeGp) && !shadow)	{
			final Projection projection = mapView.getProjection();
			final Point pixels = new Point();
			final Point tabPixels = new Point();
			final Point rangePixels = new Point();
			projection.toPixels(mFirstGp, tabPixels);
			projection.toPixels(mRangeGp, rangePixels);
			int x = tabPixels.x - rangePixels.x;
			int y = tabPixels.y - rangePixels.y;
			if (x < 0) x = x * -1;
			if (y < 0) y = y * -1;
			// The radius is the pixel distance between centre and range. For example, offsets of
			// 30 and 40 give 50.
			mRadius = (int) Math.round(Math.sqrt(x * x + y * y));
			pixels.x = tabPixels.x;
			pixels.y = tabPixels.y;
			int top	= pixels.y - mRadius;
			int down	= pixels.y + mRadius;
			int left = pixels.x - mRadius;
			int right = pixels.x + mRadius;
			// A square bounding box makes the oval a circle around the centre.
			RectF oval = new RectF(left, top, right, down);
			canvas.drawOval(oval, mPaint);
		}
	}
	
	public long getSharedId() {
		return mSharedId;
	}
	
	public void setRunOnTapFlag(boolean flag) {
		mRunOnTap = flag;
	}
	
	public void setIncreaseRadius(MapView mapView) {
		if (mFirstGp != null) {
			// The radius is the value from the last draw, or 0 before any draw, so the first step
			// makes it 1.
			mRadius ++;
			setRangeGeoPoint(mapView);
		}
	}
	
	public void setDecreaseRadius(MapView mapView) {
		if (mFirstGp != null) {
			// Stepping below 0 places the range point right of the centre, and the next draw still
			// yields a positive radius.
			mRadius --;
			setRangeGeoPoint(mapView);
		}
	}
	// mFirstGp 와 mRadius 로 mRangeGp 를 구한다. 
	private void setRangeGeoPoint(MapView mapView) {
		if (mFirstGp != null) {
			Projection projection	= mapView.getProjection();
			Point point	= new Point(); 
			projection.toPixels(mFirstGp, point);
			// The range point is placed mRadius pixels left of the centre on the same row, so the
			// next draw recovers that radius.
			mRangeGp = projection.fromPixels(point.x-mRadius, point.y);
			Message msg = mHandler.obtainMessage();
			msg.what = OveRoadConstant.HANDLE_ZONE_OVERLAY_TAPPING;
			msg.obj = mRangeGp;
			mHandler.sendMessage(msg);
		}
	}
}
