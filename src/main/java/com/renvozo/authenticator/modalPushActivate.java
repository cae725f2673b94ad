/*
 * Screen where the user accepts or rejects a push request for a service, with an optional PIN.
 * onStart reads the intent extras, records the first start time in seconds and looks up the
 * service's index in tokenManager. It shows or hides the PIN field according to pinmode. Each
 * resume, click and touch re-checks through helperPush.isAliasValid that the request is still
 * valid for the elapsed time. Once a check fails, the notification is cancelled and input stops.
 * Accepting or rejecting stores the choice and PIN, then runs action 90, whose result goes to
 * handler.
 */
package com.renvozo.authenticator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * PUSH acknowledge UI
 */
@SuppressLint("Registered")
@SuppressWarnings("deprecation")
public class modalPushActivate extends AppCompatActivity implements View.OnClickListener {
    /*
    UI
     */
    private EditText pinInput;
    private TextView pinLabel;
    private Button yesButton;
    private Button noButton;
    private TextView messageText;
    private LinearLayout contentLayout;

    /*
    Intent args
     */
    private int serviceIndex = 0;
    /**
     * 0 means no choice yet, 1 means accept and 2 means reject; submit requires a PIN only when
     * the value is 1.
     */
    int pinChoice = 0;

    /**
     * The intent default is 1. A value of 1 shows the PIN field and 0 hides it; any other value
     * leaves the field visible without the editor listener.
     */
    private int pinMode;

    /**
     * Passed to helperPush.cancelNotification when the request is no longer valid.
     */
    public boolean returnHome = true;
    /*
    VAR
     */
    Context appContext;
    /**
     * Set to this activity in onCreate so the code below can use it as the Activity.
     */
    Activity activity;
    String serviceId;
    String alias;
    /*
    LOCKS
     */
    private boolean authorized = true;
    /**
     * Seconds since the epoch, set only once, so restarts keep the original creation time.
     */
    private long startTimestamp;
    final Handler handler = new PushResultHandler(this);
    String action;
    private Toolbar toolbar;
    private ActionBar actionBar;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UiFunctions.logDebug("modalPushAct onCreate");

        activity = this;

        setContentView(R.layout.modal_pushactivate);

        toolbar = (Toolbar) findViewById(R.id.toolbarUI);
        contentLayout = (LinearLayout) findViewById(R.id.main_content);
        pinLabel = (TextView) findViewById(R.id.lbpin);
        pinInput = (EditText) findViewById(R.id.pin);
        messageText = (TextView) findViewById(R.id.msgConfirm);

        yesButton = (Button) findViewById(R.id.buttonYes);
        noButton = (Button) findViewById(R.id.buttonNo);

        //hides keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onStart() {
        super.onStart();

