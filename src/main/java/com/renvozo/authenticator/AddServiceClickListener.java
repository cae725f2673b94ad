/*
 * Handles clicks on the add-service screen. Every click is logged and hides the keyboard. For the
 * view with id action, it reads the typed code into viewAddService.code and then either reports an
 * empty code or starts action dialog 4.
 */
package com.renvozo.authenticator;

import android.view.View;

final class AddServiceClickListener implements View.OnClickListener {
    final viewAddService addService;

    AddServiceClickListener(final viewAddService activity) {
        super();
        this.addService = activity;
    }

    public final void onClick(final View v) {
        UiFunctions.logDebug("viewAddService onClick");
        UiFunctions.hideKeyboardSafely(this.addService);
        // A view with any other id gets only the log and the keyboard hide.
        switch (v.getId()) {
            case R.id.action: {
                // The flag is set before validation, and this method never clears it, so it is
                // still set when the empty-code dialog is shown.
                UiFunctions.dialogInProgress.set(true);

                // The code is written to the shared field even when it is empty;
                // AddServiceResultHandler later sends this field as the code extra.
                this.addService.code = this.addService.codeInput.getText().toString();
                if (!IwLibFunctions.isNonEmpty(this.addService.code)) {
                    UiFunctions.showNeutralDialog(this.addService, this.addService.getString(R.string.err_codeempty), null);
                } else {
                    // store the pending code
                    IwLibFunctions.setPendingCode(this.addService.code);

                    // The code is stored before dialog 4 starts, and its result arrives on
                    // startHandler.
                    UiFunctions.showActionDialog(this.addService, 4, this.addService.startHandler);
                }
                break;
            }
        }
    }
}
