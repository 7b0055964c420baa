/*
 * Holds constants shared across the Android layer: frame rate, log tag, build flags, service keys,
 * activity request codes and notification keys.
 */
package com.prirorel.android;

public class Consts {

  public static int TARGET_FPS = 30;

  /**
   * Tag used by every log call in these classes.
   */
  public static String LogTag = "vinland";

  public static boolean DEV_BUILD = false;

    //insert your own Odnoklassniki app id and app key
    public static String OK_APP_ID = "YOUR_OK_APP_ID";
    public static String OK_APP_KEY = "YOUR_OK_APP_KEY";

  public static String INSTALL_REFERRER_PREF = "INSTALL_REFERRER_PREF";

  //plugin codes
  public static final int REQUEST_LOGIN_GOOGLE_PLAY_SERVICES = 4001;
  /**
   * Each request code is distinct, so onActivityResult can tell which started activity returned.
   */
  public static final int REQUEST_PURCHASE                   = 5001;
  public static final int REQUEST_SHOW_LEADERBOARD           = 7001;
  public static final int REQUEST_SHOW_ACHIEVEMENTS          = 7002;
  public static final int PROVIDER_INSTALL_ERROR_DIALOG_REQUEST_CODE = 8001;
  public static final int REQUEST_PRIROREL_VIDEOPLAYER_ACTIVITY = 4010;


  //RSA_PUBLIC_KEY for GooglePlay
  //here set the key using this pattern: 
  //BASE64_PUBLIC_KEY = "insert your key here ";
  public static String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoMe93F8h0BhsMAQhPNrRZTGs869UkD/2UZbcxWJCkbsw76U/6Cf1kzvLZktZcrD1Ku/YVfELp95g3R69v4RsIITzVxxHc643mdWHEGJtfFZSbNxcs0WdWC3U8ZfEIUA7ERY/fETzpxVNpSripBT5UWYRgpwSaS30+pdQt/A2gw8cHnjECqbs0SXvjl0HGpH9AjsIkeIYtmG9DqI+ctOOILM+C9k1diZps4BfAv670lsreVdNtMQenWdoosXy0iLWX9YXG+vUpa8/dWKSabUIeSmbgKyH+bAagL+HV3Mo51kvc91FU07VSubtWCFwW3xhiwZz7xLlg9NtwNZ8NEWi/wIDAQAB";

  //Offerwall notification
  public static String PROFILE_DELETED	= "profile_deleted";
  /**
   * Action id for a dismissed notification; the two keys below name the fire time and group id
   * values that go with it.
   */
  public static String NOTIFICATION_DISMISSED_ACTION_ID = "notification_dismissed";

  public static String NOTIFICATION_DISMISSED_FIRETIME_KEY = "fire_time";
  public static String NOTIFICATION_DISMISSED_GROUP_KEY = "group_id";


}
