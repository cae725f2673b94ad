package com.renvozo.authenticator;

final class ChangePinRunnable implements Runnable {
    final viewChangePin changePin;

    ChangePinRunnable(final viewChangePin activity) {
        super();
        this.changePin = activity;
    }

    public final void run() {
        // Only forwards to viewChangePin.access$1900 and holds no other state.
        viewChangePin.access$1900(this.changePin);
    }
}
