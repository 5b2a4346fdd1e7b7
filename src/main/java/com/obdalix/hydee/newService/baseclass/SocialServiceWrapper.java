package com.obdalix.hydee.newService.baseclass;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obdalix.hydee.newService.data.IntentSpec;

/**
 * Base class for each social service backend. A service passes every incoming Intent to
 * executeMethod, which dispatches on the code returned by parseMethod.
 */
public abstract class SocialServiceWrapper {
	
	public SocialServiceWrapper() {

	}

	/**
	 * 서비스로 전달된 Intent를 파싱하여 각각의 처리에 맞는 함수를 실행하는 함수이다.
	 * 
	 * @param intent
	 *            전달된 intent
	 * @param context
	 *            서비스의 context
	 */
	public void executeMethod(Intent intent, Context context) {
		Log.e("SocialServiceWrapper","executeMethod");
		// The codes are the IntentSpec METHOD_* constants. Any code without a case here, including
		// METHOD_UNDEFINED (-1), falls into default and is silently ignored, so a new METHOD_*
		// constant also needs a case here.
		switch (parseMethod(intent)) {
		case IntentSpec.METHOD_UPLOAD_POST:
			uploadPost(intent, context);
			break;

		case IntentSpec.METHOD_UPLOAD_COMMENT:
			uploadComment(intent, context);
			break;

		case IntentSpec.METHOD_GET_POSTS_LIST:
			getPosts(intent, context);
			break;

		case IntentSpec.METHOD_GET_POST:
			getPost(intent, context);
			break;

		case IntentSpec.METHOD_GET_COMMENTS_LIST:
			getComments(intent, context);
			break;

		case IntentSpec.METHOD_GET_COMMENT:
			getComment(intent, context);
			break;

		case IntentSpec.METHOD_GET_FRIENDS_LIST:
			getFriendsList(intent, context);
			break;

		case IntentSpec.METHOD_GET_USER_INFORMATION:
			getUserInfo(intent, context);
			break;

		case IntentSpec.METHOD_LOGIN:
			login(intent, context);
			break;

		case IntentSpec.METHOD_LOGOUT:
			logout(intent, context);
			break;

		case IntentSpec.METHOD_GET_AUTH_URL:
			getOAuthUrl(intent, context);
			break;

		case IntentSpec.METHOD_SEARCH:
			search(intent, context);
			break;

		case IntentSpec.METHOD_DELETE_POST:
			deletePost(intent, context);
			break;

		case IntentSpec.METHOD_DELETE_COMMENT:
			deleteComment(intent, context);
			break;

		default:
			break;
		}
	}

	/**
	 * 게시물 업로드 메소드, 각각 서비스에서 구현하여 mainThread와 비동기로 실행 되어야 한다. <b>msg
	 * arg1에 { METHOD, result } 결과 값을 돌려준다.
	 * 
	 * @param intent
	 *            uri에 대한 문자열을 포함하고 있어야 한다.
	 * @param c
	 *            서비스의 context
	 */
	protected abstract void uploadPost(Intent intent, Context c);

	/**
	 * 코멘트 업로드 메소드, 각각 서비스에서 구현하여 mainThread와 비동기로 실행 되어야 한다. <b>msg
	 * arg1에 { METHOD, result } 결과 값을 돌려준다.
	 * 
	 * @param intent
	 *            업로드 대상 postInfo와 uri 문자열을 포함하고 있어야 한다.
	 * @param c
	 *            서비스의 context
	 */
	protected abstract void uploadComment(Intent intent, Context c);

	/**
	 * 게시물 삭제 메소드, 각각 서비스에서 구현하여 mainThread와 비동기로 실행 되어야 한다. <b>msg
	 * arg1에 { METHOD, result } 결과 값을 돌려준다.
	 * 
	 * @param intent
	 *            삭제 대상 postInfo를 포함하고 있어야 한다.
	 * @param c
	 *            서비스의 context
	 */
	protected abstract void deletePost(Intent intent, Context c);

	/**
	 * 코멘트 삭제 메소드, 각각 서비스에서 구현하여 mainThread와 비동기로 실행 되어야 한다. <b>msg
	 * arg1에 { METHOD, result } 결과 값을 돌려준다.
	 * 
	 * @param intent
	 *            삭제 대상 commentInfo를 포함하고 있어야 한다.
	 * @param c
	 *            서비스의 context
	 */
	protected abstract void deleteComment(Intent intent, Context c);

