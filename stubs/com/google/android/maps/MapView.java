/*
 * Stand-in for Google's map library class com.google.android.maps.MapView: no tiles, no network.
 * It paints a plain background (one colour for map mode, another for satellite), draws its
 * overlays over it and projects points with Web Mercator arithmetic of 256-pixel tiles at its
 * zoom, its centre at the middle of the view. A tap is offered to the overlays, topmost first.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends ViewGroup {

	private static final int COLOR_MAP = 0xFFECE7DC;
	private static final int COLOR_SATELLITE = 0xFF35452F;
	private static final int MAX_ZOOM = 21;
	private static final double MAX_LATITUDE = 85.0511287798;

	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoom = 15;
	private boolean mSatellite;
	private boolean mBuiltInZoomControls;
	private final List<Overlay> mOverlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new MercatorProjection();
	private ZoomButtonsController mZoomButtonsController;
	private float mDownX, mDownY;
	private boolean mDragged;

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public Projection getProjection() {
		return mProjection;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	/** Microdegrees between the top and the bottom edge of the view. */
	public int getLatitudeSpan() {
		return mProjection.fromPixels(0, 0).getLatitudeE6() - mProjection.fromPixels(0, getHeight()).getLatitudeE6();
	}

	/** Microdegrees between the left and the right edge of the view. */
	public int getLongitudeSpan() {
		return (int) Math.round(getWidth() / worldSize() * 360E6);
	}

	public void setSatellite(boolean on) {
		mSatellite = on;
		invalidate();
	}

	/** When on, touching the map shows the zoom buttons. */
	public void setBuiltInZoomControls(boolean on) {
		mBuiltInZoomControls = on;
	}

	public ZoomButtonsController getZoomButtonsController() {
		// No OnZoomListener is given to the controller, so the buttons it shows do not change the
		// zoom here; the library's built-in zoom controls zoom the map.
		if (mZoomButtonsController == null) mZoomButtonsController = new ZoomButtonsController(this);
		return mZoomButtonsController;
	}

	/**
	 * Child views are never measured or placed here, so any added to this view stay unpositioned,
	 * unlike the library's MapView, which lays out children by their MapView.LayoutParams.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mZoomButtonsController != null) mZoomButtonsController.setVisible(false);
		super.onDetachedFromWindow();
	}

	/** Background, then each overlay in list order: shadow pass, then normal pass. */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mSatellite ? COLOR_SATELLITE : COLOR_MAP);
		long when = getDrawingTime();
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, true, when);
			overlay.draw(canvas, this, false, when);
		}
	}

	/** A touch that ends without moving past the touch slop is a tap. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mDragged = false;
			if (mBuiltInZoomControls) getZoomButtonsController().setVisible(true);
			break;
		// A drag only marks the touch as not being a tap; the centre never moves, whereas the
		// library's MapView pans the map as the finger drags.
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop) mDragged = true;
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragged) dispatchTap(Math.round(event.getX()), Math.round(event.getY()));
			break;
		default: break;
		}
		return true;
	}

	// Offers the tap to the overlays from the last (topmost) down, until one returns true.
	private void dispatchTap(int x, int y) {
		GeoPoint p = mProjection.fromPixels(x, y);
		Overlay[] overlays = mOverlays.toArray(new Overlay[0]);
		for (int i = overlays.length - 1; i >= 0; i--) {
			if (overlays[i].onTap(p, this)) break;
		}
	}

	// Width of the whole world in pixels at the current zoom: 256 pixels at zoom 0.
	private double worldSize() {
		return 256.0 * (1L << mZoom);
	}

	private static double worldX(GeoPoint p, double world) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * world;
	}

	private static double worldY(GeoPoint p, double world) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, p.getLatitudeE6() / 1E6));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}

	private class MercatorProjection implements Projection {

		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) out = new Point();
			double world = worldSize();
			out.x = (int) Math.round(getWidth() / 2.0 + worldX(in, world) - worldX(mCenter, world));
			out.y = (int) Math.round(getHeight() / 2.0 + worldY(in, world) - worldY(mCenter, world));
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double world = worldSize();
			double wx = worldX(mCenter, world) + x - getWidth() / 2.0;
			double wy = worldY(mCenter, world) + y - getHeight() / 2.0;
			double lon = wx / world * 360.0 - 180.0;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
			return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
		}
	}
}
