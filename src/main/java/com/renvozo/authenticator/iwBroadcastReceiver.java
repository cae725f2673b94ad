package com.renvozo.authenticator;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives push messages and turns each one into a notification, and into an activity launch when
 * an action is present.
 */
public class iwBroadcastReceiver extends FirebaseMessagingService {
    private String serviceId;
    private String action;
    private String alias;
    private String serviceName;
    private String context;

    /**
     * The fields start empty so the checks on action and serviceName further down never see null.
     */
    public iwBroadcastReceiver() {
        serviceId = "";
        action = "";
        alias = "";
        serviceName = "";
        context = "";
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        UiFunctions.logDebug("iwBroadcastReceiver - onReceive");
        WakeLockHelper.acquireWakeLock(getApplicationContext());
        // The fields are instance state. When the payload is empty, they keep the values from an
        // earlier message on this service instance.
        if (message.getData().size() > 0 || !message.getData().isEmpty()) {
            UiFunctions.logDebug(new StringBuilder("iwBroadcastReceiver - Message data payload: ").append(message.getData()).toString());
            Map map = message.getData();
            // serviceid, action, alias and serviceName must be present or toString() throws. Only
            // context is optional.
            serviceId = map.get("serviceid").toString();
            action = map.get("action").toString();
            alias = map.get("alias").toString();
            serviceName = map.get("serviceName").toString();
            if (map.get("context") != null) {
                context = map.get("context").toString();
            } else {
                context = "";
            }
        }
        Intent intent;
        UiFunctions.logDebug("iwBroadcastReceiver - sendNotification");
        String body = "";
        String title = "";
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        UiFunctions.logDebug(new StringBuilder("Lib Started is ").append(UiFunctions.isTokenManagerReady()).toString());
        // When the token manager is ready, the push screen opens directly. Otherwise the main
        // activity initializes first and then forwards the action.
        if (UiFunctions.isTokenManagerReady()) {
            intent = new Intent(getApplicationContext(), iwPushHandlingActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), iwMainActivity.class);
        }
        // An empty action adds no extras and starts no activity, but a notification is still
        // posted, with an empty title and body.
        if (action.length() != 0 || !action.isEmpty()) {
            if (action.equals("authenticate")) {
                title = getString(R.string.IW_title_push_authenticate_request);
                // Only authenticate requests carry the push context to the next screen.
                intent.putExtra("context", context);
                if (!serviceName.isEmpty()) {
                    body = getString(R.string.IW_body_push_authenticate_request, serviceName);
                } else {
                    body = getString(R.string.IW_push_unknown_service_authenticate_request);
                }
            } else if (action.equals("activate")) {
                title = getString(R.string.IW_title_push_activate_request);
                if (!serviceName.isEmpty()) {
                    body = getString(R.string.IW_body_push_activate_request, serviceName);
                } else {
                    body = getString(R.string.IW_push_unknown_service_activate_request);
                }
            }
            intent.putExtra("alias", alias);
            intent.putExtra("servid", serviceId);
            // homeReturn tells the push screen whether a services screen already exists to return
            // to.
            if (UiFunctions.getServicesActivity() != null) {
                intent.putExtra("homeReturn", true);
            } else {
                intent.putExtra("homeReturn", false);
            }
            intent.putExtra("action", action);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The request code changes each second, so notifications built in different seconds get
        // different PendingIntents.
        int requestCode = ((int) System.currentTimeMillis()) / 1000;
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(getApplicationContext())
                .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.push_icon : R.drawable.appicon91).setContentTitle(title).setContentText(body);
        // all default alerts, plus the lights flag
        builder.setDefaults(Notification.DEFAULT_ALL);
        // The notification id is always 1, so a new push replaces any notification still shown.
        notificationManager.notify(1, builder.setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(body)).setContentIntent(pendingIntent).build());
        if (action.length() != 0 || !action.isEmpty()) {
            UiFunctions.logDebug(new StringBuilder("iwBroadcastReceiver - start activity for action: ").append(action).append(" - alias ").append(alias).toString());
            getApplicationContext().startActivity(intent);
        }
        WakeLockHelper.releaseWakeLock();
    }

    @Override
    public final void onDeletedMessages() {
        UiFunctions.logError("iwBroadcastReceiver - onDeletedMessages: ");
        super.onDeletedMessages();
    }

    @Override
    public final void onSendError(String str, Exception exception) {
        UiFunctions.logException("iwBroadcastReceiver", "iwBroadcastReceiver - onSendError ", exception);
        super.onSendError(str, exception);
    }
}
