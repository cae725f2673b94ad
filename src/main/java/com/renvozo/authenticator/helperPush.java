package com.renvozo.authenticator;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.sql.Timestamp;

/**
 * The {@code helperPush} class registers the application for push notifications
 * and handles push token refreshes.
 *
 */
public class helperPush extends FirebaseInstanceIdService {
    /**
     * Static state shared by all callers. setActivity and setContext must run before any method
     * that uses activity or appContext, because only onTokenRefresh checks for null.
     */
    static Activity activity;
    static Context appContext;
    static String pushToken;

    static boolean registrationPending;
    /**
     * Guards checkPushInBackground. It is set by cancelBiokeyNotification and cleared in
     * checkPlayServicesAndRegister when no registration is started.
     */
    static boolean checkInProgress = false;
    static boolean forcePushRegister = false;
    static boolean cancelRequested = false;
    static boolean missingBiokey = false;
    static com.google.firebase.messaging.FirebaseMessaging firebaseMessaging;
    static boolean notCompliantBiokey = false;
    final static Handler timeoutHandler = new PushReturnHomeHandler();
    final static Handler checkPushHandler = new PushCheckHandler();
    private final static Handler registerHandler = new PushRegisterStartHandler();
    final static Handler resultHandler = new PushRegisterFinalizeHandler();

    public static void setActivity(Activity _activity) {
        activity = _activity;
    }


    /**
     * Saves the push ID and app version in application preferences.
     *
     * @param regId the registration ID
     */
    public static void saveRegistration(String regId) {
        // Preferences are read through activity while the version comes from appContext, so both
        // must already be set.
        SharedPreferences preferences = PreferencesHelper.getPreferences(activity);
        int appVersion = getAppVersion(appContext);
        UiFunctions.logDebug("helperPush - Saving regId on app version " + appVersion);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("registration_id", regId);
        editor.putInt("appVersion", appVersion);

        // Save the expiration time (one week from now)
        long expirationTime = System.currentTimeMillis() + 604800000L;
        // 604800000 ms = 7 × 24 × 3600 × 1000, one week. After this time getRegistrationId treats
        // the stored ID as absent.
        UiFunctions.logDebug("helperPush - Setting registration expiry time to " + new Timestamp(expirationTime));
        editor.putLong("onServerExpirationTimeMs", expirationTime);
        // apply writes to disk in the background, but later reads in this process see the new
        // values at once.
        editor.apply();

        // Delete old push ID from previous shared preferences
        preferences = activity.getSharedPreferences(activity.getClass().getSimpleName(), Context.MODE_PRIVATE);
        // The legacy store is named after the simple class name of the current activity, so only
        // that activity's old entries are removed.
        editor = preferences.edit();
        editor.remove("registration_id");
        editor.remove("onServerExpirationTimeMs");
        editor.apply();
    }

    /**
     * Cancels the pending push notification
     *
     * @param _alias the notification alias
     * @param _homeReturn whether the user returns to the home screen
     */
    public static void cancelNotification(String _alias, boolean _homeReturn) {
        UiFunctions.logDebug("helperPush cancelNotif");
        UiFunctions.logDebug("helperPush cancelling notification alias - " + _alias);
        UiFunctions.logDebug("helperPush cancelling homeReturn is " + _homeReturn);

        // Remove the notif from pending queue
        if (!_alias.isEmpty()) {
            // Reached only for a non-empty alias. A null alias fails on isEmpty before this point.
            UiFunctions.pendingActions.remove(_alias);
        }
        UiFunctions.logDebug("helperPush modalCount is " + UiFunctions.pendingActions.size());

        NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll also clears id 1, so every notification of the app goes, whatever the alias.
        mNotificationManager.cancel(1);
        mNotificationManager.cancelAll();

        // cancelRequested is set only here; PushReturnHomeHandler clears it once handed on.
        if (!_homeReturn) {
            cancelRequested = true;
        }

        dismissProgress();
        UiFunctions.logDebug("helperPush finish");
        activity.finish();

        // Schedules the timeout handler
        UiFunctions.logDebug("helperPush timeout " + timeoutHandler);
        UiFunctions.startBackgroundTask(UiFunctions.returnHomeDelay, timeoutHandler);
    }


