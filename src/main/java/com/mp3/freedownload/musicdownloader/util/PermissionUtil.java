package com.mp3.freedownload.musicdownloader.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True when storage can be read and written. Otherwise asks for it with requestCode, whose
     * answer arrives in the activity's onRequestPermissionsResult, and returns false.
     */
    public static boolean checkStoragePermission(Activity activity, int requestCode) {
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, requestCode);
                return false;
            }
        }
        return true;
    }
}
