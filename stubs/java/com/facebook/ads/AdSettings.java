// Stand-in for the Facebook Audience Network SDK: keeps and logs the data processing options.
package com.facebook.ads;

import android.util.Log;

import java.util.Arrays;

public class AdSettings {
    private static String[] sDataProcessingOptions;

    public static void setDataProcessingOptions(String[] options) {
        sDataProcessingOptions = options;
        Log.i("Facebook", "setDataProcessingOptions " + Arrays.toString(sDataProcessingOptions));
    }
}
