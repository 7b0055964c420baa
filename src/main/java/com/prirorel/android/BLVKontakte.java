/*
 * Connects the game to the VK SDK for login, invites and wall posts, and keeps the session in the
 * app's settings so it survives restarts. Init replays a saved token to the native engine. Login
 * opens the SDK's login flow, whose result must be passed through onActivityResult, which stores
 * the new session and forwards it the same way. Logout clears all three saved values, which Init
 * then treats as no session.
 */
package com.prirorel.android;

import android.content.Intent;
import android.util.Log;

import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.VKTokenExpiredHandler;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;

public class BLVKontakte {
  static String PREF_KEY_TOKEN = "VK_TOKEN";
  static String PREF_KEY_EMAIL = "VK_USER_EMAIL";
  static String PREF_KEY_USER_ID = "VK_USER_ID";

  public static void Init() {

    Log.i(Consts.LogTag, "vk::init");


    VK.addTokenExpiredHandler(new VKTokenExpiredHandler() {
      @Override
      public void onTokenExpired() {

      }
    });

    VK.getApiVersion();

    String userId = GameApp.getInstance().GetSettingsString(PREF_KEY_USER_ID, "");
    String token = GameApp.getInstance().GetSettingsString(PREF_KEY_TOKEN, "");
    String email = GameApp.getInstance().GetSettingsString(PREF_KEY_EMAIL, "");


    // Only the token decides whether a session exists; the user id and email are passed along as
    // read, blank when unset.
    if (!token.isEmpty()) {
      TransferToken(userId, token, email);
    }

  }

  public static void Login() {

    ArrayList<VKScope> scopes = new ArrayList<>();
    scopes.add(VKScope.FRIENDS);
    scopes.add(VKScope.PHOTOS);
    scopes.add(VKScope.WALL);
    scopes.add(VKScope.GROUPS);
    scopes.add(VKScope.NOTIFY);
    scopes.add(VKScope.OFFLINE);
    scopes.add(VKScope.EMAIL);

    VK.login(MainActivity.mSingleton, scopes);
  }

  public static void Logout() {
    VK.logout();

    GameApp.getInstance().SetSettingsString(PREF_KEY_USER_ID, "");
    GameApp.getInstance().SetSettingsString(PREF_KEY_TOKEN, "");
    GameApp.getInstance().SetSettingsString(PREF_KEY_EMAIL, "");

  }

  static void TransferToken(String userID, String token, String email) {
    // The engine always receives a string for the email, with a null email replaced by an empty
    // one.
    if (email != null) {
      NativeEngine.VKTransferToken(userID, token, email);
    } else {
      NativeEngine.VKTransferToken(userID, token, "");
    }

  }

  static void OnLoginSuccess(VKAccessToken token) {
    String userID = String.valueOf(token.getUserId());
    String accessToken = token.getAccessToken();
    String userEmail = token.getEmail();

    GameApp.getInstance().SetSettingsString(PREF_KEY_USER_ID, userID);
    GameApp.getInstance().SetSettingsString(PREF_KEY_TOKEN, accessToken);
    // SharedPreferences treats a null value as removal, so a missing email later reads back as the
    // default in Init.
    GameApp.getInstance().SetSettingsString(PREF_KEY_EMAIL, userEmail);


    TransferToken(userID, accessToken, userEmail);

    // The token is handed over even before native calls are ready, but the finished notice is
    // skipped until then.
    if (GameApp.getInstance().mReadyForNativeCalls) {
      NativeEngine.VKLoginFinished();
    }
  }


  static void OnLoginFail(int errorCode) {

    if (GameApp.getInstance().mReadyForNativeCalls) {
      NativeEngine.VKLoginFinished();
    }
  }

  static void SendInvite(int userId, String msg) {
    VK.execute(new VKSendInviteCommand(userId, msg), new VKApiCallback<Integer>() {
      @Override
      public void success(Integer result) {

      }

      @Override
      public void fail(Exception error) {

      }
    });
  }


  static void onActivityResult(int requestCode, int resultCode, Intent data) {
    VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
      @Override
      public void onLogin(VKAccessToken token) {
        OnLoginSuccess(token);

      }

      @Override
      public void onLoginFailed(int errorCode) {
        OnLoginFail(errorCode);
      }
    });
  }


  static void wallPost(String postText, String message, String link, String image_path) {
    // Message and image path are joined with a comma, so "a" and "b" become "a,b" for the command.
    String att_params = message + "," + image_path;

    // Success and failure are both ignored here, as in SendInvite, so the caller gets no result.
    VK.execute(new VKWallPostCommand(postText, att_params, 0, false, false), new VKApiCallback<Integer>() {
      @Override
      public void success(Integer result) {

      }

      @Override
      public void fail(Exception error) {
      }
    });
  }

}
