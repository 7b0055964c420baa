/*
 * Keeps scheduled notification entries in memory, loading them from a private JSON file when the
 * single instance is created and writing them back only when Commit is called after a change.
 * Every mutator sets a dirty flag, and Commit skips the write while that flag is clear. Queries
 * either return stored entries or a new list holding the same entry objects. Nothing saves on its
 * own, so callers must call Commit to persist changes.
 */
package com.prirorel.android;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BLLocalNotificationsDB
{
	/**
	 * Created lazily by getInstance. The context given to the first call is kept for all file
	 * access, and contexts passed to later calls are ignored.
	 */
	private static BLLocalNotificationsDB mInstance = null;
	private static final String mDatabaseName = "notifs_db.json";

	private final Context mContext;

	/**
	 * Entries stay in insertion order. SetNotification keeps one entry per id it adds, but a
	 * loaded file may repeat an id, so RemoveNotification removes every entry with that id.
	 */
	private final ArrayList<BLNotificationEntry> mEtriesList = new ArrayList<BLNotificationEntry>();		// array of loaded entries
	/**
	 * Set by any change and cleared after a successful save or load, so while it is false the file
	 * already matches the list.
	 */
	private boolean mEntriesDirty = false;

	/**
	 * Compares fire times rather than subtracting them, so a large gap between two longs cannot
	 * overflow the int result.
	 */
	public static Comparator<BLNotificationEntry> NotificationComparator_TimeASC = new Comparator<BLNotificationEntry>()
	{
		public int compare(BLNotificationEntry e1, BLNotificationEntry e2)
		{
			return (e1.mFireTime > e2.mFireTime) ? 1 : ((e1.mFireTime < e2.mFireTime) ? -1 : 0);    // ascending order
		}
	};

	public static Comparator<BLNotificationEntry> NotificationComparator_TimeDESC = new Comparator<BLNotificationEntry>()
	{
		public int compare(BLNotificationEntry e1, BLNotificationEntry e2)
		{
			return (e1.mFireTime < e2.mFireTime) ? 1 : ((e1.mFireTime > e2.mFireTime) ? -1 : 0);    // descending order
		}
	};

	/**
	 * Subtraction gives the order: importance 2 against 5 returns -3, which puts e1 first.
	 */
	public static Comparator<BLNotificationEntry> NotificationComparator_ImportanceASC = new Comparator<BLNotificationEntry>()
	{
		public int compare(BLNotificationEntry e1, BLNotificationEntry e2)
		{
			return e1.mImportance - e2.mImportance;    // ascending order
		}
	};

	public static Comparator<BLNotificationEntry> NotificationComparator_ImportanceDESC = new Comparator<BLNotificationEntry>()
	{
		public int compare(BLNotificationEntry e1, BLNotificationEntry e2)
		{
			return e2.mImportance - e1.mImportance;    // descending order
		}
	};


	/**
	 * Synchronized so that two racing first calls build only one instance and read the file only
	 * once.
	 */
	public static synchronized BLLocalNotificationsDB getInstance(Context context)
	{
		if(mInstance == null)
			mInstance = new BLLocalNotificationsDB(context);

		return mInstance;
	}


	public static boolean DatabaseFileExists(Context context)
	{
		File file = context.getFileStreamPath(mDatabaseName);
		// length() is 0 for a missing file as well as an empty one, so both cases report false.
		return (file.length() > 0);
	}


	private BLLocalNotificationsDB(Context context)
	{
		mContext = context;
		// Loading runs only here, so the file is read once for the singleton.
		LoadDatabase();
	}


	/**
	 * When the write fails, the error is only logged and the dirty flag stays set, so the next
	 * Commit tries again.
	 */
	public synchronized void Commit()
	{
		SaveDatabase();
	}


	public synchronized int RemoveOutdatedNotifications(long maxTimestamp)
	{
		int count = 0;
		Iterator<BLNotificationEntry> iter = mEtriesList.iterator();
		while(iter.hasNext())
		{
			BLNotificationEntry item = iter.next();
			// The cutoff is inclusive: with maxTimestamp 100, entries at 50 and 100 are removed
			// and one at 101 is kept.
			if(item.mFireTime <= maxTimestamp)
			{
				count++;
				iter.remove();
			}
		}

		if(count > 0)
			mEntriesDirty = true;

		return count;
	}


	/**
	 * Same inclusive cutoff as the overload above, but only entries in the given group are
	 * removed.
	 */
	public synchronized int RemoveOutdatedNotifications(long maxTimestamp, int groupID)
	{
		int count = 0;
		Iterator<BLNotificationEntry> iter = mEtriesList.iterator();
		while(iter.hasNext())
		{
			BLNotificationEntry item = iter.next();
			if(item.mFireTime <= maxTimestamp && item.mGroupID == groupID)
			{
				count++;
				iter.remove();
			}
		}

		if(count > 0)
			mEntriesDirty = true;

		return count;
	}


	public synchronized boolean RemoveNotification(int id)
	{
		int count = 0;
		Iterator<BLNotificationEntry> iter = mEtriesList.iterator();
		while(iter.hasNext())
		{
			BLNotificationEntry item = iter.next();
			if(item.mID == id)
			{
				count++;
				iter.remove();
			}
		}

		if(count > 0)
			mEntriesDirty = true;

		return (count > 0);
	}


	/**
	 * Acts as an upsert. The first entry with this id is updated in place, or a new entry is
	 * appended when no entry has the id.
	 */
	public synchronized void SetNotification(int id, String msg, String title, String sound, long time, int groupID, int importance)
	{
		for(BLNotificationEntry entry : mEtriesList)
		{
			if(entry.mID != id)
				continue;

			// Returning here leaves the dirty flag untouched, so an unchanged call does not cause
			// a rewrite on Commit.
			if(entry.IsEqualTo(msg, title, sound, time, groupID, importance))
			{
				Log.i("vinland/notifs", "Ignore SetNotification for id " + id + ": no changes detected");
				return;
			}

			entry.mMessage = msg;
			entry.mSoundID = sound;
			entry.mFireTime = time;
			entry.mGroupID = groupID;
			entry.mImportance = importance;
			entry.mTitle = title;

			mEntriesDirty = true;
			return;
		}

		BLNotificationEntry entry = new BLNotificationEntry();
		entry.mID = id;
		entry.mMessage = msg;
		entry.mFireTime = time;
		entry.mTitle = title;
		entry.mSoundID = sound;
		entry.mGroupID = groupID;
		entry.mImportance = importance;
		mEtriesList.add(entry);

		mEntriesDirty = true;
	}


	public synchronized void DebugDumpNotifications()
	{
		for(BLNotificationEntry entry : mEtriesList)
			Log.i("vinland/notifs", "id=" + entry.mID + " msg='" + entry.mMessage + "' time=" + BLNotificationManager.DateAsStr(entry.mFireTime) + " group=" + entry.mGroupID);
	}


	/**
	 * A match needs both the id and the exact fire time. The live stored entry is returned, so
	 * field changes the caller makes alter the list without marking it dirty.
	 */
	public synchronized BLNotificationEntry FindNotification(int id, long fireTime)
	{
		for(BLNotificationEntry entry : mEtriesList)
		{
			if(entry.mID == id && entry.mFireTime == fireTime)
				return entry;
		}

		return null;
	}


	public synchronized ArrayList<BLNotificationEntry> GetOutdatedNotifications(int groupID, long timeBefore)
	{
		ArrayList<BLNotificationEntry> ret = new ArrayList<BLNotificationEntry>();

		for(BLNotificationEntry entry : mEtriesList)
		{
			if(entry.mGroupID != groupID)
				continue;

			// Strict less-than, unlike the inclusive cutoff in RemoveOutdatedNotifications: an
			// entry at exactly timeBefore is not returned.
			if(entry.mFireTime < timeBefore)
				ret.add(entry);
		}

		return ret;
	}


	public synchronized ArrayList<BLNotificationEntry> GetAllNotification()
	{
		ArrayList<BLNotificationEntry> ret = new ArrayList<BLNotificationEntry>();

		// The list is new but holds the same entry objects, so removing items from it leaves the
		// database unchanged.
		ret.addAll(mEtriesList);

		return ret;
	}


	private boolean SaveDatabase()
	{
		if(!mEntriesDirty)
		{
			Log.i("vinland/notifs", "Save is unnecessary for LocalNotificationsDB");
			return true;
		}

		try
		{
			JSONObject top = new JSONObject();

			JSONArray notifsList = new JSONArray();

			for(BLNotificationEntry entry : mEtriesList)
			{
				JSONObject item = new JSONObject();
				item.put("id", entry.mID);
				item.put("message", entry.mMessage);
				item.put("time", entry.mFireTime);
				item.put("title", entry.mTitle);
				item.put("soundID", entry.mSoundID);
				item.put("groupID", entry.mGroupID);
				item.put("importance", entry.mImportance);

				notifsList.put(item);
			}

			top.put("notifs", notifsList);

			String strJson = top.toString();

			// MODE_PRIVATE replaces the file's previous contents, so every save rewrites the whole
			// list.
			FileOutputStream outputStream = mContext.openFileOutput(mDatabaseName, Context.MODE_PRIVATE);
			try (OutputStreamWriter writer = new OutputStreamWriter(outputStream))
			{
				writer.write(strJson);
				writer.flush();
			}

			// Cleared only after the write has completed. Any exception skips this line.
			mEntriesDirty = false;
			return true;
		}
		catch(Exception e)
		{
			Log.i("vinland/notifs", "error write database: " + e.toString());

			return false;
		}
	}


	private boolean LoadDatabase()
	{
		// Clearing happens before parsing. If an item fails partway through, the entries read
		// before it stay in the list.
		mEtriesList.clear();

		try
		{
			FileInputStream inputStream = null;
			if(mContext.getFileStreamPath(mDatabaseName).exists())
				inputStream = mContext.openFileInput(mDatabaseName);

			// A missing file counts as an empty database and is reported as success.
			if(inputStream == null)
				return true;

			InputStreamReader reader = new InputStreamReader(inputStream);
			BufferedReader br = new BufferedReader(reader);
			String line;
			StringBuilder jsonBuilder = new StringBuilder();
			// Lines are joined without separators. JSONObject.toString escapes line breaks inside
			// strings, so the saved text parses the same.
			while((line = br.readLine()) != null)
				jsonBuilder.append(line);

			inputStream.close();

			String fileContents = jsonBuilder.toString();

			JSONObject top = new JSONObject(fileContents);
			JSONArray notifsList = top.getJSONArray("notifs");

			for(int i = 0; i < notifsList.length(); i++)
			{
				JSONObject item = notifsList.getJSONObject(i);

				BLNotificationEntry entry = new BLNotificationEntry();
				// getInt, getString and getLong throw when a key is missing, so one incomplete
				// item stops the load of every item after it.
				entry.mID = item.getInt("id");
				entry.mMessage = item.getString("message");
				entry.mFireTime = item.getLong("time");
				entry.mTitle = item.getString("title");
				entry.mSoundID = item.getString("soundID");
				entry.mGroupID = item.getInt("groupID");
				entry.mImportance = item.getInt("importance");

				mEtriesList.add(entry);
			}

			mEntriesDirty = false;
			return true;
		}
		catch(Exception e)
		{
			Log.i("vinland/notifs", "error read database content: " + e.toString());

			return false;
		}
	}
}
