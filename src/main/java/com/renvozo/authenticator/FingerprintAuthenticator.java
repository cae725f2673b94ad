package com.renvozo.authenticator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Helper class for managing authentication using the fingerprint scanner.
 */
public final class FingerprintAuthenticator {

    // Custom listeners that can handle each type of fingerprint event
    ReadyCallback authListener;
    ActionCallback failureListener;

    // The authentication callback from the operating system
    private FingerprintManager.AuthenticationCallback authCallback;

    private CancellationSignal cancelSignal;

    private Context context;

    public FingerprintAuthenticator(Context context) {

        this.context = context;

        // Create the authentication callback that can later be passed into the authenticate call
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below M the callback stays null, and FingerprintManager only exists from M on, so
            // authenticate must not be reached on older releases.
            this.authCallback = new FingerprintCallback(this);
        }
    }

    public final void cancel() {
        if (cancelSignal != null) {
            cancelSignal.cancel();

            // Cleared so a second cancel() does nothing until authenticate() creates a new signal.
            cancelSignal = null;
        }
    }

    /**
     * Listen for fingerprints if the fingerprint permission is granted.
     * The result is reported to the authentication callback.
     */
    public final void authenticate(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject crypto) {
        // Always create a new cancellation signal. Cancellation signals cannot be reused so if one is canceled, the FingerprintAuthenticator
        // would never be able to listen again.
        cancelSignal = new CancellationSignal();

        // Without the permission nothing is started and no listener is ever called, yet the new
        // signal is still kept, so cancel() stays harmless.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, android.Manifest.permission.USE_FINGERPRINT) ==
                PackageManager.PERMISSION_GRANTED) {
            fingerprintManager.authenticate(crypto, cancelSignal, 0, authCallback, null);
        }
    }

    public final void setFailureListener(ActionCallback failureListener) {
        this.failureListener = failureListener;
    }

    public final void setAuthListener(ReadyCallback authListener) {
        this.authListener = authListener;
    }
}