	/**
	 * 글 리스트를 가져오는 메소드, 각각 서비스에서 구현하여 mainThread와 비동기로 실행 되어야 한다. <b>msg
	 * arg1에 { METHOD, result } 결과 값을 돌려준다.
	 * 
	 * @param intent
	 *            불러오기 시작할 번호를 포함한다.
	 * @param c
	 *            서비스의 context
	 */
	protected abstract void getPosts(Intent intent, Context c);

	/**
	 * 글 하나를 가져오는 메소드, 각각 서비스에서 구현하여 mainThread와 비동기로 실행 되어야 한다. <b>msg
	 * arg1에 { METHOD, result } 결과 값을 돌려준다.
	 * 
	 * @param intent
	 *            불러올 PostInfo를 포함한다..
	 * @param c
	 *            서비스의 context
	 */
	protected abstract void getPost(Intent intent, Context c);

	/**
	 * 코멘트 리스트를 가져오는 메소드, 각각 서비스에서 구현하여 mainThread와 비동기로 실행 되어야 한다. <b>msg
	 * arg1에 { METHOD, result } 결과 값을 돌려준다.
	 * 
	 * @param intent
	 *            불러올 다음 페이지 번호를 포함한다.
	 * @param c
	 *            서비스의 context
	 */
	protected abstract void getComments(Intent intent, Context c);

	/**
	 * 코멘트 하나를 가져오는 메소드, 각각 서비스에서 구현하여 mainThread와 비동기로 실행 되어야 한다. <b>msg
	 * arg1에 { METHOD, result } 결과 값을 돌려준다.
	 * 
	 * @param intent
	 *            불러올 commentInfo를 포함한다.
	 * @param c
	 *            서비스의 context
	 */
	protected abstract void getComment(Intent intent, Context c);

	/**
	 * 친구 리스트를 가져오는 메소드, 각각 서비스에서 구현하여 mainThread와 비동기로 실행 되어야 한다. <b>msg
	 * arg1에 { METHOD, result } 결과 값을 돌려준다.
	 * 
	 * @param intent
	 *            불러올 다음 페이지 번호를 포함한다.
	 * @param c
	 *            서비스의 context
	 */
	protected abstract void getFriendsList(Intent intent, Context c);

	/**
	 * Subclasses must implement this even though no case in executeMethod calls it; the same holds
	 * for getFriendsPosts.
	 */
	protected abstract void getMyPosts(Intent intent, Context c);

	/**
	 * 특정 유저의 정보를 가져오는 메소드, 각각 서비스에서 구현하여 mainThread와 비동기로 실행 되어야 한다. <b>msg
	 * arg1에 { METHOD, result } 결과 값을 돌려준다.
	 * 
	 * @param intent
	 *            불러올 요요 ID를 포함한다.
	 * @param c
	 *            서비스의 context
	 */
	protected abstract void getUserInfo(Intent intent, Context c);

	/**
	 * 로그인을 위한 메소드, 각각 서비스에서 구현하여 mainThread와 비동기로 실행 되어야 한다. <b>msg arg1에 {
	 * METHOD, result } 결과 값을 돌려준다.
	 * 
	 * @param intent
	 *            로그인에 필요한 유저 정보를 포함한다.
	 * @param c
	 *            서비스의 context
	 */
	protected abstract void login(Intent intent, Context c);

	/**
	 * 로그아웃을 위한 메소드, 각각 서비스에서 구현하여 mainThread와 비동기로 실행 되어야 한다. <b>msg arg1에 {
	 * METHOD, result } 결과 값을 돌려준다.
	 * 
	 * @param intent
	 *            전달된 intent
	 * @param c
	 *            서비스 컨텍스트
	 */
	protected abstract void logout(Intent intent, Context c);

	/**
	 * getting oauth url.
	 * 
	 * @param intent
	 * @param c
	 */
	protected abstract void getOAuthUrl(Intent intent, Context c);

	/**
	 * search method
	 * 
	 * @param intent
	 *            검색 키워드를 포함하고 있음.
	 * @param c
	 *            서비스 컨텍스트
	 */
	protected abstract void search(Intent intent, Context c);

	protected abstract void getFriendsPosts(Intent intent, Context c);

	/**
	 * intent로부터 method를 분석한다.
	 * 
	 * @param intent
	 *            전달할 intent
	 * @return 정의되어 있지 않다면 -1 을 돌려준다. 정의되어있다면 메소드 파라마터값을 돌려준다.
	 */
	protected abstract int parseMethod(Intent intent);
}
