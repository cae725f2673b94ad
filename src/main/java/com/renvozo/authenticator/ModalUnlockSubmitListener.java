/*
 * Submit handler for the unlock code. It hides the keyboard and marks a dialog in progress, then
 * shows an empty-code message or stores the code as pending and starts an action dialog answered
 * by unlockHandler.
 */
package com.renvozo.authenticator;

import android.view.View;
import android.widget.TextView;

final class ModalUnlockSubmitListener implements View.OnClickListener {

    final modalUnlock owner;

    ModalUnlockSubmitListener(modalUnlock owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {

        UiFunctions.hideKeyboardSafely(this.owner);
        // The in-progress flag is set before either branch, so it is set even when only the
        // empty-code message appears.
        UiFunctions.dialogInProgress.set(true);

        TextView codeField = (TextView) this.owner
                .findViewById(R.id.code);
        String code = codeField.getText().toString();

        if (IwLibFunctions.isNonEmpty(code) == false) {
            UiFunctions.showNeutralDialog(this.owner,
                    this.owner.getString(R.string.err_codeempty),
                    null);
        }
        else {
            IwLibFunctions.setPendingCode(code);
            UiFunctions.showActionDialog(this.owner,
                    5,
                    this.owner.unlockHandler);
        }
    }

}
