/*
 * Returns true only when the permission is already granted. Otherwise it starts the system request
 * and returns false at once. The user's answer arrives later in the activity's permission
 * callback, so false means "asked, wait", not "denied".
 */
package com.Evralix.MakeMeSlimPhotoEditor.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks a runtime permission and asks for it when missing. The request codes are the ones
 * MainActivity.onRequestPermissionsResult handles: 101 for storage, 102 for the camera.
 */
public class PermissionsUtility {

    private static PermissionsUtility instance;

    public static PermissionsUtility getInstance() {
        if (instance == null)
            instance = new PermissionsUtility();
        return instance;
    }

    public boolean checkStoragePermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, 101);
    }

    public boolean checkCameraPermission(Activity activity) {
        return checkPermission(activity, Manifest.permission.CAMERA, 102);
    }

    private boolean checkPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        // Asks again on every call that finds the permission missing. If the user chose not to be
        // asked again, the system answers denied without showing a dialog.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
