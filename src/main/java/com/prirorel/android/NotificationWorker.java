/*
 * Runs as a WorkManager job that builds one notification from the job's "ID" and "fireTime" input
 * and posts it through the system NotificationManager. BLNotificationManager decides what to show.
 * The job reports success whether or not a notification was built.
 */
package com.prirorel.android;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class NotificationWorker extends Worker {

    public NotificationWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }
    @Override
    public ListenableWorker.Result doWork() {
        Data inputData = getInputData();
        // Absent keys default to 0.
        int notif_id = inputData.getInt("ID", 0);
        long fire_time = inputData.getLong("fireTime", 0);
        Log.i(Consts.LogTag, "NotificationWorker.doWork notif_id = " + notif_id + " fire_time = " + fire_time);
        Context context = getApplicationContext();
        BLNotificationObject notif = BLNotificationManager.CreateNotificationObject(context, notif_id, fire_time);
        // A null object means nothing is posted, and the job still succeeds.
        if(notif != null) {
            NotificationManager NotifMng = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The group id serves as the notification id, so posting again for the same group
            // replaces the earlier notification.
            NotifMng.notify(notif.mGroupID, notif.mNotification);
        }
        // Success is always returned, so WorkManager never retries this job.
        return ListenableWorker.Result.success();
    }

    @Override
    public void onStopped() {
    }
}
