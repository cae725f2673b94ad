package com.renvozo.authenticator;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Listen for editor action on the PIN edit box to start activation
 */
final class PushActivateEditorActionListener implements TextView.OnEditorActionListener {
    final modalPushActivate owner;

    PushActivateEditorActionListener(modalPushActivate pOwner) {
        this.owner = pOwner;
    }

    @Override
    public final boolean onEditorAction(final TextView iView, final int iAction, final KeyEvent iEvent) {
        if (iAction == EditorInfo.IME_ACTION_DONE) {
            // save the PIN value prior to starting the registration task
            this.owner.savePinValue();
            // Push acceptance is recorded after the PIN is saved and before submit starts the
            // task.
            PushPreferences.setAcceptPush(true);
            this.owner.submit();
        }
        // Returning false keeps the default handling, also for Done.
        return false;
    }
}
