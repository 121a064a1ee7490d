/*
 * Connects a Cocos2d-x game to the Facebook Android SDK. Game code calls the public methods for
 * login, permissions, Graph API requests, sharing, game requests, app invites and event logging,
 * and results return through a FacebookEventListener. init must run first. It takes the Cocos2dx
 * activity as the context, initializes the SDK, and creates one CallbackManager on which the
 * login, share, game-request and invite callbacks are all registered; onActivityResult feeds
 * activity results into that manager so those callbacks fire. Many results reach the listener on
 * the GL thread through the wrapper methods. An AccessTokenTracker turns token changes into login
 * or permission results, and a successful login triggers a user-info request.
 */
package com.renrino.extensions.plugins.facebook;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookContentProvider;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.renrino.extensions.plugins.json.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

/**
 * Keeps the most recently constructed object in the static instance field, which the constructor
 * assigns.
 */
public class PluginFacebook{
	private static final String TAG = "PluginFacebook";
	/**
	 * Assigned by every constructor call; getInstance only builds a new object while this is still
	 * null.
	 */
	public static PluginFacebook instance = null;
	/**
	 * Set in init from Cocos2dxActivity.getContext() and cast to Activity by getActivity and
	 * runOnMainThread, so it must be an Activity; it stays null until init runs.
	 */
	private Context mContext;
	/**
	 * Shared by the login manager, share dialog, game request dialog and invite dialog;
	 * onActivityResult forwards results into it.
	 */
	private CallbackManager callbackManager;
	private AccessTokenTracker accessTokenTracker = null;
	private ShareDialog shareDialog;
	private GameRequestDialog requestDialog;
	private AppInviteDialog inviteDialog;
	/**
	 * Guards getUserInfo so it sends its request once. Both login methods reset it to the current
	 * logged-in state before starting. A fresh login clears it, so the next successful login
	 * fetches user info again. A permission request on an existing session leaves it true.
	 */
	private boolean _userInfoRequested = false;

	AppEventsLogger mFBEventLogger = null;

	private FacebookEventListener mFacebookEventListener;

	/**
	 * Selects which listener method the game request dialog callback calls: 1 invite with ids, 2
	 * ask gift, 3 send gift, 4 game request. Each request method writes it just before
	 * requestDialog.show, and only one value is kept at a time.
	 */
	private int _FBRequestType = 1;

	/**
	 * Static, so the setting is shared by every instance; enableDebug writes it.
	 */
	private static boolean mDebug = true;

	public PluginFacebook(){
		instance = this;
	}

	/**
	 * Reads the app id meta-data and looks up the FacebookContentProvider registration. Any
	 * exception, such as missing meta-data or an unregistered provider, is caught and dropped, so
	 * this call never stops init.
	 */
	private void checkFBSettings(){
		try {
			// Get fb application id
			String appIdKey = "com.facebook.sdk.ApplicationId";
			String packageName = mContext.getPackageName();
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			ai.metaData.getString(appIdKey);

			// Check FB Content Provider
			String providerName = FacebookContentProvider.class.getName();
			ComponentName cn = new ComponentName(packageName, providerName);
			PackageManager pm = mContext.getPackageManager();
			pm.getProviderInfo(cn, 0);
		} catch (Exception e) {
		}
	}

	/**
	 * Joins the set with commas, e.g. {"email", "public_profile"} becomes "email,public_profile"
	 * in the set's iteration order; an empty set gives "".
	 */
	private String convertSetString2String(Set<String> strSet) {
		StringBuilder buff = new StringBuilder();
		int index = 0;
		for (String currentString : strSet) {
			if (index > 0) {
				buff.append(",");
			}
			index++;
			buff.append(currentString);
		}

		return buff.toString();
	}

	/**
	 * Throws ClassCastException if the context is not an Activity, and returns null before init.
	 */
	private Activity getActivity() {
		return (Activity) mContext;
	}

	/**
	 * Loads a bitmap from the APK assets. A leading "assets/" is stripped because AssetManager
	 * paths are relative to the assets root, e.g. "assets/img/a.png" opens "img/a.png". Returns
	 * null when the file is missing or cannot be decoded; the stream is closed in every case.
	 */
	private static Bitmap getBitmapFromAsset(final Context pContext, final String pPathName) {
		final AssetManager assetManager = pContext.getAssets();

		InputStream inputStream = null;
		Bitmap bitmap = null;
		try {
			inputStream = assetManager.open(pPathName.startsWith("assets/") ? pPathName.substring(7) : pPathName);
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (final Exception e) {
				}
			}
		}

