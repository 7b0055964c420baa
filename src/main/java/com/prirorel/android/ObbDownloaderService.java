/*
 * Configures the expansion-file downloader service from the Play downloader library by supplying
 * the licensing public key, a salt and the class of the alarm receiver that the library schedules.
 * When that alarm fires, ObbAlarmReceiver asks the library to start this download service if a
 * download is still required.
 */
package com.prirorel.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ObbDownloaderService extends DownloaderService {

    @Override
    public String getPublicKey() {
        return Consts.BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        // Returns a fixed 20-byte salt, newly allocated on each call.
        return new byte[] {
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
                11, 12, 13, 14, 15, 16, 17, 18, 19, 20
        };
    }

    @Override
    public String getAlarmReceiverClassName() {
        return ObbAlarmReceiver.class.getName();
    }

    public static class ObbAlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(Consts.LogTag, String.format("ObbAlarmReceiver(Intent.action('%s').class('%s').component('%s'))", intent.getAction(), intent.getClass().getName(), intent.getComponent().toString()));
            try {
                // A NameNotFoundException is only printed; the broadcast then ends without
                // starting anything.
                DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ObbDownloaderService.class);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
