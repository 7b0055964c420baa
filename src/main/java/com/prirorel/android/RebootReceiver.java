/*
 * When a broadcast arrives, asks BLNotificationManager to restore all notifications; any exception
 * is logged and swallowed, so the receiver returns normally.
 */
package com.prirorel.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.e(Consts.LogTag, "Its alive after reboot!");
            BLNotificationManager.RestoreAllNotifs(context);
        } catch (Exception e) {
            Log.e(Consts.LogTag, "RestoreAllNotifs Failed!");
        }
    }
}
