/*
 * Connects the native game library with the Android side of the app. The static initializer
 * refuses to run unless GameApp reports it is ready for native calls, then loads the native
 * libraries and calls init0. After that, native code calls the public static methods here, and
 * Java code reports events back through the native declarations. Most Java methods forward to an
 * object fetched from GameApp or MainActivity.mSingleton, so those must exist before the call.
 * Calls may come from a non-UI thread, so dialogs, toasts and clipboard work are posted with
 * runOnUiThread. Editor text and keyboard requests travel to SoftKeyboard's handler as messages.
 */
package com.prirorel.android;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.cketti.mailto.EmailIntentBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NativeEngine
{
	/**
	 * Set to zero by InitNativeEngine, and nothing else in this class reads or writes it.
	 */
	static int mIssue45552Stub;
	/**
	 * Returned by GetScreenKeyboardVisibility. This class only gives it its initial false, so any
	 * later change has to come from other code in the package.
	 */
	static boolean mKeyboardVisible;
	/**
	 * Collects key/value pairs from GA_SetAttr until GA_SendEvent clears them. It is a plain
	 * HashMap, so a repeated key keeps only the last value, and calls from more than one thread
	 * are not coordinated.
	 */
	public static Map<String, String> mEventParamsGA;
	/**
	 * Set by ShowMessageBox and cleared on the UI thread when the box is dismissed or cancelled.
	 * It is volatile so the caller spinning in ShowMessageBox sees the UI thread's write and
	 * leaves its loop.
	 */
	static volatile boolean mMsgBoxBlocked;
	/**
	 * Text placed into the show-keyboard message by SetScreenKeyboardVisibility, so SetEditorText
	 * has to run before the keyboard is shown for the new text to appear.
	 */
	private static String mEditorText;
	/**
	 * Starts at 16 after class load and can be changed only through SetEditorTextMaxLength or
	 * direct assignment, since the field is public.
	 */
	public static int mEditorTextMaxLength;

	static {
		// Touching this class before the application has set mReadyForNativeCalls throws here. The
		// class then fails to initialize, and later uses of it fail as well.
		if(!GameApp.getInstance().mReadyForNativeCalls) {
			throw new RuntimeException("Application isn't ready for native calls");
		}
		// The two libraries are loaded in this order, and both must load before init0 can be
		// bound.
		System.loadLibrary("openal");
		System.loadLibrary("the_game");

		// init0 runs before the fields below are assigned. Native code running inside it still
		// sees the Java defaults, for example null for mEventParamsGA and 0 for
		// mEditorTextMaxLength, so it must not call GA_SetAttr or rely on those values.
		NativeEngine.init0();

		// These assignments run once per class load, after native initialization has finished.
		mKeyboardVisible = false;
		mEventParamsGA = new HashMap<>();
		mMsgBoxBlocked = false;
		mEditorText = new String();
		mEditorTextMaxLength = 16;
	}

	public static void InitNativeEngine()
	{
		mIssue45552Stub = 0;
	}

	public static void WriteLog(String s)
	{
		Log.i(Consts.LogTag, s);
	}

	public static String getDataDir()
	{
		return GameApp.getInstance().getGamedataPath();
	}

	public static String getAppDir() {
		return GameApp.getAppPath();
	}

	/**
	 * Private and called only from the static initializer, so it runs once each time this class is
	 * loaded.
	 */
	private static native void init0();

	public static native void init(int w, int h);

	public static native int step(); 

	public static native boolean IsDevBuild();

	public static native void onTouch(int action, int x, int y);

	public static native void onZoomPinch(int state, float x, float y, float dist);

	public static native void onCharKeyReceive(int entered_character);

	public static native void onWindowFocusChanged(boolean hasFocus);

	public static native void onDeviceLost();

	public static native void onPause();

	public static native void onResume();

	public static native void onBackPressed();

	public static native void tryReplaceText(String text);

	public static native void onChangeDisplayOrientation();

	public static native String GetIdentifier(String name, String type);

	public static native String GetLocalizedString(String key);
	
	//------------  OFFERWALLS ------------
	
	public static native void onOfferwallConnected();

	public static native void onOfferwallConnectFailure();
	
	public static native void onOfferwallContentReady();
	
	public static native void onOfferwallContentRequestFailure();
	
	public static native void onOfferwallContentShow();

	public static native void onOfferwallContentDismiss();

	public static native void onOfferwallBalanceUpdated(boolean success, int balance);
	
	public static native void onOfferwallCurrencySpent(boolean success, int currency);	
	
	public static native void onAdjoeOfferwallConnected();

	public static native void onAdjoeOfferwallConnectFailure();
	
	public static native void onAdjoeOfferwallContentShow();

	public static native void onAdjoeOfferwallContentDismiss();
	
	//-----END OF OFFERWALLS SECTION-------
	
	public static native void onVideoPlayerResult(boolean success);

	public static native void onVKWallPostResult(boolean success);

	public static native void onLocalyticsSessionOpen();

	public static native void onAdsVideoOpened();

	public static native void onAdsVideoPlayed();

	public static native void onAdsVideoClose();

	public static native void onAdsVideoLoad();

	public static native void onAdsVideoFailed(int error);

	public static native void onInterstitialVideoOpened();

	public static native void FBLoginFinished();

	public static native void FBTransferToken(String token, String permissions_str);

	public static native void VKLoginFinished();

	public static native void VKTransferToken(String token, String secret, String permissions_str);

	public static native void OKLoginFinished();

	public static native void OKTransferToken(String token, String permissions_str);

	public static native void ViberLoginFinished(String token);

	public static native void ViberLoginFail(String errMsg);

	public static native void onGPGSLoginResult(boolean isSuccess, String msg);

	public static native void onGPGSConnectionLost();

	public static native void onGPGSWriteSaveResult(boolean isSuccess);

	public static native void onGPGSLoadSaveResult(int opStatusCode, String message);

	public static native void SetAssetManager(android.content.res.AssetManager am);

	public static native void setDisplayCutouts(int left, int top, int right, int bottom);

	public static native void onPurchaseReceive(String productID, String token, boolean subscription);

	public static native void notifyBillingIsReady();

	public static native void notifyIapFetchFinished();

	public static native void notifyIapFetchError(int errorCode);

	public static native void notifyIapFetchFailedReason(int errorCode, String errorReason);

	public static native boolean IsOldStyleUpgradeSubscription();

	public static native void ReportIapPrice(String productID, float localizedPrice, float price, String currencyCode, String userId);

	public static native void onSubscriptionReceived(String productId, String orderId, boolean nonSubscriptionPurchase);

	public static native void onSubscriptionHistoryReceived(String productId);

	public static native void notifySubsHistoryFetchFinished();

	public static native void onPurchaseCancel(boolean bRestoreBilling);

	public static native void onRecievePushToken(String token);

	public static native void callNativeCallback(int arg);

	public static native void SetExperimentData(String expName, String variant);

	public static native void SetFirebaseInstallToken(String token);

	public static native void finishAnrWatchdog();

	public static native void onCrashlyticsDidDetectCrashDuringPreviousExecution();

	/**
	 * Hands the current activity's AssetManager to native code. MainActivity.mSingleton must
	 * already be set, or the call fails with a NullPointerException.
	 */
	public static void SetAssetManagerToNative(){
		SetAssetManager(MainActivity.mSingleton.getResources().getAssets());
	}

	/**
	 * Lists one asset folder and prefixes each entry with its full path: "+" for an entry that has
	 * children and "-" otherwise. For example, path "data" holding folder "img" and file "a.txt"
	 * gives "+data/img" and "-data/a.txt". An empty asset folder lists no children, so it is
	 * reported with "-" like a file.
	 */
	public static String[] ListInternalDirectory(String path) {
		final AssetManager assetManager = MainActivity.mSingleton.getResources().getAssets();
		String[] names = new String[] {};
		try {
			// The array returned by list is rewritten in place. If a later list call throws, the
			// entries already handled carry prefixes and the rest are still bare names.
			names = assetManager.list(path);
			for (int i = 0; i < names.length; ++i) {
				final String[] subnames = assetManager.list(path + "/" + names[i]);
				// Whether an entry counts as a folder is decided only by whether listing it
				// returns any names.
				if (subnames.length > 0) {
					names[i] = "+" + path + "/" + names[i];
				}
				else {	//file!
					names[i] = "-" + path + "/" + names[i];
				}
			}
		}
		catch (IOException e) {
			// On an I/O error the method logs and returns what it has. That is the empty array if
			// the first listing failed.
			Log.i(Consts.LogTag, "I/O error when listing directory: '" + path + "'");
		}

		return names;
	}

	public static void FB_TryRestoreSession() {
		GameApp.getInstance().mFacebookManager.TryRestoreSession();
	}

	/**
	 * Starts the video activity with the file path and options as extras. When it finishes, the
	 * result is expected to reach native code through onVideoPlayerResult.
	 */
	public static void PlayVideo(String file_path, String options)
	{
		Log.i(Consts.LogTag, "PlayVideo='" + file_path + "' playbackParams='" + options + "'");
		Intent i = new Intent(MainActivity.mSingleton, VideoPlayerActivity.class);
		i.putExtra("uri", file_path);
		i.putExtra("playbackParams", options);
		try {
			// Any handler for this activity's result has to use this request code. If the launch
			// fails, native code gets false at once instead of waiting for a result.
			MainActivity.mSingleton.startActivityForResult(i, Consts.REQUEST_PRIROREL_VIDEOPLAYER_ACTIVITY);
		}
		catch(Exception e) {
			Log.d(Consts.LogTag, "PlayVideo exception: " + e.toString());
			onVideoPlayerResult(false);
		}
	}

	public static void VK_Login(String[] permissions) {
		BLVKontakte.Login();
	}

	public static void VK_TryLoadCachedSession() {
		BLVKontakte.Init();
	}

	public static void OK_Login(String[] permissions)
	{
		BLOdnoklassniki.RequestAuthorization(permissions);
	}

	public static void OK_TryLoadCachedSession()
	{
		BLOdnoklassniki.TryLoadCachedSession();
	}

	public static void OK_ClearCachedSession()
	{
		BLOdnoklassniki.Logout();
	}

	public static void OK_OpenDialogShare(String message)
	{
		BLOdnoklassniki.PerformPosting(message);
	}

	public static void OK_ReportStats(String jsonData)
	{
		BLOdnoklassniki.asyncReportStats(jsonData);
	}

	/**
	 * Opens an app-specific auth URI whose identifier is the app's key hash. If no activity can
	 * handle it, native code is told about the failure and a web link is opened instead.
	 */
	public static void Viber_Login() {
		String params = "viber://auth/?app-id=VIBER_APP_ID&scope=7&identifier=" + GameApp.getInstance().getKeyHash();
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(params));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The full auth URI, including the key hash, is written to the log only in dev builds.
		if(Consts.DEV_BUILD)
			Log.i(Consts.LogTag, "Viber connect: " + params);
		try
		{
			// The flag is set before startActivity so that the activity already sees the login as
			// in progress when control returns from the external app.
			MainActivity.mViberLoginInProgress = true;
			MainActivity.mSingleton.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// The native failure callback runs first. The same intent, still carrying its
			// browsable category and new-task flag, is then reused with new data.
			ViberLoginFail("ActivityNotFoundException");
			intent.setData(Uri.parse("https://app.adjust.com/ADJUST_TRACKER_TOKEN"));
			MainActivity.mSingleton.startActivity(intent);
		}
	}

	public static int getDPI() {
		DisplayMetrics dm = MainActivity.mSingleton.getResources().getDisplayMetrics();
		// Converts the density scale to dots per inch using the 160 dpi baseline. For example,
		// density 2.625 gives 2.625 × 160 = 420, and the cast drops any fraction.
		return (int)(dm.density * DisplayMetrics.DENSITY_DEFAULT);
	}

	public static void CrashlyticsSetUserID(String userId) {
		FirebaseCrashlytics.getInstance().setUserId(userId);
	}

	public static void CrashlyticsLogNonFatalError(String message) {
		// The message is wrapped in a new RuntimeException so it is recorded as a non-fatal issue
		// whose stack trace starts at this method.
		FirebaseCrashlytics.getInstance().recordException(new RuntimeException(message));
	}

	public static void CrashlyticsSetCustomKey(String key, String value) {
		// An empty key or value is only logged and not sent. A null key or value throws a
		// NullPointerException from isEmpty before anything is recorded.
		if (key.isEmpty() || value.isEmpty())
			Log.w(Consts.LogTag, "Set empty key or value to CrashlyticsSetCustomKey");
		else
			FirebaseCrashlytics.getInstance().setCustomKey(key, value);
	}

	//-----------  VKONTAKTE SECTION ----------
	 
	public static void VK_ClearCachedSession()
	{
		BLVKontakte.Logout();
	}

	public static void VK_OpenDialogShare(String message, String linkText, String imgPath, String linkURL)
	{
		BLVKontakte.wallPost(message, linkText, imgPath, linkURL);
	}

	public static void VK_SendInvite(int userId, String text)
	{
		BLVKontakte.SendInvite(userId, text);
	}

	//-----------  FACEBOOK SECTION ----------

	public static void Facebook_Login(String[] permissions) {
		GameApp.getInstance().mFacebookManager.Login(permissions);
	}
	 
	public static void Facebook_Logout() {
		GameApp.getInstance().mFacebookManager.Logout();
	}

	/**
	 * Unlike the other forwarding methods in this section, this one posts the publish call to the
	 * UI thread and returns at once, so the story is published after this method has returned.
	 */
	public static void Facebook_PublishHistory(final String msgTitle, final String msgCaption, final String msgBody, final String msgAttachmentLink)
	{
		MainActivity.mSingleton.runOnUiThread(new Runnable()
		{
			public void run()
			{
				GameApp.getInstance().mFacebookManager.PublishStory(msgTitle, msgCaption, msgBody, msgAttachmentLink);
			}
		});
	}

	public static void Facebook_ShowAppInviteDialog(String link)
	{
		GameApp.getInstance().mFacebookManager.ShowAppInviteDialog(link);
	}

	public static void Facebook_SendPurchaseEvent(String id, String orderID, String contentID, int num, float prc, int type)
	{
		GameApp.getInstance().mFacebookManager.SendPurchaseEvent(id, orderID, contentID, num, prc, type);
	}

	public static void Facebook_SendAddedToCartEvent(String name, String category, String currency, float prc, int num)
	{
		GameApp.getInstance().mFacebookManager.SendAddedToCartEvent(name, category, currency, prc, num);
	}

	public static void Facebook_SendCompletedTutorialEvent(int num)
	{
		GameApp.getInstance().mFacebookManager.SendCompletedTutorialEvent(num);
	}

	public static void Facebook_SendAchievedLevelEvent(int num)
	{
		GameApp.getInstance().mFacebookManager.SendAchievedLevelEvent(num);
	}

	public static void Facebook_SendCustomEvent(String name)
	{
		GameApp.getInstance().mFacebookManager.SendCustomEvent(name);
	}

	public static void Facebook_SendInitiatedCheckoutEvent()
	{
		GameApp.getInstance().mFacebookManager.SendInitiatedCheckoutEvent();
	}

	public static void OpenFacebookURL(String url)
	{
		GameApp.getInstance().mFacebookManager.OpenUrl(url);
	}
	
	//------------  BILLING SECTION ----------------

	public static void FetchIapInfo(String[] iap_ids, boolean isSubscrList)
	{
		GameApp.getInstance().getBillingClient().querySkuDetails(iap_ids, isSubscrList);
	}
	
	public static void PurchaseInApp(final String product_id, boolean isSubscr)
	{
		GameApp.getInstance().getBillingClient().purchaseInApp(product_id);
	}

	public static void ReplaceSKU(final String oldSku, final String newSku)
	{
		GameApp.getInstance().getBillingClient().replaceSku(oldSku, newSku);
	}

	public static void ReplaceSkuWithToken(final String oldSku, final String newSku, final String purchaseToken)
	{
		GameApp.getInstance().getBillingClient().replaceSku(oldSku, newSku, purchaseToken);
	}

	public static void QueryAllPurchases()
	{
		GameApp.getInstance().getBillingClient().queryAllPurchases();
	}

	/**
	 * The boolean picks the purchase type: false queries consumable in-app purchases and true, in
	 * QuerySubscriptions below, queries subscriptions.
	 */
	public static void QueryConsumables()
	{
		GameApp.getInstance().getBillingClient().queryPurchases(false);
	}

	public static void QuerySubscriptions()
	{
		GameApp.getInstance().getBillingClient().queryPurchases(true);
	}

	public static void ConsumeTransaction(final String token)
	{
		GameApp.getInstance().getBillingClient().consumePurchase(token);
	}

	public static void AcknowledgePurchase(final String token)
	{
		GameApp.getInstance().getBillingClient().acknowledgePurchase(token);
	}

	public static void RestoreSubscription(final String sku)
	{
		GameApp.getInstance().getBillingClient().restoreSubscription(sku);
	}

	public static void OpenSubsDeeplink(String productId)
	{
		GameApp.getInstance().getBillingClient().openSubsDeeplink(productId);
	}

	public static void OpenSubscriptionsSettings()
	{
		GameApp.getInstance().getBillingClient().openSubscriptionsSettings();
	}

	public static void GetSubscriptionsHistory()
	{
		GameApp.getInstance().getBillingClient().querySubsHistory();
	}
	
	public static boolean IsBillingReady()
	{
		return GameApp.getInstance().getBillingClient().isReady();
	}

	public static void StartResolveBillingError()
	{
		GameApp.getInstance().getBillingClient().startResolveBillingError();
	}
	
	//------------  LOCAL NOTIFICATION SECTION ----------------


	public static void ScheduleNotification(int id, int timestamp, String message, String title, int icon_id, int flags)
	{

		// Each notification method here does nothing while no activity exists, and the caller is
		// not told.
		if(MainActivity.mSingleton != null)
			BLNotificationManager.SetNotif(id, message, title, timestamp, icon_id, flags, MainActivity.mSingleton, true);
	}

	public static void CancelNotification(int id)
	{
		if(MainActivity.mSingleton != null)
			BLNotificationManager.RemoveNotif(id, MainActivity.mSingleton);
	}

	public static void RemoveOldNotifications()
	{
		if(MainActivity.mSingleton != null){
			// The cutoff passed is the current wall-clock time in milliseconds.
			BLNotificationManager.RemoveOldNotifs(MainActivity.mSingleton, System.currentTimeMillis());
		}
	}

	public static void CommitNotifications()
	{
		if(MainActivity.mSingleton != null){
			BLNotificationManager.CommitNotifications(MainActivity.mSingleton);
		}
	}

	//----------  GOOGLE PLAY GAME SERVICES SECTION ----------------

	public static void SubmitLeaderboardScore(String id, long value)
	{
		GameApp.getInstance().getPlayServices().SubmitLeaderboardScore(id, value);
	}

	public static void UnlockAchievement(String achievement_id, int percentage)
	{
		GameApp.getInstance().getPlayServices().UnlockAchievement(achievement_id, percentage);
	}

	public static void ShowLeaderboard()
	{
		GameApp.getInstance().getPlayServices().ShowLeaderboard();
	}

	public static void ShowAchievements()
	{
		GameApp.getInstance().getPlayServices().ShowAchievements();
	}

	public static boolean GPGS_IsAvailable() {
		return GameApp.getInstance().getPlayServices().IsAvailable();
	}

	public static boolean GPGS_IsLoggedIn()
	{
		// A missing play-services object counts as not logged in. GPGS_Disconnect, GPGS_LoadSave
		// and GPGS_WriteSave all check this first.
		if(GameApp.getInstance().getPlayServices() == null)
			return false;
		return GameApp.getInstance().getPlayServices().IsLoggedIn();
	}

	public static void GPGS_Login(boolean silent)
	{
		GameApp.getInstance().getPlayServices().Login(silent);
	}

	public static String GPGS_PlayerName()
	{
		return GameApp.getInstance().getPlayServices().GetPlayerName();
	}

	public static String GPGS_PlayerAvatarUrl()
	{
		return GameApp.getInstance().getPlayServices().GetPlayerAvatarUrl();
	}

	public static void GPGS_Disconnect() {
		// Sign-out is skipped when there is no session, so calling this twice is harmless.
		if(!GPGS_IsLoggedIn())
			return;
		GameApp.getInstance().getPlayServices().SignOut();
	}

	public static void GPGS_LoadSave() {
		if(GPGS_IsLoggedIn()) {
			Log.e(Consts.LogTag, "GPGS_LoadSave()");
			GameApp.getInstance().getPlayServices().LoadSave();
		} else {
			Log.w(Consts.LogTag, "GPGS_LoadSave: no connection");
			// With no session, native code gets status -1 and an empty message at once, instead of
			// waiting for a load that will never start.
			onGPGSLoadSaveResult(-1, "");
		}
	}

	public static void GPGS_WriteSave(String info) {
		Log.w(Consts.LogTag, "GPGS_WriteSave: info = '" + info + "'");
		if(GPGS_IsLoggedIn()) {
			GameApp.getInstance().getPlayServices().WriteSave(info);
		} else {
			Log.w(Consts.LogTag, "GPGS_WriteSave: no connection");
			// Same pattern as the load path: a write attempted without a session is reported to
			// native code as failed straight away.
			onGPGSWriteSaveResult(false);
		}
	}

	public static void GotoMarketplace()
	{
		GameApp.getInstance().getBuildConfig().gotoMarketplace();
	}

	/**
	 * Normalizes every line ending to CRLF.
	 */
	static String fixLineBreaks(String s) //Attempts to convert all single \n to \r\n:
	{
		// Order matters: CRLF is first collapsed to LF, then lone CR becomes LF, and only then
		// does every LF become CRLF. For example, "a\r\nb\rc\nd" becomes "a\nb\nc\nd" and then
		// "a\r\nb\r\nc\r\nd". Without the first step an existing CRLF would turn into CR CR LF.
		return s.replaceAll("\r\n", "\n").replace('\r', '\n').replaceAll("\n", "\r\n");
	}

	/**
	 * Builds a mailto intent from the recipient, subject and body, and offers it through a chooser
	 * titled "Send email". The txt argument is used only as the toast text when no mail app can
	 * take the intent.
	 */
	public static void SendMail(String to, String subject, String message, String txt)
	{
		Intent i = EmailIntentBuilder.from(MainActivity.mSingleton)
				.to(to)
				.subject(subject)
				.body(message)
				.build();
		try
		{
			MainActivity.mSingleton.startActivity(Intent.createChooser(i, "Send email"));
		}
		catch (ActivityNotFoundException ex)
		{
			// The toast is posted to the UI thread because this method may be called from a native
			// thread.
			MainActivity.mSingleton.runOnUiThread(() -> Toast.makeText(MainActivity.mSingleton, txt, Toast.LENGTH_SHORT).show());
		}
	}

	/**
	 * Shares plain text through a chooser titled with sendtxt. The subject and message go in as
	 * the standard subject and text extras, and txt is shown as a toast if no app can receive
	 * them.
	 */
	public static void ShareMessage(String text, String subject, String message, String txt, String sendtxt)
	{
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		i.putExtra(android.content.Intent.EXTRA_TEXT, message);
		try
		{
			MainActivity.mSingleton.startActivity(Intent.createChooser(i, sendtxt));
		}
		catch (ActivityNotFoundException ex)
		{
			MainActivity.mSingleton.runOnUiThread(() -> Toast.makeText(MainActivity.mSingleton, txt, Toast.LENGTH_SHORT).show());
		}
	}

	public static void OpenURL(String url)
	{
		try
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// The chooser is given an empty title. Any exception, including one from a malformed
			// URL, is caught below and its text is shown in a long toast.
			MainActivity.mSingleton.startActivity(Intent.createChooser(browserIntent, ""));
		}
		catch (final Exception e)
		{
			MainActivity.mSingleton.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(MainActivity.mSingleton, e.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public static void OpenCustomTabs(String url) {
		try {
			CustomTabsIntent.Builder tabs = new CustomTabsIntent.Builder();
			tabs.setShowTitle(false);
			// Apart from the Custom Tabs options set here, failures are handled the same way as in
			// OpenURL.
			tabs.enableUrlBarHiding(); // hide url bar on scroll
			CustomTabsIntent customTabsIntent = tabs.build();
			customTabsIntent.launchUrl(MainActivity.mSingleton, Uri.parse(url));
		} catch (final Exception e) {
			MainActivity.mSingleton.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.mSingleton, e.toString(), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	//----------- SOME TOOLS ----------------

	public static boolean IsTablet() {
		// Large and extra-large layouts both count as tablets.
		boolean xlarge = ((MainActivity.mSingleton.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((MainActivity.mSingleton.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==  Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	// Maps the SDK level to the engine's platform version index.
	public static int DetectAndroidVersion() {

		// Any SDK level not listed, older or newer, falls to the default branch together with Q
		// and returns 7. For example, P gives 6 and both N levels give 4.
		switch (Build.VERSION.SDK_INT) {
			default:
			case Build.VERSION_CODES.Q: // android 10
				return 7;

			case Build.VERSION_CODES.P: // android 9
				return 6;

			case Build.VERSION_CODES.O_MR1: // android 8.1.0
			case Build.VERSION_CODES.O: // android 8.0.0
				return 5;

			case Build.VERSION_CODES.N_MR1:
			case Build.VERSION_CODES.N:
				return 4;

			case Build.VERSION_CODES.M:
				return 3;

			case Build.VERSION_CODES.LOLLIPOP_MR1:
			case Build.VERSION_CODES.LOLLIPOP:
				return 2;
		}
	}

	/**
	 * Copies a file byte for byte, creating the target if needed. The output stream is opened
	 * before the input, so the target is created or emptied even if oldPath cannot be opened.
	 */
	public static void copy(String oldPath, String copyPath) throws IOException
	{
		File copyFile = new File(copyPath);

		// FileOutputStream would create the file itself, so this step only matters for the result
		// of exists.
		if(!copyFile.exists())
			copyFile.createNewFile();

		// Try-with-resources closes both streams even when a read or write throws, and the
		// IOException then reaches the caller.
		try (OutputStream ostream = new FileOutputStream(copyFile);
			InputStream in = new FileInputStream(new File(oldPath)))
		{
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at the end of the file. With a non-empty buffer it never returns 0,
			// so the > 0 test ends the loop only at the end.
			while((len = in.read(buf)) > 0)
			{
				ostream.write(buf, 0, len);
			}
		}
	}

	public static String CreateGUID()
	{
		return java.util.UUID.randomUUID().toString();
	}

	public static String GetExtStoragePath()
	{
		// From Q onward the app-specific external files folder is returned. Before Q the shared
		// external storage root is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			return GameApp.getContext().getExternalFilesDir(null).toString();
		else
			return Environment.getExternalStorageDirectory().toString();
	}

	//Marketplaces-related methods:

	public static String GetReferralInfoString(String key)
	{
		// A missing key yields an empty string, never null.
		SharedPreferences prefs = GameApp.getInstance().getSharedPreferences(Consts.INSTALL_REFERRER_PREF, Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	public static boolean GetScreenKeyboardVisibility() {
		return mKeyboardVisible;
	}
	
	//----------- LOCALYTICS SECTION ------------
	
	public static void Localytics_SetAttr(String name, String value)
	{
		GameApp.getInstance().mLocalyticsManager.SetAttr(name, value);
	}
	public static void Localytics_SetCustomerLifetimeValue(int value)
	{
		GameApp.getInstance().mLocalyticsManager.SetCustomerLifetimeValue(value);
	}
	public static void Localytics_SendEvent(String name)
	{
		GameApp.getInstance().mLocalyticsManager.SendEvent(name);
	}
	
	public static void Localytics_SetCustomerID(String customerId)
	{
		GameApp.getInstance().mLocalyticsManager.SetCustomerID(customerId);
	}
	
	public static void Localytics_SetProfileAttr_String(String attr, String value)
	{
		GameApp.getInstance().mLocalyticsManager.SetProfileAttr_String(attr, value);
	}
	public static void Localytics_SetProfileAttr_StringArray(String attr, String[] value)
	{
		GameApp.getInstance().mLocalyticsManager.SetProfileAttr_StringArray(attr, value);
	}
	public static void Localytics_SetProfileAttr_Date(String attr, String value)
	{
		GameApp.getInstance().mLocalyticsManager.SetProfileAttr_Date(attr, value);
	}
	public static void Localytics_SetProfileAttr_DateArray(String attr, String[] value)
	{
		GameApp.getInstance().mLocalyticsManager.SetProfileAttr_DateArray(attr, value);
	}
	public static void Localytics_SetProfileAttr_Int(String attr, int value)
	{
		GameApp.getInstance().mLocalyticsManager.SetProfileAttr_Int(attr, value);
	}
	public static void Localytics_DeleteProfileAttr(String attr)
	{
		GameApp.getInstance().mLocalyticsManager.DeleteProfileAttr(attr);
	}
	
	public static void Localytics_SetCustomDimension(int dimension, String value)
	{
		GameApp.getInstance().mLocalyticsManager.SetCustomDimension(dimension, value);
	}
	
	public static void Localytics_SetCustomerFirstName(String name)
	{
		GameApp.getInstance().mLocalyticsManager.SetCustomerFirstName(name);
	}
	public static void Localytics_SetCustomerLastName(String name)
	{
		GameApp.getInstance().mLocalyticsManager.SetCustomerLastName(name);
	}
	public static void Localytics_SetCustomerFullName(String name)
	{
		GameApp.getInstance().mLocalyticsManager.SetCustomerFullName(name);
	}
	public static void Localytics_SetCustomerEmail(String email)
	{
		GameApp.getInstance().mLocalyticsManager.SetCustomerEmail(email);
	}
	
	public static void Localytics_ReopenSession()
	{
		GameApp.getInstance().mLocalyticsManager.ReopenSession();
	}
	public static void Localytics_ApplicationDidEnterBackground()
	{
		GameApp.getInstance().mLocalyticsManager.ApplicationDidEnterBackground();
	}
	public static void Localytics_ApplicationDidBecomeActive()
	{
		GameApp.getInstance().mLocalyticsManager.ApplicationDidBecomeActive();
	}
	public static void Localytics_ForcedUpload()
	{
		GameApp.getInstance().mLocalyticsManager.ForcedUpload();
	}

	/**
	 * Forwards to the native callback only once the application is ready for native calls. The
	 * boolean argument does not affect the result.
	 */
	public static void onLocalyticsSessionOpen(boolean firstCall)
	{
		if (GameApp.getInstance().mReadyForNativeCalls)
			onLocalyticsSessionOpen();
	}

	public static Date IsoStringToDate(String isoDate) {
		// The pattern uses the default locale and time zone, so the resulting Date is midnight of
		// that day in the device's zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date result = null;
		try {
			// parse reads from the start of the string and ignores trailing text, so a full
			// timestamp also parses to its day.
			result = df.parse(isoDate);
		} catch (ParseException e) {
			Log.i(Consts.LogTag, "invalid date: '" + isoDate + "'");
		}
		// Returns null when the string does not begin with a date in this form.
		return result;
	}

	// ------------/ GAMEANALYTICS SECTION  --------------

	public static void GA_SendEvent(String eventName) {
		// Clears the parameters gathered by GA_SetAttr, which starts a fresh set for the next
		// event.
		mEventParamsGA.clear();
	}

	public static void GA_SetAttr(String strAttrName, String val)
	{
		// Adds to or overwrites the pending parameters that are cleared by GA_SendEvent.
		mEventParamsGA.put(strAttrName, val);
	}

	public static String GetBuildVersion() {
		return GameApp.getInstance().GetVersionString();
	}

	public static String GetBundleId() {
		return MainActivity.mPackageName;
	}

	public static String GetBuildNumber() {
		return GameApp.getInstance().getBuildNumber();
	}

	public static String GetDevice() {
		return android.os.Build.MODEL;
	}

	public static String GetManufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	public static String GetSerial() {
		return android.os.Build.SERIAL;
	}

	public static String GetOSCodeName() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static int GetOSNumber() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public static String GetOSFingerprint() {
		String codename = GetOSCodeName();
		int sdk = GetOSNumber();
		String kVer = System.getProperty("os.version");
		String abi = getCPUABI();
		// The result looks like "Android R (api N, kernel K, abi A)": R is the release string, N
		// the SDK level, K the os.version property and A the primary ABI.
		return "Android "+codename+" (api "+sdk+", kernel "+kVer+", abi "+abi+")";
	}

	public static String GetSKH() {
		return GameApp.getInstance().getKeyHash();
	}
	
	private static String getCPUABI() {
		return android.os.Build.CPU_ABI;
	}

	public static void SetNotifTitle(String key, String title)
	{
		BLNotificationManager.SetNotifTitle(key, title);
	}

	public static void ShowMessageBox(final String text, final String title, final boolean cancelable)
	{
		// Blocks the caller until OK is pressed or the box is cancelled. The dialog is built on the
		// UI thread, so calling this from the UI thread would spin forever before the dialog ever
		// appears. Use ShowMessageBoxAsync there.
		mMsgBoxBlocked = true;
		// The dialog is built and shown on the UI thread. The flag was set before posting, so the
		// loop below cannot miss a dismissal that happens quickly.
		MainActivity.mSingleton.runOnUiThread(new Runnable()
		{
			public void run()
			{				
				AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.mSingleton).create();
				alertDialog.setCancelable(cancelable);
				alertDialog.setMessage(text);
				if(title.length() > 0)
					alertDialog.setTitle(title);

				// The single OK button sits in the negative-button slot and is labelled "OK" in
				// every locale.
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() 
				{
					
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss(); 
						// Clearing the flag is what releases the thread spinning in the loop
						// below.
						mMsgBoxBlocked = false;
					}
				});
				// A cancelable box left with back or an outside tap ends the wait too.
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						mMsgBoxBlocked = false;
					}
				});
				
				alertDialog.show();
			}
		});
		
		// Busy-waits, using a full core, until a listener above clears the volatile flag.
		while(mMsgBoxBlocked){}
	}

	/**
	 * So we can do same way on uithread and calling from native.
	 */
	static void showAlert(final String text, final String title, final boolean cancelable, final int cb_idx) {
		// Must run on the UI thread. ShowMessageBoxAsync makes sure of that, and any exception
		// while building or showing the dialog is only logged.
		try {
			AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.mSingleton).create();
			alertDialog.setCancelable(cancelable);
			alertDialog.setMessage(text);
			if (title.length() > 0)
				alertDialog.setTitle(title);

			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// An index of 0 means no native callback. The callback fires only on OK,
					// because this dialog has no cancel listener, so a cancelled box never calls
					// back.
					if (cb_idx != 0) {
						callNativeCallback(cb_idx);
					}
				}
			});

			alertDialog.show();
		} catch (Exception e) {
			Log.e(Consts.LogTag, e.toString());
		}
	}

	public static void ShowMessageBoxAsync(final String text, final String title, final boolean cancelable, final int cb_idx) {
		Log.i(Consts.LogTag, String.format("ShowMessageBoxAsync, callback_idx = %s", cb_idx));
		// Comparing threads decides whether the dialog can be shown at once or must be posted.
		// Either way this method returns without waiting for the user.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			showAlert(text, title, cancelable, cb_idx);
		} else {
			MainActivity.mSingleton.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showAlert(text, title, cancelable, cb_idx);
				}
			});
		}
	}

	/**
	 * Affects only the next call to SetScreenKeyboardVisibility(true), which reads the field when
	 * it builds its message.
	 */
	public static void SetEditorText(String text) {
		mEditorText = text;
	}

	/**
	 * Stored only. This class does not apply the limit itself.
	 */
	public static void SetEditorTextMaxLength(int maxLength) {
		mEditorTextMaxLength = maxLength;
	}

	public static void SetScreenKeyboardVisibility(boolean show)
	{
		// The message codes are 2 to show the keyboard, with the editor text attached, and 3 to
		// hide it, with no text. SoftKeyboard's handler is expected to use these codes.
		Message msg = new Message();
		if(show)
		{
			msg.what = 2; // show keyboard
			msg.obj = mEditorText;
		}
		else
			msg.what = 3; // hide keyboard
		// Sending to the handler moves the keyboard work onto the handler's own thread, whatever
		// thread called this method.
		SoftKeyboard.mHandler.sendMessage(msg);
	}
	
	public static void Shutdown() {
		MainActivity.mSingleton.Shutdown();
	}

	public static void SetKeepScreenOn(boolean on) {
		GameApp.getInstance().SetKeepScreenOn(on);
	}

	public static void RequestPushToken() {
		// Push tokens are requested only when the build configuration reports IsGoogle. Otherwise
		// the call does nothing.
		if (!GameApp.getInstance().getBuildConfig().IsGoogle())
			return;
		BLFirebaseMessagingService.requestPushToken();
	}

	//------------------- ADS ---------------
	public static boolean DefaultAdsProviderInit() {
		return GameApp.getDefaultAdsProvider().Init();
	}

	public static boolean DefaultAdsProviderIsRewardedAdsAvailable() {
		return GameApp.getDefaultAdsProvider().IsRewardedAdsAvailable();
	}

	public static void DefaultAdsProviderShowRewardVideo() {
		GameApp.getDefaultAdsProvider().ShowRewardVideo();
	}

	public static void OpenMediationDebugger() {
		GameApp.getDefaultAdsProvider().openMediationDebugger();
	}

	public static boolean DefaultAdsProviderIsInterstitialAdsAvailable() {
		return GameApp.getDefaultAdsProvider().IsInterstitialAdsAvailable();
	}

	public static void DefaultAdsProviderShowInterstitialVideo() {
		GameApp.getDefaultAdsProvider().ShowInterstitialVideo();
	}

	//------------ OFFERWALLS ---------------

	public static void Offerwall_Connect() {
		// A null offerwall means this build configuration has none. Every offerwall method then
		// does nothing, and each query returns false.
		BIOfferWall ow = GameApp.getInstance().getBuildConfig().getTapjoyOfferwall();
		// This offerwall connects with an empty id, while Adjoe_Connect below passes the caller's
		// uid.
		if (ow != null) ow.connect("");
	}

	public static boolean Offerwall_IsConnected() {
		BIOfferWall ow = GameApp.getInstance().getBuildConfig().getTapjoyOfferwall();
		if (ow != null) return ow.isConnected();
		return false;
	}

	public static boolean Offerwall_IsContentReady() {
		BIOfferWall ow = GameApp.getInstance().getBuildConfig().getTapjoyOfferwall();
		if (ow != null) return ow.isContentReady();
		return false;
	}

	public static void Offerwall_Show() {
		BIOfferWall ow = GameApp.getInstance().getBuildConfig().getTapjoyOfferwall();
		if (ow != null) ow.openOfferWallWindow();
	}

	public static void Offerwall_RequestBalance() {
		BIOfferWall ow = GameApp.getInstance().getBuildConfig().getTapjoyOfferwall();
		if (ow != null) ow.requestBalance();
	}

	public static void Offerwall_Spend(int amount) {
		BIOfferWall ow = GameApp.getInstance().getBuildConfig().getTapjoyOfferwall();
		if (ow != null) ow.spendCurrency(amount);
	}

	public static void Offerwall_SetUserLevel(int userLevel) {
		BIOfferWall ow = GameApp.getInstance().getBuildConfig().getTapjoyOfferwall();
		if (ow != null) ow.setUserLevel(userLevel);
	}

	public static void Adjoe_Connect(String uid) {
		BIOfferWall ow = GameApp.getInstance().getBuildConfig().getAdjoeOfferwall();
		if (ow != null) ow.connect(uid);
	}

	public static void Adjoe_Show() {
		BIOfferWall ow = GameApp.getInstance().getBuildConfig().getAdjoeOfferwall();
		if (ow != null) ow.openOfferWallWindow();
	}

	public static boolean Adjoe_IsConnected() {
		BIOfferWall ow = GameApp.getInstance().getBuildConfig().getAdjoeOfferwall();
		if (ow != null) return ow.isConnected();
		return false;
	}

	public static boolean Adjoe_IsContentReady() {
		BIOfferWall ow = GameApp.getInstance().getBuildConfig().getAdjoeOfferwall();
		if (ow != null) return ow.isContentReady();
		return false;
	}

	public static String DetectCurrentLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String GetDecimalSeparator() {
		String decimalSeparator = ".";
		try {
			// The separator comes from the default locale's number format. For example, a locale
			// using a decimal comma gives ",".
			NumberFormat nf = DecimalFormat.getInstance();
			if (nf instanceof DecimalFormat) {
				DecimalFormatSymbols df = ((DecimalFormat) nf).getDecimalFormatSymbols();
				decimalSeparator = Character.toString(df.getDecimalSeparator());
			}
		} catch (Exception e) {
			// If the format is not a DecimalFormat or anything throws, "." is returned.
			decimalSeparator = ".";
		}
		return decimalSeparator;
	}

	public static long getMemoryUsage()
	{
		// Reports the bytes currently allocated on the native heap, not the Java heap.
		return Debug.getNativeHeapAllocatedSize();
	}

	/**
	 * Returns the secure Android ID, or an empty string when it is null or one of the listed
	 * values.
	 */
	public static String GetDeviceID()
	{
		String androidID = Settings.Secure.getString(
				MainActivity.mSingleton.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// known invalid ids shared by many devices
		if (androidID == null ||
			androidID.equalsIgnoreCase("9774d56d682e549c") ||
			androidID.equals("00000000"))
			return "";

		return androidID;
	}

	public static void Adjust_TrackEvent(final String eventToken) {
		BLAdjust.TrackEvent(eventToken);
	}

	public static void Adjust_TrackRevenue(final String eventToken, final float price, final String currencyCode, final String transactionId, final String subscriptionTransactionIds) {
		BLAdjust.TrackRevenue(eventToken, price, currencyCode, transactionId, subscriptionTransactionIds);
	}

	public static String Adjust_GetAdvertisingID() {
		return BLAdjust.GetAdvertisingID();
	}

	public static String Adjust_GetAdjustID() {
		return BLAdjust.GetAdjustID();
	}


	public static String Adjust_GetAdjustAdgroupAttribute() {
		return BLAdjust.GetAdgroupAttribute();
	}

	public static String Adjust_GetAdjustTrackerName() {
		return BLAdjust.GetTrackerName();
	}

	public static String Adjust_GetAdjustTrackerToken() {
		return BLAdjust.GetTrackerToken();
	}

	public static String Adjust_GetAdjustNetwork() {
		return BLAdjust.GetNetwork();
	}

	public static String Adjust_GetAdjustCampaign() {
		return BLAdjust.GetCampaign();
	}

	public static void Adjust_DeletePrivateUserData() {
		BLAdjust.DeletePrivateUserData();
	}

	public static void Adjust_AddSessionCallbackParameter(String key, String value) {
		BLAdjust.AddSessionCallbackParameter(key, value);
	}

	public static void Adjust_SetEventCallbackParameter(String key, String value) {
		BLAdjust.SetEventCallbackParameter(key, value);
	}

	public static void Adjust_ClearEventCallbackParameters() {
		BLAdjust.ClearEventCallbackParameters();
	}

	public static void TestJniException() {
		throw new RuntimeException("test jni exception");
	}

	/**
	 * Throws e3, caused by e2, caused by e1, so the whole cause chain can be seen when this error
	 * crosses the JNI boundary.
	 */
	public static void TestJniExceptionChained() throws Throwable {
		Throwable e1 = new NullPointerException("e1");
		Throwable e2 = MakeChainedExcepion("e2", 3);
		// initCause succeeds here because each exception was built with only a message, which
		// leaves its cause unset.
		e2.initCause(e1);
		Throwable e3 = MakeChainedExcepion("e3", 1);
		e3.initCause(e2);
		throw e3;
	}

	/**
	 * Recurses stack_depth times before building the exception, so its stack trace holds
	 * stack_depth + 1 frames of this method. For example, 3 gives four frames.
	 */
	private static Throwable MakeChainedExcepion(String text, int stack_depth) {
		if (stack_depth == 0) {
			return new NullPointerException(text);
		}
		return MakeChainedExcepion(text, stack_depth - 1);
	}

	public static void TestAction() {
	}

	/**
	 * Sends the user to the home screen without finishing the activity. If that launch throws, it
	 * falls back to moving the task to the back.
	 */
	public static void MinimizeApplication() {
		Log.i(Consts.LogTag, "NativeEngine.MinimizeApplication()");
		try {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MainActivity.mSingleton.startActivity(startMain);
		} catch (Exception e) {
			MainActivity.mSingleton.moveTaskToBack(true);
		}
	}

	public static void OnProfileDeleted() {
		// The deletion flag is saved in settings first, then reported to the analytics manager.
		GameApp.getInstance().SetSettingsBool(Consts.PROFILE_DELETED, true);
		// report to localytics.
		GameApp.getInstance().mLocalyticsManager.OnProfileDeleted();
	}

	public static boolean IsNotificationPermissionGranted() {
		return MainActivity.mSingleton.IsNotificationPermissionGranted();
	}

	public static void AskNotificationPermission() {
		MainActivity.mSingleton.AskNotificationPermission();
	}

	public static void SetTextToPlatformClipboard(final String text) {
		// Clipboard access is posted to the UI thread, and any failure is only logged, so the
		// caller gets no result.
		MainActivity.mSingleton.runOnUiThread(new Runnable() {
			public void run() {
				try {
					ClipboardManager clipboard = (ClipboardManager) MainActivity.mSingleton.getSystemService(Context.CLIPBOARD_SERVICE);
					// The clip carries the fixed label "Source Text" along with the given text.
					ClipData clip = ClipData.newPlainText("Source Text", text);
					clipboard.setPrimaryClip(clip);
				} catch (Exception e) {
					Log.i(Consts.LogTag, e.toString());
				}
			}
		});
	}

	public static void ResetFirebaseInstallationToken()
	{
		GameApp.getInstance().GetFirebaseManager().ResetFirebaseInstallAuthToken();
	}

	public static void FirebaseAnalytics_CleanupAttributs() {
		GameApp.getInstance().GetFirebaseManager().CleanupAttributs();
	}

	public static void FirebaseAnalytics_SetAttribute(String key, String value) {
		GameApp.getInstance().GetFirebaseManager().SetAttribute(key, value);
	}

	public static void FirebaseAnalytics_SendEvent(String eventName) {
		GameApp.getInstance().GetFirebaseManager().SendEvent(eventName);
	}

	public static void FirebaseAnalytics_SetProperty(String name, String value) {
		GameApp.getInstance().GetFirebaseManager().SetProperty(name, value);
	}

	public static void FirebaseAnalytics_SetUserId(String userId) {
		GameApp.getInstance().GetFirebaseManager().SetUserId(userId);
	}

	public static String GetSimpleLoggerClientId() {
		return "";
	}

}