    /**
     * Like cancelNotification, but stores both biokey flags in static fields and always sets
     * checkInProgress. That blocks checkPushInBackground until the flag is cleared.
     */
    public static void cancelBiokeyNotification(String _alias, boolean _missingBiokey, boolean _notCompliantBiokey) {
        UiFunctions.logDebug("helperPush cancelNotifBiokey");
        UiFunctions.logDebug("helperPush cancelling notification alias - " + _alias);
        UiFunctions.logDebug("helperPush cancelling _missingBiokey is " + _missingBiokey);
        UiFunctions.logDebug("helperPush cancelling _notCompliantBiokey is " + _notCompliantBiokey);

        // Remove the notif from pending queue
        if (!_alias.isEmpty()) {
            UiFunctions.pendingActions.remove(_alias);
        }
        UiFunctions.logDebug("helperPush modalCount is " + UiFunctions.pendingActions.size());

        // Marks a push check as in progress so no new check starts
        checkInProgress = true;

        missingBiokey = _missingBiokey;
        notCompliantBiokey = _notCompliantBiokey;

        NotificationManager mNotificationManager =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.cancel(1);
        mNotificationManager.cancelAll();

        dismissProgress();

        activity.finish();

        // Schedules the timeout handler
        UiFunctions.startBackgroundTask(UiFunctions.returnHomeDelay, timeoutHandler);
    }

    /**
     * Starts the push check in background unless one is already in progress.
     */
    public static void checkPushInBackground(boolean _forcePushRegister) {
        UiFunctions.logDebug("helperPush - checkPushInBackground");
        UiFunctions.logDebug("helperPush - checkPushInProgress is " + checkInProgress);
        UiFunctions.logDebug("helperPush - forcePushRegister is " + _forcePushRegister);

        // Stored even when the check is skipped, so it applies to the check that is already
        // running.
        forcePushRegister = _forcePushRegister;

        // This method only reads the flag and never sets it.
        if (checkInProgress) {
            UiFunctions.logDebug("helperPush - checkPush already in progress - Cancelling");
        } else {
            PushCheckTask task = new PushCheckTask();
            task.execute(null, null, null);
        }
    }

    /**
     * Checks if the push notification is still valid; cancels it otherwise.
     *
     * @param _ctx          the activity displaying the notification
     * @param _elapsedTime the notification age
     * @param _alias        the push alias
     * @return {@code false} if the notification age is over 60, {@code true} otherwise
     */
    public static boolean isAliasValid(Activity _ctx, long _elapsedTime, String _alias) {

        // Checks if the notification is not expired
        if (_elapsedTime > 60) {
            // An age of exactly 60 still counts as valid; only larger values expire. The unit is
            // whatever the caller passes.
            UiFunctions.logDebug("helperPush notification alias " + _alias + " is no longer valid");
            // For other activity types this stays true, so cancelNotification leaves
            // cancelRequested untouched.
            boolean _homeReturn = true;
            if (_ctx instanceof modalPushAuthenticate) {
                _homeReturn = ((modalPushAuthenticate) _ctx).homeReturn;
            } else if (_ctx instanceof modalPushActivate) {
                _homeReturn = ((modalPushActivate) _ctx).returnHome;
            }
            UiFunctions.logDebug("helperPush _homeReturn is " + _homeReturn);
            UiFunctions.logDebug("helperPush modalCount is " + UiFunctions.pendingActions.size());
            // Makes _ctx the activity that cancelNotification finishes.
            activity = _ctx;
            cancelNotification(_alias, _homeReturn);
            return false;
        }
        return true;
    }

    /**
     * Starts push registration on a background thread.
     */
    public static void registerPushInBackground(boolean _forceTokenRefresh) {
        UiFunctions.logDebug("helperPush - Starting push registration in background");
        RegistrationTask task = new RegistrationTask(_forceTokenRefresh);
        task.execute(null, null, null);
    }


