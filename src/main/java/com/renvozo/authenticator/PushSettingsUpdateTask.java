package com.renvozo.authenticator;

/**
 * Runnable that closes the double-back window of viewPushSettings once posted for 3000 ms.
 */
final class PushSettingsUpdateTask implements Runnable {
    final viewPushSettings settings;

    PushSettingsUpdateTask(viewPushSettings pushSettings) {
        settings = pushSettings;
    }

    public void run() {
        settings.exitPending = false;
    }
}
