/*
 * Keeps one SQLite database of recorded tracks. It holds a KML table of saved track files and a
 * route table of position fixes, each tied to a KML row. Four memo tables (note, picture, video,
 * voice) are tied to a route row, and a zone table is tied to both a route row and a KML row.
 * Callers build the adapter, call open() to get the shared handle, use the insert, update, select
 * and delete methods, then call close(). Children link to parents only through a text id column
 * with no declared foreign key, so deleting a parent leaves its child rows in place. Select
 * methods return live Cursors for the caller to read and close.
 */
package com.obdalix.OveRoad.Free.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.obdalix.OveRoad.Free.OveRoadConstant;

public class DatabaseAdapter {
	private static final String DATABASE_NAME = "OveRoad.db";
	/**
	 * Passed to the helper. A stored file with a lower version makes SQLiteOpenHelper call
	 * onUpgrade, which here only re-runs the create statements.
	 */
	private static final int DATABASE_VERSION = 2;
	
	public static final String DATABASE_KML_TABLE = "KmlTable";
	/**
	 * Primary key of KmlTable. The same column name is reused as the parent-link column in
	 * RouteTable and EventZoneTable, where it holds a KmlTable id rather than that row's own key.
	 */
	public static final String KEY_KML_ID = "_id"; 
	public static final String KEY_KML_PATH = "KmlPath"; 
	public static final String KEY_KML_DESCRIPTION = "KmlDescription"; 
	public static final String KEY_KML_STARTTIME = "KmlStartTime"; 
	public static final String KEY_KML_STOPTIME = "KmlStopTime"; 
	public static final String KEY_KML_SAVEDATE = "KmlSaveDate"; 
	
	/**
	 * Start time, stop time and save date are declared text. Numbers passed by InsertKml and
	 * updateStopTimeKml are therefore stored in their text form under SQLite's column affinity,
	 * and readers must parse them back.
	 */
	private static final String DATABASE_KMLTABLE_CREATE = 
		"create table if not exists "+DATABASE_KML_TABLE+" ("+
		KEY_KML_ID +
		" integer primary key autoincrement, "+
        KEY_KML_PATH +" text not null, "+
        KEY_KML_DESCRIPTION+" text not null, "+
		KEY_KML_STARTTIME +" text not null, "+
		KEY_KML_STOPTIME+" text not null, "+
		KEY_KML_SAVEDATE+" text not null);";
	
	public static final String DATABASE_ROUTE_TABLE = "RouteTable";
	public static final String KEY_ROUTE_ID = "RouteId"; 
	public static final String KEY_ROUTE_LATITUDE = "RouteLatitude"; 
	public static final String KEY_ROUTE_LONGITUDE = "RouteLongitude"; 
	public static final String KEY_ROUTE_ALTITUDE = "RouteAltitude"; 
	public static final String KEY_ROUTE_SPEED = "RouteSpeed"; 
	public static final String KEY_ROUTE_DIRECTION = "RouteDirection"; 
	public static final String KEY_ROUTE_ACCURACY = "RouteAccuracy"; 
	public static final String KEY_ROUTE_TOTAL_DISTANCE = "RouteTotalDistance"; 
	public static final String KEY_ROUTE_SAVE_THE_DATE = "SaveTheDate"; 
	public static final String KEY_ROUTE_EVENT_DATA_TAG = "RouteEventDataTag"; 
	public static final String KEY_ROUTE_ACTIVITY_STATUS = "ActivityStatus"; 
	public static final String KEY_ROUTE_CALORIE_VALUE = "CalorieValue"; 
	
	/**
	 * Every measurement column is text, so the doubles and floats put by InsertRoute come back as
	 * strings. RouteId is this table's own key. The final _id column holds the owning KmlTable row
	 * id.
	 */
	private static final String DATABASE_ROUTETABLE_CREATE = 
		"create table if not exists "+DATABASE_ROUTE_TABLE+" ("+
		KEY_ROUTE_ID +
		" integer primary key autoincrement, "+
        KEY_ROUTE_LATITUDE +" text not null, "+
        KEY_ROUTE_LONGITUDE+" text not null, "+
		KEY_ROUTE_ALTITUDE +" text not null, "+
		KEY_ROUTE_SPEED+" text not null, "+
		KEY_ROUTE_DIRECTION +" text not null, "+
        KEY_ROUTE_ACCURACY +" text not null, "+
        KEY_ROUTE_TOTAL_DISTANCE +" text not null, "+
        KEY_ROUTE_SAVE_THE_DATE +" text not null, "+
        KEY_ROUTE_EVENT_DATA_TAG +" text not null, "+
        KEY_ROUTE_ACTIVITY_STATUS +" text not null, "+
        KEY_ROUTE_CALORIE_VALUE +" text not null, "+
        KEY_KML_ID +" text not null);";

