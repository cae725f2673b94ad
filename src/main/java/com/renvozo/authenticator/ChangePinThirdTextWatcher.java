/*
 * This is the confirm-PIN watcher of three. Editing the confirm field sets confirmPinValid, and
 * the change button is enabled once the old-PIN and new-PIN watchers have set theirs as well.
 */
package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

final class ChangePinThirdTextWatcher implements TextWatcher {
    final viewChangePin changePin;

    ChangePinThirdTextWatcher(final viewChangePin activity) {
        super();
        this.changePin = activity;
    }

    public final void afterTextChanged(final Editable s) {
        // confirmPinValid is marked first, so the flags below reflect this edit.
        this.changePin.confirmPinValid = true;
        // Example: if the confirm field is edited last, all three flags are true and the button is
        // enabled here. The flags never return to false here, so emptying a field does not disable
        // the button.
        if (this.changePin.newPinValid && this.changePin.oldPinValid) {
            this.changePin.changeButton.setEnabled(true);
            this.changePin.changeButton.setBackgroundResource(R.drawable._green_button_style);
        }
    }

    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    public final void onTextChanged(final CharSequence s, final int i, final int d, final int i1) {
    }
}
