/*
 * Screen where the user enters an existing PIN during activation. The activity itself is the
 * action button's click listener: onClick checks the PIN length, stores the PIN and runs action
 * 10, whose result goes to handler. onStart sets up the title, label, button state, watcher and
 * listeners. onStop removes the watcher and clears the shared dialog flag. Back needs two presses,
 * and the second finishes the screen while exitArmed is set.
 */
package com.renvozo.authenticator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressLint("Registered")
@SuppressWarnings("deprecation")
public class modalActivationEnterPin extends AppCompatActivity implements View.OnClickListener {
    /*
    UI
     */
    Button actionButton;
    /**
     * Filled in onStart with the old-PIN label text.
     */
    private TextView oldPinLabel;
    private EditText oldPinInput;
    private EnterPinTextWatcher oldPinWatcher;
    private LinearLayout contentLayout;
    /*
    intern
     */
    boolean exitArmed = false;

    /*
    Handler
     */
    final Handler handler = new EnterPinResultHandler(this);
    private Toolbar toolbar;
    private ActionBar actionBar;

    //opens the main screen and forces the push registration
    static void startMainActivity(modalActivationEnterPin pin) {
        // Starts the main activity with forcePushRegister set, then closes the tracked activities.
        Intent intent = new Intent(pin, iwMainActivity.class);
        intent.putExtra("forcePushRegister", true);
        pin.startActivity(intent);
        UiFunctions.closeActivities();
    }

    @Override
    public void onBackPressed() {
        // The first press only shows the hint and arms exit; a later press while armed finishes
        // the activity.
        if (exitArmed) {
            finish();
        } else {
            UiFunctions.showBackButtonHint(this);
            exitArmed = true;

            final Handler refreshHandler = new Handler();
            final Runnable refresh = new EnterPinRunnable(modalActivationEnterPin.this);
            refreshHandler.postDelayed(refresh, 3000);
        }
    }

    /*
    SUBMIT
     */
    @Override
    public void onClick(View arg0) {
        // The keyboard is hidden first so the dialog shown next is not covered by it.
        UiFunctions.hideKeyboardSafely(this);

        // Set before validation; the length-error path returns with the flag still set for the
        // dialog.
        UiFunctions.dialogInProgress.set(true);

        String oldpin = oldPinInput.getText().toString();

        // Only length is checked here; any further checks happen in action 10.
        if (!IwLibFunctions.isValidPinLength(oldpin)) {
            UiFunctions.showNeutralDialog(this, getString(R.string.err_pinempty), null);
            return;
        }

        // Stored globally before the action starts so action 10 can read it.
        IwLibFunctions.setPin(oldpin);

        UiFunctions.hideKeyboardIfFocused(this);

        // Same action number as the new-PIN screen, with this screen's own result handler.
        UiFunctions.showActionDialog(this, 10, handler);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("CutPasteId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modal_activation_enterpin);

        // Registers this instance with UiFunctions before the views are looked up.
        UiFunctions.setEnterPinActivity(this);
        contentLayout = (LinearLayout) findViewById(R.id.main_content);

        oldPinInput = (EditText) findViewById(R.id.pin);
        oldPinLabel = (TextView) findViewById(R.id.lbpin);

        actionButton = (Button) findViewById(R.id.action);
        toolbar = (Toolbar) findViewById(R.id.toolbarUI);
    }

    @Override
    protected void onStart() {
        super.onStart();

        setSupportActionBar(toolbar);
        // getSupportActionBar can be null, so the title is set only when it exists.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.lbl_activation_title));
        }

        oldPinLabel.setText(getString(R.string.lbl_pin_old));

        actionButton.setText(getString(R.string.continue_command));
        //show keyboard
        UiFunctions.showKeyboard(this, oldPinInput);

        //disable button if empty
        if (oldPinInput.getText().toString().isEmpty()) {
            // The button is disabled only when the field is empty at start; the watcher updates it
            // afterwards.
            actionButton.setEnabled(false);
            actionButton.setBackgroundResource(R.drawable._grey_button_style);
        } else {
            actionButton.setEnabled(true);
            actionButton.setBackgroundResource(R.drawable._green_button_style);
        }

        // Kept in a field so onStop removes the same instance and watchers do not pile up across
        // restarts.
        oldPinWatcher = new EnterPinTextWatcher(this);
        oldPinInput.addTextChangedListener(oldPinWatcher);

        UiFunctions.setHideKeyboardOnDone(this, oldPinInput);

        //OLD PIN INPUT
        oldPinInput.setOnEditorActionListener(new EnterPinEditorActionListener(this));

        contentLayout.setOnTouchListener(new EnterPinTouchListener(this));

        // Clicks on the action button go to this activity's onClick.
        actionButton.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        // Clears the shared dialog flag and removes the watcher added in onStart.
        UiFunctions.dialogInProgress.set(false);
        oldPinInput.removeTextChangedListener(oldPinWatcher);
        super.onStop();
    }
}
