/*
 * Returns true only when the permission is already held. Otherwise it starts the system request
 * and returns false, and the answer arrives later in the activity's onRequestPermissionsResult
 * under requestCode, for example GlobalVar.CAMERA_REQUEST.
 */
package com.zentanix.androidekap;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Calisma zamani izinleri: izin verilmisse true doner, verilmemisse kullanicidan ister.
 */
public class Permissions {

    public static boolean checkPermissions(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }
}
