/*
 * Receives Firebase instance ID token refreshes and passes the new token to the Localytics manager
 * on GameApp.self. Once GameApp.self.mReadyForNativeCalls is set, the token also goes to the
 * native engine. A null token still reaches Localytics but never native code.
 */
package com.prirorel.android;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class BLFirebaseInstanceIdService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.i(Consts.LogTag, String.format("BLFirebaseInstanceIdService.onTokenRefresh('%s')"
                , refreshedToken));

        // Notify Localytics.
        GameApp.self.mLocalyticsManager.setPushRegistrationId(refreshedToken);

        // Notify our native-side.
        if (GameApp.self.mReadyForNativeCalls)
        {
            if (refreshedToken != null)
                NativeEngine.onRecievePushToken(refreshedToken);
        }
    }
}
