/*
 * Runnable that opens iwMainActivity from the splash activity and then finishes the splash, so the
 * back key cannot return to it.
 */
package com.renvozo.authenticator;

import android.content.Intent;

final class OpenMainRunnable implements Runnable {

    final iwSplashActivity splashActivity;

    OpenMainRunnable(iwSplashActivity splashActivity) {
        this.splashActivity = splashActivity;
    }

    @Override
    public final void run() {
        Intent intent = new Intent(splashActivity, iwMainActivity.class);
        splashActivity.startActivity(intent);
        splashActivity.finish();
    }

}