	public static final String DATABASE_EVENT_NOTE_TABLE = "EventNoteTable";
	public static final String KEY_EVENT_NOTE_ID = "MemoEventId"; 
	public static final String KEY_EVENT_NOTE_MEMO = "NoteMemo"; 
	
	/**
	 * The RouteId column here holds the id of the RouteTable fix the note belongs to. The picture,
	 * video, voice and zone tables link to a fix the same way.
	 */
	private static final String DATABASE_EVENT_NOTE_CREATE = 
		"create table if not exists "+DATABASE_EVENT_NOTE_TABLE+" ("+
		KEY_EVENT_NOTE_ID +
		" integer primary key autoincrement, "+
        KEY_EVENT_NOTE_MEMO +" text not null, "+
        KEY_ROUTE_ID +" text not null);";

	public static final String DATABASE_EVENT_PICTURE_TABLE = "EventPictureTable";
	public static final String KEY_EVENT_PICTURE_ID = "PictureEventId"; 
	public static final String KEY_EVENT_PICTURE_MEMO = "PictureMemo"; 
	public static final String KEY_EVENT_PICTURE_PATH = "PicturePath"; 
	
	private static final String DATABASE_EVENT_PICTURE_CREATE = 
		"create table if not exists "+DATABASE_EVENT_PICTURE_TABLE+" ("+
		KEY_EVENT_PICTURE_ID +
		" integer primary key autoincrement, "+
        KEY_EVENT_PICTURE_MEMO+" text not null, "+
        KEY_EVENT_PICTURE_PATH +" text not null, "+
		KEY_ROUTE_ID +" text not null);";

	public static final String DATABASE_EVENT_VIDEO_TABLE = "EventVideoTable";
	public static final String KEY_EVENT_VIDEO_ID = "VideoEventId"; 
	public static final String KEY_EVENT_VIDEO_MEMO = "VideoMemo"; 
	public static final String KEY_EVENT_VIDEO_PATH = "VideoPath"; 
	
	private static final String DATABASE_EVENT_VIDEO_CREATE = 
		"create table if not exists "+DATABASE_EVENT_VIDEO_TABLE+" ("+
		KEY_EVENT_VIDEO_ID +
		" integer primary key autoincrement, "+
        KEY_EVENT_VIDEO_MEMO+" text not null, "+
        KEY_EVENT_VIDEO_PATH +" text not null, "+
		KEY_ROUTE_ID +" text not null);";

	public static final String DATABASE_EVENT_VOICE_TABLE = "EventVoiceTable";
	public static final String KEY_EVENT_VOICE_ID = "VoiceEventId"; 
	public static final String KEY_EVENT_VOICE_MEMO = "VoiceMemo"; 
	public static final String KEY_EVENT_VOICE_PATH = "VoicePath"; 
	
	private static final String DATABASE_EVENT_VOICE_CREATE = 
		"create table if not exists "+DATABASE_EVENT_VOICE_TABLE+" ("+
		KEY_EVENT_VOICE_ID +
		" integer primary key autoincrement, "+
        KEY_EVENT_VOICE_MEMO +" text not null, "+
        KEY_EVENT_VOICE_PATH +" text not null, "+
		KEY_ROUTE_ID +" text not null);";

	public static final String DATABASE_EVENT_ZONE_TABLE = "EventZoneTable";
	public static final String KEY_EVENT_ZONE_ID = "ZoneEventId"; 
	public static final String KEY_EVENT_ZONE_LOC_LATITUDE = "ZoneLocLatitude"; 
	public static final String KEY_EVENT_ZONE_LOC_LONGITUDE = "ZoneLocLongitude"; 
	public static final String KEY_EVENT_ZONE_DIS_LATITUDE = "ZoneDisLatitude"; 
	public static final String KEY_EVENT_ZONE_DIS_LONGITUDE = "ZoneDisLongitude"; 
	public static final String KEY_EVENT_ZONE_MODE = "ZoneMode"; 
	public static final String KEY_EVENT_ZONE_MEMO = "ZoneMemo"; 
	
