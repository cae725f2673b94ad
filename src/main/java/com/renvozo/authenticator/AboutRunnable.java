package com.renvozo.authenticator;

final class AboutRunnable implements Runnable {
    final viewAbout about;

    AboutRunnable(final viewAbout activity) {
        super();
        this.about = activity;
    }

    /**
     * Closes the double-back window of viewAbout and keeps no state of its own.
     */
    public final void run() {
        this.about.backPressedOnce = false;
    }
}
