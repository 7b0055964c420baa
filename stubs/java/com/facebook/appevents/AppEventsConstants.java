// Stand-in for the Facebook SDK: names of the app events and parameters the project logs.
package com.facebook.appevents;

/**
 * Unlike these, the SDK's constants are fb_mobile_ and fb_ prefixed names.
 */
public class AppEventsConstants {
    public static final String EVENT_NAME_ADDED_TO_CART = "added_to_cart";
    public static final String EVENT_NAME_COMPLETED_TUTORIAL = "completed_tutorial";
    public static final String EVENT_NAME_ACHIEVED_LEVEL = "achieved_level";
    public static final String EVENT_NAME_INITIATED_CHECKOUT = "initiated_checkout";

    public static final String EVENT_PARAM_CONTENT_ID = "content_id";
    public static final String EVENT_PARAM_CONTENT_TYPE = "content_type";
    public static final String EVENT_PARAM_CURRENCY = "currency";
    public static final String EVENT_PARAM_LEVEL = "level";
    public static final String EVENT_PARAM_SUCCESS = "success";
    public static final String EVENT_PARAM_NUM_ITEMS = "num_items";
}
