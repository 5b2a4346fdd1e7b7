/*
 * Holds the app-wide current mode in one static field with static get and set methods. Nothing
 * checks that a set value is a MODE_ constant.
 */
package com.obdalix.OveRoad.Free;

public class OveRoadMode {
	/**
	 * Current MODE value
	 */
	
	private static int mCurrentMode = OveRoadMode.MODE_NORMAL;
	public static final int MODE_NORMAL				= 0;
	public static final int MODE_TRACKING 			= 1;
	public static final int MODE_DETAIL 			= 2;
	
	public static void setCurrentMode(int mode){
		mCurrentMode = mode;
	}
	
	public static int getCurrentMode(){
		return mCurrentMode;
	}
}
