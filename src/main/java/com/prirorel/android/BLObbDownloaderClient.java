/*
 * Receives expansion-file download callbacks on behalf of MainActivity. When the downloader
 * service connects, it builds a proxy and registers MainActivity's downloader_client_stub
 * messenger so updates reach the client. Progress is only logged as a percentage, and reaching
 * STATE_COMPLETED clears GameApp.self.mWaitingForDownload.
 */
package com.prirorel.android;

import android.os.Messenger;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

public class BLObbDownloaderClient implements IDownloaderClient {
    MainActivity mMainActivity;

    public BLObbDownloaderClient(MainActivity pActivity) {
        mMainActivity = pActivity;
    }

    @Override public void onDownloadProgress(DownloadProgressInfo progress) {
        // Float arithmetic avoids truncating before scaling, e.g. 25 of 50 gives 50.
        int totalProgress = (int) (progress.mOverallProgress * 100.0f / progress.mOverallTotal);
        Log.e(Consts.LogTag, "Downloading: " + totalProgress + "%");

        String progressStr = "(" + totalProgress + "%)";
    }

    @Override
    public void onServiceConnected(Messenger m) {
        IDownloaderService remoteService = DownloaderServiceMarshaller.CreateProxy(m);
        remoteService.onClientUpdated(mMainActivity.downloader_client_stub.getMessenger());
    }

    @Override
    public void onDownloadStateChanged(int newState) {
        Log.e(Consts.LogTag, "Download State: " + newState);

        // Other states are only logged; the waiting flag is cleared only on completion.
        if (newState == STATE_COMPLETED) {
            GameApp.self.mWaitingForDownload = false;
        }
    }
}
