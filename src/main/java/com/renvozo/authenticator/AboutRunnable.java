package com.renvozo.authenticator;

final class AboutRunnable implements Runnable {
    final viewAbout about;

    AboutRunnable(final viewAbout activity) {
        super();
        this.about = activity;
    }

    /**
     * Only forwards to viewAbout.access$400 and keeps no state of its own.
     */
    public final void run() {
        viewAbout.access$400(this.about);
    }
}
