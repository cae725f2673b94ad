package com.renvozo.authenticator;

final class GenerateSiteIdRunnable implements Runnable {

    final viewGenerateSiteId context;

    GenerateSiteIdRunnable(viewGenerateSiteId context){
        this.context = context;
    }

    @Override
    public final void run() {
        // Runs the delay callback through the activity's static method.
        viewGenerateSiteId.onDelayElapsed(context);
    }
}
