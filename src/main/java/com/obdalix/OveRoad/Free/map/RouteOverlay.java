/*
 * Draws the travelled route as one stroked path over the map, built from the Locations appended by
 * addLocation. The line colour is read once at construction from shared preferences as a decimal
 * integer string. Each non-shadow draw rebuilds the path: points are converted to microdegrees and
 * thinned according to the zoom level. Each segment is tested against the visible map rectangle,
 * and only the segments touching it are projected to pixels and added. removeAllLocation empties
 * the track, so the next draw shows nothing.
 */
package com.obdalix.OveRoad.Free.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.preference.PreferenceManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.obdalix.OveRoad.Free.R;

import java.util.ArrayList;

public class RouteOverlay extends Overlay {
	
	private SharedPreferences mPreferences;
	private Paint mPaint;
	private int mLineColor;
	// 이동한 경로를 표시할 테이터 
    private ArrayList<Location> trackLocation = new ArrayList<Location>();
	
	public RouteOverlay(Context context) {
		super();
		this.mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// parseInt throws NumberFormatException if the stored preference is not a whole decimal
		// number.
		this.mLineColor = Integer.parseInt(mPreferences.getString(context.getString(R.string.AttributeKeyPathLineColor), context.getString(R.string.DefaultValuePathLineColor)));
		this.mPaint = new Paint();
		this.mPaint.setAntiAlias(true);
		this.mPaint.setStrokeWidth(3.0f);
		this.mPaint.setColor(mLineColor);
		this.mPaint.setStyle(Style.STROKE);
		this.mPaint.setStrokeCap(Cap.ROUND);
		if (mLineColor == Color.TRANSPARENT) this.mPaint.setAlpha(0);
	}
	
	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		// The track is drawn only in the non-shadow pass, so it appears once per frame.
		if (!shadow) drawTrack(canvas, mapView);
		return super.draw(canvas, mapView, shadow, when);
	}
	
	public void drawTrack(Canvas canvas, MapView mapView) {
    	// 경로 데이터가 없거나 2개 미만이면 반환
		if ((trackLocation == null) || (trackLocation.size() < 2)) return;

		// 지도 경계 안에 선을 그리도록 함
        final int mapCorrectionFactor = 2;
        int longitudeLineStart 		= 0;
        int latitudeLineStart 		= 0;
        // Despite the names, the "End" values hold the previous point and the "Start" values hold
        // the current one. Both begin at point 0, and the loop starts at index 1.
        int longitudeLineEnd 		= (int)(trackLocation.get(0).getLongitude()*1000000);
        int latitudeLineEnd 		= (int)(trackLocation.get(0).getLatitude()*1000000);
        final int longitudeSpan 	= mapView.getLongitudeSpan();
        final int latitudeSpan 		= mapView.getLatitudeSpan();
        int longitudeMapCenter 		= mapView.getMapCenter().getLongitudeE6();
        int latitudeMapCenter 		= mapView.getMapCenter().getLatitudeE6();

        // The bound is in microdegrees, with longitude as x and latitude as y. For example, a
        // centre longitude of 127,000,000 with a span of 200,000 gives x from 126,900,000 to
        // 127,100,000.
        final Rect mapBound= new Rect(longitudeMapCenter-longitudeSpan/mapCorrectionFactor, latitudeMapCenter-latitudeSpan/mapCorrectionFactor, longitudeMapCenter+longitudeSpan/mapCorrectionFactor, latitudeMapCenter+latitudeSpan/mapCorrectionFactor);
        final Point startPoint 		= new Point();
        final Point endPoint 		= new Point();
        boolean wasInside 			= false;
        
        // Number of points to skip per segment, growing as the map zooms out
        int pointsToSkip = 0;
        // At zoom 17 or above no points are skipped. Zoom 15 skips 4 points per segment, and zoom
        // 10 skips 49.
        int skippedSteps 	= 17-mapView.getZoomLevel();
        if (skippedSteps > 0) {
            pointsToSkip += skippedSteps*skippedSteps;
        }

        Path path = new Path();
        for (int l = 1; l < trackLocation.size(); l++) {

			Location locStart = trackLocation.get(l);
			// A null entry is skipped, and the previous point stays as the start of the next
			// segment.
			if(locStart == null) continue;

			longitudeLineStart = (int)(locStart.getLongitude()*1000000); 
			latitudeLineStart = (int)(locStart.getLatitude()*1000000);
			
         // Current location  
         Location locEnd = locStart; 

         int j = 0;
         // Each skip advances the for-loop index itself, so the skipped points are consumed and
         // never revisited. The last point is never skipped, and skipping also stops at a null
         // next point or a latitude beyond 90 degrees.
         while (j < pointsToSkip && l < trackLocation.size() - 1  //Stop to draw if we are at the last point
                        && latitudeLineStart <= +90000000 && latitudeLineEnd <= +90000000   // Skip invalid latitudes
                        && trackLocation.get(l+1) != null 
                        && !(trackLocation.get(l+1).getLatitude() > 90))  
         { 
             l++;
             locEnd = trackLocation.get(l);
             longitudeLineStart = (int)(locEnd.getLongitude()*1000000);
             latitudeLineStart = (int)(locEnd.getLatitude()*1000000);
             j++;
         }
         
         // A latitude at or above 90 degrees in microdegrees is treated as invalid. Clearing
         // wasInside makes the next valid segment start with moveTo, which leaves a gap.
         if(latitudeLineStart >= +90000000 || latitudeLineEnd >= +90000000)
        	 wasInside = false;
         
         else
         {
	         final int minLongitude = Math.min(longitudeLineStart, longitudeLineEnd);
	         final int maxLongitude = Math.max(longitudeLineStart, longitudeLineEnd);
	         final int minLatitude = Math.min(latitudeLineStart, latitudeLineEnd);
	         final int maxLatitude = Math.max(latitudeLineStart, latitudeLineEnd);
	         // A segment is kept if its bounding box overlaps the visible bound, so a line
	         // crossing the edge is drawn even when both of its ends lie outside.
	         if (mapBound.intersects(minLongitude, minLatitude, maxLongitude, maxLatitude)) {
	             // When the path is not continuing, the pen jumps to the previous point first, so
	             // separate visible pieces are not joined.
	             if (!wasInside){

	            	 GeoPoint geoPointStart = new GeoPoint(latitudeLineEnd, longitudeLineEnd);
	            	 mapView.getProjection().toPixels(geoPointStart, startPoint);
	                 path.moveTo(startPoint.x, startPoint.y);
	             }
	             GeoPoint geoPointEnd = new GeoPoint(latitudeLineStart, longitudeLineStart);
	            	 mapView.getProjection().toPixels(geoPointEnd, endPoint);
	             path.lineTo(endPoint.x, endPoint.y);
	             // If the new point lies outside the bound, the next visible segment restarts with
	             // moveTo from this same point.
	             wasInside = (mapBound.contains(longitudeLineStart, latitudeLineStart));
	         }
         }
         // The current point becomes the previous point for the next segment.
         longitudeLineEnd = longitudeLineStart;
         latitudeLineEnd  = latitudeLineStart;
        }
        // All segments are drawn with a single drawPath call using the preference colour.
        canvas.drawPath(path, this.mPaint);
		path.close();
	}
	
	// 경로 데이터를 추가한다
	public void addLocation(Location loc) {
		trackLocation.add(loc);
	}
	// 경로 데이터를 제거한다.
	public void removeAllLocation() {
		trackLocation.clear();
	}
}
