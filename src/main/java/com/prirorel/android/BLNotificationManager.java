/*
 * Schedules local notifications through WorkManager, keeps their text in a local notifications
 * database, and builds the Android notification when a stored entry comes due. SetNotif enqueues a
 * delayed one-time work request tagged with the id and can store the entry. RemoveNotif removes
 * the database row, the shown notification and the pending work. CreateNotificationObject looks up
 * the entry by id and fire time and merges the group's outdated entries into one inbox-style
 * notification whose title comes from settings strings. Server pushes are shown at once, with ids
 * counted up in settings.
 */
package com.prirorel.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.concurrent.TimeUnit;

public class BLNotificationManager {

	/**
	 * Channel id shared by InitNotificationChannel and every builder here, so all notifications
	 * from this class go to one channel.
	 */
	static final String DEFAULT_CHANNEL_ID = "defaultChannel";

	public static final String LogTag         = "vinland/notifs";

	/**
	 * Accent colour passed to setColor by each builder in this class.
	 */
	static final int NOTIF_COLOR = 0x4CAFD3;

	/**
	 * First id given to a server push when no counter is stored yet; ShowServerNotification counts
	 * up from it.
	 */
	private static final int SERVER_PUSH_ID_START_VALUE = 3700;
	private static final String SERVER_PUSH_ID_KEY = "SERVER_PUSH_ID_KEY";

	/**
	 * The unlocked test skips the lock once initialized, and the test under the lock stops two
	 * racing callers from both running initLocked.
	 */
	public static void init(final Context appContext) {
		if (sInitialized) {
			return;
		}

		synchronized (sLock) {
			if (sInitialized) {
				return;
			}

			initLocked(appContext);
		}
	}

	/**
	 * Runs only under sLock; it marks the manager initialized and does no other setup.
	 */
	private static void initLocked(final Context appContext) {
		sInitialized = true;
	}

	/**
	 * Writes the entry with fireTime in epoch milliseconds but commits nothing, so callers commit
	 * later, as RestoreAllNotifs does through CommitNotifications.
	 */
	private static void StoreNotif(int id, final String msg, final String sound_id, final long fireTime, final int id_group, final int priority) {
		Log(LogTag, "StoreNotif: id = " + id + " time = " + DateAsStr(fireTime));

		final BLLocalNotificationsDB db = BLLocalNotificationsDB.getInstance(MainActivity.mSingleton);
		db.SetNotification(id, msg, "" , sound_id, fireTime, id_group, priority);
	}

	/**
	 * Persists pending database changes; an exception is reported as a non-fatal error and is not
	 * rethrown.
	 */
	public static void CommitNotifications(Context context) {
		DBLog(context);
		Log(LogTag, "CommitNotifications");

		try {
			final BLLocalNotificationsDB db = BLLocalNotificationsDB.getInstance(context);
			db.Commit();
		} catch (Exception e) {
			NativeEngine.CrashlyticsLogNonFatalError("CommitNotifications exception: " + e.toString());
		}
	}

	/**
	 * Drops entries older than outdated_time and commits only when at least one row was removed,
	 * which avoids a needless write.
	 */
	public static void RemoveOldNotifs(Context context, long outdated_time) {
		DBLog(context);
		Log(LogTag, "RemoveOldNotifs time = " + outdated_time);

		try {
			final BLLocalNotificationsDB db = BLLocalNotificationsDB.getInstance(context);
			int removedCount = db.RemoveOutdatedNotifications(outdated_time);
			if (removedCount > 0) {
				db.Commit();
			}
		} catch (Exception e) {
			NativeEngine.CrashlyticsLogNonFatalError("RemoveOldNotifs exception: " + e.toString());
		}
		DBLog(context);
	}

	/**
	 * Like RemoveOldNotifs but limited to one group, with the database dumped before and after and
	 * no log line of its own.
	 */
	public static void RemoveNotifsGroup(Context context, long outdated_time, int group) {
		DBLog(context);

		try {
			final BLLocalNotificationsDB db = BLLocalNotificationsDB.getInstance(context);
			int removedCount = db.RemoveOutdatedNotifications(outdated_time, group);
			if (removedCount > 0) {
				db.Commit();
			}
		} catch (Exception e) {
			NativeEngine.CrashlyticsLogNonFatalError("RemoveNotifsGroup exception: " + e.toString());
		}
		DBLog(context);
	}

