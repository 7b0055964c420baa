// Stand-in for Play Games: the data of an open saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

/**
 * Whole data only; Play Games also changes a part in place with modifyBytes.
 */
public interface SnapshotContents {
    byte[] readFully() throws IOException;

    boolean writeBytes(byte[] content);
}
