package com.renvozo.authenticator;

final class ChangePinRunnable implements Runnable {
    final viewChangePin changePin;

    ChangePinRunnable(final viewChangePin activity) {
        super();
        this.changePin = activity;
    }

    public final void run() {
        // Closes the double-back window and holds no other state.
        this.changePin.exitPending = false;
    }
}