	public static void RemoveNotif(int id, Context context) {
		if (context == null) {
			NativeEngine.CrashlyticsLogNonFatalError("RemoveNotif with null context");
			return;
		}

		DBLog(context);
		Log(LogTag, "RemoveNotif id = " + id);

		// A database failure is only reported, so the shown notification and the scheduled work
		// below are still cancelled.
		try {
			final BLLocalNotificationsDB db = BLLocalNotificationsDB.getInstance(context);
			db.RemoveNotification(id);
		} catch (Exception e) {
			NativeEngine.CrashlyticsLogNonFatalError("RemoveNotif exception: " + e.toString());
		}

		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(id);

		// Must match the tag SetNotif adds, e.g. id 42 becomes tag "42".
		String tag = Integer.toString(id);

		WorkManager.getInstance(context)
				.cancelAllWorkByTag(tag);

		DBLog(context);
	}

	/**
	 * time is a delay in seconds and fireTime is derived from it, e.g. time = 90 gives now + 90000
	 * ms.
	 */
	public static void SetNotif(int id, final String msg, final String sound_id, int time, int id_group, int priority, Context context, boolean store) {

		DBLog(context);

		// The 1000L keeps the product in long arithmetic; in int, delays past about 24 days would
		// overflow.
		long fireTime = System.currentTimeMillis() + (time * 1000L);
		Log(LogTag, "SetNotif: id = " + id + " fireTime = " + DateAsStr(fireTime) + " msg = " + msg);

		String tag = Integer.toString(id);

		// The worker receives the id and the exact fireTime, the same pair FindNotification uses
		// in CreateNotificationObject.
		Data taskData = new Data.Builder()
				.putInt("ID", id)
				.putLong("fireTime", fireTime)
				.build();

		// Tagged with the id so RemoveNotif can cancel it, delayed by time seconds, and retried
		// with linear backoff from the WorkManager minimum if the worker asks for a retry.
		OneTimeWorkRequest mywork =
				new OneTimeWorkRequest.Builder(NotificationWorker.class)
						.setInputData(taskData)
						.addTag(tag)
						.setInitialDelay(time, TimeUnit.SECONDS)
						.setBackoffCriteria(
								BackoffPolicy.LINEAR,
								OneTimeWorkRequest.MIN_BACKOFF_MILLIS,
								TimeUnit.MILLISECONDS)
						.build();

		WorkManager.getInstance(context).enqueue(mywork);

		if (store) {
			StoreNotif(id, msg, sound_id, fireTime, id_group, priority);
		}
	}

	/**
	 * After a reboot, schedules again every stored notification whose fire time is still ahead.
	 * SetNotif writes the new fire time over the entry with the same id, so the worker finds the
	 * entry and no second one is stored.
	 */
	public static void RestoreAllNotifs(Context context) {
		Log(LogTag, "RestoreAllNotifs");

		final BLLocalNotificationsDB db = BLLocalNotificationsDB.getInstance(context);
		long now = System.currentTimeMillis();
		for (BLNotificationEntry entry : db.GetAllNotification()) {
			if (entry.mFireTime > now) {
				// The remaining delay is cut down to whole seconds, e.g. 90500 ms left gives 90.
				SetNotif(entry.mID, entry.mMessage, entry.mSoundID, (int)((entry.mFireTime - now) / 1000), entry.mGroupID, entry.mImportance, context, true);
			}
		}

		// Commits the rows that SetNotif stored during the loop.
		CommitNotifications(context);
	}

	/**
	 * The first argument is the settings key, not a language code; GetNotifTitle reads the value
	 * back under the same key.
	 */
	public static void SetNotifTitle(String language, String title) {
		GameApp.getInstance().SetSettingsString(language, title);
	}

	/**
	 * Returns "Unknown" when no value was set for the key.
	 */
	private static String GetNotifTitle(String language) {
		return GameApp.getInstance().GetSettingsString(language, "Unknown");
	}

