/*
 * Moves request fields between Java code and an Android Intent: the Intent constructor copies
 * extras and the data URI into fields, setIntent writes the fields back as extras, and
 * toRequestIntent wraps setIntent in a new request Intent. The constructor reads subject, text,
 * the three address lists, attach mode, service flag, data URI, the DATA extra and URL, but not
 * BYTE_DATA. setIntent writes BYTE_DATA but not the DATA object, and lat and lng are never put
 * into an Intent here.
 */
package com.obdalix.hydee.newService.data;

import android.content.Intent;
import android.net.Uri;

/**
 * encapsulation class for request intent data
 * 
 *
 */
public class IntentData{
	
	/**
	 * Each service flag is a single bit (1, 2, 4, 8), so several can be combined in one int under
	 * this key, which is the same string as IntentSpec.SERVICE_FLAG.
	 */
	public static final String SERVICE_FLAG = "service_flag";	// int
	public static final int TWITTER_FLAG = 0x1 ;
	public static final int FACEBOOK_FLAG = 0x1<<1;
	public static final int ME2DAY_FLAG = 0x1<<2;
	public static final int TWITTER_DM_FLAG = 0x1<<3;
	
	public static final String RESULT_CODE = "result_code";
	
	public static final String URL="url";					// String
	
	public static final String BYTE_DATA = "byte_data"; // byte array
	
	public static final String DATA = "data";
	public static final String ATTACH_MODE = "attach_mode"; // Integer
	
	//implements android.intent.extra.XXX
	private String mSubject; 	//EXTRA_SUBJECT
	private String mText;		//EXTRA_TEXT
	
	private String[] mAdress; 	//EXTRA_EMAIL		//Adressee e-mail
	private String[] mCC;		//EXTRA_CC			//Carbon copy e-mail
	private String[] mBCC;		//EXTRA_BCC			//Blind carbon copy e-mail
	
	private byte[] mRowData;
	private long lat;				
	private long lng;
	
	private Uri mData;				// URI of attached file
	private Object mObjectData;	
	
	private int mServiceFlag = 0;
	private int mAttachMode = 0;
	private String url;
	

	
	public IntentData(){
		//empty
	}
	
	public IntentData(Intent in){
		this.mSubject = in.getStringExtra(Intent.EXTRA_SUBJECT);
		this.mText = in.getStringExtra(Intent.EXTRA_TEXT);
		this.mAdress = in.getStringArrayExtra(Intent.EXTRA_EMAIL);
		this.mCC = in.getStringArrayExtra(Intent.EXTRA_CC);
		this.mBCC = in.getStringArrayExtra(Intent.EXTRA_BCC);
		// Both ints fall back to 0 when the extra is absent, which leaves no service bit set.
		this.mAttachMode = in.getIntExtra(ATTACH_MODE, 0);
		this.mServiceFlag = in.getIntExtra(SERVICE_FLAG, 0);
		this.mData = in.getData();
		this.mObjectData = in.getExtras().get(DATA);
		url = in.getStringExtra(URL);
	}
	
	public void setIntent(Intent in){		
		in.putExtra(Intent.EXTRA_SUBJECT, this.mSubject);
		in.putExtra(Intent.EXTRA_TEXT, mText);
		in.putExtra(Intent.EXTRA_EMAIL,mAdress);
		in.putExtra(Intent.EXTRA_CC, this.mCC);
		in.putExtra(Intent.EXTRA_BCC, this.mBCC);
		in.putExtra(ATTACH_MODE, this.mAttachMode);
		in.putExtra(SERVICE_FLAG, this.mServiceFlag); 
		in.putExtra(BYTE_DATA, this.mRowData); 
		in.putExtra(URL, this.url);
		in.setData(mData);
	}
	
	/**
	 * Action and category are fixed to the request action and CATEGORY_TWITTER, whatever the
	 * service flag holds.
	 */
	public Intent toRequestIntent(){
		Intent in = new Intent();
		in.setAction(IntentSpec.ACTION_REQUEST);		
		in.addCategory(IntentSpec.CATEGORY_TWITTER);
		setIntent(in);
		return in;
	}
	
	public String getSubject() {
		return mSubject;
	}
	
	public void setSubject(String subject) {
		this.mSubject = subject;
	}
	
	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public String[] getAdress() {
		return mAdress;
	}

	public void setAdress(String[] adress) {
		this.mAdress = adress;
	}

	public String[] getCC() {
		return mCC;
	}

	public void setCC(String[] cC) {
		this.mCC = cC;
	}

	public String[] getBCC() {
		return mBCC;
	}

	public void setBCC(String[] bCC) {
		this.mBCC = bCC;
	}

	public byte[] getRowData() {
		return mRowData;
	}

	public void setRowData(byte[] rowData) {
		this.mRowData = rowData;
	}

	public Uri getData() {
		return mData;
	}

	public void setData(Uri data) {
		this.mData = data;
	}

	public int getServiceFlag() {
		return mServiceFlag;
	}

	public void setServiceFlag(int serviceFlag) {
		this.mServiceFlag = serviceFlag;
	}

	public int getAttachMode() {
		return mAttachMode;
	}

	public void setAttachMode(int attachMode) {
		this.mAttachMode = attachMode;
	}

	public Object getObjectData() {
		return mObjectData;
	}

	/**
	 * True only when every bit of flag is set: with mServiceFlag 5 (TWITTER_FLAG | ME2DAY_FLAG)
	 * and flag 3 (TWITTER_FLAG | FACEBOOK_FLAG), 5 & 3 = 1, not 3, so false; a flag of 0 always
	 * gives true.
	 */
	public boolean isServiceSelected(int flag){
		return (mServiceFlag & flag) == flag;
	}
	
	/**
	 * ORs the bits in, so selecting a service twice changes nothing; only setServiceFlag can clear
	 * a bit.
	 */
	public void selectedService(int flag){
		mServiceFlag = mServiceFlag | flag;
	}

	public long getLat() {
		return lat;
	}

	public void setLat(long lat) {
		this.lat = lat;
	}

	public long getLng() {
		return lng;
	}

	public void setLng(long lng) {
		this.lng = lng;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
