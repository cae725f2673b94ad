package com.renvozo.authenticator;

/**
 * Runnable wrapper so viewRegisterBioKey.access$1700 can be posted or run later.
 */
final class RegisterBioKeyUpdateTask implements Runnable {
    final viewRegisterBioKey activity;

    RegisterBioKeyUpdateTask(viewRegisterBioKey registerBioKey) {
        activity = registerBioKey;
    }

    public void run() {
        viewRegisterBioKey.access$1700(activity);
    }
}
