package com.renvozo.authenticator;

final class GenerateSiteIdRunnable implements Runnable {

    final viewGenerateSiteId context;

    GenerateSiteIdRunnable(viewGenerateSiteId context){
        this.context = context;
    }

    @Override
    public final void run() {
        // Closes the double-back window once the delay has elapsed.
        context.exitPending = false;
    }
}
