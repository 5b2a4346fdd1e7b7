/*
 * Holds the constants shared by the code that builds request and response Intents and the code
 * that reads them: action strings, categories, extra keys, return-type and attachment-type codes,
 * and the method codes that SocialServiceWrapper.executeMethod switches on. It has no instances or
 * behavior, so its values matter only as agreements between both sides, and changing one changes
 * what both sides exchange.
 */
package com.obdalix.hydee.newService.data;

public final class IntentSpec {
	public static final String ACTION_REQUEST = "com.obdalix.action.request";
	public static final String ACTION_RESPONSE = "com.obdalix.action.response";
	public static final String ACTION_TWITTER = "com.obdalix.action.twitter";
	public static final String ACTION_TWITTER_MENTIONS = "com.obdalix.action.twitter_mentions"; 
	public static final String ACTION_TWITTER_DIRECT_MESSAGE = "com.obdalix.action.twitter_dm"; 
	public static final String ACTION_FACEBOOK = "com.obdalix.action.facebook";
	public static final String ACTION_ME2DAY = "com.obdalix.action.me2day";
	
	public static final String CATEGORY_BASE = "com.obdalix.intent.category.hydee.socialservice";
	/**
	 * Resolves at compile time to CATEGORY_BASE followed by ".twitter"; IntentData.toRequestIntent
	 * adds this category to every request it builds.
	 */
	public static final String CATEGORY_TWITTER = IntentSpec.CATEGORY_BASE + ".twitter";
	
	public static final int RETURN_TYPE_SINGLEDATA = 0;
	public static final int RETURN_TYPE_LIST_SPREEINFOS = 1;		//get list of post info + comment infos list
	public static final int RETURN_TYPE_LIST_POSTINFO = 2;
	public static final int RETURN_TYPE_LIST_COMMENTINFO = 3;
	public static final int RETURN_TYPE_SPREEINFOS = 4;			//get single spree info
	public static final int RETURN_TYPE_POSTINFO = 5;
	public static final int RETURN_TYPE_COMMENTINFO = 6;
	public static final int RETURN_TYPE_USERINFO = 7;

	//////////////////////////////////////////////////////
	private static final String BASE_STRING = "com.obdalix.action";


	public static final String RESULT_MESSAGE = "result_message";
	public static final String RESULT_URL = "result_url";
	public static final String PIN_CODE = "pin_code";
	public static final String IDENTIFY ="identify";
	/**
	 * Same strings as IntentData.SERVICE_FLAG and IntentData.RESULT_CODE, so either constant reads
	 * and writes the same extra.
	 */
	public static final String SERVICE_FLAG = "service_flag";
	public static final String ATTACHMENT_TYPE = "attachment_type";
	public static final String RESULT_CODE ="result_code";
	
    // Attachment types
	public static final int TYPE_URI = 0;
	public static final int TYPE_BYTE_ARRAY = 1;
	public static final int TYPE_STRING_PATH= 2;
	public static final int TYPE_BITMAP = 3;
	
	
    // return type key
	public static final String RETURN_TYPE="return_type";
    
	//////////////////////////////////////////////////////

    public static final String METHOD = "method";
    public static final String EXTRA_METHOD="extra_method";

	// Service method codes
    public static final int METHOD_UNDEFINED=-1;
    /**
     * Codes come in groups of ten (uploads 0–1, post reads 10–11, comment reads 20–21, friends and
     * user 30–31, auth 40–42, search 50, deletes 60–61); they must stay distinct because
     * executeMethod uses them as case labels, and a value with no case, such as METHOD_UNDEFINED,
     * falls to its default and does nothing.
     */
    public static final int METHOD_UPLOAD_POST=0;
    public static final int METHOD_UPLOAD_COMMENT=1;
    public static final int METHOD_DELETE_POST=60;
    public static final int METHOD_DELETE_COMMENT=61;
    public static final int METHOD_GET_POSTS_LIST=10;
    public static final int METHOD_GET_POST=11;    
    public static final int METHOD_GET_COMMENTS_LIST=20;
    public static final int METHOD_GET_COMMENT=21;
    public static final int METHOD_GET_FRIENDS_LIST=30;
    public static final int METHOD_GET_USER_INFORMATION=31;
    public static final int METHOD_LOGIN=40;
    public static final int METHOD_LOGOUT=41;
    public static final int METHOD_GET_AUTH_URL = 42; 
    public static final int METHOD_SEARCH=50;
    
    
    /**
     * None of these three values is a case in executeMethod, so a request carrying one reaches the
     * default branch there.
     */
    public static final int METHOD_TWIITER_DEPENDENT = 1000;
    public static final int METHOD_FACEBOOK_DEPENDENT = 2000;
    public static final int METHOD_ME2DAY_DEPENDENT = 3000;
	
}
