/*
 * Screen for choosing and confirming a PIN during the add-service flow. onStart takes the service
 * code from the launching intent, sets labels, button state, two text watchers and listeners;
 * onStop removes the watchers again. validatePin checks the first field's length and format, then
 * that the second field matches, stores the PIN and shows an action dialog whose outcome goes to
 * finalizeHandler. Back presses go through returnToAddService, which restarts viewAddService and
 * finishes this screen.
 */
package com.renvozo.authenticator;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class viewAddServiceDefinePin extends AppCompatActivity
{
    EditText pinInput;
    EditText pinConfirmInput;
    private DefinePinFirstTextWatcher pinWatcher;
    private DefinePinSecondTextWatcher pinConfirmWatcher;
    Button confirmButton;
    /**
     * Read from the "code" extra in every onStart; stays null if the extra is missing.
     */
    String serviceCode;
    /**
     * Both are reset to false on every onStart.
     */
    boolean pinConfirmed, pinSet;
    /**
     * Receives the outcome of the action dialog shown by validatePin after the PIN is stored.
     */
    final Handler finalizeHandler = new AddServiceDefinePinResultHandler(this);
    final Handler startHandler = new DefinePinErrorHandler(this);
    private LinearLayout rootLayout;

    private Toolbar toolbar;
    private ActionBar actionBar;
    private TextView subtitleLabel;
    private TextView pinLabel;
    private TextView confirmPinLabel;

    final void returnToAddService()
    {
        Intent intent = new Intent(this, viewAddService.class);
        // NO_HISTORY keeps the relaunched screen out of the back stack once it is left, and
        // CLEAR_TOP removes activities above an existing viewAddService instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            // CLEAR_TASK is only added on API 16 and above.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // This screen finishes right after the launch, whatever flags apply.
        finish();
    }

    protected final void validatePin()
    {
        // Set before any dialog is shown here; onStop clears it again.
        UiFunctions.dialogInProgress.set(true);
        String first = pinInput.getText().toString();
        String second = pinConfirmInput.getText().toString();

        // Checks run in order: first-field length, first-field format, then second-field length
        // and equality. Any failure shows one message and empties both fields. For example, "1234"
        // and "1243" fail only the last check, giving err_pindiff.
        if(!IwLibFunctions.isValidPinLength(first))
        {
            UiFunctions.showNeutralDialog(this, getString(R.string.err_pinempty), null);
            pinInput.setText("");
            pinConfirmInput.setText("");
        }
        else if(!IwLibFunctions.isValidPin(first))
        {
            UiFunctions.showNeutralDialog(this, getString(R.string.err_pin_format), null);
            pinInput.setText("");
            pinConfirmInput.setText("");
        }
        else
        {
            // compareTo returning 0 means the two strings are equal character for character.
            if(IwLibFunctions.isValidPinLength(second) && first.compareTo(second) == 0)
            {
                // The PIN is stored before the action dialog is shown. The dialog's outcome goes
                // to finalizeHandler.
                IwLibFunctions.setPin(first);
                UiFunctions.showActionDialog(this, 40, finalizeHandler);
            }
            else
            {
                UiFunctions.showNeutralDialog(this, getString(R.string.err_pindiff), null);
                pinInput.setText("");
                pinConfirmInput.setText("");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Scan results are handed to UiFunctions with this screen as the context.
        UiFunctions.handleQrScanResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onBackPressed()
    {
        // Back always returns to the add-service screen instead of the previous activity.
        returnToAddService();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only finds views; texts and listeners are set in onStart.
        setContentView(R.layout.view_addservice_definepin);
        toolbar = (Toolbar) findViewById(R.id.toolbarUI);
        rootLayout = (LinearLayout) findViewById(R.id.main_content);
        subtitleLabel = (TextView) findViewById(R.id.definePinSubtitle);
        pinInput = (EditText) findViewById(R.id.pin2);
        pinConfirmInput = (EditText) findViewById(R.id.pin3);
        pinLabel = (TextView) findViewById(R.id.lbpin2);
        confirmPinLabel = (TextView) findViewById(R.id.lbpin3);
        confirmButton = (Button) findViewById(R.id.action);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Intent mIntent = getIntent();
        if (mIntent != null)
        {
            serviceCode = mIntent.getStringExtra("code");
        }
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.lbl_addService_title));
        }
        subtitleLabel.setText(getString(R.string.lbl_define_pin_addService));
        pinLabel.setText(getString(R.string.lbl_pin_new));
        confirmPinLabel.setText(getString(R.string.lbl_pin_confirm));
        confirmButton.setText(getString(R.string.validate_command));
        rootLayout.setOnTouchListener(new AddServiceDefinePinTouchListener(this));

        // The button is disabled only when both fields are empty; text in either field enables it.
        if (pinInput.getText().toString().isEmpty() && pinConfirmInput.getText().toString().isEmpty())
        {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable._grey_button_style);
        } else
        {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable._green_button_style);
        }

        pinSet = false;
        pinConfirmed = false;
        pinWatcher = new DefinePinFirstTextWatcher(this);
        pinInput.addTextChangedListener(pinWatcher);
        pinConfirmWatcher = new DefinePinSecondTextWatcher(this);
        pinConfirmInput.addTextChangedListener(pinConfirmWatcher);
        confirmButton.setOnClickListener(new DefinePinConfirmClickListener(this));
        // One editor action listener instance is shared by both PIN fields.
        AddServiceDefinePinEditorActionListener eal = new AddServiceDefinePinEditorActionListener(this);
        pinInput.setOnEditorActionListener(eal);
        pinConfirmInput.setOnEditorActionListener(eal);
        // The toolbar's up arrow is handled by its own click listener rather than by
        // onOptionsItemSelected.
        toolbar.setNavigationOnClickListener(new AddServiceDefinePinUpClickListener(this));
    }

    @Override
    protected void onStop()
    {
        // Clears the shared dialog flag set by validatePin and detaches the watchers added in
        // onStart.
        UiFunctions.dialogInProgress.set(false);
        pinInput.removeTextChangedListener(pinWatcher);
        pinConfirmInput.removeTextChangedListener(pinConfirmWatcher);
        super.onStop();
    }
}
