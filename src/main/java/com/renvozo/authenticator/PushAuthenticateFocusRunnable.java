package com.renvozo.authenticator;

/**
 * Posted 200 ms after focusPinInput has set up the PIN field: focuses it and shows the keyboard.
 */
final class PushAuthenticateFocusRunnable implements Runnable {

    final modalPushAuthenticate owner;

    PushAuthenticateFocusRunnable(modalPushAuthenticate owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void run() {

        UiFunctions.showKeyboard(this.owner, this.owner.pinInput);
    }

}
