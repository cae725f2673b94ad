/*
 * Passes a list-row tap to the static modalUnlockResetPin.selectItem, with the screen and the row
 * position.
 */
package com.renvozo.authenticator;

import android.view.View;
import android.widget.AdapterView;

final class UnlockPinItemClickListener implements AdapterView.OnItemClickListener {

    final modalUnlockResetPin unlockPin;

    /**
     * This constructor is private and is reached only through the constructor that takes a byte
     * and ignores it, so other classes must pass that extra argument.
     */
    private UnlockPinItemClickListener(final modalUnlockResetPin unlockPin) {
        super();
        this.unlockPin = unlockPin;
    }

    UnlockPinItemClickListener(final modalUnlockResetPin unlockPin, final byte unused) {
        this(unlockPin);
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long rowId) {
        modalUnlockResetPin.selectItem(this.unlockPin, position);
    }
}
