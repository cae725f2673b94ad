package com.renvozo.authenticator;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

final class TokenResetTask implements Runnable {
    final PushSwitchListener parent;

    TokenResetTask(PushSwitchListener listener) {
        parent = listener;
    }

    /**
     * Runs off the UI thread. An IOException is only printed, so a failure has no other effect.
     */
    public void run() {
        try {
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
