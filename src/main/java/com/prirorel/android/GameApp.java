/*
 * Application class that sets up process-wide state before any activity runs. It stores the
 * application context in a static field, builds the store-specific build config, hooks the crash
 * handler and creates the data folder. Other code reaches it statically through getInstance, so
 * the static accessors return null or fail until onCreate has run on the main process. Settings go
 * through synchronized accessors over one SharedPreferences file, and package info, app path,
 * preferences and save path are each looked up once and cached in static fields.
 * InitThirdPartyLibs is a separate step that needs the main activity.
 */
package com.prirorel.android;

import android.app.NotificationChannel;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.pm.PackageInfoCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.localytics.androidx.Localytics;
import com.vk.api.sdk.utils.VKUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class GameApp extends MultiDexApplication
{
  static String mApplicationPath;
  BLFacebook mFacebookManager;
  public BLLocalyticsManager mLocalyticsManager;
  private PlayServicesInteface mPlayServices;
  private BuildConfigInterface mBuildConfig;
  private BLFirebaseManager mFirebaseManager;

  /**
   * Set when Crashlytics reports that the previous run crashed.
   */
  public static boolean mIsCrashDetected = false;
  public static boolean mIsCrashPopupShowed = false;

  boolean mWaitingForDownload = false;
  /**
   * Gates calls into NativeEngine from Java callbacks such as the crash handler and the VK login
   * results.
   */
  boolean mReadyForNativeCalls = false;

  boolean mKeepScreenOn = true;

  private static String mDetectedSavePath;

  private static Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
  private static Thread.UncaughtExceptionHandler mCaughtExceptionHandler;
  static
  {
    // Stops the native ANR watchdog, then hands the crash to the default handler that onCreate
    // found installed before it installed this one.
    mCaughtExceptionHandler = new Thread.UncaughtExceptionHandler()
    {

      @Override
      public void uncaughtException(Thread thread, Throwable ex)
      {
        if(getInstance().mReadyForNativeCalls)
        {
          NativeEngine.finishAnrWatchdog();
        }
        mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
      }
    };

  }

  private static PackageInfo mPackageInfo;
  private static SharedPreferences mSharedPreferences;
  private static Context mContext;

  @Override
  protected void attachBaseContext(Context base)
  {
    super.attachBaseContext(base);

    // Loads the secondary dex files before onCreate, so classes outside the main dex can be
    // resolved.
    MultiDex.install(this);
  }

  private void InitializeCrashlytics()
  {
    boolean didCrashOnPreviousExecution = FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution();
    if(didCrashOnPreviousExecution)
    {
      mIsCrashDetected = true;
    }
  }

  @Override
  public void onCreate()
  {
    super.onCreate();

    Log.i(Consts.LogTag, "GameApp::onCreate");

    // This method is executed for every process of the app, the offerwall one included.
    // We have to ensure that the code executes only on the main process.
    if (BLBuildConfig.isOfferwallProcess()) {
      Log.i(Consts.LogTag, "GameApp::onCreate - the method is executed on the offerwall process");
      // Returning here leaves mContext null in that process, so getInstance returns null there.
      return;
    }

    // Must come first: getAppPath, printKeyHash and the settings accessors all go through
    // getInstance, which reads this field.
    mContext = getApplicationContext();


    mBuildConfig = new BLBuildConfig(this);

    InitializeCrashlytics();

    // The previous default handler is saved before the new one is installed, so the crash handler
    // can pass every crash on to it.
    mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(mCaughtExceptionHandler);

    // Analytics integration is skipped on Amazon builds.
    if (!mBuildConfig.IsAmazon())
    {
      Localytics.integrate(this);
    }

    String path = getAppPath();
    File dataDir = new File(path + "/data");
    if (!dataDir.exists())
      dataDir.mkdirs();

    printKeyHash();

    mFirebaseManager = new BLFirebaseManager();

    registerActivityLifecycleCallbacks(new BLActivityLifecycleCallbacks());
  }

  static GameApp getInstance()
  {
    // The cast holds because the application context of this process is this GameApp object.
    return (GameApp) mContext;
  }

  static Context getContext()
  {
    return mContext;
  }

  public String GetVersionString()
  {
    PackageInfo pi = getPackageInfo();

    if(pi == null)
    {
      return "";
    }

    // Version name and numeric code joined with a dot, so name "2.0" with code 300 gives
    // "2.0.300"; the result is an empty string when package info could not be read.
    return pi.versionName + "." + String.valueOf(PackageInfoCompat.getLongVersionCode(pi));
  }

  public String getBuildNumber()
  {
    PackageInfo pi = getPackageInfo();

    if(pi == null)
    {
      return "";
    }

    return String.valueOf(PackageInfoCompat.getLongVersionCode(pi));
  }

  public void InitThirdPartyLibs(MainActivity activity)
  {
    Log.i(Consts.LogTag, "GameApp::InitThirdPartyLibs");

    // The analytics manager comes first because every later stage reports through it.
    mLocalyticsManager = new BLLocalyticsManager();
    mLocalyticsManager.Init();
    mLocalyticsManager.SendInitStageEvent("BLLocalyticsManager initialized");


    mLocalyticsManager.SendInitStageEvent("PurchaseManager initialized");


    mPlayServices = new BLPlayServices(activity);

    mLocalyticsManager.SendInitStageEvent("BLGooglePlayServices initialized");
    mFacebookManager = new BLFacebook();
    BLOdnoklassniki.Init();
    mLocalyticsManager.SendInitStageEvent("BLOdnoklassniki initialized");
  }

  public BLBillingClientInterface getBillingClient() {
    return BLBillingClient.getInstance(this);
  }

  PlayServicesInteface getPlayServices()
  {
    return mPlayServices;
  }


  BuildConfigInterface getBuildConfig()
  {
    return mBuildConfig;
  }

  static BIAdsProvider getDefaultAdsProvider()
  {
    // Relies on onCreate having built the build config, and returns that config's provider.
    return getInstance().getBuildConfig().getDefaultAdsProvider();
  }

  public String getGamedataPath()
  {
    return getAppPath() + "/GameData";
  }

  public static String getAppPath()
  {
    // Resolved once from the files folder; every later call returns the cached string.
    if(mApplicationPath == null)
    {
      mApplicationPath = getInstance().getFilesDir().getAbsolutePath();
    }

    return mApplicationPath;
  }

  private static PackageInfo getPackageInfo() {
    // A failed lookup leaves the cache null, so the next call tries again.
    if (mPackageInfo != null)
      return mPackageInfo;

    try {
      PackageManager pm;
      GameApp instance = getInstance();
      pm = instance.getPackageManager();
      // From API 28 signing certificates are requested so getKeyHash can read signingInfo; older
      // versions fill the signatures array instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        mPackageInfo = pm.getPackageInfo(instance.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
      } else {
        mPackageInfo = pm.getPackageInfo(instance.getPackageName(), PackageManager.GET_SIGNATURES);
      }
    } catch (PackageManager.NameNotFoundException e) {
      Log.e(Consts.LogTag, e.toString());
      e.printStackTrace();
    }

    return mPackageInfo;
  }

  void printKeyHash()
  {
    // Only logs: each VK certificate fingerprint and then the key hash.
    String[] vkFingerprints = VKUtils.getCertificateFingerprint(GameApp.this, getPackageName());
    if (vkFingerprints != null) {
      for (String fingerprint : vkFingerprints) {
        Log.i(Consts.LogTag, "fingerprint: " + fingerprint);
      }
    }

    String hashKey = getKeyHash();
    Log.i(Consts.LogTag, "KeyHash: " + hashKey);
  }


  //if you using multiple keys, for example in different clouds separately AMAZON and GOOGLE
  //you must return its hash from appropriate key
  public String getKeyHash() {
    PackageInfo pi = getPackageInfo();
    if (pi == null) {
      return "";
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      SigningInfo signingInfo = pi.signingInfo;
      // With several signers the current APK signers are hashed; with one signer the signing
      // history is used, whose first entry is the original certificate.
      if (signingInfo.hasMultipleSigners()) {
        return signatureDigest(signingInfo.getApkContentsSigners());
      }
      return signatureDigest(signingInfo.getSigningCertificateHistory());
    }
    return signatureDigest(pi.signatures);
  }



    private static String signatureDigest(Signature signature) {
      try {
        // "SHA" resolves to SHA-1, so the 20-byte digest becomes 28 Base64 characters, and NO_WRAP
        // keeps out a trailing newline.
        MessageDigest md = MessageDigest.getInstance("SHA");
        md.update(signature.toByteArray());
        return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
      }
      catch(NoSuchAlgorithmException e) {
        Log.e(Consts.LogTag, "KeyHash: "+e.toString());
        FirebaseCrashlytics.getInstance().recordException(e);

      } catch(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
      }

      // Any failure is reported to Crashlytics and yields an empty hash, the same as missing
      // package info.
      return "";
    }

    private static String signatureDigest(Signature[] sig) {
      // Only the first non-null signature is hashed; an empty array gives an empty string.
      for(Signature s: sig) {
        if(s!=null) {
          return signatureDigest(s);
        }
      }
      return "";
    }

  public void SetKeepScreenOn(boolean keepScreenOn)
  {
    Log.i(Consts.LogTag, "SetKeepScreenOn: " + keepScreenOn);
    mKeepScreenOn = keepScreenOn;
  }

  void SetSettingsString(String key, String value)
  {
    // Each write holds the app's lock and commits synchronously, so the value is on disk before
    // the call returns and writes from different threads do not interleave.
    synchronized (this)
    {
      SharedPreferences.Editor editor = getSharedPreferences().edit();
      editor.putString(key, value);
      editor.commit();
    }
  }

  String GetSettingsString(String key, String defValue)
  {
    // Reads take the same lock as writes.
    synchronized (this)
    {
      return getSharedPreferences().getString(key, defValue);
    }
  }

  void SetSettingsBool(String key, Boolean value)
  {
    synchronized (this)
    {
      SharedPreferences.Editor editor = getSharedPreferences().edit();
      editor.putBoolean(key, value);
      editor.commit();
    }
  }

  Boolean GetSettingsBool(String key, Boolean defValue)
  {
    synchronized (this)
    {
      return getSharedPreferences().getBoolean(key, defValue);
    }
  }

  void SetSettingsInt(String key, int value)
  {
    synchronized (this)
    {
      SharedPreferences.Editor editor = getSharedPreferences().edit();
      editor.putInt(key, value);
      editor.commit();
    }
  }

  int GetSettingsInt(String key, int defValue)
  {
    synchronized (this)
    {
      return getSharedPreferences().getInt(key, defValue);
    }
  }

  void RemoveSettings(String key)
  {
    synchronized (this)
    {
      SharedPreferences.Editor editor = getSharedPreferences().edit();
      editor.remove(key);
      editor.commit();
    }
  }

  private static SharedPreferences getSharedPreferences()
  {
    if (mSharedPreferences == null)
    {
      // Every settings accessor uses the "firstLaunch" file.
      mSharedPreferences = getInstance().getSharedPreferences("firstLaunch", Context.MODE_PRIVATE);
    }

    return mSharedPreferences;
  }

  public static String DetectSavePath()
  {
    if (mDetectedSavePath == null)
    {
        // Base folder for the live server; the server name in cfg/server.xml decides whether a
        // suffix is added.
        String defSavePath = getAppPath() + "/GameData/preferences/Prirorel Games";

        // The asset stream is closed by try-with-resources even when parsing fails.
        try (InputStream in = getInstance().getResources().getAssets().open("cfg/server.xml")) {
          DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
          DocumentBuilder db = dbf.newDocumentBuilder();
          Document doc = db.parse(in);
          Element root = doc.getDocumentElement();
          String serverName = root.getAttribute("name");

          String savePath = defSavePath;

          // Any server other than "live" gets its own folder, e.g. name "dev" gives ".../Prirorel
          // Games.dev".
          if(! serverName.equals("live"))
          {
            savePath += "." + serverName;
          }

          mDetectedSavePath = savePath;

        }
        catch (ParserConfigurationException e)
          {
          // A parse or read failure returns null without caching, so the next call reads the file
          // again.
          return null;
        }
        catch (SAXException e)
        {
          return null;
        }
        catch (IOException e)
        {
          return null;
        }
    }

    return mDetectedSavePath;
  }

  public static String ReadDeviceKey()
  {
    String saveFolder = DetectSavePath();
    String result = "0000-0000-0000";// stub

    // Expects a first line like "id:ABCD" and returns the part after the colon; "a:b:c" splits
    // into three parts and keeps the default.
    try (BufferedReader reader = new BufferedReader(new FileReader(saveFolder+"/device_info.txt")))
    {
      String firstLine = reader.readLine();
      if(firstLine != null)
      {
        String[] parts = firstLine.split(":");
        if(parts.length == 2)
        {
          result = parts[1];
        }
      }
    }
    catch(FileNotFoundException e)
    {
    }
    catch(IOException e)
    {
    }

    // A missing or unreadable file also leaves the initial default in place.
    return result;
  }

  public BLFirebaseManager GetFirebaseManager() {
    return mFirebaseManager;
  }

  public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
    // NotificationChannel exists only from API 26, so this may only be called on those versions.
    return new NotificationChannel(id, name, importance);
  }

  public static void m() {
  }

  public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
    // layoutInDisplayCutoutMode is an API 28 field, so the same version rule applies here.
    layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
  }
}
