package com.renvozo.authenticator;

import android.view.View;
import android.widget.AdapterView;

final class RegisterBioKeyItemClickListener implements AdapterView.OnItemClickListener {
    final viewRegisterBioKey activity;

    private RegisterBioKeyItemClickListener(viewRegisterBioKey registerBioKey) {
        activity = registerBioKey;
    }

    /**
     * The byte argument is ignored; it only gives this constructor a signature distinct from the
     * private one.
     */
    RegisterBioKeyItemClickListener(viewRegisterBioKey registerBioKey, byte accessMarker) {
        this(registerBioKey);
    }

    @Override
    public final void onItemClick(AdapterView<?> container, View v, int position, long id) {
        viewRegisterBioKey.selectItem(activity, position);
    }
}
