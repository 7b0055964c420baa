/*
 * Creates a Google Analytics tracker at construction and labels the main activity screen when it
 * is created.
 */
package com.prirorel.android;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class BLGoogleAnalytics
{
	Tracker mTracker;
	
	public BLGoogleAnalytics(Context context)
	{
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		mTracker = analytics.newTracker("UA-XXXXXXXX-X");
	}
	
	public void onCreateMainActivity()
	{
		mTracker.setScreenName("MainActivity");
	}
}
