package com.renvozo.authenticator;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Handles the result code of the push check and routes to the pending push, activation, unlock or
 * normal startup.
 */
final class PushCheckHandler extends Handler {
    PushCheckHandler() {
    }

    @Override
    public final void handleMessage(Message msg) {
        int result = msg.getData().getInt("error");
        UiFunctions.logDebug(new StringBuilder("helperPush - Check push result is: ").append(result).toString());
        long pushblocked = UiFunctions.tokenManager.getBlockedFlag();
        UiFunctions.logDebug(new StringBuilder("helperPush - is blocked is ").append(pushblocked).toString());
        helperPush.firebaseMessaging = com.google.firebase.messaging.FirebaseMessaging.getInstance();
        helperPush.pushToken = helperPush.getRegistrationId();
        // When the saved registration id differs from the current FCM token, the registration is
        // updated before any routing, as the user chose push on or off.
        if (!helperPush.pushToken.equals(FirebaseInstanceId.getInstance().getToken())) {
            UiFunctions.logDebug("helperPush - RegID different from FCM token ");
            helperPush.registerPushInBackground(PreferencesHelper.getPreferences(helperPush.activity).getBoolean("wantTorReceiveNotification", true));
        }
        UiFunctions.logDebug(new StringBuilder("helperPush - regId is ").append(helperPush.pushToken).toString());
        // The pending setup action is reset for every result code.
        IwLibFunctions.lastSetupAction.getAndSet(0);
        Intent intent;
        if (result == 0) {
            String servid = Integer.toString(IwLibFunctions.getServiceIdAt(IwLibFunctions.getPushServiceRank()));
            String alias = IwLibFunctions.getPushAlias();
            String action = IwLibFunctions.getPushAction();
            String userdata = IwLibFunctions.getPushContext();
            // An empty action means no push is pending, so startup continues normally.
            if (action.length() != 0) {
                UiFunctions.logDebug(new StringBuilder("helperPush - Check push returned push pending for action: ").append(action).toString());
                intent = new Intent(helperPush.appContext, iwPushHandlingActivity.class);
                if (UiFunctions.getServicesActivity() != null) {
                    intent.putExtra("homeReturn", true);
                } else {
                    intent.putExtra("homeReturn", false);
                }
                intent.putExtra("servid", servid);
                intent.putExtra("action", action);
                intent.putExtra("alias", alias);
                intent.putExtra("context", userdata);
                // The "pinmode" extra is added only when the PIN mode is 0.
                if (IwLibFunctions.getPinMode() == 0) {
                    intent.putExtra("pinmode", 0);
                }
                helperPush.checkInProgress = false;
                helperPush.activity.startActivity(intent);
                helperPush.activity.finish();
                return;
            }
            UiFunctions.logDebug("helperPush - Could not retrieve pending push action - Continue");
            helperPush.checkPlayServicesAndRegister();
        } else if (result == 9) {
            // Code 9 clears preferences and restarts activation.
            PreferencesHelper.resetPreferences(helperPush.activity);
            helperPush.checkInProgress = false;
            intent = new Intent(helperPush.appContext, modalActivation.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            helperPush.activity.startActivity(intent);
            helperPush.activity.finish();
        } else if (result == 7 || (result == 1 && pushblocked != 0)) {
            helperPush.checkInProgress = false;
            // When the current activity is already the unlock screen, nothing is relaunched.
            if (helperPush.activity.getClass() != modalUnlock.class) {
                intent = new Intent(helperPush.appContext, modalUnlock.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                helperPush.activity.startActivity(intent);
                helperPush.activity.finish();
            }
        } else if (result == 1) {
            helperPush.checkInProgress = false;
        } else if (result == 14) {
            helperPush.checkInProgress = false;
        } else if (result == 999) {
            helperPush.checkPlayServicesAndRegister();
        }
    }
}
