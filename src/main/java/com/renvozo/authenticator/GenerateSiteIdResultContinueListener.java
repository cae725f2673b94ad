package com.renvozo.authenticator;

import android.content.Intent;
import android.view.View;

final class GenerateSiteIdResultContinueListener implements View.OnClickListener {

    final viewGenerateSiteIdResult context;

    GenerateSiteIdResultContinueListener(viewGenerateSiteIdResult viewGenerateSiteIdResult){
        context = viewGenerateSiteIdResult;
    }

    @Override
    public final void onClick(View v) {
        UiFunctions.dialogInProgress.set(true);
        final Intent intent = new Intent(context, viewServices.class);
        context.startActivity(intent);
        // Finishing after the start keeps Back from returning to this result screen.
        context.finish();
    }
}
