/*
 * Sets up Firebase Analytics and Remote Config for the game and passes results to the native
 * engine. Init must run first: before it, the analytics methods return without doing anything.
 * Init sets the Remote Config fetch interval, sends the installation auth token, then fetches and
 * activates config and hands experiment and group ids to NativeEngine. Attributes collected with
 * SetAttribute are attached to the next SendEvent and then cleared.
 */
package com.prirorel.android;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class BLFirebaseManager
{
	private FirebaseAnalytics mFirebaseAnalytics;
	FirebaseRemoteConfig mFirebaseRemoteConfig;
	/**
	 * Holds parameters for the next event; setting the same name twice keeps only the last value.
	 */
	private Map<String, String> mAttributes = new HashMap<String, String>();
	/**
	 * Holds the fetchAndActivate result: true when fetched values were activated, false when the
	 * active config did not change.
	 */
	boolean mConfigUpdated = false;
	
	public void Init(MainActivity mainActivity)
	{
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity);
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		// Dev builds use a short minimum fetch interval for Remote Config
		FirebaseRemoteConfigSettings configSettings;
		if (NativeEngine.IsDevBuild())
		{
			configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setMinimumFetchIntervalInSeconds(60L) // remote config refresh interval 1 minute, default 12 hours
				.build();
		}
		else
		{
			configSettings = new FirebaseRemoteConfigSettings.Builder()
				.build();
		}
		
		// Set Remote Config Settings
		mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
		
		// send installation auth token for debugging
		EchoFirebaseInstallAuthToken(false);

		// Fetch and activate Remote Config
		mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(mainActivity, new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(Task<Boolean> task) {
				if (task.isSuccessful()) {
					mConfigUpdated = task.getResult();
					Log.d(Consts.LogTag, "Config params updated: " + mConfigUpdated);
					// Runs on any successful fetch, even when nothing new was activated, so the
					// native side always gets the values now in effect.
					NativeEngine.SetExperimentData(mFirebaseRemoteConfig.getString("experiment_id"), mFirebaseRemoteConfig.getString("group_id"));
				} else {
					Log.d(Consts.LogTag, "Config params update: failed");
				}
			}
		});
	}
	
	public void CleanupAttributs()
	{	mAttributes.clear(); }
	
	public void SetAttribute(String attrName, String attrValue)
	{	mAttributes.put(attrName, attrValue); }

	public void SendEvent(String eventName)
	{
		if (null == mFirebaseAnalytics)
			return;

		Bundle bundle = new Bundle();
		// Every attribute is sent as a string parameter.
		for (Map.Entry<String, String> entry : mAttributes.entrySet())
		{
			bundle.putString(entry.getKey(), entry.getValue());
		}
		mFirebaseAnalytics.logEvent(eventName, bundle);	
		// Clearing here scopes attributes to a single event; the early return above leaves them
		// pending when Init has not run.
		CleanupAttributs();
	}
	
	public void SetProperty(String propertyName, String propertyVal)
	{
		if (null == mFirebaseAnalytics)
			return;
			
		mFirebaseAnalytics.setUserProperty(propertyName, propertyVal);
	}

	public void SetUserId(String userId)
	{
		if (null == mFirebaseAnalytics)
			return;
			
		mFirebaseAnalytics.setUserId(userId);
	}
	
	/**
	 * With false a cached token may be returned, with true a new one is requested; the Boolean is
	 * unboxed, so it must not be null.
	 */
	public void EchoFirebaseInstallAuthToken(Boolean forceRefresh) {
		FirebaseInstallations.getInstance().getToken(forceRefresh)
			.addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
				@Override
				public void onComplete(Task<InstallationTokenResult> task) {
					if (task.isSuccessful() && task.getResult() != null) {
						String authToken = task.getResult().getToken();
						Log.d("Installations", "Installation auth token: received");
						NativeEngine.SetFirebaseInstallToken(authToken);
					} else {
						Log.e("Installations", "Unable to get Installation auth token");
					}
				}
			});
	}
	
	public void ResetFirebaseInstallAuthToken() {
		FirebaseInstallations.getInstance().delete()
			.addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if (task.isSuccessful()) {
					Log.d("Installations", "Installation auth token: deleted");
					// After the installation is deleted, a forced refresh gets a token for a new
					// installation and passes it to the native side.
					EchoFirebaseInstallAuthToken(true);
				} else {
					Log.e("Installations", "Installation auth token: unable to delete");
				}
			}
		});
	}
}
