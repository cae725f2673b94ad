package com.renvozo.authenticator;

/**
 * Runnable that closes the double-back window of viewRegisterBioKey once posted for 3000 ms.
 */
final class RegisterBioKeyUpdateTask implements Runnable {
    final viewRegisterBioKey activity;

    RegisterBioKeyUpdateTask(viewRegisterBioKey registerBioKey) {
        activity = registerBioKey;
    }

    public void run() {
        viewRegisterBioKey.clearExitPending(activity);
    }
}
