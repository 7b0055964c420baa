// Stand-in for Play Games: the signed-in player, named by the account's id and display name.
package com.google.android.gms.games;

/**
 * A plain class here; in Play Games, Player is an interface with more data than an id and a name.
 */
public class Player {
    private final String mPlayerId;
    private final String mDisplayName;

    Player(String playerId, String displayName) {
        mPlayerId = playerId;
        mDisplayName = displayName;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