	/**
	 * Loc columns hold the zone's anchor point and Dis columns the range point, both as integer E6
	 * values from InsertEventZone or updateZone. The row links to a fix through RouteId and to a
	 * track through _id.
	 */
	private static final String DATABASE_EVENT_ZONE_CREATE = 
		"create table if not exists "+DATABASE_EVENT_ZONE_TABLE+" ("+
		KEY_EVENT_ZONE_ID +
		" integer primary key autoincrement, "+
        KEY_EVENT_ZONE_LOC_LATITUDE +" text not null, "+
        KEY_EVENT_ZONE_LOC_LONGITUDE +" text not null, "+
        KEY_EVENT_ZONE_DIS_LATITUDE +" text not null, "+
        KEY_EVENT_ZONE_DIS_LONGITUDE +" text not null, "+
        KEY_EVENT_ZONE_MODE +" text not null, "+
		KEY_EVENT_ZONE_MEMO +" text not null, "+
		KEY_ROUTE_ID +" text not null, "+
		KEY_KML_ID +" text not null);";
	
	/**
	 * Null until open() runs. Every data method and close() dereference it, so open() must be
	 * called first.
	 */
	private SQLiteDatabase mSQLiteDatabase;
	/**
	 * Built in the constructor. The database file is only opened when open() asks the helper for a
	 * handle.
	 */
	private databaseHelper dbHelper;

