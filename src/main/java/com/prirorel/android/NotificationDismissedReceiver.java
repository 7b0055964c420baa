/*
 * Handles the broadcast sent when a grouped notification is dismissed, reading the group id and
 * fire time from its extras and passing them to BLNotificationManager.RemoveNotifsGroup.
 * Broadcasts with any other action are ignored.
 */
package com.prirorel.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationDismissedReceiver extends BroadcastReceiver{
    public NotificationDismissedReceiver() {
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {

        // getAction is compared against the constant, so an intent without an action would fail
        // here.
        if(!intent.getAction().equals(Consts.NOTIFICATION_DISMISSED_ACTION_ID))
            return;

        // A missing key yields 0 from the Bundle getters.
        int group_id = intent.getExtras().getInt(Consts.NOTIFICATION_DISMISSED_GROUP_KEY);
        long fire_time = intent.getExtras().getLong(Consts.NOTIFICATION_DISMISSED_FIRETIME_KEY);

        Log.i(Consts.LogTag, "NotificationDismissedReceiver.onReceive group_id = " + group_id + " fire_time = " + fire_time);
      
        BLNotificationManager.RemoveNotifsGroup(context, fire_time, group_id);
    }
}
