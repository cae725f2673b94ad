/*
 * Screen where the user chooses a new PIN during activation and confirms it. The text watchers
 * call validateNewPin and validateConfirmPin to keep two length flags up to date. submitPin guards
 * against double submission with the shared dialog flag and checks length, format and equality. It
 * then stores the PIN and runs action 10, whose result goes to handler. The onStart and onStop
 * pair adds and removes the watchers, so they must stay balanced.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * PIN activation page
 */
@SuppressLint("Registered")
@SuppressWarnings("deprecation")
public class modalActivationDefinePin extends AppCompatActivity {
    /*
    UI
     */
    Button actionButton;
    /**
     * Package-visible so the listener classes built with this activity can reach it.
     */
    EditText confirmPinInput;
    private TextView newPinLabel;
    private TextView confirmPinLabel;
    private EditText newPinInput;
    private DefinePinTextWatcher newPinWatcher;
    private DefinePinConfirmTextWatcher confirmPinWatcher;
    private LinearLayout contentLayout;
    /*
    Validators
     */
    boolean newPinValid;
    /**
     * Both flags track length only; format is checked once, in submitPin.
     */
    boolean confirmPinValid;
    /*
    internal
     */
    boolean exitArmed = false;

    /*
    Handlers
     */
    final Handler handler = new DefinePinResultHandler(this);
    /**
     * The toolbar is installed as the support action bar in onStart, which sets its title.
     */
    private Toolbar toolbar;
    private ActionBar actionBar;

    //opens the main screen and forces the push registration
    static void startMainActivity(modalActivationDefinePin pin) {
        // Starts the main activity with forcePushRegister set, then closes the tracked activities.
        Intent intent = new Intent(pin, iwMainActivity.class);
        intent.putExtra("forcePushRegister", true);
        pin.startActivity(intent);
        UiFunctions.closeActivities();
    }

    protected final void submitPin() {
        // The keyboard is hidden before the guard, so it is hidden even when a submission is
        // already running.
        UiFunctions.hideKeyboardSafely(this);

        //prevent from double submission
        if (UiFunctions.dialogInProgress.getAndSet(true)) {
            // getAndSet returns the previous value, so a second tap while a dialog is active sees
            // true and stops here.
            return;
        }

        // The in-progress flag is already set here; each validation failure below shows its dialog
        // through showNeutralDialog, which clears it.
        String newPin = newPinInput.getText().toString();
        // Read before any check so all three checks below compare the same text.
        String confirmPin = confirmPinInput.getText().toString();

        // Each failure clears both fields, so the user must type the PIN and its confirmation
        // again.
        if (!IwLibFunctions.isValidPinLength(newPin)) {
            newPinInput.setText("");
            confirmPinInput.setText("");
            UiFunctions.showNeutralDialog(this, getString(R.string.err_pinempty), null);
            return;
        }

        // Format is checked only on the new PIN; the confirmation only has to match it.
        if (!IwLibFunctions.isValidPin(newPin)) {
            newPinInput.setText("");
            confirmPinInput.setText("");
            UiFunctions.showNeutralDialog(this, getString(R.string.err_pin_format), null);
            return;
        }


        // The confirmation must have a valid length and match exactly; for example, "1234" and
        // "1243" give compareTo != 0 and the mismatch error.
        if (!IwLibFunctions.isValidPinLength(confirmPin) || newPin.compareTo(confirmPin) != 0) {
            newPinInput.setText("");
            confirmPinInput.setText("");
            UiFunctions.showNeutralDialog(this, getString(R.string.err_pindiff), null);
            return;
        }

        // The PIN is stored before the action dialog so action 10 can read it.
        IwLibFunctions.setPin(newPin);

        UiFunctions.showActionDialog(this, 10, handler);
    }

    // Called by the text watchers on each edit of the new PIN and of its confirmation.
    final void validateNewPin() {
        // Recomputed from the current text on each edit, so the flag tracks the field's current
        // contents.
        newPinValid = IwLibFunctions.isValidPinLength(newPinInput.getText().toString());
    }

    final void validateConfirmPin() {
        // Same length rule as the new PIN, applied to the confirmation field.
        confirmPinValid = IwLibFunctions.isValidPinLength(confirmPinInput.getText().toString());
    }

    //return app to background
    @Override
    public void onBackPressed() {
        // The first press only shows the hint and arms exit; a press while armed finishes the
        // activity.
        if (exitArmed) {
            finish();
        } else {
            UiFunctions.showBackButtonHint(this);
            exitArmed = true;

            // Posts to the UI thread's looper; the runnable gets this activity after 3000 ms.
            final Handler refreshHandler = new Handler();
            final Runnable refresh = new DefinePinRunnable(modalActivationDefinePin.this);
            refreshHandler.postDelayed(refresh, 3000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("CutPasteId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.modal_activation_definepins);

        contentLayout = (LinearLayout) findViewById(R.id.main_content);
        // Registers this instance with UiFunctions so other code there can reach it.
        UiFunctions.setDefinePinActivity(this);
        newPinLabel = (TextView) findViewById(R.id.lbpin2);
        confirmPinLabel = (TextView) findViewById(R.id.lbpin3);
        actionButton = (Button) findViewById(R.id.action);
        newPinInput = (EditText) findViewById(R.id.pin2);
        confirmPinInput = (EditText) findViewById(R.id.pin3);
        toolbar = (Toolbar) findViewById(R.id.toolbarUI);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The toolbar must be set as the action bar before getSupportActionBar can return it for
        // the title.
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.lbl_activation_title));
        }

        newPinLabel.setText(getString(R.string.lbl_pin_new));
        confirmPinLabel.setText(getString(R.string.lbl_pin_confirm));

        actionButton.setText(getString(R.string.continue_command));

        //disable button if empty
        if (newPinInput.getText().toString().isEmpty() && confirmPinInput.getText().toString().isEmpty()) {
            // Reached only when both fields are empty; text in either field is enough to enable
            // the button.
            actionButton.setEnabled(false);
            actionButton.setBackgroundResource(R.drawable._grey_button_style);
        } else {
            actionButton.setEnabled(true);
            actionButton.setBackgroundResource(R.drawable._green_button_style);
        }

        // Reset on every onStart, whatever the fields hold, until a watcher recomputes them.
        newPinValid = false;
        confirmPinValid = false;

        newPinWatcher = new DefinePinTextWatcher(this);
        newPinInput.addTextChangedListener(newPinWatcher);

        confirmPinWatcher = new DefinePinConfirmTextWatcher(this);
        confirmPinInput.addTextChangedListener(confirmPinWatcher);

        //show keyboard
        UiFunctions.showKeyboard(this, findViewById(R.id.pin2));

        contentLayout.setOnTouchListener(new DefinePinTouchListener(this));

        // One listener instance serves both PIN fields.
        DefinePinEditorActionListener editorListener = new DefinePinEditorActionListener(this);

        newPinInput.setOnEditorActionListener(editorListener);
        confirmPinInput.setOnEditorActionListener(editorListener);

        actionButton.setOnClickListener(new DefinePinClickListener(this));
    }

    @Override
    protected void onStop() {
        // Clears the shared dialog flag and removes exactly the watcher instances that onStart
        // added.
        UiFunctions.dialogInProgress.set(false);
        newPinInput.removeTextChangedListener(newPinWatcher);
        confirmPinInput.removeTextChangedListener(confirmPinWatcher);
        super.onStop();
    }
}
