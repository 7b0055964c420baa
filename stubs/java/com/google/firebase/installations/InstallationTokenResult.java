// Stand-in for Firebase Installations: the token that FirebaseInstallations.getToken gives.
package com.google.firebase.installations;

/**
 * Only the token; Firebase's result also gives its creation and expiration times.
 */
public class InstallationTokenResult {
    private final String mToken;

    InstallationTokenResult(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
