package com.renvozo.authenticator;

import android.view.View;

final class GenerateSiteIdResultClickListener implements View.OnClickListener {

    final viewGenerateSiteIdResult context;

    GenerateSiteIdResultClickListener(viewGenerateSiteIdResult viewGenerateSiteIdResult){
        context = viewGenerateSiteIdResult;
    }
   
    @Override
    public final void onClick(View v) {
        // Returning to the generator is handled entirely by the activity.
        context.returnToSiteIdGenerator();
    }
}
