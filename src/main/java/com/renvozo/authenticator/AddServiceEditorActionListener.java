package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.widget.TextView;

final class AddServiceEditorActionListener implements TextView.OnEditorActionListener {

    final viewAddService addService;

    AddServiceEditorActionListener(final viewAddService activity) {
        super();
        this.addService = activity;
    }

    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // 6 and 5 are IME_ACTION_DONE and IME_ACTION_NEXT. Both submit as a button tap would.
        if (actionId == 6 || actionId == 5) {
            this.addService.actionButton.performClick();
        }
        // Returning false leaves the default editor handling in place.
        return false;
    }
}
