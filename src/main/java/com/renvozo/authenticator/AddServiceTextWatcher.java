/*
 * Enables actionButton and gives it the green style after every change to the watched text.
 * Nothing here ever disables it again.
 */
package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

final class AddServiceTextWatcher implements TextWatcher {
    final viewAddService addService;

    AddServiceTextWatcher(final viewAddService activity) {
        super();
        this.addService = activity;
    }

    public final void afterTextChanged(final Editable s) {
        // An edit back to empty also enables the button; the empty case is caught by the
        // isNonEmpty check in AddServiceClickListener.
        this.addService.actionButton.setEnabled(true);
        this.addService.actionButton.setBackgroundResource(R.drawable._green_button_style);
    }

    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    public final void onTextChanged(final CharSequence s, final int i, final int d, final int i1) {
    }
}