	/**
	 * Creates all seven tables when the file is first made. Every statement uses "if not exists",
	 * so running them again on an existing file changes nothing.
	 */
	private static class databaseHelper extends SQLiteOpenHelper {
		public databaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_KMLTABLE_CREATE);
			db.execSQL(DATABASE_ROUTETABLE_CREATE);
			db.execSQL(DATABASE_EVENT_NOTE_CREATE);
			db.execSQL(DATABASE_EVENT_PICTURE_CREATE);
			db.execSQL(DATABASE_EVENT_VIDEO_CREATE);
			db.execSQL(DATABASE_EVENT_VOICE_CREATE);
			db.execSQL(DATABASE_EVENT_ZONE_CREATE);
		} 
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Re-running the create statements adds any table missing from an older file but
			// leaves existing tables untouched. A column added to a create string therefore does
			// not appear in a table that already exists.
			onCreate(db);
		}
	}

	/**
	 * Only builds the helper. No file is opened or created until open() is called.
	 */
	public DatabaseAdapter(Context context) {
		dbHelper = new databaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Tries for a writable handle first. If that throws SQLException, it logs and falls back to a
	 * read-only handle, so later insert, update or delete calls can fail. Returning this lets
	 * construction and opening chain as new DatabaseAdapter(ctx).open().
	 */
	public DatabaseAdapter open() {
		try {
			mSQLiteDatabase = dbHelper.getWritableDatabase();
		} catch(SQLException e) {
			Log.e(OveRoadConstant.TAG, "getReadableDatabase");
			mSQLiteDatabase = dbHelper.getReadableDatabase();
		}
		return this;
	}

	/**
	 * Closes the handle shared by all methods. open() must have been called before, or the field
	 * is still null.
	 */
	public void close() {
		mSQLiteDatabase.close();
	}

	/**
	 * Returns the new _id, or -1 if SQLite rejects the row; a null string breaks a not-null
	 * column, for example. The start time and save date arrive as longs and the stop time as a
	 * string, and all three are stored as text.
	 */
	public long InsertKml(String kmlPath, String kmlDescription, long kmlStartTime, String kmlStopTime, long kmlSaveDate ){
		ContentValues content=new ContentValues();
		content.put(KEY_KML_PATH, kmlPath);
		content.put(KEY_KML_DESCRIPTION, kmlDescription);
		content.put(KEY_KML_STARTTIME, kmlStartTime);
		content.put(KEY_KML_STOPTIME, kmlStopTime);
		content.put(KEY_KML_SAVEDATE, kmlSaveDate);
		return mSQLiteDatabase.insert(DATABASE_KML_TABLE, null, content);
	}
	/**
	 * Rewrites every column of the row whose _id equals index, with all values given as strings.
	 * The affected-row count is discarded, so an index with no matching row goes unnoticed.
	 */
	public void updateKml(long index, String kmlPath, String kmlDescription, String kmlStartTime, String kmlStopTime, String kmlSaveDate ){
		ContentValues content=new ContentValues();
		content.put(KEY_KML_PATH, kmlPath);
		content.put(KEY_KML_DESCRIPTION, kmlDescription);
		content.put(KEY_KML_STARTTIME, kmlStartTime);
		content.put(KEY_KML_STOPTIME, kmlStopTime);
		content.put(KEY_KML_SAVEDATE, kmlSaveDate);
		mSQLiteDatabase.update(DATABASE_KML_TABLE, content, KEY_KML_ID+"="+index, null);
	}
	/**
	 * Changes only the stop time, so a track opened with InsertKml can be closed without rewriting
	 * its other columns. The long is stored as text.
	 */
	public void updateStopTimeKml(long index, long stopTime){
		ContentValues content=new ContentValues();
		content.put(KEY_KML_STOPTIME, stopTime);
		mSQLiteDatabase.update(DATABASE_KML_TABLE, content, KEY_KML_ID+"="+index, null);
	}

	/**
	 * Stores one fix linked to its track through the _id column and returns the new RouteId, or -1
	 * on failure. eventData must hold exactly the text that selectRouteEvent compares against, or
	 * the fix will not be found as an event.
	 */
	public long InsertRoute(double latitude, double longitude, double altitude, float speed, float direction, float accuracy, float totalDistance, long saveDate, String eventData, String activity, float calorie, long kmlId){
		ContentValues content=new ContentValues();
		content.put(KEY_ROUTE_LATITUDE, latitude);
		content.put(KEY_ROUTE_LONGITUDE, longitude);
		content.put(KEY_ROUTE_ALTITUDE, altitude);
		content.put(KEY_ROUTE_SPEED, speed);
		content.put(KEY_ROUTE_DIRECTION, direction);
		content.put(KEY_ROUTE_ACCURACY, accuracy);
		content.put(KEY_ROUTE_TOTAL_DISTANCE, totalDistance);
		content.put(KEY_ROUTE_SAVE_THE_DATE, saveDate);
		content.put(KEY_ROUTE_EVENT_DATA_TAG, eventData);
		content.put(KEY_ROUTE_ACTIVITY_STATUS, activity);
		content.put(KEY_ROUTE_CALORIE_VALUE, calorie);
		content.put(KEY_KML_ID, kmlId);
		return mSQLiteDatabase.insert(DATABASE_ROUTE_TABLE, null, content);
	}
	
	/**
	 * Rewrites every column of the fix whose RouteId equals index. The measurements arrive as
	 * strings and are stored exactly as given, with no numeric formatting. The result count is
	 * ignored.
	 */
	public void updateRoute(long index, String latitude, String longitude, String altitude, String speed, String direction, String accuracy, String totalDistance, String saveDate,String eventData, String activity, float calorie, long kmlId){
		ContentValues content=new ContentValues();
		content.put(KEY_ROUTE_LATITUDE, latitude);
		content.put(KEY_ROUTE_LONGITUDE, longitude);
		content.put(KEY_ROUTE_ALTITUDE, altitude);
		content.put(KEY_ROUTE_SPEED, speed);
		content.put(KEY_ROUTE_DIRECTION, direction);
		content.put(KEY_ROUTE_ACCURACY, accuracy);
		content.put(KEY_ROUTE_TOTAL_DISTANCE, totalDistance);
		content.put(KEY_ROUTE_SAVE_THE_DATE, saveDate);
		content.put(KEY_ROUTE_EVENT_DATA_TAG, eventData);
		content.put(KEY_ROUTE_ACTIVITY_STATUS, activity);
		content.put(KEY_ROUTE_CALORIE_VALUE, calorie);
		content.put(KEY_KML_ID, kmlId);
		 mSQLiteDatabase.update(DATABASE_ROUTE_TABLE, content, KEY_ROUTE_ID+"="+index, null);
	}
	
	/**
	 * Sets a fix's event tag and refreshes its save time in a single update. The position and
	 * other columns keep their values.
	 */
	public void updateRouteEventData(long index, String eventData, long currentTime){
		ContentValues content=new ContentValues();
		content.put(KEY_ROUTE_EVENT_DATA_TAG, eventData);
		content.put(KEY_ROUTE_SAVE_THE_DATE, currentTime);
		 mSQLiteDatabase.update(DATABASE_ROUTE_TABLE, content, KEY_ROUTE_ID+"="+index, null);
	}
	
	/**
	 * Returns the new MemoEventId, or -1 on failure. routeId is stored as text in the RouteId
	 * column.
	 */
	public long InsertEventNote(String memo, long routeId){
		ContentValues content=new ContentValues();
		content.put(KEY_EVENT_NOTE_MEMO, memo);
		content.put(KEY_ROUTE_ID, routeId);
		return mSQLiteDatabase.insert(DATABASE_EVENT_NOTE_TABLE, null, content);
	}
	
	/**
	 * Matches on MemoEventId. Passing a different routeId moves the note to another fix.
	 */
	public void updateEventNote(long index, String memo, long routeId){
		ContentValues content=new ContentValues();
		content.put(KEY_EVENT_NOTE_MEMO, memo);
		content.put(KEY_ROUTE_ID, routeId);
		mSQLiteDatabase.update(DATABASE_EVENT_NOTE_TABLE, content, KEY_EVENT_NOTE_ID+"="+index, null);
	}

	/**
	 * Stores the memo and the path string of a picture; the image file itself is not touched.
	 * Returns the new PictureEventId or -1.
	 */
	public long InsertEventPicture(String memo,String path, long routeId){
		ContentValues content=new ContentValues();
		content.put(KEY_EVENT_PICTURE_MEMO, memo);
		content.put(KEY_EVENT_PICTURE_PATH, path);
		content.put(KEY_ROUTE_ID, routeId);
		return mSQLiteDatabase.insert(DATABASE_EVENT_PICTURE_TABLE, null, content);
	}

	/**
	 * Matches on PictureEventId and overwrites the memo, path and parent fix together.
	 */
	public void updateEventPicture(long index,String memo,String path,long routeId){
		ContentValues content=new ContentValues();
		content.put(KEY_EVENT_PICTURE_MEMO, memo);
		content.put(KEY_EVENT_PICTURE_PATH, path);
		content.put(KEY_ROUTE_ID, routeId);
		mSQLiteDatabase.update(DATABASE_EVENT_PICTURE_TABLE, content, KEY_EVENT_PICTURE_ID+"="+index, null);
	}

	/**
	 * Same pattern as InsertEventPicture for the video table. Returns the new VideoEventId or -1.
	 */
	public long InsertEventVideo(String memo,String path, long routeId){
		ContentValues content=new ContentValues();
		content.put(KEY_EVENT_VIDEO_MEMO, memo);
		content.put(KEY_EVENT_VIDEO_PATH, path);
		content.put(KEY_ROUTE_ID, routeId);
		return mSQLiteDatabase.insert(DATABASE_EVENT_VIDEO_TABLE, null, content);
	}
	/**
	 * Matches on VideoEventId. All three columns are replaced, so callers must pass the current
	 * values for any they want to keep.
	 */
	public void updateEventVideo(long index,String memo,String path,long routeId){
		ContentValues content=new ContentValues();
		content.put(KEY_EVENT_VIDEO_MEMO, memo);
		content.put(KEY_EVENT_VIDEO_PATH, path);
		content.put(KEY_ROUTE_ID, routeId);
		mSQLiteDatabase.update(DATABASE_EVENT_VIDEO_TABLE, content, KEY_EVENT_VIDEO_ID+"="+index, null);
	}

	/**
	 * Same pattern as the picture and video inserts. Returns the new VoiceEventId or -1.
	 */
	public long InsertEventVoice(String memo,String path, long routeId){
		ContentValues content=new ContentValues();
		content.put(KEY_EVENT_VOICE_MEMO, memo);
		content.put(KEY_EVENT_VOICE_PATH, path);
		content.put(KEY_ROUTE_ID, routeId);
		return mSQLiteDatabase.insert(DATABASE_EVENT_VOICE_TABLE, null, content);
	}
	/**
	 * Matches on VoiceEventId and replaces memo, path and parent fix.
	 */
	public void updateEventVoice(long index,String memo,String path,long routeId){
		ContentValues content=new ContentValues();
		content.put(KEY_EVENT_VOICE_MEMO, memo);
		content.put(KEY_EVENT_VOICE_PATH, path);
		content.put(KEY_ROUTE_ID, routeId);
		mSQLiteDatabase.update(DATABASE_EVENT_VOICE_TABLE, content, KEY_EVENT_VOICE_ID+"="+index, null);
	}
	/**
	 * Generic delete for any table and key column. The condition is built by concatenation, so
	 * deleteData(DATABASE_ROUTE_TABLE, KEY_ROUTE_ID, 5) removes rows where RouteId=5. Returns true
	 * when at least one row was removed. Child rows that reference the deleted id are not touched.
	 */
	public boolean deleteData(String table, String id, long index){
		return mSQLiteDatabase.delete(table,id+"="+index, null)>0;
	}

	/**
	 * All KML rows with every column. There is no ORDER BY, so the row order is whatever SQLite
	 * returns.
	 */
	public Cursor selectKml(){
		return mSQLiteDatabase.query(DATABASE_KML_TABLE, new String[]{KEY_KML_ID,KEY_KML_PATH,KEY_KML_DESCRIPTION,KEY_KML_STARTTIME,KEY_KML_STOPTIME,KEY_KML_SAVEDATE}, null,null,null, null, null); 
	}
	
	/**
	 * Binds kmlId as an argument. Because _id is the primary key, the Cursor has zero or one row.
	 */
	public Cursor selectKml(long kmlId){
		return mSQLiteDatabase.query(DATABASE_KML_TABLE, new String[]{KEY_KML_ID,KEY_KML_PATH,KEY_KML_DESCRIPTION,KEY_KML_STARTTIME,KEY_KML_STOPTIME,KEY_KML_SAVEDATE}, KEY_KML_ID+"=?",new String[]{String.valueOf(kmlId)},null, null, null); 
	}
	
	/**
	 * Moves to the last returned row so the caller can read it at once. On an empty table
	 * moveToLast returns false and the cursor stays before the first row, so check getCount()
	 * before reading. With no ORDER BY, "last" follows SQLite's scan order.
	 */
	public Cursor selectKmlLatest(){
		Cursor cursor=mSQLiteDatabase.query(DATABASE_KML_TABLE, new String[]{KEY_KML_ID,KEY_KML_PATH,KEY_KML_DESCRIPTION,KEY_KML_STARTTIME,KEY_KML_STOPTIME,KEY_KML_SAVEDATE}, null,null,null, null, null);
		cursor.moveToLast();
		return cursor; 
	}
	
	/**
	 * Every fix of every track. It uses the same column list and order as selectRoute and
	 * selectRouteEvent, so one set of column indexes works for all three.
	 */
	public Cursor selectRouteAll(){
		return mSQLiteDatabase.query(DATABASE_ROUTE_TABLE, new String[]{KEY_ROUTE_ID,KEY_ROUTE_LATITUDE,KEY_ROUTE_LONGITUDE, KEY_ROUTE_ALTITUDE,KEY_ROUTE_SPEED,KEY_ROUTE_DIRECTION,KEY_ROUTE_ACCURACY, KEY_ROUTE_TOTAL_DISTANCE,KEY_ROUTE_SAVE_THE_DATE,KEY_ROUTE_EVENT_DATA_TAG,KEY_ROUTE_ACTIVITY_STATUS,KEY_ROUTE_CALORIE_VALUE,KEY_KML_ID}, null,null,null, null, null); 
	}
	
	/**
	 * Only the fixes of one track whose event tag equals OveRoadConstant.EVENT_TRUE. Both values
	 * are bound as strings and compared with the text-stored columns.
	 */
	public Cursor selectRouteEvent(long kmlId){
		return mSQLiteDatabase.query(DATABASE_ROUTE_TABLE, new String[]{KEY_ROUTE_ID,KEY_ROUTE_LATITUDE,KEY_ROUTE_LONGITUDE, KEY_ROUTE_ALTITUDE,KEY_ROUTE_SPEED,KEY_ROUTE_DIRECTION,KEY_ROUTE_ACCURACY, KEY_ROUTE_TOTAL_DISTANCE,KEY_ROUTE_SAVE_THE_DATE,KEY_ROUTE_EVENT_DATA_TAG,KEY_ROUTE_ACTIVITY_STATUS,KEY_ROUTE_CALORIE_VALUE,KEY_KML_ID}, KEY_KML_ID+"=? and "+KEY_ROUTE_EVENT_DATA_TAG+"=?",new String[]{String.valueOf(kmlId),OveRoadConstant.EVENT_TRUE}, null, null, null); 
	}
	
	/**
	 * All fixes of one track, matched through the _id column that stores the KML row id.
	 */
	public Cursor selectRoute(long kmlId){
		return mSQLiteDatabase.query(DATABASE_ROUTE_TABLE, new String[]{KEY_ROUTE_ID,KEY_ROUTE_LATITUDE,KEY_ROUTE_LONGITUDE, KEY_ROUTE_ALTITUDE,KEY_ROUTE_SPEED,KEY_ROUTE_DIRECTION,KEY_ROUTE_ACCURACY, KEY_ROUTE_TOTAL_DISTANCE,KEY_ROUTE_SAVE_THE_DATE,KEY_ROUTE_EVENT_DATA_TAG,KEY_ROUTE_ACTIVITY_STATUS,KEY_ROUTE_CALORIE_VALUE,KEY_KML_ID}, KEY_KML_ID+"=?",new String[]{String.valueOf(kmlId)}, null, null, null); 
	}
	
	/**
	 * Every note for every fix. The overload below narrows the result to one fix.
	 */
	public Cursor selectEventNote(){
		return mSQLiteDatabase.query(DATABASE_EVENT_NOTE_TABLE, new String[]{KEY_EVENT_NOTE_ID,KEY_EVENT_NOTE_MEMO,KEY_ROUTE_ID}, null,null,null, null, null); 
	}
	
	/**
	 * Notes of one fix, found by binding routeId against the text RouteId column.
	 */
	public Cursor selectEventNote(long routeId){
		return mSQLiteDatabase.query(DATABASE_EVENT_NOTE_TABLE, new String[]{KEY_EVENT_NOTE_ID,KEY_EVENT_NOTE_MEMO,KEY_ROUTE_ID}, KEY_ROUTE_ID+"=?",new String[]{String.valueOf(routeId)}, null, null, null); 
	}
	
	public Cursor selectEventPicture(){
		return mSQLiteDatabase.query(DATABASE_EVENT_PICTURE_TABLE, new String[]{KEY_EVENT_PICTURE_ID,KEY_EVENT_PICTURE_MEMO,KEY_EVENT_PICTURE_PATH,KEY_ROUTE_ID}, null,null,null, null, null); 
	}
	
	/**
	 * Pictures of one fix. The column order matches the unfiltered overload above.
	 */
	public Cursor selectEventPicture(long routeId){
		return mSQLiteDatabase.query(DATABASE_EVENT_PICTURE_TABLE, new String[]{KEY_EVENT_PICTURE_ID,KEY_EVENT_PICTURE_MEMO,KEY_EVENT_PICTURE_PATH,KEY_ROUTE_ID}, KEY_ROUTE_ID+"=?",new String[]{String.valueOf(routeId)}, null, null, null); 
	}
	
	public Cursor selectEventVideo(){
		return mSQLiteDatabase.query(DATABASE_EVENT_VIDEO_TABLE, new String[]{KEY_EVENT_VIDEO_ID,KEY_EVENT_VIDEO_MEMO,KEY_EVENT_VIDEO_PATH,KEY_ROUTE_ID}, null,null,null, null, null); 
	}
	
	/**
	 * Videos of one fix, matched on RouteId.
	 */
	public Cursor selectEventVideo(long routeId){
		return mSQLiteDatabase.query(DATABASE_EVENT_VIDEO_TABLE, new String[]{KEY_EVENT_VIDEO_ID,KEY_EVENT_VIDEO_MEMO,KEY_EVENT_VIDEO_PATH,KEY_ROUTE_ID}, KEY_ROUTE_ID+"=?",new String[]{String.valueOf(routeId)}, null, null, null); 
	}
	
	public Cursor selectEventVoice(){
		return mSQLiteDatabase.query(DATABASE_EVENT_VOICE_TABLE, new String[]{KEY_EVENT_VOICE_ID,KEY_EVENT_VOICE_MEMO,KEY_EVENT_VOICE_PATH,KEY_ROUTE_ID}, null,null,null, null, null); 
	}
	
	/**
	 * Voice memos of one fix, matched on RouteId.
	 */
	public Cursor selectEventVoice(long routeId){
		return mSQLiteDatabase.query(DATABASE_EVENT_VOICE_TABLE, new String[]{KEY_EVENT_VOICE_ID,KEY_EVENT_VOICE_MEMO,KEY_EVENT_VOICE_PATH,KEY_ROUTE_ID}, KEY_ROUTE_ID+"=?",new String[]{String.valueOf(routeId)}, null, null, null); 
	}
	//RouteId
	public Cursor selectEventZoneRid(long routeId){
		// Zones attached to one fix. The E6 coordinates come back as text, in the column order of
		// the create statement.
		return mSQLiteDatabase.query(DATABASE_EVENT_ZONE_TABLE, new String[]{KEY_EVENT_ZONE_ID,KEY_EVENT_ZONE_LOC_LATITUDE,KEY_EVENT_ZONE_LOC_LONGITUDE,KEY_EVENT_ZONE_DIS_LATITUDE,KEY_EVENT_ZONE_DIS_LONGITUDE,KEY_EVENT_ZONE_MODE,KEY_EVENT_ZONE_MEMO,KEY_ROUTE_ID,KEY_KML_ID}, KEY_ROUTE_ID+"=?",new String[]{String.valueOf(routeId)}, null, null, null); 
	}
	//KmlId
	public Cursor selectEventZoneKid(long kmlId){
		// Zones of a whole track, matched on the KML id kept in the _id column.
		return mSQLiteDatabase.query(DATABASE_EVENT_ZONE_TABLE, new String[]{KEY_EVENT_ZONE_ID,KEY_EVENT_ZONE_LOC_LATITUDE,KEY_EVENT_ZONE_LOC_LONGITUDE,KEY_EVENT_ZONE_DIS_LATITUDE,KEY_EVENT_ZONE_DIS_LONGITUDE,KEY_EVENT_ZONE_MODE,KEY_EVENT_ZONE_MEMO,KEY_ROUTE_ID,KEY_KML_ID}, KEY_KML_ID+"=?",new String[]{String.valueOf(kmlId)}, null, null, null); 
	}
	
	/**
	 * Returns only success or failure, not the new ZoneEventId, so callers later find a zone by
	 * its anchor coordinates. Coordinates are E6 integers: 37.422006 degrees is passed as 37422006
	 * and stored as text.
	 */
	public boolean InsertEventZone(int pointLat, int pointLon, int rangeLat, int rangeLon, int mode, String note, long routeId, long kmlId){
		ContentValues content=new ContentValues();
		content.put(KEY_EVENT_ZONE_LOC_LATITUDE, pointLat);
		content.put(KEY_EVENT_ZONE_LOC_LONGITUDE, pointLon);
		content.put(KEY_EVENT_ZONE_DIS_LATITUDE, rangeLat);
		content.put(KEY_EVENT_ZONE_DIS_LONGITUDE, rangeLon);
		content.put(KEY_EVENT_ZONE_MODE, mode);
		content.put(KEY_EVENT_ZONE_MEMO, note);
		content.put(KEY_ROUTE_ID, routeId);
		content.put(KEY_KML_ID, kmlId);
		return mSQLiteDatabase.insert(DATABASE_EVENT_ZONE_TABLE, null, content) !=-1;
	}
	
	/**
	 * Finds zones whose stored anchor equals selectedPoint's E6 values and replaces their range
	 * point and memo. Every zone with that anchor is changed, whatever its track. For an anchor
	 * (37422006, -122084095), the condition is ZoneLocLatitude=37422006 AND
	 * ZoneLocLongitude=-122084095. Returns true if any row matched.
	 */
	public boolean updateZone(GeoPoint selectedPoint, GeoPoint updatedRangePoint, String memo){
		ContentValues updates = new ContentValues();
		updates.put(KEY_EVENT_ZONE_DIS_LATITUDE, updatedRangePoint.getLatitudeE6());
		updates.put(KEY_EVENT_ZONE_DIS_LONGITUDE, updatedRangePoint.getLongitudeE6());
		updates.put(KEY_EVENT_ZONE_MEMO, memo);
		String where = KEY_EVENT_ZONE_LOC_LATITUDE+"="+selectedPoint.getLatitudeE6()+" AND "+KEY_EVENT_ZONE_LOC_LONGITUDE+"="+selectedPoint.getLongitudeE6();
		return mSQLiteDatabase.update(DATABASE_EVENT_ZONE_TABLE, updates, where, null) > 0;
	}
	/**
	 * Same as deleteData but takes an int index. The caller supplies both the table and the key
	 * column.
	 */
	public boolean deleteZone(String table, String id, int index){
		return mSQLiteDatabase.delete(table,id+"="+index, null)>0;
	}
	/**
	 * Deletes every row whose anchor columns equal gp's E6 values. The condition names zone-table
	 * columns, so table must be the zone table. Returns true if any row was removed.
	 */
	public boolean deleteZone(String table, GeoPoint gp){
		String where = KEY_EVENT_ZONE_LOC_LATITUDE+"="+gp.getLatitudeE6()+" AND "+KEY_EVENT_ZONE_LOC_LONGITUDE+"="+gp.getLongitudeE6();
		return mSQLiteDatabase.delete(table,where, null)>0;
	}

}
