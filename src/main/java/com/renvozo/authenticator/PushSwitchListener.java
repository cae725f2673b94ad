package com.renvozo.authenticator;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class PushSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final viewPushSettings settings;

    PushSwitchListener(viewPushSettings pushSettings) {
        settings = pushSettings;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only the push switch is handled; any other button sharing this listener is ignored.
        if (compoundButton.getId() == R.id.push_setting_switch) {
            UiFunctions.logDebug("viewPushSettings - switch_compat is " + isChecked);

            SharedPreferences.Editor editor = PreferencesHelper.getPreferences(settings).edit();

            // Reads the switch itself rather than isChecked; both agree when the change comes from
            // this switch. Readers of "wantTorReceiveNotification" must use exactly this spelling.
            if (settings.pushSwitch.isChecked()) {
                helperPush.registerPushInBackground(true);
                settings.pushLabel.setText(settings.getString(R.string.push_notifications_enabled));
                settings.pushInfo.setText(settings.getString(R.string.push_notifications_enabled_info));
                editor.putBoolean("wantTorReceiveNotification", true);
                editor.apply();
            }
            else {
                helperPush.registerPushInBackground(false);
                settings.pushLabel.setText(settings.getString(R.string.push_notifications_disabled));
                settings.pushInfo.setText(settings.getString(R.string.push_notifications_disabled_info));
                editor.putBoolean("wantTorReceiveNotification", false);
                editor.apply();

                // Only disabling starts TokenResetTask, on its own thread so the UI thread never
                // waits for it.
                final Thread threadReset = new Thread(new TokenResetTask(this));
                threadReset.start();
            }
        }
    }
}