        appContext = getApplicationContext();

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.push_act_title));
        }

        Intent intent = getIntent();

        // Re-read on every onStart, so the fields follow the intent that started the activity.
        serviceId = intent.getStringExtra("servid");
        alias = intent.getStringExtra("alias");
        action = intent.getStringExtra("action");
        pinMode = intent.getIntExtra("pinmode", 1);
        returnHome = intent.getBooleanExtra("homeReturn", true);

        //clear it
        intent.removeExtra("action");

        // Logs how many actions are waiting in UiFunctions.pendingActions.
        UiFunctions.logDebug("modalPushAct modalCount is " + UiFunctions.pendingActions.size());

        //creation time, compared later to check if the request is still valid
        if (startTimestamp == 0) {
            // For example, 1700000000123 ms becomes 1700000000 seconds after integer division.
            startTimestamp = System.currentTimeMillis() / 1000L;
        }
        UiFunctions.logDebug("modalPushAct create timestamp is " + startTimestamp);

        //save in helper
        IwLibFunctions.setAlias(alias);

        serviceIndex = 0;
        // Linear search for the session whose id equals serviceId, ignoring case. With no match,
        // or a null serviceId, the loop ends at getServiceCount(); for 3 services that index is 3.
        while (serviceIndex < UiFunctions.tokenManager.getServiceCount()) {
            //find service index based on which service was used
            if (serviceId != null && serviceId.compareToIgnoreCase(UiFunctions.tokenManager.getSessionId(serviceIndex)) == 0) {
                break;
            }

            serviceIndex++;
        }

        //set service index in helper
        IwLibFunctions.setServiceRank(serviceIndex);

        pinLabel.setText(getString(R.string.lbl_enter_pin));

        // The service name is read after setServiceRank, so it reflects the index just found.
        messageText.setText(activity.getString(R.string.push_act_label, IwLibFunctions.getServiceName()));

        yesButton.setText(R.string.yes_command);
        noButton.setText(R.string.no_command);

        UiFunctions.setHideKeyboardOnDone(this, pinInput);

        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);

        contentLayout.setOnTouchListener(new PushActivateTouchListener(this));

        // With a PIN, the editor listener can submit from the keyboard, and a runnable gets this
        // activity after 200 ms.
        if (pinMode == 1L) {
            UiFunctions.setHideKeyboardOnDone(this, pinInput);
            pinInput.setOnEditorActionListener(new PushActivateEditorActionListener(this));

            //after 200 ms
            new Handler().postDelayed(new PushActivateRunnable(this), 200);
        }
        //no PIN
        else if (pinMode == 0L) {
            // Without a PIN, the label and field are removed from the layout and submit skips the
            // length check.
            pinLabel.setVisibility(View.GONE);
            pinInput.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        UiFunctions.logDebug("modalPushAct onResume");

        // Once a check fails, authorized stays false, so later resumes neither re-check nor force
        // the keyboard.
        if (authorized) {
            authorized = checkAuthorization();

            //IF authorized
            if (authorized) {
                //force keyboard
                UiFunctions.toggleKeyboard(activity);
            }
        }
    }

    /**
     * Check if action is authorized or not
     */
    private boolean checkAuthorization() {
        // The elapsed time in seconds since startTimestamp is passed to helperPush.isAliasValid.
        // For example, a start at 1000 and a resume at 1045 give 45.
        long nowTs = System.currentTimeMillis() / 1000L;
        UiFunctions.logDebug("modalPushAuth resume timestamp is " + nowTs);

        long elapsedTime = nowTs - startTimestamp;
        UiFunctions.logDebug("modalPushAuth elapsedTime since creation is " + elapsedTime);

        authorized = helperPush.isAliasValid(this, elapsedTime, alias);

        // An invalid request cancels its notification, passing returnHome from the intent.
        if (!authorized) {
            helperPush.cancelNotification(alias, returnHome);
        }

        return authorized;
    }

    /*
    SUBMIT
     */
    public final void submit() {
        // Set before the PIN check; the short-PIN path returns with the flag still set for the
        // dialog.
        UiFunctions.dialogInProgress.set(true);

        String pin = pinInput.getText().toString();

        //check pin input if it's enabled
        if (pinMode == 1L) {
            // The PIN length is enforced only when accepting, so rejecting works with an empty
            // field.
            if (pinChoice == 1) {
                if (!IwLibFunctions.isValidPinLength(pin)) {
                    String msg = getString(R.string.err_pinempty);
                    UiFunctions.showNeutralDialog(this, msg, null);
                    return;
                }

            }

        }

        //save pin
        IwLibFunctions.setPin(pin);

        UiFunctions.showActionDialog(activity, 90, handler);
    }

    /**
     * For accept or reject
     */
    @Override
    public void onClick(View v) {
        //check if authorized
        authorized = checkAuthorization();

        // Each click re-checks validity first; an expired request ignores both buttons, and other
        // view ids do nothing.
        if (authorized) {
            switch (v.getId()) {
                case R.id.buttonYes:
                    pinChoice = 1;

                    UiFunctions.hideKeyboardIfFocused(this);

                    IwLibFunctions.setAcceptPush(true);

                    submit();

                    break;

                case R.id.buttonNo:
                    pinChoice = 2;

                    UiFunctions.hideKeyboardIfFocused(this);

                    IwLibFunctions.setAcceptPush(false);

                    submit();

                    break;
            }
        }
    }

    public final void dismissProgress() {
        ProgressDialog progress = new ProgressDialog(activity.getApplicationContext());
        progress.dismiss();
    }

    /**
     * Re-checks the authorization on each touch while still authorized
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionevent) {
        // super is called first so views still receive the touch; its return value is replaced by
        // the authorization result.
        super.dispatchTouchEvent(motionevent);

        if (authorized) {
            UiFunctions.logDebug("modalPushAuth dispatchTouchEvent");
            // Each touch while authorized runs the check again and may cancel the notification.
            return checkAuthorization();
        } else {
            // Once unauthorized, every touch is reported as handled without another check.
            return true;
        }
    }
}
