package com.renvozo.authenticator;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Evaluates the result of the fingerprint authentication process and notifies the listeners
 */
final class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

    final FingerprintAuthenticator authenticator;

    FingerprintCallback(FingerprintAuthenticator pAuthenticator) {
        this.authenticator = pAuthenticator;
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        // Errors only reach the base class, and no listener is told.
        super.onAuthenticationError(errorCode, errString);
    }

    @Override
    public final void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        // A rejected finger goes to failureListener; this is skipped when no listener is set.
        if (this.authenticator.failureListener != null) this.authenticator.failureListener.execute();
    }

    @Override
    public final void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // Help hints are not forwarded either.
        super.onAuthenticationHelp(helpCode, helpString);
    }

    @Override
    public final void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        // Success notifies authListener only, and only when one is set.
        if (this.authenticator.authListener != null) this.authenticator.authListener.onDone();
    }
}
