/*
 * Holds at most one static wake lock: acquiring releases any earlier lock first and then takes a
 * full wake lock that wakes the screen. Releasing drops it and clears the reference, so a second
 * release does nothing.
 */
package com.renvozo.authenticator;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLockHelper
{

    public static void releaseWakeLock() {
        if(wakeLock != null) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    public static void acquireWakeLock( Context context ) {
        if(wakeLock != null) {
            wakeLock.release();
        }

        wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WakeLock");
        wakeLock.acquire();
    }

    private static android.os.PowerManager.WakeLock wakeLock;
}
