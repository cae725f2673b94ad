package com.renvozo.authenticator;

import android.text.Editable;
import android.text.TextWatcher;

final class OtpEnterPinTextWatcher implements TextWatcher {

    final viewOtpEnterPin context;

    OtpEnterPinTextWatcher(viewOtpEnterPin viewOtpEnterPin){
        context = viewOtpEnterPin;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2){}

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2){}

    @Override
    public final void afterTextChanged(Editable editable){
        // Any edit enables the button and turns it green, even one that empties the field;
        // emptiness is checked on submit.
        context.actionButton.setEnabled(true);
        context.actionButton.setBackgroundResource(R.drawable._green_button_style);
    }

}
