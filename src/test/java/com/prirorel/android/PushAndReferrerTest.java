/*
 * Checks that messages and tokens from the messaging service, and install-referrer broadcasts,
 * reach the game. push() starts BLFirebaseMessagingService directly with an Intent whose extras
 * are the message data, pushTexts() collects the text of every posted notification, and referrer()
 * sends the broadcast and idles. The tests expect a notification only while the activity is
 * paused, no token passed on before the engine starts, and the utm_source kept across broadcasts.
 */
package com.prirorel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

public class PushAndReferrerTest extends GameTestCase
{
  @Test
  public void pushIsShownOnlyWhenTheGameIsNotInFront()
  {
    startGame();
    push("aov_msg", "Come back");
    // While the game is in front, a message posts no notification.
    assertEquals(Set.of(), pushTexts());

    controller.pause();
    push("aov_msg", "Come back");
    push("aov_msg", "Again");
    // A message that also carries a localytics key is expected to post nothing, so the set holds
    // only the two plain texts.
    push("aov_msg", "Tracked", "localytics", "x");
    assertEquals(Set.of("Come back", "Again"), pushTexts());
  }

  @Test
  public void pushTokensReachTheEngineOnceItIsReady() throws Exception
  {
    push("com.google.firebase.messaging.NEW_TOKEN", "early");
    // A token that arrives before startGame is not passed to the engine at that point.
    assertFalse(engineCalls().contains("onRecievePushToken(early)"));

    startGame();
    push("com.google.firebase.messaging.NEW_TOKEN", "fresh");
    assertTrue(engineCalls().contains("onRecievePushToken(fresh)"));

    NativeEngine.RequestPushToken();
    idle();
    String token = FirebaseMessaging.getInstance().getToken().getResult();
    // RequestPushToken is expected to fetch the current token and pass it on after an idle; the
    // test reads the same token from FirebaseMessaging to compare.
    assertTrue(engineCalls().contains("onRecievePushToken(" + token + ")"));
  }

  @Test
  public void installReferrerKeepsTheFirstUtmSourceOfTheLatestBroadcast()
  {
    referrer("utm_medium=cpc&utm_source=news&utm_source=other");
    assertEquals("news", NativeEngine.GetReferralInfoString("utm_source"));

    referrer("utm_medium=cpc");
    // A broadcast without utm_source leaves the earlier value in place, while one that has it
    // replaces the value.
    assertEquals("news", NativeEngine.GetReferralInfoString("utm_source"));
    referrer("utm_source=mail");
    assertEquals("mail", NativeEngine.GetReferralInfoString("utm_source"));
  }

  /** A message from the messaging service: its extras are the data. */
  private static void push(String... data)
  {
    Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
    // The arguments are key, value pairs, so their count must be even.
    for (int i = 0; i < data.length; i += 2) {
      intent.putExtra(data[i], data[i + 1]);
    }
    // startCommand runs the service's onStartCommand, the way the platform delivers a message to
    // it.
    Robolectric.buildService(BLFirebaseMessagingService.class, intent).create().startCommand(0, 1);
  }

  private static Set<String> pushTexts()
  {
    Context app = RuntimeEnvironment.getApplication();
    Set<String> texts = new HashSet<>();
    for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
      texts.add(n.extras.getString(Notification.EXTRA_TEXT));
    }
    return texts;
  }

  private static void referrer(String value)
  {
    RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", value));
    idle();
  }
}