	/**
	 * Dumps every stored entry between separator lines; most operations call it before and after
	 * their change so the log shows the database state.
	 */
	static void DBLog(Context context) {
		Log(LogTag, "===========================================================================");

		final BLLocalNotificationsDB db = BLLocalNotificationsDB.getInstance(context);
		db.DebugDumpNotifications();

		Log(LogTag, "===========================================================================");
	}

	/**
	 * Builds the notification for the entry stored under id and fireTime and merges in the group's
	 * outdated entries; returns null when no entry matches.
	 */
	public static BLNotificationObject CreateNotificationObject(Context context, int id, long fireTime) {
		final BLLocalNotificationsDB db = BLLocalNotificationsDB.getInstance(context);

		final BLNotificationEntry notification = db.FindNotification(id, fireTime);

		if (notification == null) {
			Log(LogTag, "Notification not found id='" + id + "' time=" + fireTime);
			DBLog(context);
			return null;
		}
		// Sorted oldest first so the inbox lines read in time order, with the current message
		// appended last.
		ArrayList<BLNotificationEntry> outdatedNofications = db.GetOutdatedNotifications(notification.mGroupID, fireTime);
		Collections.sort(outdatedNofications, BLLocalNotificationsDB.NotificationComparator_TimeASC);

		String title;
		// Groups 0 to 2 take their title from settings strings; any other group falls back to the
		// app name.
		switch (notification.mGroupID) {
			case 0:
				title = GetNotifTitle("notif_retention_group_title");
				break;
			case 1:
				title = GetNotifTitle("notif_game_group_title");
				break;
			case 2:
				title = GetNotifTitle("notif_offers_group_title");
				break;
			default:
				title = context.getResources().getString(R.string.app_name);
				break;
		}

		// The shown count includes the current entry, e.g. two outdated entries give count 2 and
		// format the title with 3.
		int count = outdatedNofications.size();
		if (count != 0) {
			title += " ";
			// If formatting throws NullPointerException or IllegalFormatException, the error is
			// logged and the title keeps the added space with no count.
			try {
			    title += String.format(GetNotifTitle("notif_messages_title"), count+1);
			}
			catch (NullPointerException ex) {
                Log.e(LogTag, "notif_messages_title empty", ex);
            }
			catch (IllegalFormatException ex) {
                Log.e(LogTag, "notif_messages_title format is invalid", ex);
            }
		}

		// Tapping opens MainActivity; FLAG_IMMUTABLE exists only from API 23, so older versions
		// pass no flags.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class),
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
		PendingIntent onDismissed = createOnDismissedIntent(context, notification.mGroupID, fireTime);

		// From API 26 a notification needs an existing channel, so the channel is created before
		// building.
		InitNotificationChannel(context);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
				.setContentTitle(title)
				.setSmallIcon(getNotificationIcon())
				.setWhen(System.currentTimeMillis())
				.setContentIntent(intent)
				.setColor(NOTIF_COLOR)
				.setAutoCancel(true)
				.setOngoing(false)
				.setDeleteIntent(onDismissed);

		if (count != 0) {
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			for (BLNotificationEntry ntf : outdatedNofications) {
				inboxStyle.addLine(ntf.mMessage);
			}
			inboxStyle.addLine(notification.mMessage);

			inboxStyle.setBigContentTitle(title);
			builder.setStyle(inboxStyle);
			builder.setNumber(count+1);

			// Re-sorted only after the lines were added, so the inbox keeps time order while the
			// collapsed text shows the most important outdated message.
			Collections.sort(outdatedNofications, BLLocalNotificationsDB.NotificationComparator_ImportanceDESC);
			BLNotificationEntry importantNotification = outdatedNofications.get(0);
			builder.setContentText(importantNotification.mMessage);
		} else {
			builder.setContentText(notification.mMessage);
			builder.setNumber(1);
		}

		// The sound id names a field in R.raw; reflection resolves it to the resource id, which
		// becomes an android.resource URI.
		if (notification.mSoundID != null && !notification.mSoundID.equals("")) {
			Uri soundUri = null;
			try {
				soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/"
						+ R.raw.class.getField(notification.mSoundID).getInt(context.getResources()));
			} catch (NoSuchFieldException e) {
				Log.e(LogTag, "BLNotificationManager::CreateNotificationObject NoSuchFieldException", e);
			} catch (IllegalAccessException e) {
				Log.e(LogTag, "BLNotificationManager::CreateNotificationObject IllegalAccessException", e);
			}
			// An unknown name is only logged, and the notification is built without a custom
			// sound.
			if (soundUri != null) {
				builder.setSound(soundUri);
			}
		}

