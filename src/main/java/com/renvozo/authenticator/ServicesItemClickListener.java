package com.renvozo.authenticator;

import android.view.View;
import android.widget.AdapterView;

final class ServicesItemClickListener implements AdapterView.OnItemClickListener {
    final viewServices services;

    private ServicesItemClickListener(viewServices servicesView) {
        services = servicesView;
    }
    /**
     * The byte argument is ignored; it only gives this constructor a signature distinct from the
     * private one.
     */
    ServicesItemClickListener(viewServices servicesView, byte accessMarker) {
        this(servicesView);
    }

    public final void onItemClick(AdapterView<?> container, View v, int position, long id) {
        services.selectItem(position);
    }
}
