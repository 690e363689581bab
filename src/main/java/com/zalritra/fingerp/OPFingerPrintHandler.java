package com.zalritra.fingerp;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

/**
 * Tells whether fingerprint login can be offered on this device
 */
@TargetApi(Build.VERSION_CODES.M)
public class OPFingerPrintHandler {

    private static final int FINGERPRINT_READY = 0;
    private static final int NO_FINGERPRINT_HARDWARE = 1;
    private static final int KEYGUARD_NOT_SECURE = 2;
    private static final int NO_ENROLLED_FINGERPRINT = 3;

    /**
     * @return 0 when the device has a fingerprint sensor, a secure lock screen and an enrolled fingerprint
     */
    public int checkForFingerPrint(Context context) {
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            return NO_FINGERPRINT_HARDWARE;
        }
        if (!keyguardManager.isKeyguardSecure()) {
            return KEYGUARD_NOT_SECURE;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {
            return NO_ENROLLED_FINGERPRINT;
        }
        return FINGERPRINT_READY;
    }
}
