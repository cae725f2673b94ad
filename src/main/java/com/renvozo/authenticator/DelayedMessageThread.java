package com.renvozo.authenticator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Thread sending a delayed message to a handler
 */
final class DelayedMessageThread extends Thread {
    /**
     * This is in milliseconds and goes straight to Thread.sleep. A negative delay makes sleep
     * throw; that is caught below, so the message goes out at once.
     */
    int delayMillis;
    Handler handler;

    DelayedMessageThread(int pDelay, Handler pHandler) {
        this.delayMillis = pDelay;
        this.handler     = pHandler;
    }

    /**
     * Waits for the requested amount of time and then sends a message with error code 0 to the handler
     */
    @Override
    public final void run() {
        try {
            Thread.sleep(this.delayMillis);
        } catch (Exception ex) {
            UiFunctions.logException("iwUiFunctions", "Thread Interrupted: " + ex.getMessage(), ex);
        }

        Message result = this.handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("error", 0);
        result.setData(b);
        this.handler.sendMessage(result);
    }
}
