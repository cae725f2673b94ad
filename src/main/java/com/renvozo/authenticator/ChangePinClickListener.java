package com.renvozo.authenticator;

import android.view.View;

/**
 * Validates the change-PIN form and, only if every check passes, starts action 7 with handlerOne.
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
                final String pin50     = context.oldPinInput.getText().toString();
                final String newPin    = context.newPinInput.getText().toString();
                final String confirmPin50= context.confirmPinInput.getText().toString();

                // Checks run in this order. The first failure shows its dialog and stops, and
                // nothing is sent.
                if(!IwLibFunctions.isValidPinLength(pin50)) {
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
                if(!IwLibFunctions.isValidPinLength(confirmPin50) || newPin.compareTo(confirmPin50) != 0) {
                    UiFunctions.showNeutralDialog(context, context.getString(R.string.err_pindiff), null);
                    break;
                }

                if(pin50.compareTo(newPin)==0) {
                    UiFunctions.showNeutralDialog(context, context.getString(R.string.err_newpinsameoldpin), null);
                    break;
                }
                // serviceCode carries the PIN typed as current and serviceName the new one to the
                // result handlers.
                context.serviceCode = pin50;
                context.serviceName = newPin;

                UiFunctions.hideKeyboardIfFocused(context);
                UiFunctions.showActionDialog(context, 7, context.handlerOne);
                break;
            default:
                break;
        }
    }
}
