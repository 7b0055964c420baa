// Stand-in for the Facebook SDK: showing a link share opens an outside share screen with the link.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.share.SHARE";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    // Link content is the only kind this stand-in shares.
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        Log.i("Facebook", "share " + content.getContentUrl());
        Intent intent = new Intent(ACTION_SHARE, content.getContentUrl());
        activity.startActivity(intent);
    }
}
