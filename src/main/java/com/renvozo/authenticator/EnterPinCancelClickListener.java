package com.renvozo.authenticator;

import android.view.View;

/**
 * Called when the {@code cancel} button is clicked.
 *
 * @see viewSynchronizeEnterPin
 */
final class EnterPinCancelClickListener implements View.OnClickListener {
    /**
     * Reference to the {@code viewSynchronizeEnterPin} object.
     */
    final viewSynchronizeEnterPin enterPin;

    /**
     * Creates a new {@code EnterPinCancelClickListener} object.
     */
    EnterPinCancelClickListener(viewSynchronizeEnterPin activity) {
        enterPin = activity;
    }

    /**
     * Sets no PIN in the library and starts no action.
     */
    @Override
    public final void onClick(View pView) {
        // Returns to the services without doing any sync
        enterPin.goToServices();
    }

}
