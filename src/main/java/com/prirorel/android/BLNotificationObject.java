/*
 * Pairs a built notification with the group id of its entry, as CreateNotificationObject returns
 * it.
 */
package com.prirorel.android;

import android.app.Notification;

final class BLNotificationObject {
    BLNotificationObject(int groupID, Notification notification)
    {
        mGroupID = groupID;
        mNotification = notification;
    }

    public int mGroupID = 0;
    public Notification mNotification = null;

}
