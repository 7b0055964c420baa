package com.prirorel.android;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.facebook.ads.AdSettings;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

import java.util.List;

import io.adjoe.sdk.Adjoe;

public class BLBuildConfig implements BuildConfigInterface, ProviderInstaller.ProviderInstallListener
{
	private Activity mActivity;
	private boolean mRetryProviderInstall = false;
	/**
	 * Holds this so the anonymous cancel listener can pass the outer listener; inside that class
	 * "this" is the dialog listener.
	 */
	private BLBuildConfig mInstance = this;
	private BIOfferWall mTapjoyOfferwall = new BLTapJoyOfferWall();
	private BIOfferWall mAdjoeOfferwall = new BLAdjoeOfferwall();

	BLBuildConfig(Application application)
	{
		// An empty option list sets no data processing options.
		AdSettings.setDataProcessingOptions(new String[] {});
	}

	@Override
	public void onCreateActivity(Activity mainActivity)
	{
		mActivity = mainActivity;
		// Make sure that the loaded provider is up-to-date
		ProviderInstaller.installIfNeededAsync(mActivity, this);
	}

	@Override
	public void onProviderInstalled()
	{}
	
	@Override
	public void onProviderInstallFailed(int errorCode, Intent recoveryIntent)
	{
		GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
		if (availability.isUserResolvableError(errorCode)) {
			// Recoverable error. Show a dialog prompting the user to
			// install/update/enable Google Play services.
			availability.showErrorDialogFragment(
				mActivity,
				errorCode,
				Consts.PROVIDER_INSTALL_ERROR_DIALOG_REQUEST_CODE,
				new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// The user chose not to take the recovery action
						ProviderInstaller.installIfNeededAsync(mActivity, mInstance);
						NativeEngine.MinimizeApplication();
					}
				});
		}
		else
		{
			// Google Play services is not available.
			onProviderInstallerNotAvailable();
		}
	}

	@Override
	public void onPlayServicesFailed(int errorCode)
	{}

	@Override
	public void onPostResume()
	{
		// Update the security provider when the activity is active.
		if (mRetryProviderInstall) {
			ProviderInstaller.installIfNeededAsync(mActivity, this);
		}
		// Cleared on every resume, so returning from the dialog triggers exactly one retry.
		mRetryProviderInstall = false;
	}

	private void onProviderInstallerNotAvailable()
	{}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only sets a flag; the retry runs in onPostResume once the activity is active again.
		if (requestCode == Consts.PROVIDER_INSTALL_ERROR_DIALOG_REQUEST_CODE) {
			// Returning from the Play services error dialog:
			// retry the provider install in onPostResume
			mRetryProviderInstall = true;
		}
	}

	@Override
	public boolean IsAmazon()
	{
		return false;
	}

	@Override
	public boolean IsGoogle()
	{
		return true;
	}

	@Override
	public boolean IsHuawei()
	{
		return false;
	}

	@Override
	public BIAdsProvider getDefaultAdsProvider()
	{
		return BLApplovinMaxAds.getInstance();
	}

	void openMarketInOtherWay()
	{
		String url = "https://play.google.com/store/apps/details?id=" + MainActivity.mSingleton.getPackageName();
		NativeEngine.OpenURL(url);
	}

	@Override
	public void gotoMarketplace()
	{
		// Create the URL representing the app on the Android Market
		Uri marketUri = Uri.parse("market://details?id=" + MainActivity.mSingleton.getPackageName());

		// Create an Intent to view the URI
		Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);

		// Only the Play Store app is targeted directly; any other handler leads to the web URL
		// instead.
		boolean handled = false;
		PackageManager packageManager = GameApp.getInstance().getPackageManager();
		// Iterate through the list of activities that can handle the intent to find the
		// Google Play Store so we don't display a chooser
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos) {
			if (resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
				intent.setComponent(
					new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));

				try {
					MainActivity.mSingleton.startActivity(intent);
				}
				catch (ActivityNotFoundException e) {
					// If the Play Store activity cannot start, the web URL opens; handled still
					// becomes true, so it is not opened twice.
					openMarketInOtherWay();
				}

				handled = true;
				break;
			}
		}

		if (!handled) {
			openMarketInOtherWay();
		}
	}

	@Override
	public BIOfferWall getTapjoyOfferwall()
	{
		return mTapjoyOfferwall;
	}

	@Override
	public BIOfferWall getAdjoeOfferwall()
	{
		return mAdjoeOfferwall;
	}

	/**
	 * True when the current process belongs to the Adjoe offerwall.
	 */
	public static boolean isOfferwallProcess()
	{
		return Adjoe.isAdjoeProcess();
	}
}
