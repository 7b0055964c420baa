// Stand-in for Play Games: an open saved game.
package com.google.android.gms.games.snapshot;

/**
 * Only contents here; Play Games' Snapshot also gives its metadata.
 */
public interface Snapshot {
    SnapshotContents getSnapshotContents();
}
