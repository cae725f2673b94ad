package com.renvozo.authenticator;

import android.view.View;
import android.widget.AdapterView;

final class PushSettingsItemClickListener implements AdapterView.OnItemClickListener {
    final viewPushSettings settings;

    private PushSettingsItemClickListener(viewPushSettings pushSettings) {
        settings = pushSettings;
    }
    /**
     * The byte argument is ignored; it only gives this constructor a signature distinct from the
     * private one.
     */
    PushSettingsItemClickListener(viewPushSettings pushSettings, byte accessMarker) {
        this(pushSettings);
    }
    @Override
    public final void onItemClick(AdapterView<?> container, View v, int position, long id) {
        settings.selectItem(position);
    }
}
