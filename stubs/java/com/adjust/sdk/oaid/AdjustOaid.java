// Stand-in for the Adjust OAID plugin: there is no OAID provider here, so reading is only logged.
package com.adjust.sdk.oaid;

import android.content.Context;
import android.util.Log;

/**
 * Reads nothing; logs the package name only.
 */
public class AdjustOaid {
    public static void readOaid(Context context) {
        Log.i("Adjust", "readOaid " + context.getPackageName());
    }
}