		return bitmap;
	}

	/**
	 * Returns the existing object, or a new one that the constructor also stores in instance.
	 */
	public static PluginFacebook getInstance() {
		if (instance == null) {
			return new PluginFacebook();
		}

		return instance;
	}

	/**
	 * Uses containsKey, so a key mapped to null returns null rather than the default.
	 */
	private static <K, V> V getOrDefault(Map<K, V> pMap, K pKey, V pDefaultValue) {
		return pMap.containsKey(pKey) ? pMap.get(pKey) : pDefaultValue;
	}

	/**
	 * Each wrapper posts the listener call to the Cocos2d-x GL thread. It swallows
	 * UnsatisfiedLinkError, which the JVM throws when a native method has no linked
	 * implementation.
	 */
	private void onAPIWrapper(final String pAPIName, final String pJSONMessage){
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try { mFacebookEventListener.onAPI(pAPIName, pJSONMessage); } catch (UnsatisfiedLinkError e) {}
			}
		});
	}

	private void onFetchFriendsWrapper(final boolean pResult, final String pJSONMessage){
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try { mFacebookEventListener.onFetchFriends(pResult, pJSONMessage); } catch (UnsatisfiedLinkError e) {}
			}
		});
	}

	/**
	 * Besides notifying the listener, a successful login starts getUserInfo directly on the
	 * caller's thread, not on the GL thread.
	 */
	private void onLoginWrapper(final boolean pSuccess, final String pInfo){
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try { mFacebookEventListener.onLogin( pSuccess, pInfo); } catch (UnsatisfiedLinkError e) {}
			}
		});

		if(pSuccess) {
			getUserInfo();
		}
	}

	private void onPermissionWrapper(final boolean pResult, final String pInfo){
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try { mFacebookEventListener.onPermission(pResult, pInfo); } catch (UnsatisfiedLinkError e) {}
			}
		});
	}

	private void onRequestInvitableFriendsWrapper(final String pJSONMessage){
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try { mFacebookEventListener.onRequestInvitableFriends(pJSONMessage); } catch (UnsatisfiedLinkError e) {}
			}
		});
	}

	private void onSharedCancelWrapper(){
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try { mFacebookEventListener.onSharedCancel(); } catch (UnsatisfiedLinkError e) {}
			}
		});
	}

	private void onSharedFailedWrapper(final String pErrorMessage){
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try { mFacebookEventListener.onSharedFailed(pErrorMessage); } catch (UnsatisfiedLinkError e) {}
			}
		});
	}

	private void onSharedSuccessWrapper(final String postId){
		Cocos2dxHelper.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				try { mFacebookEventListener.onSharedSuccess(postId); } catch (UnsatisfiedLinkError e) {}
			}
		});
	}

	/**
	 * Before init sets mContext, the runnable runs inline on the calling thread instead of the UI
	 * thread.
	 */
	private void runOnMainThread(Runnable pRunnable) {
		if(mContext != null) {
			((Activity) mContext).runOnUiThread(pRunnable);
		}else{
			pRunnable.run();
		}
	}

	/**
	 * Runs a Graph API request and reports to the listener. Nothing happens if the SDK is not
	 * initialized. The parameters are copied into a Bundle as strings, and the request uses the
	 * current access token, which may be null. The reserved name "__fb_me_friends__" routes the
	 * result to onFetchFriends; every other name routes it to onAPI.
	 */
	public void api(final String pGraphPath, final String pHttpMethod, HashMap<String, String> pParams, final String pAPIName){
		if(!FacebookSdk.isInitialized()) {
			return;
		}

		Bundle params = new Bundle();
		for(String pk: pParams.keySet()){
			params.putString(pk, pParams.get(pk));
		}

		final GraphRequest.Callback callback = new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				try {
					// An error code of 0 means no error. Timeout messages lose their exception
					// prefix, e.g. "java.net.SocketTimeoutException: timeout" becomes "timeout".
					int errorCode = response.getError() == null ? 0 : response.getError().getErrorCode();
					String errorMessage = response.getError() == null || response.getError().getErrorMessage() == null ? "" : response.getError().getErrorMessage().replace("java.net.SocketTimeoutException: ","");
					String jsonMessage = response.getJSONObject() == null ? "" : response.getJSONObject().toString();

					// Passes on only the "data" field of the response. A null body or a missing
					// "data" field throws, and the catch reports failure with an object holding
					// "error" and "code".
					if(pAPIName.equals("__fb_me_friends__")){
						try{
							String friendsData = response.getJSONObject().getString("data");
							onFetchFriendsWrapper(true, friendsData);
						}catch(Exception e){
							e.printStackTrace();
							try{
								onFetchFriendsWrapper(false, new JSONObject().put("error", errorMessage).put("code", String.valueOf(errorCode)).toString());
							}catch(Exception ee){
								ee.printStackTrace();
							}
						}
					}else{
						// On an error the listener gets an object with "error" and "code" keys
						// instead of the response body; the code is a string, e.g. 190 becomes
						// "190".
						if (errorCode == 0) {
							onAPIWrapper(pAPIName, jsonMessage);
						} else {
							try{
								onAPIWrapper(pAPIName, new JSONObject().put("error", errorMessage).put("code", String.valueOf(errorCode)).toString());
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
				}
			}
		};

		HttpMethod method = HttpMethod.GET;
		// The match is case-sensitive, so any value other than exactly "POST" or "DELETE",
		// including "post", sends a GET.
		if(pHttpMethod.equals("POST")){
			method = HttpMethod.POST;
		}else if(pHttpMethod.equals("DELETE")){
			method = HttpMethod.DELETE;
		}

		final GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), pGraphPath, params, method, callback);

		try {
			// Only executeAsync is posted to the UI thread; the request object is built on the
			// caller's thread.
			runOnMainThread(new Runnable() {
				public void run() {
					graphRequest.executeAsync();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the game request dialog asking the listed users for the object. A null or empty
	 * recipient array returns with no callback. The ids are joined with commas, e.g. ["1","2","3"]
	 * becomes "1,2,3". The result arrives through onAskGiftResult.
	 */
	public void askGift(String[] pToUserId, String pObjectId, String pTitle, String pMessage, String pData){
		if (pToUserId == null || pToUserId.length == 0){
			return;
		}

		StringBuilder buffToUserIdList = new StringBuilder();
		for(int i = 0; i< pToUserId.length; i++){
			buffToUserIdList.append(pToUserId[i]);
			if(i < pToUserId.length-1){
				buffToUserIdList.append(",");
			}
		}

		GameRequestContent content =
		new GameRequestContent.Builder()
				.setTitle(pTitle)
				.setMessage(pMessage)
				.setTo(buffToUserIdList.toString())
				.setData(pData)
				.setActionType(GameRequestContent.ActionType.ASKFOR)
				.setObjectId(pObjectId)
				.build();

		this._FBRequestType = 2;

		requestDialog.show(content);
	}

	/**
	 * Reports whether the share dialog can show the content in NATIVE mode. A non-numeric "type"
	 * throws NumberFormatException from parseInt, because nothing here catches it. Type 1 builds
	 * link content from all four fields, with missing ones parsed from "". Type 2 decodes "image"
	 * only as a file path, with no asset fallback. Any other type returns false.
	 */
	public boolean canPresent(Map<String, String> pShareParams){
		int type = Integer.parseInt(getOrDefault(pShareParams, "type", "0"));
		if(type == 0){
			return false;
		}

		boolean canStatus = false;

		switch (type) {
			case 0:
				break;
			case 1: // link
				ShareLinkContent link_content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(getOrDefault(pShareParams, "link", "")))
						.setContentTitle(getOrDefault(pShareParams, "title", ""))
						.setContentDescription(getOrDefault(pShareParams, "text", ""))
						.setImageUrl(Uri.parse(getOrDefault(pShareParams, "image", "")))
						.build();

				canStatus = shareDialog.canShow(link_content, ShareDialog.Mode.NATIVE);
				break;
			case 2: // photo
				String path_name = getOrDefault(pShareParams, "image", "");
				Bitmap image = BitmapFactory.decodeFile(path_name);

				SharePhoto photo = new SharePhoto.Builder()
						.setBitmap(image)
						.build();

				SharePhotoContent photo_content = new SharePhotoContent.Builder()
						.addPhoto(photo)
						.build();
				canStatus = shareDialog.canShow(photo_content, ShareDialog.Mode.NATIVE);
				break;
		}

		return canStatus;
	}

	/**
	 * Only a true value adds REQUESTS logging; passing false does not remove it.
	 */
	public void enableDebug(boolean pEnable){
		mDebug = pEnable;

		if(mDebug) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
		}
	}

	/**
	 * Sets no recipients, so the dialog lets the user pick them; the outcome arrives through
	 * onGameRequest.
	 */
	public void gameRequest(String pTitle, String pMessage){
		GameRequestContent content =
				new GameRequestContent.Builder()
						.setMessage(pMessage)
						.setTitle(pTitle)
						.build();

		this._FBRequestType = 4;

		requestDialog.show(content);
	}

	public String getAppId(){
		return FacebookSdk.getApplicationId();
	}

	/**
	 * Returns "" when there is no current token; isLoggedIn relies on this.
	 */
	public String getCurrentAccessToken(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null){
			return accessToken.getToken();
		}else{
			return "";
		}
	}

	public FacebookEventListener getFacebookEventListener(){
		return mFacebookEventListener;
	}

	/**
	 * Returns the granted permissions as a comma-separated string, or "" with no token.
	 */
	public String getPermissionList(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null){
			Set<String> perlist = accessToken.getPermissions();
			return convertSetString2String(perlist);
		}else{
			return "";
		}
	}

	public String getSDKVersion(){
		return FacebookSdk.getSdkVersion();
	}

	public String getUserID(){
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null){
			return accessToken.getUserId();
		}else{
			return "";
		}
	}

	/**
	 * Requests the "me" node with the listed fields. The guard allows one request until a login
	 * method resets it. The raw response text goes straight to onUserInfo on the SDK callback
	 * thread, not through a GL-thread wrapper.
	 */
	public void getUserInfo(){
		if(!FacebookSdk.isInitialized()) {
			return;
		}

		// Only get user info the first time.
		if (_userInfoRequested) {
			return;
		} else {
			_userInfoRequested = true;
		}

		Bundle params = new Bundle();
		params.putString("fields", "id,name,first_name,last_name,installed,email,picture.type(small)");
		final GraphRequest.Callback callback = new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				try {
					mFacebookEventListener.onUserInfo(response.getRawResponse());
				} catch (UnsatisfiedLinkError e) {
				}
			}
		};

		final GraphRequest graphRequest = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				"me",
				params,
				HttpMethod.GET,
				callback);

		graphRequest.executeAsync();
	}

	/**
	 * The order matters. mContext must be set before the settings check and SDK initialization,
	 * and callbackManager must exist before any dialog registers on it. The share dialog is
	 * created on the UI thread; the request and invite dialogs are created on the calling thread.
	 */
	public void init(){
		mContext = Cocos2dxActivity.getContext();
		checkFBSettings();
		FacebookSdk.sdkInitialize(mContext);
		mFBEventLogger = AppEventsLogger.newLogger(getActivity());

		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
			new FacebookCallback<LoginResult>() {
				// Empty because login success is reported by the access token tracker, when a
				// token appears.
				@Override
				public void onSuccess(LoginResult loginResult) {
				}

				@Override
				public void onCancel() {
					// If a session already exists, the flow was a permission request, so cancel
					// and error go to onPermission; otherwise they go to onLogin.
					if(isLoggedIn()){
						onPermissionWrapper(false, "cancel");
					}else {
						onLoginWrapper(false, "cancel");
					}
				}

				@Override
				public void onError(FacebookException exception) {
					if(isLoggedIn()){
						onPermissionWrapper(false, exception.toString());
					}else {
						onLoginWrapper(false, exception.toString());
					}
				}
			});

		try {
			runOnMainThread(new Runnable() {
				public void run() {
					shareDialog = new ShareDialog(getActivity());

					shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result result) {
							// Builds the JSON by string concatenation, e.g. post id "123_456"
							// gives {"postId":"123_456"}.
							String postId = "{\"postId\":\""+ result.getPostId() +"\"}";
							onSharedSuccessWrapper(postId);
						}

						@Override
						public void onCancel() {
							onSharedCancelWrapper();
						}

						@Override
						public void onError(FacebookException error) {
							onSharedFailedWrapper(error.toString());
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// One dialog serves invites with ids, gifts and game requests; _FBRequestType decides
		// which listener method gets the result.
		requestDialog = new GameRequestDialog(getActivity());
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				// Types 1 and 4 report the recipient list's toString, e.g. "[111, 222]"; types 2
				// and 3 report the request id. Any other type value notifies no one.
				String requestId = result.getRequestId();
				try {
					if (1 == _FBRequestType) {
						mFacebookEventListener.onInviteFriendsWithInviteIdsResult(true, result.getRequestRecipients().toString());
					} else if (2 == _FBRequestType) {
						mFacebookEventListener.onAskGiftResult(true, requestId);
					} else if (3 == _FBRequestType) {
						mFacebookEventListener.onSendGiftResult(true, requestId);
					} else if (4 == _FBRequestType) {
						mFacebookEventListener.onGameRequest(true, result.getRequestRecipients().toString());
					}
				} catch (UnsatisfiedLinkError e) {
				}
			}

			@Override
			public void onCancel() {
				try{
					if(1 == _FBRequestType){
						mFacebookEventListener.onInviteFriendsWithInviteIdsResult(false, "Cancel");
					}else if(2 == _FBRequestType){
						mFacebookEventListener.onAskGiftResult(false, "Cancel");
					}else if(3 == _FBRequestType){
						mFacebookEventListener.onSendGiftResult(false, "Cancel");
					}else if(4 == _FBRequestType){
						mFacebookEventListener.onGameRequest(false, "Cancel");
					}
				} catch (UnsatisfiedLinkError e) {}
			}

			@Override
			public void onError(FacebookException e) {
				try {
					if(1 == _FBRequestType){
						mFacebookEventListener.onInviteFriendsWithInviteIdsResult(false, e.getMessage());
					}else if(2 == _FBRequestType){
						mFacebookEventListener.onAskGiftResult(false, e.getMessage());
					}else if(3 == _FBRequestType){
						mFacebookEventListener.onSendGiftResult(false, e.getMessage());
					}else if(4 == _FBRequestType){
						mFacebookEventListener.onGameRequest(false, e.getMessage());
					}
				}catch (UnsatisfiedLinkError ee){}
			}
		});

		// Reports "ok", "Cancel" or the exception message through onInviteFriendsResult.
		inviteDialog = new AppInviteDialog(getActivity());
		inviteDialog.registerCallback(callbackManager, new FacebookCallback<AppInviteDialog.Result>() {
				@Override
				public void onSuccess(AppInviteDialog.Result result) {
					try{mFacebookEventListener.onInviteFriendsResult(true, "ok");} catch (UnsatisfiedLinkError e) {}
				}

				@Override
				public void onCancel() {
					try { mFacebookEventListener.onInviteFriendsResult(false, "Cancel"); } catch (UnsatisfiedLinkError e) {}
				}

				@Override
				public void onError(FacebookException e) {
					try { mFacebookEventListener.onInviteFriendsResult(false, e.getMessage()); } catch (UnsatisfiedLinkError ee) {}
				}
		});

		// If the old and new tokens are both present, the token was replaced, which counts as
		// permission success. If there was no old token and the new one is unexpired, that counts
		// as login success. A null new token, as after logout, or an expired new one reports
		// nothing. The tracker is kept so onDestroy can stop it.
		accessTokenTracker = new AccessTokenTracker() {
			@Override
			protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
				if (oldAccessToken != null && currentAccessToken != null) {
					onPermissionWrapper(true, "success");
				} else if (oldAccessToken == null && currentAccessToken != null) {
					if(!currentAccessToken.isExpired()){
						try{
							JSON values = new JSON();
							values.put("facebook_id", currentAccessToken.getUserId());
							values.put("type", "login");
						}catch (Exception e){}

						onLoginWrapper(true, "success");
					}
				}
			}
		};
	}

	/**
	 * When AppInviteDialog.canShow() is false, nothing is shown and no listener call is made.
	 */
	public void inviteFriends(String pAppLinkURL, String pPreviewImageURL){
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
					.setApplinkUrl(pAppLinkURL)
					.setPreviewImageUrl(pPreviewImageURL)
					.build();
			inviteDialog.show(content);
		}
	}

	/**
	 * Sends a game request to specific users, with ids joined by commas. A null or empty array
	 * returns without a callback; the result arrives through onInviteFriendsWithInviteIdsResult.
	 */
	public void inviteFriendsWithInviteIds(String[] pToUserId, String pTitle, String pMessage){
		if (pToUserId == null || pToUserId.length == 0){
			return;
		}

		StringBuilder buffToUserIdList = new StringBuilder();
		for(int i = 0; i< pToUserId.length; i++) {
			buffToUserIdList.append(pToUserId[i]);
			if (i < pToUserId.length - 1) {
				buffToUserIdList.append(",");
			}
		}

		GameRequestContent content =
				new GameRequestContent.Builder()
						.setMessage(pMessage)
						.setTitle(pTitle)
						.setTo(buffToUserIdList.toString())
						.build();

		this._FBRequestType = 1;

		requestDialog.show(content);
	}

	/**
	 * True whenever a token string exists; expiry is not checked here.
	 */
	public boolean isLoggedIn(){
		int len = getCurrentAccessToken().length();

		if(len>0){
			return  true;
		}else{
			return false;
		}
	}

	/**
	 * Does nothing before init creates the event logger.
	 */
	public void logEvent(String pEventName){
	    if(mFBEventLogger == null){
	        return;
        }

		mFBEventLogger.logEvent(pEventName);
	}

	/**
	 * An empty string starts no login. Before login starts, the user-info guard is set to the
	 * current session state, so only a first login triggers getUserInfo.
	 */
	public void logInWithPublishPermissions(String pPermissions) throws IOException {
		String[] perms = pPermissions.split(",");

		if(pPermissions.length()>0){
			_userInfoRequested = isLoggedIn();
			LoginManager.getInstance()
				.logInWithPublishPermissions(
					getActivity(),
					Arrays.asList(perms)
				);
		}
	}

	/**
	 * Splits the comma-separated permissions, e.g. "email,public_profile" becomes two entries. It
	 * logs differently for a permission request and a first login. The outcome comes through the
	 * login callbacks and the token tracker.
	 */
	public void logInWithReadPermissions(final String pPermissions) throws IOException {
		if(pPermissions.length()>0){
			final String[] perms = pPermissions.split(",");
			if(isLoggedIn()) {
				Log.d(TAG, "Requesting permissions: '" + pPermissions + "'");
			}else{
				Log.d(TAG, "Login with permissions: '" + pPermissions + "'");
			}

			_userInfoRequested = isLoggedIn();
			LoginManager.getInstance().logInWithReadPermissions(
				getActivity(),
				Arrays.asList(perms)
			);
		}
	}

	/**
	 * The float is widened to double before BigDecimal.valueOf, so 0.99f arrives as
	 * 0.9900000095367432. A currency code that Currency.getInstance rejects is caught, and nothing
	 * is logged.
	 */
	public void logPurchase(float pPrice, String pCurrency){
		if(mFBEventLogger == null){
			return;
		}

		try {
			BigDecimal decPrice = BigDecimal.valueOf(pPrice);
			Currency cCurrency = Currency.getInstance(pCurrency);
			mFBEventLogger.logPurchase(decPrice, cCurrency);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Does nothing before init; otherwise logs the event with a value to sum.
	 */
	public void logEvent(String pEventName, float pValueToSum){
	    if(mFBEventLogger == null){
	        return;
        }

		mFBEventLogger.logEvent(pEventName, pValueToSum);
	}

	/**
	 * Clears the current token; the tracker reports nothing for a change to null.
	 */
	public void logout(){
		LoginManager.getInstance().logOut();
	}

	/**
	 * Must be called from the host activity's onActivityResult, or the login, share and dialog
	 * callbacks never fire. It always returns false.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if(FacebookSdk.isInitialized()) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		return false;
	}

	public void onStart(){}

	public void onStop(){}

	public void onResume(){}

	/**
	 * Returns false, so the back press is never consumed here.
	 */
	public boolean onBackPressed(){
		return false;
	}

	public void onPause(){
	}

	/**
	 * Stops token tracking so no further login or permission results are sent.
	 */
	public void onDestroy(){
		if(accessTokenTracker != null) {
			accessTokenTracker.stopTracking();
		}
	}

	/**
	 * Passing null selects the default fields "name,picture.width(300)".
	 */
	public void requestInvitableFriends(){
		requestInvitableFriends(null);
	}

	/**
	 * Sends a gift request to the listed users, with ids joined by commas. Empty data is not set.
	 * An empty object id leaves out both the SEND action type and the object, leaving a plain
	 * request. The result arrives through onSendGiftResult.
	 */
	public void sendGift(String[] pToUserId, String pObjectId, String pTitle, String pMessage, String pData){
		if (pToUserId == null || pToUserId.length == 0){
			return;
		}

		StringBuilder buffToUserIdList = new StringBuilder();
		for(int i = 0; i< pToUserId.length; i++) {
			buffToUserIdList.append(pToUserId[i]);
			if (i < pToUserId.length - 1) {
				buffToUserIdList.append(",");
			}
		}

		GameRequestContent.Builder builder = new GameRequestContent.Builder().setTitle(pTitle).setMessage(pMessage).setTo(buffToUserIdList.toString());

		if(!pData.isEmpty()){
			builder = builder.setData(pData);
		}

		if(!pObjectId.isEmpty()){
			builder = builder.setActionType(GameRequestContent.ActionType.SEND).setObjectId(pObjectId);
		}

		GameRequestContent content = builder.build();
		this._FBRequestType = 3;
		requestDialog.show(content);
	}

	public void setAppId(String pAppId){
		FacebookSdk.setApplicationId(pAppId);
	}

	public void setFacebookEventListener(FacebookEventListener listener){
		mFacebookEventListener = listener;
	}

	/**
	 * Maps 0 to 3 onto login behaviors; any other value keeps NATIVE_WITH_FALLBACK.
	 */
	public void setLoginBehavior(int pLoginType){
		LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

		switch (pLoginType){
			case 0: // NATIVE_WITH_FALLBACK
				loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
				break;
			case 1: // WEB_ONLY
				loginBehavior = LoginBehavior.WEB_ONLY;
				break;
			case 2: // WEB_VIEW_ONLY
				loginBehavior = LoginBehavior.WEB_VIEW_ONLY;
				break;
			case 3: // DEVICE_AUTH
				loginBehavior = LoginBehavior.DEVICE_AUTH;
				break;
		}

		LoginManager.getInstance().setLoginBehavior(loginBehavior);
	}

	/**
	 * Shares a link (type 1) or a photo (type 2). Mode 1 posts directly through ShareApi with its
	 * own callback; mode 2 shows the share dialog, whose callback was registered in init; any
	 * other mode does nothing. A bad "type" is caught here, unlike in canPresent.
	 */
	public void share(final HashMap<String, String> pShareParams, final int pShareMode){
		try {
			final  int type = Integer.parseInt(getOrDefault(pShareParams, "type", "0"));
			if(type == 0){
				return;
			}

			runOnMainThread(new Runnable() {
				public void run() {
					switch (type) {
						case 0:
							break;
						case 1: // link
							// Only non-empty fields are set, so missing keys leave those builder
							// fields unset instead of holding empty URIs.
							ShareLinkContent.Builder link_builder = new ShareLinkContent.Builder();

							String link = getOrDefault(pShareParams, "link", "");
							if(link.length() > 0){
								link_builder = link_builder.setContentUrl(Uri.parse(link));
							}

							String title = getOrDefault(pShareParams, "title", "");
							if(title.length() > 0){
								link_builder = link_builder.setContentTitle(title);
							}

							String text = getOrDefault(pShareParams, "text", "");
							if(text.length()>0) {
								link_builder = link_builder.setContentDescription(text);
							}

							String image = getOrDefault(pShareParams, "image", "");
							if(image.length()>0) {
                                link_builder = link_builder.setImageUrl(Uri.parse(image));
                            }

							ShareLinkContent link_content = link_builder.build();

							if(pShareMode == 1){
								ShareApi.share(link_content, new FacebookCallback<Sharer.Result>() {
									@Override
									public void onSuccess(Sharer.Result result) {
										String message = "{\"postId\":\""+ result.getPostId() +"\"}";
										onSharedSuccessWrapper(message);
									}

									@Override
									public void onCancel() {
										onSharedCancelWrapper();
									}

									@Override
									public void onError(FacebookException error) {
										onSharedFailedWrapper(error.toString());
									}
								});
							}else if(pShareMode == 2){
								shareDialog.show(link_content);
							}

							break;
						case 2: // photo
							String path_name = getOrDefault(pShareParams, "image", "");

							// Tries the value as a file system path first, then as an asset path;
							// if both fail, the listener gets a failure message.
							Bitmap image_bitmap = BitmapFactory.decodeFile(path_name);

							if(image_bitmap == null){
								image_bitmap = PluginFacebook.getBitmapFromAsset(mContext, path_name);
							}

							if (image_bitmap == null){
								onSharedFailedWrapper("Cannot find file :" + path_name);
								// Leaves the runnable, so no share is attempted.
								return;
							}

							SharePhoto photo = new SharePhoto.Builder()
									.setBitmap(image_bitmap)
									.build();

							SharePhotoContent photo_content = new SharePhotoContent.Builder()
									.addPhoto(photo)
									.build();

							if(pShareMode == 1){
								ShareApi.share(photo_content, new FacebookCallback<Sharer.Result>() {
									@Override
									public void onSuccess(Sharer.Result result) {
										String message = "{\"postId\":\""+ result.getPostId() +"\"}";
										onSharedSuccessWrapper(message);
									}

									@Override
									public void onCancel() {
										onSharedCancelWrapper();
									}

									@Override
									public void onError(FacebookException error) {
										onSharedFailedWrapper(error.toString());
									}
								});
							}else if(pShareMode== 2){
								shareDialog.show(photo_content);
							}

							break;
					}
				}
			});
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries invitable friends, with the query string built into the graph path. With a non-empty
	 * map, ResponseFields replaces the default "name,id,picture", and PictureSize is appended,
	 * e.g. "100" gives "name,id,picture,picture.width(100)". PaginationLimit becomes limit, and
	 * ExcludeFromListIds "1,2" becomes excluded_ids=[1,2].
	 */
	public void requestInvitableFriends(Map<String, String> pUserFillField){
		if(!FacebookSdk.isInitialized()) {
			return;
		}

		Map<String, String> params = new HashMap<>();
		StringBuilder gp = new StringBuilder();
		gp.append("me/invitable_friends");

		if(pUserFillField != null && pUserFillField.size() > 0) {
			String responseFields = pUserFillField.get("ResponseFields");
			if (responseFields != null) {
				params.put("fields", responseFields);
			} else {
				params.put("fields", "name,id,picture");
			}

			String pictureSize = pUserFillField.get("PictureSize");
			if (pictureSize != null) {
				String value = params.get("fields");
				if (value == null) {
					value = "";
				}else{
					value += ",";
				}

				params.put("fields", value + "picture.width(" +pictureSize+ ")");
			}

			String paginationLimit = pUserFillField.get("PaginationLimit");
			if (paginationLimit != null) {
				params.put("limit", paginationLimit);
			}

			String exclude_users = pUserFillField.get("ExcludeFromListIds");
			if (exclude_users != null) {
				params.put("excluded_ids", "[" + exclude_users + "]");
			}
		}else{
			params.put("fields", "name,picture.width(300)");
		}

		// Parameters follow HashMap iteration order and each ends with "&", e.g.
		// "me/invitable_friends?fields=name,picture.width(300)&".
		if(params.size() > 0){
			gp.append("?");
			for(Map.Entry<String, String> entry : params.entrySet()){
				gp.append(entry.getKey());
				gp.append("=");
				gp.append(entry.getValue());
				gp.append("&");
			}
		}

		final String graphPath = gp.toString();
		final GraphRequest.Callback callback = new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				// The raw response text goes to the listener on the GL thread.
				onRequestInvitableFriendsWrapper(response.getRawResponse());
			}
		};

		final GraphRequest graphRequest = new GraphRequest(
				AccessToken.getCurrentAccessToken(),
				graphPath,
				null,
				HttpMethod.GET,
				callback);

		graphRequest.executeAsync();
	}
}
