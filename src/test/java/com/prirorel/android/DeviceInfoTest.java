package com.prirorel.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.DecimalFormatSymbols;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;

public class DeviceInfoTest extends GameTestCase
{
  private MainActivity activity;

  @Before
  public void start()
  {
    activity = startGame();
  }

  @Test
  public void deviceAndAppInfoComeFromTheAppAndTheDevice() throws Exception
  {
    assertEquals(BuildConfig.VERSION_NAME + "." + BuildConfig.VERSION_CODE, NativeEngine.GetBuildVersion());
    assertEquals(String.valueOf(BuildConfig.VERSION_CODE), NativeEngine.GetBuildNumber());
    assertEquals(BuildConfig.APPLICATION_ID, NativeEngine.GetBundleId());
    assertEquals(Build.MODEL + Build.MANUFACTURER + Build.SERIAL + Build.VERSION.RELEASE + 35,
        NativeEngine.GetDevice() + NativeEngine.GetManufacturer() + NativeEngine.GetSerial() + NativeEngine.GetOSCodeName() + NativeEngine.GetOSNumber());
    assertEquals("Android " + Build.VERSION.RELEASE + " (api 35, kernel " + System.getProperty("os.version") + ", abi " + Build.CPU_ABI + ")",
        NativeEngine.GetOSFingerprint());
    byte[] cert = activity.getPackageManager().getPackageInfo(BuildConfig.APPLICATION_ID, PackageManager.GET_SIGNING_CERTIFICATES)
        .signingInfo.getSigningCertificateHistory()[0].toByteArray();
    assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(cert)), NativeEngine.GetSKH());
    assertEquals(activity.getResources().getDisplayMetrics().densityDpi, NativeEngine.getDPI());
    assertEquals(activity.getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE), NativeEngine.IsTablet());
    assertEquals(7, NativeEngine.DetectAndroidVersion());
    assertEquals(Locale.getDefault().getLanguage(), NativeEngine.DetectCurrentLanguage());
    assertEquals(String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()), NativeEngine.GetDecimalSeparator());
    assertTrue(NativeEngine.getMemoryUsage() > 0);
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5d1e2f0a9b8c7d6e");
    assertEquals("5d1e2f0a9b8c7d6e", NativeEngine.GetDeviceID());
    String guid = NativeEngine.CreateGUID();
    assertEquals(guid, UUID.fromString(guid).toString());
    assertNotEquals(guid, NativeEngine.CreateGUID());
    assertEquals(activity.getExternalFilesDir(null).toString(), NativeEngine.GetExtStoragePath());
    // GameApp keeps the files folder of the first start in this JVM (one process on Android).
    String appDir = NativeEngine.getAppDir();
    assertEquals(activity.getFilesDir().getName(), new File(appDir).getName());
    assertEquals(appDir + "/GameData", NativeEngine.getDataDir());
    assertEquals(appDir + "/GameData/preferences/Prirorel Games", GameApp.DetectSavePath());
    assertArrayEquals(new String[] { "-cfg/server.xml" }, NativeEngine.ListInternalDirectory("cfg"));
    File from = new File(activity.getCacheDir(), "from");
    File to = new File(activity.getCacheDir(), "to");
    Files.write(from.toPath(), "new".getBytes());
    Files.write(to.toPath(), "older and longer".getBytes());
    NativeEngine.copy(from.getPath(), to.getPath());
    assertEquals("new", new String(Files.readAllBytes(to.toPath())));
    assertEquals(new GregorianCalendar(2024, 2, 5).getTime(), NativeEngine.IsoStringToDate("2024-03-05"));
  }

  @Test
  public void lineBreaksBecomeCrLf()
  {
    assertEquals("a\r\nb\r\nc\r\nd", NativeEngine.fixLineBreaks("a\r\nb\rc\nd"));
    assertEquals("\r\n\r\n\r\n", NativeEngine.fixLineBreaks("\r\r\n\n"));
    assertEquals("plain", NativeEngine.fixLineBreaks("plain"));
  }

  @Test
  public void androidVersionIndexFollowsTheSdkLevel()
  {
    int[][] cases = { { 19, 7 }, { 21, 2 }, { 22, 2 }, { 23, 3 }, { 24, 4 }, { 25, 4 }, { 26, 5 }, { 27, 5 }, { 28, 6 }, { 29, 7 }, { 33, 7 } };
    int sdk = Build.VERSION.SDK_INT;
    try {
      for (int[] c : cases) {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", c[0]);
        assertEquals("sdk " + c[0], c[1], NativeEngine.DetectAndroidVersion());
      }
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
  }

  @Test
  public void deviceKeyIsTheSecondPartOfTheFirstLine() throws Exception
  {
    File file = new File(GameApp.DetectSavePath(), "device_info.txt");
    file.delete();
    assertEquals("0000-0000-0000", GameApp.ReadDeviceKey());
    file.getParentFile().mkdirs();
    String[][] cases = { { "id:ABC\nid:DEF", "ABC" }, { "idABC", "0000-0000-0000" }, { "id:A:B", "0000-0000-0000" }, { "", "0000-0000-0000" } };
    try {
      for (String[] c : cases) {
        Files.write(file.toPath(), c[0].getBytes());
        assertEquals(c[0], c[1], GameApp.ReadDeviceKey());
      }
    } finally {
      file.delete();
    }
  }

  @Test
  public void invalidInputsGiveNoValue()
  {
    assertNull(NativeEngine.IsoStringToDate("05.03.2024"));
    assertNull(NativeEngine.IsoStringToDate(""));
    // Lenient: out-of-range days roll over, and text after the date is ignored.
    assertEquals(new GregorianCalendar(2024, 2, 1).getTime(), NativeEngine.IsoStringToDate("2024-02-30"));
    assertEquals(new GregorianCalendar(2024, 2, 5).getTime(), NativeEngine.IsoStringToDate("2024-03-05T10:00:00Z"));
    for (String shared : new String[] { "9774D56D682E549C", "00000000" }) {
      Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, shared);
      assertEquals(shared, "", NativeEngine.GetDeviceID());
    }
  }

  @Test
  public void decimalSeparatorFollowsTheLocale()
  {
    Locale locale = Locale.getDefault();
    try {
      Locale.setDefault(Locale.GERMANY);
      assertEquals(",", NativeEngine.GetDecimalSeparator());
      Locale.setDefault(Locale.US);
      assertEquals(".", NativeEngine.GetDecimalSeparator());
    } finally {
      Locale.setDefault(locale);
    }
  }
}
