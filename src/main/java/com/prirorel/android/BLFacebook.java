/*
 * Connects the game's native engine to the Facebook SDK for login, session restore, link sharing,
 * app-event logging and opening pages. Init sets up the shared static callback manager, share
 * dialog and login callback; Login and TryRestoreSession call Init first when needed. Login
 * results arrive only after the activity forwards its onActivityResult here. A successful login or
 * restored session passes the token and user id to NativeEngine, and success, cancel and error all
 * report FBLoginFinished. Event methods fill Bundles with standard parameters and log them through
 * one lazily created AppEventsLogger.
 */
package com.prirorel.android;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

public class BLFacebook
{
	/**
	 * Static and shared by every instance; a non-null value also marks that Init has already run.
	 */
	public static CallbackManager mCallbackManager;
	static AppEventsLogger mLogger;
	static ShareDialog mShareDialog;

	void BLFacebook()
	{
		Log.i(Consts.LogTag, "Facebook Init");
	}

	/**
	 * Creates the logger on first use from the application context, so event methods work even if
	 * Init was never called.
	 */
	private AppEventsLogger EventsLogger()
	{
		if (null == mLogger)
		{
			mLogger = AppEventsLogger.newLogger(GameApp.getContext());
			Log.i(Consts.LogTag, "Facebook AppEventsLogger Initiated");
		}
		return mLogger;
	}

	/**
	 * Runs its setup only once; later calls return at the null check.
	 */
	void Init()
	{
		if (mCallbackManager != null)
			return;

		Log.i(Consts.LogTag, "Facebook Init");

		EventsLogger();

		mCallbackManager = CallbackManager.Factory.create();
		mShareDialog = new ShareDialog(MainActivity.mSingleton);

		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The token is passed on before FBLoginFinished, so the native side already has it
				// when it handles the finish.
				TransferToken();
				NativeEngine.FBLoginFinished();
			}

			@Override
			public void onCancel() {
				NativeEngine.FBLoginFinished();
			}

			@Override
			public void onError(FacebookException exception) {
				NativeEngine.FBLoginFinished();
				NativeEngine.ShowMessageBoxAsync(exception.toString(), "Facebook", true, 0);
			}
		});
	}

	public boolean IsLoggedIn()
	{	return AccessToken.getCurrentAccessToken() != null; }

	void TryRestoreSession()
	{
		if (mCallbackManager == null) {
			Init();
		}
		
		Log.i(Consts.LogTag, "Facebook TryRestoreSession");
		
		if (IsLoggedIn())
			TransferToken();
	}
	
	/**
	 * Needs a current access token; with no one logged in, getCurrentAccessToken returns null and
	 * this throws, which is why TryRestoreSession checks IsLoggedIn first.
	 */
	void TransferToken()
	{
		NativeEngine.FBTransferToken(AccessToken.getCurrentAccessToken().getToken(),
			AccessToken.getCurrentAccessToken().getUserId());
	}

	public void Login(String[] permNames)
	{
		if (mCallbackManager == null)
			Init();
		Log.i(Consts.LogTag, "Facebook Login ");

		// The permission names pass through as given; Arrays.asList wraps the array rather than
		// copying it.
		List<String> permissionNeeds = Arrays.asList(permNames);
		LoginManager.getInstance().logInWithReadPermissions(MainActivity.mSingleton, permissionNeeds);
	}

	/**
	 * Before Init there is no callback manager, so results are dropped; after it, the manager
	 * dispatches them to the login callback registered in Init.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mCallbackManager != null) {
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
			Log.i(Consts.LogTag, "Facebook onActivityResult");
		}
	}

	public void Logout()
	{
		Log.i(Consts.LogTag, "Facebook logout");		
		LoginManager.getInstance().logOut();
	}
	
	public void PublishStory(final String url, final String name, final String title, final String msg)
	{
		// mShareDialog is only set in Init, so this needs Init to have run first.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
			mShareDialog.show(linkContent);
		}
	}
	
	public void SendCustomEvent(String eventName)
	{
		Log.i(Consts.LogTag, "Facebook SendCustomEvent "+ eventName);	
		EventsLogger().logEvent(eventName);
	}

	public void SendAddedToCartEvent(String contentType, String contentId, String currency, float itemPrice, int currentLevel)
	{
		Log.i(Consts.LogTag, "Facebook SendAddedToCartEvent, current_level: " + currentLevel);	

		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, String.valueOf(currentLevel));

		EventsLogger().logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
			itemPrice,
			params);
	}

	public void SendCompletedTutorialEvent(int currentLevel)
	{
		Log.i(Consts.LogTag, "Facebook SendCompletedTutorialEvent, current level: " + currentLevel);	

		Bundle params = new Bundle();
		// EVENT_PARAM_SUCCESS is set to 1, meaning the tutorial was finished.
		params.putInt(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
		params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, String.valueOf(currentLevel));

		EventsLogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, params);
	}

	public void SendAchievedLevelEvent(int level)
	{
		Log.i(Consts.LogTag, "Facebook SendAchievedLevelEvent, level num: " + level);	

		Bundle params = new Bundle();
		params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, String.valueOf(level));

		EventsLogger().logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
	}

	public void SendPurchaseEvent(String contentType, String contentId, String currency, int numItems, float amount, int currentLevel)
	{
		Log.i(Consts.LogTag, "Facebook SendPurchaseEvent, current level: " + currentLevel);	

		Bundle params = new Bundle();
		params.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, numItems);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
		params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
		params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
		params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, String.valueOf(currentLevel));

		// currency must be an ISO 4217 code, or Currency.getInstance throws. The float's own
		// decimal text is used, so 0.99f is logged as 0.99.
		EventsLogger().logPurchase(new BigDecimal(Float.toString(amount)),
			Currency.getInstance(currency), params);
	}

	public void SendInitiatedCheckoutEvent()
	{
		Log.i(Consts.LogTag, "Facebook SendInitiatedCheckoutEvent");	

		// Logs the event with a value of 1.0 and no parameters.
		EventsLogger().logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, 1.0);
	}

	void ShowAppInviteDialog(String appLinkUrl)
	{
	}

	private String getFacebookPageURL(String url)
	{
		PackageManager packageManager = GameApp.getInstance().getPackageManager();
		try {
			// If the package is missing, getPackageInfo throws NameNotFoundException, and the
			// catch below keeps the original URL.
			PackageInfo pinfo = packageManager.getPackageInfo("com.facebook.katana", 0);
			if (pinfo == null) // is Facebook installed?
				return url;

			long versionCode = PackageInfoCompat.getLongVersionCode(pinfo);
			if (versionCode >= 3002850L) { // new facebook activating page url
				url = "fb://facewebmodal/f?href=" + url;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return url;
	}

	public void OpenUrl(String url)
	{
		NativeEngine.OpenURL(getFacebookPageURL(url));
	}
}
