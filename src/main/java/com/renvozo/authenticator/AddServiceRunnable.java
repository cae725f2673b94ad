package com.renvozo.authenticator;

final class AddServiceRunnable implements Runnable {
    final viewAddService addService;

    AddServiceRunnable(final viewAddService activity) {
        this.addService = activity;
    }

    public final void run() {
        // Closes the double-back window and holds no other state.
        this.addService.exitPending = false;
    }
}
