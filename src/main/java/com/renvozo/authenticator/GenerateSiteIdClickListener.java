package com.renvozo.authenticator;

import android.view.View;

final class GenerateSiteIdClickListener implements View.OnClickListener {

    final viewGenerateSiteId context;

    GenerateSiteIdClickListener(viewGenerateSiteId viewGenerateSiteId){
        context = viewGenerateSiteId;
    }

    @Override
    public final void onClick(View v) {
        UiFunctions.hideKeyboardSafely(context);
        switch(v.getId())
        {
            case R.id.action:
                UiFunctions.dialogInProgress.set(true);
                // Another view sharing R.id.action also reaches here but does nothing.
                if(v == context.actionButton) {
                    final String pin = context.pinInput.getText().toString();
                    if(!IwLibFunctions.isValidPinLength(pin)) {
                        UiFunctions.showNeutralDialog(context, context.getString(R.string.err_pinempty), null);
                        break;
                    }
                    // pinText carries the entered PIN to the handlers, and GenerateSiteIdHandler
                    // stores it on success.
                    context.pinText = pin;

                    UiFunctions.hideKeyboardIfFocused(context);
                    UiFunctions.showActionDialog(context, 6, context.startHandler);
                }
                break;
            default:
                break;
        }
    }
}