    /**
     * Returns the stored push ID, falling back to the legacy per-activity store. Returns "" when
     * none is found or its expiry has passed.
     */
    public static String getRegistrationId() {
        // Getting push id

        UiFunctions.logDebug("--- getRegistration ID ---");
        String registrationId = PreferencesHelper
                .getPreferences(activity).getString("registration_id", "");
        if (registrationId.isEmpty()) {
            UiFunctions.logDebug(" Registration ID not found in application shared preferences");

            // Look for push registration id in previous shared preferences
            SharedPreferences previousPrefs = activity.getSharedPreferences(activity.getClass().getSimpleName(), Context.MODE_PRIVATE);
            registrationId = previousPrefs.getString("registration_id", "");

            if (registrationId.isEmpty()) {
                UiFunctions.logDebug("Registration ID not found in previous shared preferences");
                return "";
            }
        }

        // Gets the expiration time
        long expirationTime = PreferencesHelper
                .getPreferences(activity).getLong("onServerExpirationTimeMs", -1L);

        // Checks if the expiration time has passed
        if (System.currentTimeMillis() > expirationTime) {
            // Ask for registration again
            UiFunctions.logDebug("Push registration expired.");
            // The expiry always comes from the current store, even for an ID found in the legacy
            // one. A missing expiry reads as -1, so such an ID always counts as expired.
            return "";
        }

        UiFunctions.logDebug("Push registration ID is " + registrationId);
        return registrationId;
    }

    public static void setContext(Context _ctx) {
        appContext = _ctx;
    }

    /**
     * @param context application's context.
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked so callers need no handling; the app's own package is expected to
            // exist.
            throw new RuntimeException("helperPush - Could not get package name: " + e);
        }
    }

    /**
     * Register pushId to renvozo
     */
    static void registerPush(String _pushId) {
        // The token goes to the library before action 11 starts; the result arrives on
        // registerHandler.
        UiFunctions.logDebug("helperPush - starting register pushId to renvoZo");

        // Register the push ID to Authenticator Service
        IwLibFunctions.setPushToken(_pushId);
        IwLibFunctions.startAction(activity, 11, registerHandler);
    }

    /**
     * Checks Google Play Services, then registers for push when needed.
     * Without a push registration to do, leaves the unlock screen for the services.
     */
    static void checkPlayServicesAndRegister() {
        // Any result other than 0 counts as unavailable. The dialog is shown only when the second
        // check accepts that code.
        com.google.android.gms.common.GoogleApiAvailability playServices = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int resultCode = playServices.isGooglePlayServicesAvailable(appContext);
        boolean available;
        if (resultCode != 0) {
            if (playServices.isUserResolvableError(resultCode)) {
                playServices.getErrorDialog(activity, resultCode, 9000).show();
            }
            available = false;
        } else {
            available = true;
        }

        if (available) {
            // Registration is skipped only when a token is held and registration is not forced. A
            // null or empty token always registers.
            if (!forcePushRegister && !TextUtils.isEmpty(pushToken)) {
                UiFunctions.logDebug("helperPush - Push ID not empty or registration not forced. Bypassing pushRegister");
                // Ends the check so checkPushInBackground can start a new one.
                checkInProgress = false;
                // Exact class match: subclasses of modalUnlock are never redirected to the
                // services.
                if (activity.getClass() == modalUnlock.class && !((modalUnlock) activity).isResettingPin()) {
                    Intent intent = new Intent(appContext, viewServices.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            } else if (PreferencesHelper.getPreferences(activity).getBoolean("wantTorReceiveNotification", true)) {
                // The stored preference, true when unset, decides whether the token refresh is
                // forced.
                registerPushInBackground(true);
            } else {
                registerPushInBackground(false);
            }
        } else {
            UiFunctions.logDebug("helperPush - No valid Google Play Services APK found. Bypassing pushRegister");
            checkInProgress = false;
            if (activity.getClass() == modalUnlock.class && !((modalUnlock) activity).isResettingPin()) {
                Intent intent = new Intent(appContext, viewServices.class);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    private static void dismissProgress() {
        ProgressDialog dialog = new ProgressDialog(activity.getApplicationContext());
        dialog.dismiss();
    }

    @Override
    /* Called when token is refreshed in the Firebase.
     */
    public final void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        UiFunctions.logDebug("helperPush - Refreshed token: " + refreshedToken);

        // Without an activity the new token is only logged; it is neither kept nor registered.
        if (activity != null) {
            UiFunctions.logDebug("helperPush - Activity not null -- refresh the token");
            // getRegistrationId returns "" rather than null, so equals below is safe. An expired
            // ID therefore always differs from the new token.
            pushToken = getRegistrationId();

            // A token equal to the stored ID is not registered again.
            if (!pushToken.equals(refreshedToken)) {
                pushToken = refreshedToken;
                registerPush(refreshedToken);
            }
        } else {
            UiFunctions.logError("helperPush - Activity null -- refresh the token not done...");
        }
    }

}
