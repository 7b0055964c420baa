// Stand-in for Play Games: saved games are kept locally, per account and name, so a committed one
// opens again with its data; opening one never created fails with status 26570 (snapshot not found).
package com.google.android.gms.games;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SnapshotsClient {
    static final int STATUS_SNAPSHOT_NOT_FOUND = 26570;

    private final Context mContext;
    private final GoogleSignInAccount mAccount;

    SnapshotsClient(Context context, GoogleSignInAccount account) {
        mContext = context;
        mAccount = account;
    }

    /**
     * conflictPolicy is only logged, so an open never gives a conflict; Play Games may give one
     * for the policy, or the caller, to resolve.
     */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        Log.i(Games.TAG, "open " + name + " createIfNotFound " + createIfNotFound + " conflictPolicy " + conflictPolicy);
        ApiException error = Games.notSignedIn(mContext, mAccount);
        if (error != null) {
            return Tasks.forException(error);
        }
        String key = Games.key(mAccount, "snapshot", name);
        String stored = Games.prefs(mContext).getString(key, null);
        if (stored == null) {
            if (!createIfNotFound) {
                return Tasks.forException(new ApiException(new Status(STATUS_SNAPSHOT_NOT_FOUND, "Snapshot not found: " + name)));
            }
            stored = "";
            Games.prefs(mContext).edit().putString(key, stored).apply();
        }
        return Tasks.forResult(new DataOrConflict<Snapshot>(new OpenSnapshot(key, Base64.decode(stored, Base64.NO_WRAP))));
    }

    public Task<Void> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        OpenSnapshot open = (OpenSnapshot) snapshot;
        Log.i(Games.TAG, "commitAndClose " + open.mKey + " " + open.mData.length + " bytes, " + metadataChange.getDescription());
        Games.prefs(mContext).edit().putString(open.mKey, Base64.encodeToString(open.mData, Base64.NO_WRAP)).apply();
        return Tasks.forResult(null);
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        Log.i(Games.TAG, "discardAndClose " + ((OpenSnapshot) snapshot).mKey);
        return Tasks.forResult(null);
    }

    /**
     * Only data is held; Play Games' DataOrConflict can also hold a conflict, read with
     * isConflict() and getConflict(), which this stub lacks.
     */
    public static class DataOrConflict<T> {
        private final T mData;

        DataOrConflict(T data) {
            mData = data;
        }

        public T getData() {
            return mData;
        }
    }

    private static class OpenSnapshot implements Snapshot, SnapshotContents {
        final String mKey;
        byte[] mData;

        OpenSnapshot(String key, byte[] data) {
            mKey = key;
            mData = data;
        }

        @Override
        public SnapshotContents getSnapshotContents() {
            return this;
        }

        @Override
        public byte[] readFully() {
            return mData.clone();
        }

        @Override
        public boolean writeBytes(byte[] content) {
            mData = content.clone();
            return true;
        }
    }
}
