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
            // Done on the PIN field accepts, so the empty-PIN check of submit applies
            this.owner.pinChoice = 1;
            // Push acceptance is recorded before submit saves the PIN and starts the task.
            IwLibFunctions.setAcceptPush(true);
            this.owner.submit();
        }
        // Returning false keeps the default handling, also for Done.
        return false;
    }
}
