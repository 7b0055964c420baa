package com.prirorel.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationsTest extends GameTestCase
{
  private Context app;
  private NotificationManager nm;

  /** A new process: no database loaded yet, a WorkManager of its own. */
  @Before
  public void newProcess()
  {
    app = RuntimeEnvironment.getApplication();
    nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    ReflectionHelpers.setStaticField(BLLocalNotificationsDB.class, "mInstance", null);
    WorkManagerTestInitHelper.initializeTestWorkManager(app);
  }

  @Test
  public void scheduledNotificationsArePostedAsOneGroupAndDismissedTogether() throws Exception
  {
    startGame();
    NativeEngine.SetNotifTitle("notif_game_group_title", "Quests");
    NativeEngine.SetNotifTitle("notif_messages_title", "(%d)");
    NativeEngine.ScheduleNotification(7, 60, "First", "", 1, 0);
    NativeEngine.ScheduleNotification(8, 120, "Second", "", 1, 0);
    NativeEngine.CommitNotifications();
    runWork("8");

    Notification n = shadowOf(nm).getNotification(1);
    assertEquals("Quests (2)", n.extras.getString(Notification.EXTRA_TITLE));
    assertArrayEquals(new CharSequence[] { "First", "Second" }, n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    n.deleteIntent.send();
    idle();
    assertTrue(db().GetAllNotification().isEmpty());

    // The app's own WorkManager hands the work to JobScheduler under a service the app declares.
    WorkManagerImpl.setDelegate(null);
    NativeEngine.ScheduleNotification(9, 60, "Third", "", 1, 0);
    assertEquals(WorkInfo.State.ENQUEUED, works("9").get(0).getState());
    JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    assertTrue(app.getPackageManager().getServiceInfo(jobs.getAllPendingJobs().get(0).getService(), 0).exported);
  }

  @Test
  public void cancelAndOldNotificationsLeaveTheDatabaseAndTheWork() throws Exception
  {
    startGame();
    db().SetNotification(4, "Fired", "", "", System.currentTimeMillis() - 1000, 0, 0);
    NativeEngine.ScheduleNotification(3, 60, "Cancelled", "", 0, 0);
    NativeEngine.ScheduleNotification(5, 60, "Later", "", 0, 0);
    NativeEngine.ScheduleNotification(6, 2592000, "A month later", "", 0, 0);
    NativeEngine.CancelNotification(3);
    assertEquals(WorkInfo.State.CANCELLED, works("3").get(0).getState());
    NativeEngine.RemoveOldNotifications();

    ReflectionHelpers.setStaticField(BLLocalNotificationsDB.class, "mInstance", null);
    assertEquals(List.of(5, 6), ids(db().GetAllNotification()));
  }

  @Test
  public void afterARebootTheComingNotificationsAreScheduledAgain() throws Exception
  {
    startGame();
    db().SetNotification(20, "Fired", "", "", System.currentTimeMillis() - 1000, 1, 0);
    NativeEngine.ScheduleNotification(21, 90, "Coming", "", 2, 0);
    NativeEngine.CommitNotifications();
    newProcess();

    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    idle();
    assertTrue(works("20").isEmpty());
    assertEquals(2, db().GetAllNotification().size());
    runWork("21");
    assertEquals("Coming", shadowOf(nm).getNotification(2).extras.getString(Notification.EXTRA_TEXT));
  }

  @Test
  public void theNotificationReceiverServicePostsTheStoredNotification() throws Exception
  {
    db().SetNotification(30, "Served", "", "", 1000, 3, 0);
    Intent intent = new Intent(app, NotificationReceiver.class).putExtra("ID", 30).putExtra("fireTime", 1000L);
    ServiceController<NotificationReceiver> controller = Robolectric.buildService(NotificationReceiver.class, intent).create().startCommand(0, 1);
    NotificationReceiver service = controller.get();
    for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
      Thread.sleep(20);
    }
    assertEquals("Served", shadowOf(nm).getNotification(4).extras.getString(Notification.EXTRA_TEXT));

    // A later start to the same service, created more than four seconds before, is posted too.
    ReflectionHelpers.setField(ReflectionHelpers.getField(service, "mServiceHandler"), "mStartTime", System.currentTimeMillis() - 5000);
    db().SetNotification(31, "Later", "", "", 1000, 6, 0);
    controller.withIntent(new Intent(app, NotificationReceiver.class).putExtra("ID", 31).putExtra("fireTime", 1000L)).startCommand(0, 2);
    for (int i = 0; i < 100 && shadowOf(nm).getNotification(7) == null; i++) {
      Thread.sleep(20);
    }
    assertEquals("Later", shadowOf(nm).getNotification(7).extras.getString(Notification.EXTRA_TEXT));

    // Destroyed, the service leaves no thread behind.
    Thread looper = ReflectionHelpers.<Looper>getField(service, "mServiceLooper").getThread();
    controller.destroy();
    looper.join(5000);
    assertFalse(looper.isAlive());
  }

  /** CreateNotificationObject: titles by group, a bad count format, the collapsed text, an unknown sound. */
  @Test
  public void theWorkerBuildsTitleTextAndSoundFromTheGroup()
  {
    GameApp.getInstance().SetSettingsString("notif_messages_title", "%q");
    db().SetNotification(40, "Low", "", "", 100, 5, 1);
    db().SetNotification(41, "High", "", "", 200, 5, 9);
    db().SetNotification(42, "Last", "", "", 300, 5, 0);
    db().SetNotification(43, "Alone", "", "no_such_sound", 300, 0, 0);

    Notification grouped = work(42, 300);
    assertEquals("Game ", grouped.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("High", grouped.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(3, grouped.number);
    Notification alone = work(43, 300);
    assertEquals("Unknown", alone.extras.getString(Notification.EXTRA_TITLE));
    assertNull(work(42, 301));
  }

  @Test
  public void databaseGroupsRemovesAndKeepsOnlyCommittedEntries()
  {
    BLLocalNotificationsDB db = db();
    db.SetNotification(50, "a", "t", "s", 100, 1, 2);
    db.SetNotification(51, "b", "", "", 200, 1, 0);
    db.SetNotification(52, "c", "", "", 400, 2, 0);
    db.SetNotification(51, "b2", "", "", 300, 1, 0);
    assertEquals(Collections.singletonList(50), ids(db.GetOutdatedNotifications(1, 300)));
    db.Commit();
    assertEquals(1, db.RemoveOutdatedNotifications(400, 2));

    ReflectionHelpers.setStaticField(BLLocalNotificationsDB.class, "mInstance", null);
    db = db();
    assertEquals(3, db.GetAllNotification().size());
    BLNotificationEntry e = db.FindNotification(50, 100);
    assertTrue(e.IsEqualTo("a", "t", "s", 100, 1, 2));
    assertEquals(2, db.RemoveOutdatedNotifications(300));
    assertEquals(Collections.singletonList(52), ids(db.GetAllNotification()));
  }

  @Test
  public void comparatorsSortByTimeAndImportance()
  {
    db().SetNotification(60, "", "", "", 200, 0, 1);
    db().SetNotification(61, "", "", "", 100, 0, 3);
    db().SetNotification(62, "", "", "", 300, 0, 2);
    List<BLNotificationEntry> list = db().GetAllNotification();
    Collections.sort(list, BLLocalNotificationsDB.NotificationComparator_TimeASC);
    assertEquals(List.of(61, 60, 62), ids(list));
    Collections.sort(list, BLLocalNotificationsDB.NotificationComparator_TimeDESC);
    assertEquals(List.of(62, 60, 61), ids(list));
    Collections.sort(list, BLLocalNotificationsDB.NotificationComparator_ImportanceASC);
    assertEquals(List.of(60, 62, 61), ids(list));
    Collections.sort(list, BLLocalNotificationsDB.NotificationComparator_ImportanceDESC);
    assertEquals(List.of(61, 62, 60), ids(list));
  }

  private BLLocalNotificationsDB db()
  {
    return BLLocalNotificationsDB.getInstance(app);
  }

  private Notification work(int id, long fireTime)
  {
    Data data = new Data.Builder().putInt("ID", id).putLong("fireTime", fireTime).build();
    nm.cancelAll();
    ListenableWorker.Result result = TestWorkerBuilder.from(app, NotificationWorker.class, Runnable::run)
        .setInputData(data).build().doWork();
    assertEquals(ListenableWorker.Result.success(), result);
    List<Notification> posted = shadowOf(nm).getAllNotifications();
    return posted.isEmpty() ? null : posted.get(0);
  }

  private List<WorkInfo> works(String tag) throws Exception
  {
    return WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
  }

  private void runWork(String tag) throws Exception
  {
    for (WorkInfo info : works(tag)) {
      WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(info.getId());
    }
  }

  private static List<Integer> ids(List<BLNotificationEntry> entries)
  {
    List<Integer> ids = new ArrayList<>();
    for (BLNotificationEntry e : entries) {
      ids.add(e.mID);
    }
    return ids;
  }
}
