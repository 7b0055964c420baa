/*
 * Requests the WRITE_EXTERNAL_STORAGE runtime permission on the main thread and reports the
 * outcome to MainActivity.mSingleton as granted, denied or cancelled. RequestAdsPermissions starts
 * the flow and may show a detailed explanation dialog before the system request. Results come back
 * through HandleRequestPermissionsResult (the system permission callback) and HandleActivityResult
 * (return from the app settings screen). Both feed HandlePermissionsRequestResult. Two fields
 * carry state across these callbacks: whether a request is pending, and whether the explanation
 * dialog came before the request. All dialog text comes from NativeEngine.GetLocalizedString keys.
 */
package com.prirorel.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

class AdPermissionsManager
{
    /**
     * Returns false unconditionally, so both result handlers negate it and pass true to
     * HandlePermissionsRequestResult.
     */
    public boolean ShouldRequestAdsPermissions() {
        return false;
    }

    /**
     * May be called from any thread; dialogs and the permission request need the main thread, so
     * calls from other threads are posted through runOnUiThread on MainActivity.mSingleton.
     */
    public void RequestAdsPermissions() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Log.i(Consts.LogTag,"Debug: Run on This Thread SyncRequestAdsPermissions") ;
            SyncRequestAdsPermissions();
        } else {
            Log.i(Consts.LogTag,"Debug: Run on Ui Thread SyncRequestAdsPermissions") ;
            MainActivity.mSingleton.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(Consts.LogTag,"Debug: Running SyncRequestAdsPermissions") ;
                    SyncRequestAdsPermissions();
                }
            });
        }
    }

    /**
     * The rationale check is stored in the field before anything is shown, so the later denial
     * handling knows whether this detailed dialog preceded the system request; OK proceeds to the
     * request, the negative button reports cancellation.
     */
    private void SyncRequestAdsPermissions() {
        mShouldShowRequestPermissionRationale = ShouldShowRequestPermissionRationale();

        if (mShouldShowRequestPermissionRationale) {
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.mSingleton)
                .setTitle(NativeEngine.GetLocalizedString("ads_permissions_storage_detailed_title"))
                .setMessage(NativeEngine.GetLocalizedString("ads_permissions_storage_detailed_message"))
                .setPositiveButton(
                    NativeEngine.GetLocalizedString("ads_permissions_storage_detailed_ok")
                    , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DoPermissionsRequest();
                    }
                })
                .setNegativeButton(
                    NativeEngine.GetLocalizedString("ads_permissions_storage_detailed_cancel")
                    , new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity.mSingleton.HandleAdPermissionsRequestCancelled();
                    }
                })
                .create();

            // Dismissing with back or an outside touch does not fire the negative button, so this
            // listener reports the same cancellation.
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    MainActivity.mSingleton.HandleAdPermissionsRequestCancelled();
                }
            });

            alertDialog.show();
        }
        else DoPermissionsRequest();
    }

    /**
     * Called when the app details settings screen, opened from the blocked dialog, returns;
     * resultCode and data are not examined, and any other request code is ignored.
     */
    public void HandleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PERMISSION_SETTING)
        {
            HandlePermissionsRequestResult(!ShouldRequestAdsPermissions());
        }
    }

    /**
     * Returns true only when it consumed the callback, meaning a matching code while a request is
     * pending; a matching code with nothing pending returns false. grantResults is not read, since
     * the outcome comes from ShouldRequestAdsPermissions.
     */
    public boolean HandleRequestPermissionsResult(int requestCode, String permissions[],
        int[] grantResults)
    {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE)
        {
            if (!mWriteExtStorageRequestPending)
                return false;
            if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE)
                mWriteExtStorageRequestPending = false;

            if (!mWriteExtStorageRequestPending)
            {
                HandlePermissionsRequestResult(!ShouldRequestAdsPermissions());
            }
            return true;
        }

        return false;
    }

    /**
     * Does nothing when the permission is already granted, so in that case no system callback
     * arrives and nothing is reported from here.
     */
    private void DoPermissionsRequest() {
        if (!HasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            mWriteExtStorageRequestPending = true;
            ActivityCompat.requestPermissions(MainActivity.mSingleton,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}
                , WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    private boolean HasPermission(String permissionString) {
        return ContextCompat.checkSelfPermission(MainActivity.mSingleton, permissionString)
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks the system only while the permission is missing; once it is granted this returns false.
     */
    private boolean ShouldShowRequestPermissionRationale() {
        boolean result = false;

        if (!HasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            result |= ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.mSingleton
                , "android.permission.WRITE_EXTERNAL_STORAGE");
        }

        return result;
    }

    /**
     * Chooses the outcome path. Granted is reported directly. On denial with a rationale available
     * now or shown earlier, denial is reported, with a brief notice only if the detailed dialog
     * was not shown first. When the system offers no rationale at all, the blocked dialog points
     * the user to the app's settings.
     */
    private void HandlePermissionsRequestResult(boolean result)
    {
        if (result)
        {
            MainActivity.mSingleton.HandleAdPermissionsGranted();
        }
        else
        {
            if (mShouldShowRequestPermissionRationale || ShouldShowRequestPermissionRationale())
            {
                if (!mShouldShowRequestPermissionRationale) {
                    new AlertDialog.Builder(MainActivity.mSingleton)
                        .setMessage(NativeEngine.GetLocalizedString("ads_permissions_storage_brief_message"))
                        .setPositiveButton(
                            NativeEngine.GetLocalizedString("ads_permissions_storage_brief_ok")
                            , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The OK button only closes the notice; show does not block, so
                                // the denial below is reported at once.
                                return;
                            }
                        }).create().show();
                }

                MainActivity.mSingleton.HandleAdPermissionsDenied();
            }
            else
            {
                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.mSingleton)
                    .setTitle(NativeEngine.GetLocalizedString("ads_permissions_storage_blocked_title"))
                    .setMessage(NativeEngine.GetLocalizedString("ads_permissions_storage_blocked_message"))
                    .setPositiveButton(
                        NativeEngine.GetLocalizedString("ads_permissions_storage_blocked_ok")
                        , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            );
                            // A "package" URI built from MainActivity.mPackageName selects this
                            // app's details page; its return arrives in HandleActivityResult under
                            // REQUEST_PERMISSION_SETTING.
                            intent.setData(Uri.fromParts("package", MainActivity.mPackageName, null));
                            MainActivity.mSingleton.startActivityForResult(intent,
                                REQUEST_PERMISSION_SETTING);
                        }
                    }).setNegativeButton(
                        NativeEngine.GetLocalizedString("ads_permissions_storage_blocked_cancel")
                        , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.mSingleton.HandleAdPermissionsRequestCancelled();
                        }
                    }).create();

                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MainActivity.mSingleton.HandleAdPermissionsRequestCancelled();
                    }
                });

                alertDialog.show();
            }
        }
    }

    /**
     * Set just before requestPermissions and cleared when the matching callback arrives; callbacks
     * arriving while it is false are left unhandled.
     */
    private boolean mWriteExtStorageRequestPending = false;
    /**
     * Last result of ShouldShowRequestPermissionRationale taken in SyncRequestAdsPermissions, that
     * is, whether the detailed dialog was shown before the request.
     */
    private boolean mShouldShowRequestPermissionRationale = false;

    /**
     * Request codes that tell the settings-screen return (10801) apart from the permission
     * callback (101).
     */
    private static int REQUEST_PERMISSION_SETTING = 10801;
    private static int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 101;
}
