/*
 * Handles Firebase Cloud Messaging pushes and registration tokens. Outside Amazon builds,
 * Localytics gets each push first; a push it does not handle is shown as a local notification from
 * its "aov_msg" value, but only while the main activity is not in the foreground. New tokens go to
 * Localytics and, once native calls are allowed, to the engine.
 */
package com.prirorel.android;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.localytics.androidx.Localytics;

import java.util.Map;

public class BLFirebaseMessagingService extends FirebaseMessagingService {
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		Map<String, String> data = remoteMessage.getData();
		if (!GameApp.getInstance().getBuildConfig().IsAmazon()
		    && Localytics.handleFirebaseMessage(data))
		{
			Log.i(Consts.LogTag, "push handled by localytics.");
			return;
		}
		Log.i(Consts.LogTag, "push not handled by localytics.");

		// While the game is in the foreground, unhandled pushes are dropped without a
		// notification.
		if (BLActivityLifecycleCallbacks.MainActivityInForeground())
			return;
		
		for (Map.Entry<String, String> entry : data.entrySet())
		{
			if (entry.getKey().equals("aov_msg"))
			{
				BLNotificationManager.ShowServerNotification(this, entry.getValue());
				break;
			}
		}
	}

	@Override
	public void onNewToken(String token)
	{
		Log.i(Consts.LogTag, String.format("BLFirebaseMessagingService.onNewToken('%s')", token));
		if (!GameApp.getInstance().getBuildConfig().IsAmazon())
			Localytics.setPushRegistrationId(token);

		// Tokens that arrive before the native side is ready are not forwarded.
		if (GameApp.getInstance().mReadyForNativeCalls
			&& token != null) {
			NativeEngine.onRecievePushToken(token);
		}
	}
	
	public static void requestPushToken() {
		FirebaseMessaging
			.getInstance()
			.getToken()
			.addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(Task<String> task) {
					if (task.isSuccessful()) {
						// Get new FCM registration token
						String token = task.getResult();
						// A null token is passed on as an empty string, so the native callback
						// always gets a string.
						if (token == null)
							token = "";
						Log.i(Consts.LogTag, String.format("push token: %s", token));
						NativeEngine.onRecievePushToken(token);
					}
				}
			});
	}
}
