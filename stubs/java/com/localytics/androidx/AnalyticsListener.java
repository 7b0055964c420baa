// Stand-in for the Localytics SDK: what Localytics tells about sessions and tagged events.
package com.localytics.androidx;

import java.util.Map;

public interface AnalyticsListener {
    void localyticsSessionWillOpen(boolean isFirstSessionEver, boolean isFirstSessionOfVersion, boolean isFirstOpenFromPushNotification);

    void localyticsSessionDidOpen(boolean isFirstSessionEver, boolean isFirstSessionOfVersion, boolean isFirstOpenFromPushNotification);

    void localyticsSessionWillClose();

    void localyticsDidTagEvent(String eventName, Map<String, String> eventAttributes, long customerValueIncrease);
}
