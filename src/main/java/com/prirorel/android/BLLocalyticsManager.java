/*
 * Wraps the Localytics SDK for the app. When the build config reports an Amazon build, every
 * public instance method returns at once. Event attributes and a customer value collect through
 * SetAttr and SetCustomerLifetimeValue, and the next SendEvent consumes them. The lifecycle
 * methods close or open a session and then upload. Init registers a listener that counts session
 * opens and forwards each one to NativeEngine once native calls are ready. The static date parsers
 * turn fixed-pattern strings into Date values and return null on failure.
 */
package com.prirorel.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.localytics.androidx.AnalyticsListener;
import com.localytics.androidx.Localytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BLLocalyticsManager
{
	/**
	 * Becomes true at the first session open forwarded to NativeEngine, and that one open is
	 * always reported as not coming from a push.
	 */
	boolean mFirstSessionWasOpen = false;
	boolean mAvailable = true;
	/**
	 * Pending attributes for the next SendEvent. After a send the map is replaced with a new,
	 * empty one.
	 */
	Map<String, String> mStatEventParams = new HashMap<String, String>();
	/**
	 * Pending value for the next SendEvent. Every SendEvent resets it to 0, whether or not it was
	 * sent.
	 */
	int mCustomerLifetimeValue = 0;
	/**
	 * Counts session opens that are not flagged as coming from a push. It is used only in log
	 * lines.
	 */
	int mLocalyticsSessionNum = 0;

	BLLocalyticsManager()
	{
		// Decided once at construction, so an Amazon build turns the whole manager into a no-op.
		mAvailable = !GameApp.getInstance().getBuildConfig().IsAmazon();
	}

	public void Init()
	{
		if(!mAvailable)
			return;

		Localytics.setAnalyticsListener(new AnalyticsListener()
		{

			@Override
			// Called when a session will open.
			public void localyticsSessionWillOpen(boolean isFirstSessionEver, boolean isFirstSessionOfVersion, boolean isFirstOpenFromPushNotification)
			{
				Log.i(Consts.LogTag, "STAT:(" + mLocalyticsSessionNum + ") localyticsSessionWillOpen, isResume = " + isFirstOpenFromPushNotification);
			}


			@Override
			// Called when a session has opened.
			public void localyticsSessionDidOpen(boolean isFirstSessionEver, boolean isFirstSessionOfVersion, boolean isFirstOpenFromPushNotification)
			{
				// Opens flagged as coming from a push are not counted. The flag is logged under
				// the label isResume.
				if(!isFirstOpenFromPushNotification)
					mLocalyticsSessionNum++;

				Log.i(Consts.LogTag, "STAT:(" + mLocalyticsSessionNum + ")  localyticsSessionDidOpen, isResume = " + isFirstOpenFromPushNotification);

				// Opens that arrive before native calls are ready are only logged and do not set
				// mFirstSessionWasOpen.
				if(GameApp.getInstance().mReadyForNativeCalls)
				{
					if(mFirstSessionWasOpen == false)
					{
						mFirstSessionWasOpen = true;
						isFirstOpenFromPushNotification = false;    // send 'false' for first app run
					}

					NativeEngine.onLocalyticsSessionOpen(isFirstOpenFromPushNotification);
				}
			}


			@Override
			// Called when a session will close.
			public void localyticsSessionWillClose()
			{
				Log.i(Consts.LogTag, "STAT:(" + mLocalyticsSessionNum + ")  localyticsSessionWillClose");
			}


			@Override
			// Called when an event is tagged.
			public void localyticsDidTagEvent(String eventName, Map<String, String> eventAttributes, long customerValueIncrease)
			{
				Log.i(Consts.LogTag, "STAT:(" + mLocalyticsSessionNum + ")  localyticsDidTagEvent, name = " + eventName);

				for(Map.Entry<String, String> entry : eventAttributes.entrySet())
					Log.i(Consts.LogTag, "STAT: " + entry.getKey() + " =  " + entry.getValue());
			}
		});

		// Queued data is uploaded before the session opens.
		ForcedUpload();

		Localytics.openSession();
	}


	public void SetAttr(String attrName, String attrValue)
	{
		if(!mAvailable)
			return;

		mStatEventParams.put(attrName, attrValue);
	}


	public void SetCustomerLifetimeValue(int value)
	{
		if(!mAvailable)
			return;

		mCustomerLifetimeValue = value;
	}


	public void SendEvent(String eventName)
	{
		if(!mAvailable)
			return;

		Log.i(Consts.LogTag, "STAT: Localytics_SendEvent, name = " + eventName);

		// With no attributes, the customer value is not sent. For example,
		// SetCustomerLifetimeValue(5) followed by SendEvent with an empty map drops the 5 when it
		// is reset below.
		if(mStatEventParams.isEmpty())
			Localytics.tagEvent(eventName);
		else
		{
			// A nonzero value is sent together with the attributes. Attributes are written to the
			// log only in the zero-value branch.
			if(mCustomerLifetimeValue != 0)
				Localytics.tagEvent(eventName, mStatEventParams, mCustomerLifetimeValue);
			else
            {
                Localytics.tagEvent(eventName, mStatEventParams);
                for(Map.Entry<String, String> entry : mStatEventParams.entrySet())
                    Log.i(Consts.LogTag, "STAT: " + entry.getKey() + " =  " + entry.getValue());
            }
			// The attributes belong to this one event only, so the next event starts with an empty
			// map.
			mStatEventParams = new HashMap<String, String>();
		}

		mCustomerLifetimeValue = 0;
	}


	public void SetCustomerID(String customerID)
	{
		if(!mAvailable)
			return;

		Localytics.setCustomerId(customerID);
	}


	public void SetProfileAttr_String(String attrName, String attrValue)
	{
		if(!mAvailable)
			return;

		Localytics.setProfileAttribute(attrName, attrValue);
	}


	public void SetProfileAttr_StringArray(String attrName, String[] attrValue)
	{
		if(!mAvailable)
			return;

		Localytics.setProfileAttribute(attrName, attrValue);
	}


	public void SetProfileAttr_Date(String attrName, String attrValue)
	{
		if(!mAvailable)
			return;

		// Sent as a date only if it parses as day-month-year. Otherwise it is dropped after
		// logging.
		Date date = ConvertStringToDate(attrValue);
		if(date != null)
			Localytics.setProfileAttribute(attrName, date);
	}


	public void SetProfileAttr_DateArray(String attrName, String[] att_arr)
	{
		if(!mAvailable)
			return;

		// Nothing is sent for an empty array. The same happens further down when no string in the
		// array parses.
		if(att_arr.length == 0)
			return;

		ArrayList<Date> dates = new ArrayList<Date>();

		for(String str_date : att_arr)
		{
			Date date = ConvertStringToDate(str_date);
			if(date != null)
				dates.add(date);
		}

		if(!dates.isEmpty())
			Localytics.setProfileAttribute(attrName, dates.toArray(new Date[dates.size()]));
	}


	public void SetProfileAttr_Int(String attrName, int attrValue)
	{
		if(!mAvailable)
			return;

		Localytics.setProfileAttribute(attrName, attrValue);
	}


	public void DeleteProfileAttr(String attrName)
	{
		if(!mAvailable)
			return;

		Localytics.deleteProfileAttribute(attrName);
	}


	public void SetCustomDimension(int index, String valueName)
	{
		if(!mAvailable)
			return;

		// An empty string is passed to the SDK as null instead. The customer name and email
		// setters below handle empty input the same way.
		if(valueName.isEmpty())
			Localytics.setCustomDimension(index, null);
		else
			Localytics.setCustomDimension(index, valueName);
	}

	public void SetCustomerFirstName(String firstName)
	{
		if(!mAvailable)
			return;

		if(firstName.isEmpty())
			Localytics.setCustomerFirstName(null);
		else
			Localytics.setCustomerFirstName(firstName);
	}


	public void SetCustomerLastName(String lastName)
	{
		if(!mAvailable)
			return;

		if(lastName.isEmpty())
			Localytics.setCustomerLastName(null);
		else
			Localytics.setCustomerLastName(lastName);
	}


	public void SetCustomerFullName(String fullName)
	{
		if(!mAvailable)
			return;

		if(fullName.isEmpty())
			Localytics.setCustomerFullName(null);
		else
			Localytics.setCustomerFullName(fullName);
	}


	public void SetCustomerEmail(String email)
	{
		if(!mAvailable)
			return;

		if(email.isEmpty())
			Localytics.setCustomerEmail(null);
		else
			Localytics.setCustomerEmail(email);
	}

	/**
	 * Expects two-digit day, two-digit month and four-digit year, separated by hyphens. It catches
	 * any exception, including a null argument, logs the input and returns null.
	 */
	public static Date ConvertStringToDate(String strDate)
	{
		DateFormat format = new SimpleDateFormat("dd-MM-yyyy");
		Date date;
		try
		{
			date = format.parse(strDate);
		}
		catch(Exception e)
		{
			Log.i(Consts.LogTag, "invalid date: '" + strDate + "'");
			date = null;
		}
		return date;
	}

	/**
	 * Expects year-month-day. Only ParseException is caught here, so any other exception reaches
	 * the caller, unlike ConvertStringToDate.
	 */
	public static Date IsoStringToDate(String strDate)
	{
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try
		{
			date = format.parse(strDate);
		}
		catch(ParseException e)
		{
			Log.i(Consts.LogTag, "invalid date: '" + strDate + "'");
			date = null;
		}
		return date;
	}


	/**
	 * Closes and uploads the current session first, then opens a new session and uploads again.
	 */
	public void ReopenSession()
	{
		if(!mAvailable)
			return;

		Localytics.closeSession();
		Localytics.upload();

		Localytics.openSession();
		Localytics.upload();
	}


	public void ApplicationDidEnterBackground()
	{
		if(!mAvailable)
			return;

		Log.i(Consts.LogTag, "STAT: Localytics_ApplicationDidEnterBackground");

		Localytics.closeSession();
		Localytics.upload();
	}


	public void ApplicationDidBecomeActive()
	{
		if(!mAvailable)
			return;

		Log.i(Consts.LogTag, "STAT: Localytics_ApplicationDidBecomeActive");

		Localytics.openSession();
		Localytics.upload();
	}

	public void ForcedUpload()
	{
		if(!mAvailable)
			return;

		Log.i(Consts.LogTag, "STAT: Localytics_ForcedUpload");

		Localytics.upload();
	}


	public void SendInitStageEvent(String label)
	{
		if(!mAvailable)
			return;

		Log.i(Consts.LogTag, "STAT: Android init: " + label);

		Map<String, String> attrs_map = new HashMap<String, String>();
		attrs_map.put("Stage", label);

		Localytics.tagEvent("Android init", attrs_map);
		ForcedUpload();
	}


	public void OnShutdown()
	{
		if(!mAvailable)
			return;

		// In-app message display is cleared before the session closes and the data is uploaded.
		Localytics.dismissCurrentInAppMessage();
		Localytics.clearInAppMessageDisplayActivity();

		Localytics.closeSession();
		Localytics.upload();
	}


	public void onNewIntent(Activity act, Intent intent)
	{
		if(!mAvailable)
			return;

		Localytics.onNewIntent(act, intent);
	}


	public void OnProfileDeleted()
	{
		if(!mAvailable)
			return;

		// Opting out is one-way in this class: no method here calls setPrivacyOptedOut(false).
		Localytics.setPrivacyOptedOut(true);
	}
}
