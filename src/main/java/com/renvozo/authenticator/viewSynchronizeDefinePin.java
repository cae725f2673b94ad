/*
 * Lets the user define a PIN before synchronising. The screen reads a PIN and its confirmation,
 * and validatePin checks them in order. A PIN that passes is stored with IwLibFunctions.setPin and
 * action 20 starts, answered by successHandler. The text watchers and listeners are attached in
 * onStart and the two watchers are removed in onStop, so each visible period has exactly one pair.
 * Back and the services path both go through openServices, which replaces this screen with
 * viewServices.
 */
package com.renvozo.authenticator;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class viewSynchronizeDefinePin extends AppCompatActivity {

    viewSynchronizeDefinePin self;

    private Toolbar toolbar;
    private ActionBar actionBar;
    private LinearLayout mainContent;
    Button actionButton;
    private TextView subtitle;
    EditText pinField;
    EditText confirmPinField;
    /**
     * Kept as fields so onStop can remove the same watcher objects onStart added; without them
     * every restart would stack another watcher on each field.
     */
    private TextWatcher pinWatcher, confirmPinWatcher;
    private TextView newPinLabel;
    private TextView confirmPinLabel;

    /**
     * Holds the last PIN text read by validatePin, including text that then failed validation.
     */
    String pin = "";
    /**
     * pinSaved and pinConfirmed are reset to false in each onStart and set to true by the watchers
     * on any edit of the matching field.
     */
    boolean pinSaved;
    boolean pinConfirmed;

    /**
     * Answer to action 20: shows the sync result, which leads to the services list; 190 and
     * sync errors restart with action 2.
     */
    final Handler successHandler = new DefinePinHandler(this);

    /**
     * Answer to action 2: with a PIN already entered, stores it and runs action 20 again.
     */
    final Handler startHandler = new SynchronizeDefinePinStartHandler(this);


    /**
     * viewServices is started with NO_HISTORY and the CLEAR flags (CLEAR_TASK only from API 16),
     * then finish() closes this screen, so it does not stay behind the services list.
     */
    final void openServices() {
        Intent intent = new Intent(this, viewServices.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }

    /**
     * Action 20 routes to successHandler, which reports the sync and opens the services list.
     */
    final void startSyncWithPin() {
        UiFunctions.showActionDialog(this, 20, successHandler);
    }

    /**
     * Action 2 is answered by startHandler, which by its own comment stores the entered PIN and
     * runs action 20 again.
     */
    void confirmSync() {
        UiFunctions.showActionDialog(this, 2, startHandler);
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: PIN length, then PIN
     * format, then confirmation. Only a PIN that passes all three is stored.
     */
    protected final void validatePin() {

        // Set before any dialog can open; onStop sets it back to false.
        UiFunctions.dialogInProgress.set(true);

        pin = this.pinField.getText().toString();
        String confirm = this.confirmPinField.getText().toString();

        if (!IwLibFunctions.isValidPinLength(pin))
        {
            UiFunctions.showNeutralDialog(this, getString(R.string.err_pinempty), null);

        } else
        if (!IwLibFunctions.isValidPin(pin)) {

            UiFunctions.showNeutralDialog(this, getString(R.string.err_pin_format), null);

        } else
        if (!IwLibFunctions.isValidPinLength(confirm) || (pin.compareTo(confirm) != 0)) {

            UiFunctions.showNeutralDialog(this, getString(R.string.err_pindiff), null);

        } else {

            // The PIN is stored before action 20 starts, so the sync runs with it.
            IwLibFunctions.setPin(pin);

            startSyncWithPin();
        }
    }

    /**
     * Called when the back button was clicked
     */
	@Override
	public void onBackPressed() {

		// Back never returns to the previous screen; it always opens the services list and closes
		// this one.
		openServices();
	}

	/**
	 * This method is called when device configuration change occurred
	 *
	 * @param  newConfig The configuration of the new screen orientation
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	/**
     * Called when the activity is first created
     *
     * @param savedInstanceState
     *            If the activity is being re-initialized after previous
     *            shutdown then this Bundle contains the most recent data
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Reference to the current activity
        self = this;

        // Specify the layout to be used to display the view
        setContentView(R.layout.view_synchronize_definepin);

        // Set up the toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbarUI);
        mainContent = (LinearLayout) findViewById(R.id.main_content);
        subtitle = (TextView) findViewById(R.id.definePinSubtitle);
        pinField = (EditText) findViewById(R.id.pin2);
        confirmPinField = (EditText) findViewById(R.id.pin3);
        newPinLabel = (TextView) findViewById(R.id.lbpin2);
        confirmPinLabel = (TextView) findViewById(R.id.lbpin3);
        actionButton = (Button) findViewById(R.id.action);
    }

    /**
     * Called when the Activity is resumed
     */
    @Override
    protected void onResume() {
		super.onResume();

	// When the app is not activated, preferences are reset and modalActivation opens in a new
	// task. finish() ends this screen.
	if (IwLibFunctions.isNotActivated()) {
            // activate application
            UiFunctions.logDebug("iwMainActivity - application is not activated");
            PreferencesHelper.resetPreferences(this);
            Intent modalActivity = new Intent(this, modalActivation.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                modalActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            modalActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(modalActivity);
            finish();
        }
    }

	/**
     * Called when the activity is starting
     */
    @Override
    protected void onStart() {
        super.onStart();

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.lbl_synchronize_title));
        }

        subtitle.setText(getString(R.string.lbl_define_pin_synchronize));
        newPinLabel.setText(getString(R.string.lbl_pin_new));
        confirmPinLabel.setText(getString(R.string.lbl_pin_confirm));
        actionButton.setText(getString(R.string.sync_command_short));
        UiFunctions.showKeyboard(this, findViewById(R.id.pin2));

        // Restores the button state when the activity restarts with text still in the fields. Text
        // in either field enables it; for example, an empty PIN with confirmation "12" gives a
        // green, enabled button.
        if (!pinField.getText().toString().isEmpty() || !confirmPinField.getText().toString().isEmpty()) {
            actionButton.setEnabled(true);
            actionButton.setBackgroundResource(R.drawable._green_button_style);
        }
        else {
            actionButton.setEnabled(false);
            actionButton.setBackgroundResource(R.drawable._grey_button_style);
        }

        pinSaved = false;
        pinConfirmed = false;

        // Any edit enables the button, even one that leaves the field empty. Only the check in
        // onStart can disable it again.
        pinField.addTextChangedListener(pinWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                pinSaved = true;
                actionButton.setEnabled(true);
                actionButton.setBackgroundResource(R.drawable._green_button_style);
            }
        });
        confirmPinField.addTextChangedListener(confirmPinWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                pinConfirmed = true;
                actionButton.setEnabled(true);
                actionButton.setBackgroundResource(R.drawable._green_button_style);
            }
        });

        // Initialize actions
        mainContent.setOnTouchListener(new View.OnTouchListener() {
            // If a PIN field has focus, the touch clears that focus and is passed on (false). With
            // no field focused, the touch is consumed (true).
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                EditText field;
                if (pinField.hasFocus()) {
                    field = pinField;
                }
                else if (confirmPinField.hasFocus()) {
                    field = confirmPinField;
                }
                else {
                    return true;
                }

                field.clearFocus();
                return false;
            }
        });

        // The keyboard's Done action on either field runs the same validation as the button.
        TextView.OnEditorActionListener doneListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validatePin();
                    return true;
                }
                return false;
            }
        };
        pinField.setOnEditorActionListener(doneListener);
        confirmPinField.setOnEditorActionListener(doneListener);

        actionButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The soft keyboard is hidden using the button's window token before validation
                // can show a dialog.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                validatePin();
            }
        });

        // Toolbar menu clicks are consumed and trigger nothing.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                return true;
            }
        });
    }

    /**
     * Called when the Activity is stopped
     */
    @Override
    protected void onStop() {

        // Removing the watchers here pairs with the additions in onStart, so text changes while
        // stopped do not touch the button or flags.
        pinField.removeTextChangedListener(pinWatcher);
        confirmPinField.removeTextChangedListener(confirmPinWatcher);
        super.onStop();
        UiFunctions.dialogInProgress.set(false);   // Hide the dialog window if it was displayed
    }
}
