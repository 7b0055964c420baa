// Stand-in for the VK SDK: the SHA-1 fingerprints of a package's signing certificates, from the package manager.
package com.vk.api.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import java.security.MessageDigest;

/**
 * Returns one uppercase-hex SHA-1 digest per signing certificate, read through signingInfo from
 * Android P and the legacy signatures field before; a lookup or digest failure yields null.
 */
public class VKUtils {
    public static String[] getCertificateFingerprint(Context context, String packageName) {
        Log.i("VK", "getCertificateFingerprint " + packageName);
        try {
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo != null ? info.signingInfo.getApkContentsSigners() : null;
            } else {
                signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            }
            if (signatures == null) {
                return null;
            }
            String[] fingerprints = new String[signatures.length];
            for (int i = 0; i < signatures.length; i++) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("SHA-1").digest(signatures[i].toByteArray())) {
                    hex.append(String.format("%02X", b));
                }
                fingerprints[i] = hex.toString();
            }
            return fingerprints;
        } catch (Exception e) {
            Log.e("VK", "getCertificateFingerprint: " + e);
            return null;
        }
    }
}
