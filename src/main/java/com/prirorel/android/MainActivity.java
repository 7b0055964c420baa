/*
 * Hosts the game's single activity. onCreate starts the application's services and native engine
 * in a fixed order, then builds a full-screen frame holding a MainView and a zero-width text field
 * managed by SoftKeyboard. The static mSingleton and GameApp's mReadyForNativeCalls flag are
 * shared with other code, and the lifecycle, focus and key handlers check that flag before several
 * native calls. The window-insets listener writes cutout margins into mDisplayCutout, and the
 * keyboard callback reads them later to place the text field. New intents and activity results are
 * passed on to the login, billing, ads and analytics helpers, and the system bars are hidden again
 * whenever focus returns or their visibility changes.
 */
package com.prirorel.android;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.view.DisplayCutoutCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;

public class MainActivity extends FragmentActivity {
	/**
	 * Set in onCreate and cleared in onDestroy; createMainView reads it for the window on P and
	 * later, so it must be set before the view is built.
	 */
	static MainActivity mSingleton = null;
	private ActivityResultLauncher<String> mRequestNotificationPermissionLauncher;

	/**
	 * Stays null until createMainView runs; hideSystemUi and onPause return early while it is
	 * null, and onResume builds the view if it is still missing.
	 */
	MainView mGL_View = null;
	public SoftKeyboard m_softKeyboard;
	public static String mPackageName = null;
	BCDisplayCutout mDisplayCutout = new BCDisplayCutout();

	/**
	 * Read in onNewIntent, which reports OKLoginFinished for the next intent that arrives while
	 * this is set, then clears it.
	 */
	static boolean mOKLoginInProgress = false;
	/**
	 * Cleared by onNewIntent when a reply carrying authorization arrives; if it is still set in
	 * onResume, the login is reported to the engine as failed.
	 */
	static boolean mViberLoginInProgress = false;
	/**
	 * Filled by CheckKeyboardVisible(true) and read by CheckKeyboardVisible(false) to restore the
	 * on-screen keyboard.
	 */
	public static boolean mKeyboardWasVisible = false;