		Notification n = builder.build();
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		return new BLNotificationObject(notification.mGroupID, n);
	}

	/**
	 * Minimal notification with empty title and text on the default channel, with no content or
	 * delete intent.
	 */
	public static Notification CreateEmptyNotification(Context context) {
		InitNotificationChannel(context);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
				.setContentTitle("")
				.setSmallIcon(getNotificationIcon())
				.setWhen(System.currentTimeMillis())
				.setColor(NOTIF_COLOR)
				.setAutoCancel(true)
				.setOngoing(false);

		builder.setContentText("");

		return builder.build();
	}

	/**
	 * The group is the request code and FLAG_UPDATE_CURRENT is set, so each group has one dismiss
	 * intent whose extras the latest call replaces, e.g. two group-1 notifications share one
	 * intent carrying the newer fireTime.
	 */
	private static PendingIntent createOnDismissedIntent(Context context, int group, long fireTime) {
		Intent intent = new Intent(context, NotificationDismissedReceiver.class);
		intent.setAction(Consts.NOTIFICATION_DISMISSED_ACTION_ID);
		intent.putExtra(Consts.NOTIFICATION_DISMISSED_GROUP_KEY, group);
		intent.putExtra(Consts.NOTIFICATION_DISMISSED_FIRETIME_KEY, fireTime);

		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}

		return PendingIntent.getBroadcast(context.getApplicationContext(), group, intent, flags);
	}

	private static void Log(String name, final String msg) {
		Log.i(name, msg);
	}

	/**
	 * Formats epoch milliseconds with the default locale and time zone for log lines, building a
	 * new formatter on each call.
	 */
	public static String DateAsStr(long time) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss");
		Date date = new java.util.Date(time);
		return dateFormat.format(date);
	}

	/**
	 * Returns early below API 26, where channels don't exist; on newer versions it registers the
	 * channel named after the app on every call, which the system accepts for an existing id.
	 */
	private static void InitNotificationChannel(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		final String appName = context.getResources().getString(R.string.app_name);
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		int importance = NotificationManager.IMPORTANCE_DEFAULT;
		NotificationChannel channel =
				new NotificationChannel(DEFAULT_CHANNEL_ID, appName, importance);

		notificationManager.createNotificationChannel(channel);
	}

	/**
	 * Shows a pushed message at once with the app name as title; nothing is stored in the database
	 * or scheduled.
	 */
	public static void ShowServerNotification(Context context, String message) {
		InitNotificationChannel(context);

		String title = context.getResources().getString(R.string.app_name);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				new Intent(context, MainActivity.class),
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
				.setContentTitle(title)
				.setContentText(message)
				.setSmallIcon(getNotificationIcon())
				.setWhen(System.currentTimeMillis())
				.setContentIntent(intent)
				.setColor(NOTIF_COLOR);
		Notification n = builder.build();
		n.flags |= Notification.FLAG_AUTO_CANCEL;

		final NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// each server push gets its own id, counted up from the stored value
		int notifId = GameApp.getInstance().GetSettingsInt(SERVER_PUSH_ID_KEY, SERVER_PUSH_ID_START_VALUE);
		nm.notify(notifId, n);

		// The next id is saved only after notify, e.g. the first push uses 3700 and leaves 3701
		// stored.
		notifId = notifId+1;
		GameApp.getInstance().SetSettingsInt(SERVER_PUSH_ID_KEY, notifId);
	}

	private static int getNotificationIcon() {
		return R.drawable.ic_lollipop_notif;
	}

    /**
     * Written only in initLocked under sLock; the fast path in init reads it without the lock.
     */
    private static boolean             sInitialized = false;
    private static final Object        sLock        = new Object();
}
