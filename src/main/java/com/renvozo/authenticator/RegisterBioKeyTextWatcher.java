package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

final class RegisterBioKeyTextWatcher implements TextWatcher {
    final viewRegisterBioKey activity;

    RegisterBioKeyTextWatcher(viewRegisterBioKey registerBioKey) {
        activity = registerBioKey;
    }

    /**
     * Any edit, including clearing the field, re-enables the button and restores its green style.
     * The other two callbacks are intentionally empty.
     */
    public final void afterTextChanged(Editable edit) {
        activity.actionButton.setEnabled(true);
        activity.actionButton.setBackgroundResource(R.drawable._green_button_style);
    }

    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
    }
}
