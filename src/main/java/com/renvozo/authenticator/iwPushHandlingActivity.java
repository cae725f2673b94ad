package com.renvozo.authenticator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

/**
 * Handles one push request (authenticate or activate) for the service named by the "servid" extra.
 */
public class iwPushHandlingActivity extends Activity {
    String action;
    Context appContext;
    final Handler authenticateHandler = new PushAuthenticateHandler(this);
    boolean hasFingerprint = false;
    public boolean homeReturn = true;
    iwPushHandlingActivity thisActivity;
    final Handler startHandler = new PushStartHandler(this);
    String alias;
    String pushContext;
    String serviceId;
    private int serviceIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        UiFunctions.logDebug("iwPushHandlingActivity - onCreate");
        super.onCreate(savedInstanceState);
        thisActivity = this;
        hasFingerprint = PreferencesHelper.getPreferences(this).getBoolean("hasFingerprint", false);
        Intent intent = getIntent();
        serviceId = intent.getStringExtra("servid");
        alias = intent.getStringExtra("alias");
        action = intent.getStringExtra("action");
        if (intent.getStringExtra("context") != null) {
            pushContext = intent.getStringExtra("context");
        } else {
            pushContext = "";
        }
        homeReturn = intent.getBooleanExtra("homeReturn", true);
        // Only one screen per alias at a time. A second push for an alias already in
        // pendingActions just finishes.
        if (UiFunctions.pendingActions.contains(alias)) {
            UiFunctions.logDebug(new StringBuilder("iwPushHandlingActivity - app already handling this transaction for alias ").append(alias).toString());
            finish();
            return;
        }
        UiFunctions.logDebug(new StringBuilder("iwPushHandlingActivity - onCreate servid is ").append(serviceId).toString());
        UiFunctions.logDebug(new StringBuilder("iwPushHandlingActivity - onCreate action is ").append(action).toString());
        UiFunctions.logDebug(new StringBuilder("iwPushHandlingActivity - onCreate alias is ").append(alias).toString());
        UiFunctions.logDebug(new StringBuilder("iwPushHandlingActivity - onCreate pushContext is ").append(pushContext).toString());
        UiFunctions.logDebug(new StringBuilder("iwPushHandlingActivity - onCreate homeReturn is ").append(homeReturn).toString());
        if (UiFunctions.tokenManager != null) {
            UiFunctions.pendingActions.add(alias);
            serviceIndex = 0;
            while (serviceIndex < UiFunctions.tokenManager.getServiceCount()) {
                UiFunctions.logDebug("iwPushHandlingActivity - onCreate Here");
                // Service ids match case-insensitively. A null serviceId never matches.
                if (serviceId != null && serviceId.compareToIgnoreCase(UiFunctions.tokenManager.getSessionId(serviceIndex)) == 0) {
                    break;
                }
                serviceIndex++;
            }
            appContext = getApplicationContext();
            // When nothing matches, the rank equals the service count. For example, with 3
            // services and no match the rank is 3.
            IwLibFunctions.setServiceRank(serviceIndex);
            runOnUiThread(new PushActionRunnable(this));
            return;
        }
        // Without a token manager, the request goes through the main activity, which initializes
        // the library and forwards the extras back. The alias is not yet pending, so the screen it
        // comes back to opens. homeReturn is not passed, so the main activity defaults it to true.
        Intent intent2 = new Intent(this, iwMainActivity.class);
        intent2.putExtra("alias", alias);
        intent2.putExtra("servid", serviceId);
        intent2.putExtra("action", action);
        intent2.putExtra("context", pushContext);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        UiFunctions.logDebug("iwPushHandlingActivity - onResume");
        super.onResume();
        // Resources and the token manager can be missing on resume, so both are recreated on
        // demand.
        if (UiFunctions.getResources() == null) {
            UiFunctions.updateResources(this);
        }
        if (UiFunctions.tokenManager == null) {
            UiFunctions.logDebug("iwPushHandlingActivity - onResume iwUiFunctions.iw == null");
            IwLibFunctions.init(this);
        }
    }
}
