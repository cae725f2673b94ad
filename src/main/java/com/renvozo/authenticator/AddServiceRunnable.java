package com.renvozo.authenticator;

final class AddServiceRunnable implements Runnable {
    final viewAddService addService;

    AddServiceRunnable(final viewAddService activity) {
        this.addService = activity;
    }

    public final void run() {
        // Only forwards to viewAddService.access$800 and holds no other state.
        viewAddService.access$800(this.addService);
    }
}
