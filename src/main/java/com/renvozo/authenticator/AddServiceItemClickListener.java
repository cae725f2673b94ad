/*
 * Routes a list-row tap to viewAddService.selectItem with the row position; the row view and id
 * are ignored.
 */
package com.renvozo.authenticator;

import android.view.View;
import android.widget.AdapterView;

final class AddServiceItemClickListener implements AdapterView.OnItemClickListener {
    final viewAddService addService;

    /**
     * This constructor is private, so instances come only through the byte constructor, which
     * discards its argument.
     */
    private AddServiceItemClickListener(final viewAddService activity) {
        this.addService = activity;
    }

    AddServiceItemClickListener(final viewAddService activity, final byte unused) {
        this(activity);
    }

    public final void onItemClick(final AdapterView<?> parent, final View arg1, final int position, final long id) {
        this.addService.selectItem(position);
    }
}
