/*
 * Runnable that, when run, cancels the notification for the owner's alias through helperPush,
 * passing the owner's homeReturn along.
 */
package com.renvozo.authenticator;

final class PushAuthenticateAliasRunnable implements
        Runnable {

    final modalPushAuthenticate owner;

    PushAuthenticateAliasRunnable(modalPushAuthenticate owner) {

        super();
        this.owner = owner;
    }

    @Override
    public final void run() {


        helperPush.cancelNotification(this.owner.alias,
                this.owner.homeReturn);
    }

}
