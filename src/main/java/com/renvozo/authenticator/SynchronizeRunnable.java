package com.renvozo.authenticator;

/**
 * Runnable used to start synchronization.
 *
 */
final class SynchronizeRunnable implements Runnable {
    /**
     * Reference to the {@code viewSynchronize} object.
     */
    final viewSynchronize synchronize;

    /**
     * Creates a new {@code SynchronizeRunnable} object.
     */
    SynchronizeRunnable(viewSynchronize activity) {
        synchronize = activity;
    }

    @Override
    public final void run() {
        // startSync runs on whichever thread runs this runnable.
        synchronize.startSync();
    }

}
