/*
 * Static checks for Android version and fingerprint readiness that share no state, so a caller
 * combines them itself. The typical order is version, then hardware, permission and enrolled
 * prints.
 */
package com.brinelio;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class BiometricHelper {
    public static boolean isPieOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Both fingerprint checks go through the androidx compat manager, which reports what the
     * device's fingerprint service says.
     */
    public static boolean isFingerprintHardwareDetected(Context context) {
        return (androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context)).isHardwareDetected();
    }

    public static boolean hasEnrolledFingerprints(Context context) {
        return androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    public static boolean hasFingerprintPermission(Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
