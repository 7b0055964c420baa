/*
 * Prepares the host state that GameApp.onCreate expects before running it under Robolectric, so
 * that each test's startup behaves like the first start of a new process.
 */
package com.prirorel.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that Robolectric leaves out, done before GameApp.onCreate as Android does it:
 * the app gets a signing certificate, and the manifest's InitializationProvider is created.
 * Android starts each app in a new process; Robolectric keeps this one, so the uncaught-exception
 * handler that the previous GameApp installed is taken back first, and the startup initializers
 * and WorkManager are made anew for this app.
 */
public class TestGameApp extends GameApp
{
  @Override
  public void onCreate()
  {
    // The handler is swapped back only when the current default is GameApp's own, so a handler
    // installed by anything else is left alone.
    if (Thread.getDefaultUncaughtExceptionHandler() == ReflectionHelpers.getStaticField(GameApp.class, "mCaughtExceptionHandler")) {
      Thread.setDefaultUncaughtExceptionHandler(ReflectionHelpers.getStaticField(GameApp.class, "mDefaultUncaughtExceptionHandler"));
    }
    // The mutable PackageInfo is edited in place so that later signature lookups through the
    // package manager see the certificate.
    PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
    SigningInfo signingInfo = ReflectionHelpers.callConstructor(SigningInfo.class);
    // A single certificate is enough for code that reads the app's signatures.
    shadowOf(signingInfo).setSignatures(new Signature[] { new Signature("30820122") });
    info.signingInfo = signingInfo;
    // Clearing these statics drops the instances left by the previous test, so this startup builds
    // new ones for this application.
    ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
    ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
    // The provider is set up under the package name plus .androidx-startup, which runs the startup
    // initializers before GameApp.onCreate.
    Robolectric.setupContentProvider(InitializationProvider.class, getPackageName() + ".androidx-startup");
    // super comes last so GameApp finds everything above already prepared.
    super.onCreate();
  }
}
