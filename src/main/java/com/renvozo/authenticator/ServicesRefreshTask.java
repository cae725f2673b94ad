package com.renvozo.authenticator;

/**
 * Runnable wrapper so viewServices.access$1700 can be posted or run later.
 */
final class ServicesRefreshTask implements Runnable {
    final viewServices services;

    ServicesRefreshTask(viewServices servicesView) {
        services = servicesView;
    }

    public void run() {
        viewServices.access$1700(services);
    }
}
