package com.renvozo.authenticator;

/**
 * Runnable that closes the double-back window of viewServices once posted for 3000 ms.
 */
final class ServicesRefreshTask implements Runnable {
    final viewServices services;

    ServicesRefreshTask(viewServices servicesView) {
        services = servicesView;
    }

    public void run() {
        services.exitPending = false;
    }
}
