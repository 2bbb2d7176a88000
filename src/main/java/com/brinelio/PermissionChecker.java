/*
 * Reports whether the app currently holds the READ_PHONE_STATE runtime permission, returning true
 * only when the check says granted.
 */
package com.brinelio;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {

    public static boolean hasPhoneStatePermission(Context context) {
        String perm = "android.permission.READ_PHONE_STATE";
        return ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
    }

}
