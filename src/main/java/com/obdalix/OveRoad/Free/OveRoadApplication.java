/*
 * Process-wide holder shared by the screens: it opens one DatabaseAdapter in onCreate for them to
 * fetch with getDatabase, keeps a Handler set by whichever component registers one, and carries
 * the last chosen KML id between screens.
 */
package com.obdalix.OveRoad.Free;

import android.app.Application;
import android.os.Handler;

import com.obdalix.OveRoad.Free.db.DatabaseAdapter;

public class OveRoadApplication extends Application {
	private DatabaseAdapter mDatabase;
	private Handler mHandler;
	private long mLastUseKmlId;
	
	public Handler getHandler(){
		return mHandler;
	}
	
	public void setHandler(Handler handler){
		mHandler = handler;
	}
	
	public void setDatabase(DatabaseAdapter database){
		mDatabase = database;
	}
	public DatabaseAdapter getDatabase(){
		return mDatabase;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mDatabase = new DatabaseAdapter(this);
		mDatabase.open();
		
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
		mDatabase.close();
		// Cleared so later getDatabase calls return null rather than a closed adapter.
		mDatabase = null;
	}
	
	public void setLastUseKmlId(long mLastUseKmlId){
		this.mLastUseKmlId = mLastUseKmlId;
	}
	
	public long getLastUseKmlId(){
		return mLastUseKmlId;
	}
}
