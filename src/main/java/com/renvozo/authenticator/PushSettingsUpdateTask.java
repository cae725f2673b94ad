package com.renvozo.authenticator;

/**
 * Runnable wrapper so viewPushSettings.access$700 can be posted or run later.
 */
final class PushSettingsUpdateTask implements Runnable {
    final viewPushSettings settings;

    PushSettingsUpdateTask(viewPushSettings pushSettings) {
        settings = pushSettings;
    }

    public void run() {
        viewPushSettings.access$700(settings);
    }
}
