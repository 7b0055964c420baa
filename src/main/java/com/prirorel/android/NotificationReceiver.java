/*
 * Builds and posts a scheduled notification off the main thread each time the service is started
 * with an intent carrying an "ID" and a "fireTime". onStartCommand queues each intent as a message
 * on a background HandlerThread. Its handler starts a worker thread to build the notification
 * object and polls it for up to 4000 ms. It then posts the result, through the foreground
 * mechanism on Android O and later or through NotificationManager before that, and stops the
 * service for that start id. A start without an intent stops at once, and onDestroy ends the
 * background looper.
 */
package com.prirorel.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

/** class for create notification object on background thread
 * Service starts when notification received.
 * use startService(Intent);*/
public class NotificationReceiver extends Service {
    /**
     * Handler bound to the background looper, so start requests are handled on that one thread,
     * one message at a time, in arrival order.
     */
    private ServiceHandler mServiceHandler;
    private Looper mServiceLooper;

    @Override
    public void onCreate() {
        Log.i(Consts.LogTag, "NotificationReceiver.onCreate");
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // The thread is started first because getLooper blocks until the started thread has
        // prepared its looper.
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(Consts.LogTag, "NotificationReceiver.onStartCommand");
        if (intent != null) {
            // The start id travels in arg1 so handleMessage can stop only this start; the intent
            // travels in obj.
            Message msg = mServiceHandler.obtainMessage();
            msg.arg1 = startId;
            msg.obj = intent;
            mServiceHandler.sendMessage(msg);
        }
        else{
            // no intent in start command
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later the service enters the foreground with a blank
                // notification under id 1 and leaves it again, removing that notification, so a
                // start requested as a foreground service still reaches startForeground before
                // stopSelf.
                startForeground(1, BLNotificationManager.CreateEmptyNotification(this));
                stopForeground(STOP_FOREGROUND_REMOVE);
            }
            stopSelf(startId);
        }
        // Not sticky: if the process is killed, the system does not recreate the service just to
        // call it again with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(Consts.LogTag, "NotificationReceiver.onDestroy");
        // quit drops any messages still queued, so starts not yet handled are never processed
        // after destroy.
        mServiceLooper.quit();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private final class ServiceHandler extends Handler {
        /**
         * The owning service, passed to the notification builder on the worker thread.
         */
        Context mContext;
        long mStartTime;
        final int MAX_EXECUTION_TIME = 4000;

        public ServiceHandler(Looper looper, Context context) {
            super(looper);
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = (Intent) msg.obj;
            // get data from intent
            Bundle bundle = intent.getExtras();
            // Absent keys read as 0 through these Bundle getters.
            int notif_id = bundle.getInt("ID");
            long fire_time = bundle.getLong("fireTime");
            Log.i(Consts.LogTag, "NotificationReceiver.handleMessage notif_id = " + notif_id + " fire_time = " + fire_time);
            // create separate thread to limit blocking time
            CreateNotificationThread createNotificationThread = new CreateNotificationThread(notif_id, fire_time);
            createNotificationThread.start();
            // create notif object with timeout
            BLNotificationObject notif = null;
            // The 4000 ms budget is counted from this message, so every start gets its own.
            mStartTime = System.currentTimeMillis();
            // Polls every 50 ms; a build finishing at 120 ms is seen on the third check, at about
            // 150 ms. If 4000 ms pass first, notif stays null and the worker thread is left
            // running, and its result is never read.
            while (System.currentTimeMillis() - mStartTime < MAX_EXECUTION_TIME) {
                // wait for complete
                if (!createNotificationThread.isAlive()) {
                    // Reading mNotif here is visible because the Java memory model orders a
                    // thread's writes before another thread seeing it as no longer alive.
                    notif = createNotificationThread.mNotif;
                    long elapsedMillis = System.currentTimeMillis() - mStartTime;
                    Log.i(Consts.LogTag, "BLNotificationObject created, time to create(millis): " + elapsedMillis);
                    break;
                }
                else{
                    // wait
                    try {
                        // An interrupted sleep is ignored; the loop just checks the clock again.
                        Thread.sleep(50);
                    } catch (Exception e) {
                    }
                }
            }
            if (notif != null) {
                // add notification
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForeground(notif.mGroupID + 1, notif.mNotification);
                    // DETACH keeps the posted notification on screen after the service leaves the
                    // foreground.
                    stopForeground(STOP_FOREGROUND_DETACH);
                }
                else {
                    // Before Android O the notification is posted directly under mGroupID.
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.notify(notif.mGroupID, notif.mNotification);
                }
            }
            else{
                // notif object not created
                Log.i(Consts.LogTag, "NotificationReceiver.handleMessage notifation not found");
                // Same blank-notification foreground step as for a start without an intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Notification dummyNotification = BLNotificationManager.CreateEmptyNotification(mContext);
                    startForeground(1, dummyNotification);
                    stopForeground(STOP_FOREGROUND_REMOVE);
                }
            }
            // Stop the service using the startId, so that we don't stop
            // the service in the middle of handling another job
            stopSelf(msg.arg1);
        }

        // Thread for create notification object

        private class CreateNotificationThread extends Thread {
            int mNotifID;
            long mNotifFireTime;
            /**
             * Written by run on the worker thread; null until it finishes, or when creation yields
             * null.
             */
            public BLNotificationObject mNotif;

            public  CreateNotificationThread(int id, long fireTime) {
                mNotifID = id;
                mNotifFireTime = fireTime;
            }

            @Override
            public void run() {
                // create notif object
                mNotif = BLNotificationManager.CreateNotificationObject(mContext, mNotifID, mNotifFireTime);
            }
        }

    }
}
