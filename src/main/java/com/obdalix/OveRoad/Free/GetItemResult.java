/*
 * Gathers the event records attached to one route into a ResultItemSet. itemValueCheck queries the
 * note, picture, video, voice and zone tables in turn for the route id, walks each cursor from
 * first row to last copying its text columns into the result, and closes the cursor; a null or
 * empty cursor adds nothing from that table.
 */
package com.obdalix.OveRoad.Free;

import android.database.Cursor;

import com.obdalix.OveRoad.Free.db.DatabaseAdapter;
import com.obdalix.OveRoad.Free.db.ResultItemSet;

public class GetItemResult {
	private DatabaseAdapter mDatabase;
	
	public GetItemResult(DatabaseAdapter database){
		mDatabase = database;
	}
	
	public ResultItemSet itemValueCheck(long routeId){
		ResultItemSet result = new ResultItemSet();
		
		Cursor noteCursor = mDatabase.selectEventNote(routeId);
		if(noteCursor != null){
			if(noteCursor.moveToFirst()){
				do{
					result.addNoteMemo(noteCursor.getString(noteCursor.getColumnIndex("NoteMemo")));
				}while(noteCursor.moveToNext());
			}
			noteCursor.close();
		}
		
		Cursor pictureCursor = mDatabase.selectEventPicture(routeId);
		if(pictureCursor != null){
			if(pictureCursor.moveToFirst()){
				do{
					// Each row adds its memo and then its path, so for pictures, video and voice
					// both values go in together in row order.
					result.addPictureMemo(pictureCursor.getString(pictureCursor.getColumnIndex("PictureMemo")));
					result.addPicturePath(pictureCursor.getString(pictureCursor.getColumnIndex("PicturePath")));
				}while(pictureCursor.moveToNext());
			}
			pictureCursor.close();
		}
		
		Cursor videoCursor = mDatabase.selectEventVideo(routeId);
		if(videoCursor != null){
			if(videoCursor.moveToFirst()){
				do{
					result.addVideoMemo(videoCursor.getString(videoCursor.getColumnIndex("VideoMemo")));
					result.addVideoPath(videoCursor.getString(videoCursor.getColumnIndex("VideoPath")));
				}while(videoCursor.moveToNext());
			}
			videoCursor.close();
		}
		
		Cursor voiceCursor = mDatabase.selectEventVoice(routeId);
		if(voiceCursor != null){
			if(voiceCursor.moveToFirst()){
				do{
					result.addVoiceMemo(voiceCursor.getString(voiceCursor.getColumnIndex("VoiceMemo")));
					result.addVoicePath(voiceCursor.getString(voiceCursor.getColumnIndex("VoicePath")));
				}while(voiceCursor.moveToNext());
			}
			voiceCursor.close();
		}
		
		Cursor zoneCursor = mDatabase.selectEventZoneRid(routeId);
		if(zoneCursor != null){
			if(zoneCursor.moveToFirst()){
				do{
					result.addZoneMemo(zoneCursor.getString(zoneCursor.getColumnIndex("ZoneMemo")));
				}while(zoneCursor.moveToNext());
			}
			zoneCursor.close();
		}
		
		
		// Returned even when no table had rows for the route.
		return result;
	}
}