	private ViewGroup mMainLayout = null;
	/**
	 * Every message, whatever its code, hides the system bars; delayedHide posts code 0 here on
	 * the main thread.
	 */
	private final Handler mHideHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			hideSystemUi();
		}
	};

	/**
	 * Holds the left and right insets in pixels written by the insets listener; mDrawBehindCutout
	 * becomes true only after a real display cutout has been reported.
	 */
	class BCDisplayCutout{
		public int mLeft;
		public int mRight;
		public boolean mDrawBehindCutout = false;

		public BCDisplayCutout() {
			Clear();
		}

		public void Clear() {
			mLeft = 0;
			mRight = 0;
			mDrawBehindCutout = false;
		}

		/**
		 * Returns true only when both sides are nonzero and no cutout was reported; for example
		 * left 0 and right 80 gives false, and so does any reported cutout. SetTextEditLayout
		 * adjusts the field only when this returns false.
		 */
		public boolean Empty() {
			if(mLeft == 0 || mRight == 0) {
				return false;
			}

			if( mDrawBehindCutout) {
				return false;
			}

			return true;
		}
	}

	/**
	 * Shuts analytics down first, because System.exit ends the process and nothing after it runs.
	 */
	public void Shutdown() {
		Log.i(Consts.LogTag, "MainActivity::Shutdown");
		GameApp.getInstance().mLocalyticsManager.OnShutdown();

		finish();
		System.exit(0);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		GameApp.getInstance().getBuildConfig().onPostResume();
	}

	public void createMainView() {
		Log.i(Consts.LogTag, "MainActivity::createMainView");
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		mMainLayout = new FrameLayout(this);
		mMainLayout.setLayoutParams(params);

		mGL_View = new MainView(getApplicationContext(), null);

		//text input
		m_softKeyboard = new SoftKeyboard(mMainLayout, this, mGL_View);
		BLTextEdit textEdit = m_softKeyboard.getTextEdit();

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.WRAP_CONTENT);

		mMainLayout.addView(mGL_View);
		mMainLayout.addView(textEdit, lp);

		setContentView(mMainLayout);

		// Lets the window's content extend into cutout areas on the short edges of the screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			final Window window = mSingleton.getWindow();
			if(window != null) {
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				layoutParams.layoutInDisplayCutoutMode |= WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				window.setAttributes(layoutParams);
			}
		}

		//display cutout
		ViewCompat.setOnApplyWindowInsetsListener(mMainLayout, new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
				// Runs the view's default inset handling before the cutout is read.
				ViewCompat.onApplyWindowInsets(v, insets);
				final DisplayCutoutCompat displayCutout = insets.getDisplayCutout();
				if(displayCutout != null) {
					// Passes all four safe insets to the engine, then calls
					// onChangeDisplayOrientation.
					NativeEngine.setDisplayCutouts(displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetRight(),
							displayCutout.getSafeInsetBottom());
					NativeEngine.onChangeDisplayOrientation();

					mDisplayCutout.mLeft = displayCutout.getSafeInsetLeft();
					mDisplayCutout.mRight = displayCutout.getSafeInsetRight();
					mDisplayCutout.mDrawBehindCutout = true;
				} else {
					// With no cutout, the system bar insets are stored instead, and
					// mDrawBehindCutout keeps whatever value it had before.
					mDisplayCutout.mLeft = insets.getSystemWindowInsetLeft();
					mDisplayCutout.mRight = insets.getSystemWindowInsetRight();
				}

				// Returns the insets with the system window part consumed.
				return insets.consumeSystemWindowInsets();
			}
		});

		// Hides the bars now, and again whenever the system reports a visibility change, such as
		// bars revealed by a swipe.
		hideSystemUi();
		mGL_View.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				hideSystemUi();
			}});

		mGL_View.setFocusable(true);
		mGL_View.requestFocus();

		m_softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {

			@Override
			public void onSoftKeyboardOnScreen() {
				SetTextEditLayout();
			}

			// Pins the text field to the bottom of the visible display frame, which shrinks while
			// the keyboard is open, so the field sits just above the keyboard.
			void SetTextEditLayout() {
				Rect currRectangle = new Rect();
				mMainLayout.getWindowVisibleDisplayFrame(currRectangle);
				BLTextEdit edit = m_softKeyboard.getTextEdit();
				int width = currRectangle.width();

				int widthDisplayCutout = 0;
				int leftMarginDisplayCutout = 0;
				int heightEditText = edit.getHeight();

				// Example: layout width 2200, cutout insets 100 and 100 with drawing behind the
				// cutout, so widthDisplayCutout becomes 2000. A frame width of 2000 leaves the
				// field unchanged; a frame width of 2200 gives a 100 left margin and a width of
				// 2000.
				if( !mDisplayCutout.Empty()) {
					widthDisplayCutout = mMainLayout.getWidth();

					if( mDisplayCutout.mDrawBehindCutout) {
						widthDisplayCutout -= (mDisplayCutout.mRight + mDisplayCutout.mLeft);
					}

					if(widthDisplayCutout != width) {
						leftMarginDisplayCutout = mDisplayCutout.mLeft;

						width = widthDisplayCutout;

						// Reached when no cutout was reported but one inset is 0; for example left
						// 0 and right 80 with layout 2200 gives width 2120 and a left margin of 0.
						if( !mDisplayCutout.mDrawBehindCutout) {
							width -= (mDisplayCutout.mRight + mDisplayCutout.mLeft);
						}
					}
				}

				FrameLayout.LayoutParams rParams = new FrameLayout.LayoutParams(width, heightEditText);
				// For example, a frame bottom of 1000 and a field height of 60 give a top margin
				// of 940.
				rParams.topMargin = currRectangle.bottom - heightEditText;
				rParams.leftMargin = leftMarginDisplayCutout;

				edit.setLayoutParams(rParams);
			}

			@Override
			public void onSoftKeyboardHide() {

			}

			@Override
			public void onSoftKeyboardShow() {

			}
		});

		// Below R, the window resizes for the keyboard, so getWindowVisibleDisplayFrame shrinks
		// while the keyboard is shown.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	/**
	 * On R and later, the status and navigation bars are hidden through the insets controller and
	 * come back briefly on swipe; older releases set immersive-sticky fullscreen flags on mGL_View
	 * instead.
	 */
	private void hideSystemUi() {
		if( mGL_View == null) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			getWindow().setDecorFitsSystemWindows(false);

			if(getWindow().getInsetsController() != null ) {
				getWindow().getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
				getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
			}
		} else {
			mGL_View.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the singleton is set before createMainView reads it, and the engine
		// is started before the main view is built.
		super.onCreate(savedInstanceState);

		Log.i(Consts.LogTag, "MainActivity::onCreate");

		GameApp.getInstance().getBuildConfig().onCreateActivity(this);

		mSingleton = this;
		mPackageName = this.getPackageName();

		GameApp.getInstance().InitThirdPartyLibs(this);

		//facebook
		AppEventsLogger.activateApp(GameApp.getInstance());

		GameApp.getInstance().mLocalyticsManager.SendInitStageEvent("BLFacebook initialized");
		GameApp.getInstance().mLocalyticsManager.SendInitStageEvent("VKSdk.wakeUpSession");

		GameApp.getInstance().mReadyForNativeCalls = true;

		GameApp.getInstance().GetFirebaseManager().Init(this);

		GameApp.getInstance().mLocalyticsManager.SendInitStageEvent("InitNativeEngine start");

		NativeEngine.InitNativeEngine();

		GameApp.getInstance().mLocalyticsManager.SendInitStageEvent("InitNativeEngine end");

		//BL:Adjust Init
		BLAdjust.Init(GameApp.getInstance());

		// Each offer wall is a lifecycle observer only when the build config supplies one; null
		// skips it.
		BIOfferWall tapjoy = GameApp.getInstance().getBuildConfig().getTapjoyOfferwall();
		if (tapjoy != null) {
			getLifecycle().addObserver(tapjoy);
		}

		BIOfferWall adjoe = GameApp.getInstance().getBuildConfig().getAdjoeOfferwall();
		if (adjoe != null) {
			getLifecycle().addObserver(adjoe);
		}

		createMainView();

		GameApp.getInstance().mLocalyticsManager.SendInitStageEvent("MainView created");

		// Passes the launch intent's data to Adjust for deep-link handling.
		Adjust.appWillOpenUrl(this.getIntent().getData(), getApplicationContext());

		BLBillingClientInterface billingClientLifecycle = GameApp.getInstance().getBillingClient();
		getLifecycle().addObserver(billingClientLifecycle);

		// registerForActivityResult has to run before the activity is started, which is why the
		// launcher is made here in onCreate.
		mRequestNotificationPermissionLauncher =
				registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {if(isGranted) { } else { } });
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i(Consts.LogTag, "MainActivity::onPause");

		// Ads and play services are paused even when no view exists.
		GameApp.getDefaultAdsProvider().onPause();
		GameApp.getInstance().getPlayServices().onPause();

		if(mGL_View == null) {
			return;
		}

		// The GL view is paused before the engine.
		mGL_View.onPause();

		//after GL view pause

		if(GameApp.getInstance().mReadyForNativeCalls) {
			NativeEngine.onPause();
		}
		// This call runs whether or not mReadyForNativeCalls is set.
		NativeEngine.SetScreenKeyboardVisibility(false);

		// native calls can be made only after InitNativeEngine()
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i(Consts.LogTag, "MainActivity::onResume");

		// Rebuilds the view if it was never created or was lost.
		if(mGL_View == null) {
			createMainView();
		}

		if(mGL_View != null) {
			mGL_View.onResume();

			if(GameApp.getInstance().mReadyForNativeCalls) {
				NativeEngine.onResume();
			}
		}

		GameApp.getDefaultAdsProvider().onResume();

		// onNewIntent runs before onResume, so a flag still set here means no authorization reply
		// arrived.
		if(mViberLoginInProgress ) {
			mViberLoginInProgress = false;
			NativeEngine.ViberLoginFail("Fail");
		}

		// Clears all of the app's notifications each time it resumes.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager != null) {
			notificationManager.cancelAll();
		}

		GameApp.getInstance().getPlayServices().onResume();

		GameApp.getInstance().getBillingClient().onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(Consts.LogTag, "MainActivity:  onActivityResult, request = " + requestCode + " result = " + resultCode);

		// Every result goes to every helper, whatever the request code.
		GameApp.getInstance().getPlayServices().onActivityResult(requestCode, resultCode, data);
		BLVKontakte.onActivityResult(requestCode, resultCode, data);
		GameApp.getInstance().mFacebookManager.onActivityResult(requestCode, resultCode, data);

		BLOdnoklassniki.onActivityResult(requestCode, resultCode, data);

		GameApp.getInstance().getBuildConfig().onActivityResult(requestCode, resultCode, data);
		GameApp.getInstance().getBillingClient().onActivityResult(requestCode, resultCode, data);

		// video player request
		if(requestCode == Consts.REQUEST_PRIROREL_VIDEOPLAYER_ACTIVITY) {
			// Only positive result codes count as success; for example 0 gives false.
			NativeEngine.onVideoPlayerResult(resultCode > 0 ? true : false);
		}
		// native calls can be made only after InitNativeEngine()
	}

	public void handleViberAuthenticationReply(Uri aUrl) {
		String authorizedValue = aUrl.getQueryParameter("authorized");
		String tokenValue = aUrl.getQueryParameter("token");

		// For example, authorized=0&token=abc gives ViberLoginFinished("abc"); any other
		// authorized value or a missing token reports failure.
		if(authorizedValue != null && authorizedValue.equals("0") && tokenValue != null) {
			// log and pass authentication token over to the NativeEngine
			if( Consts.DEV_BUILD) {
				Log.i(Consts.LogTag, "Viber response: : " + aUrl.toString());
			}

			NativeEngine.ViberLoginFinished(tokenValue);
		} else {
			NativeEngine.ViberLoginFail("Fail");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.i(Consts.LogTag, "MainActivity::onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(Consts.LogTag, "MainActivity::onStop");
	}

	@Override
	protected void onDestroy() {
		Log.i(Consts.LogTag, "MainActivity::onDestroy");
		// Errors from the upload or unregister steps are logged, and the finally block still runs
		// super.onDestroy, finishAffinity and the process exit.
		try {
			//upload data to localytics
			GameApp.getInstance().mLocalyticsManager.ForcedUpload();
			m_softKeyboard.unRegisterSoftKeyboardCallback();
			mSingleton = null;
		} catch (Exception e) {
			Log.wtf(Consts.LogTag, "error: " + e.getMessage());
		} finally {
			super.onDestroy();
			finishAffinity();
			System.exit(0);
		}
	}

	// What to do when the user tries to reopen a pre-opened activity
	@Override
	protected void onNewIntent(Intent aIntent) {
		Log.i(Consts.LogTag, "MainActivity::onNewIntent");
		super.onNewIntent(aIntent);

		GameApp.getInstance().mLocalyticsManager.onNewIntent(this, aIntent);

		GameApp.getInstance().getBillingClient().onNewIntent();

		GameApp.getDefaultAdsProvider().onNewIntent(aIntent);

		if(mOKLoginInProgress) {
			NativeEngine.OKLoginFinished();
			mOKLoginInProgress = false;
		}

		Uri uri = aIntent.getData();
		// An intent counts as an auth reply when its scheme equals the viber_auth_scheme string
		// resource.
		boolean isViberAuth = uri != null && uri.getScheme().equals(getResources().getString(R.string.viber_auth_scheme));
		if(isViberAuth) {

			// the uri carries the auth token
			if(Consts.DEV_BUILD) {
				Log.i(Consts.LogTag, "uri: "+ uri.toString());
			}

			// URIs without an authorized parameter are ignored here and report nothing.
			boolean containsAuthorizationToken = uri.getQueryParameter("authorized") != null;
			if(containsAuthorizationToken) {
				// A reply that arrives while no login is in progress is reported as a failure.
				if(mViberLoginInProgress ) {
					mViberLoginInProgress = false;
					this.handleViberAuthenticationReply(uri);
				} else {
					NativeEngine.ViberLoginFail("Fail");
				}
			}
		}

		// The URI goes to Adjust even when it is null or was handled as a login reply.
		Adjust.appWillOpenUrl(uri, getApplicationContext());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// super runs first so focused views, including the text field, get the event; its result
		// is ignored.
		super.dispatchKeyEvent(event);

		// Until the engine is ready, every key event is consumed and dropped.
		if(!GameApp.getInstance().mReadyForNativeCalls) {
			return true;
		}

		// While the engine's keyboard is shown, SoftKeyboard decides how the event is handled.
		if(NativeEngine.mKeyboardVisible) {
			return m_softKeyboard.dispatchKeyEvent(event);
		}

		// Below P, ACTION_MULTIPLE either carries a string under KEYCODE_UNKNOWN, with each char
		// sent on its own, or repeats one key; for example a repeat count of 3 sends the key code
		// three times.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			int keyCode = event.getKeyCode();

			if(keyCode == KeyEvent.KEYCODE_UNKNOWN) {
				String s = event.getCharacters();

				if(s != null) {
					for(int i = 0; i < s.length(); i++){
						NativeEngine.onCharKeyReceive(s.charAt(i));
					}
				}
			} else {
				int repeatCount = event.getRepeatCount();
				for(int i = 0; i < repeatCount; i++){
					NativeEngine.onCharKeyReceive(keyCode);
				}
			}

			return true;
		} else if(event.getAction() == KeyEvent.ACTION_UP) {
			// Only key-up events reach the engine; a Unicode char is sent as is, delete and the
			// d-pad are sent as fixed codes, and other keys are dropped. Key-down events return
			// false.
			int unicodeChar = event.getUnicodeChar();

			if( unicodeChar != 0) {
				NativeEngine.onCharKeyReceive(unicodeChar);
			} else {
				int keyCode = event.getKeyCode();
				switch(keyCode) {
					case KeyEvent.KEYCODE_DEL:
						NativeEngine.onCharKeyReceive(8);
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
						NativeEngine.onCharKeyReceive(139);
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						NativeEngine.onCharKeyReceive(141);
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						NativeEngine.onCharKeyReceive(140);
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						NativeEngine.onCharKeyReceive(142);
						break;
					default:
						break;
				}
			}

			return true;
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		// An empty body keeps the platform from finishing the activity; back is handled in
		// onKeyDown.
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);

		// Only the first press counts, so holding back sends a single event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			triggerBackPressed();
			return true;
		}

		return false;
	}

	private void triggerBackPressed() {
		if (!GameApp.getInstance().mReadyForNativeCalls) {
			return;
		}

		// Back is ignored while the engine's screen keyboard is visible.
		if(!NativeEngine.GetScreenKeyboardVisibility()) {
			NativeEngine.onBackPressed();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus hides the bars 300 ms later and replaces any pending hide; losing focus
		// cancels the pending hide.
		if( hasFocus)
			delayedHide(300);
		else
			mHideHandler.removeMessages(0);

		if(GameApp.getInstance().mReadyForNativeCalls) {
			NativeEngine.onWindowFocusChanged(hasFocus);
		}
	}

	private void delayedHide(int delayMillis) {
		mHideHandler.removeMessages(0);
		mHideHandler.sendEmptyMessageDelayed(0, delayMillis);
	}

	@Override
	public void onConfigurationChanged( Configuration aNewConfig ) {
		super.onConfigurationChanged(aNewConfig);

		// Both orientations request sensor landscape, so a portrait change asks to return to
		// landscape.
		if(aNewConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else if(aNewConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}

	private void CheckKeyboardVisible(boolean aHide) {
		// Call with true to save the engine's keyboard state and hide it, and with false to show
		// it again only if it was visible when saved.
		if(aHide) {
			mKeyboardWasVisible = NativeEngine.GetScreenKeyboardVisibility();
			NativeEngine.SetScreenKeyboardVisibility(false);
		} else {
			if(mKeyboardWasVisible) {
				NativeEngine.SetScreenKeyboardVisibility(true);
			}
		}
	}

	public boolean IsNotificationPermissionGranted() {
		// Below TIRAMISU, posting notifications needs no runtime grant.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return true;
		} else {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}

			return true;
		}
	}

	public void AskNotificationPermission() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			return;
		}

		if(IsNotificationPermissionGranted()) {
			return;
		}

		// The launcher stays null until onCreate registers it; launching it opens the system
		// permission dialog.
		if (mRequestNotificationPermissionLauncher != null) {
			mRequestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
		}
	}
}
