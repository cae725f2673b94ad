package com.renvozo.authenticator;

import android.view.View;

/**
 * Validates the change-PIN form and, only if every check passes, starts action 7 with startHandler.
 */
final class ChangePinClickListener implements View.OnClickListener {

    final viewChangePin context;

    ChangePinClickListener(viewChangePin viewChangePin){
        context = viewChangePin;
    }

    @Override
    public final void onClick(View v) {
        UiFunctions.hideKeyboardSafely(context);
        switch(v.getId())
        {
            case R.id.action:
                UiFunctions.dialogInProgress.set(true);
                final String oldPin    = context.oldPinInput.getText().toString();
                final String newPin    = context.newPinInput.getText().toString();
                final String confirmPin = context.confirmPinInput.getText().toString();

                // Checks run in this order. The first failure shows its dialog and stops, and
                // nothing is sent.
                if(!IwLibFunctions.isValidPinLength(oldPin)) {
                    UiFunctions.showNeutralDialog(context, context.getString(R.string.err_pinempty), null);
                    break;
                }

                if(!IwLibFunctions.isValidPinLength(newPin)) {
                    UiFunctions.showNeutralDialog(context, context.getString(R.string.err_newpinempty), null);
                    break;
                }

                if(!IwLibFunctions.isValidPin(newPin)) {
                    UiFunctions.showNeutralDialog(context, context.getString(R.string.err_pin_format), null);
                    break;
                }

                // An empty confirmation counts as a mismatch. compareTo here means exact,
                // case-sensitive equality.
                if(!IwLibFunctions.isValidPinLength(confirmPin) || newPin.compareTo(confirmPin) != 0) {
                    UiFunctions.showNeutralDialog(context, context.getString(R.string.err_pindiff), null);
                    break;
                }

                if(oldPin.compareTo(newPin)==0) {
                    UiFunctions.showNeutralDialog(context, context.getString(R.string.err_newpinsameoldpin), null);
                    break;
                }
                // oldPin carries the PIN typed as current and newPin the new one to the
                // result handlers.
                context.oldPin = oldPin;
                context.newPin = newPin;

                UiFunctions.hideKeyboardIfFocused(context);
                UiFunctions.showActionDialog(context, 7, context.startHandler);
                break;
            default:
                break;
        }
    }
}
