/*
 * Unlock screen that asks for the PIN. onCreate finds the views; onStart sets the labels, shows
 * the keyboard, sets the button state from whether the field is empty, and attaches listener
 * objects that call back into this activity. onStop detaches the text watcher and clears the
 * shared dialog-in-progress flag. A submitted PIN is checked for length and then format, and only
 * a valid one is stored in IwLibFunctions and run as action 50 through the action dialog, with
 * this activity's handler receiving the result.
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

public class modalUnlockEnterPin extends AppCompatActivity
{
    private ActionBar actionBar;
    private LinearLayout contentLayout;
    private TextView pinLabel;
    private Toolbar toolbar;
    modalUnlockEnterPin activity;
    Button actionButton;
    EditText pinInput;
    private ModalUnlockEnterPinTextWatcher pinWatcher;
    /**
     * Created in the constructor, so it exists before any lifecycle callback; it is the handler
     * passed to the action dialog.
     */
    final Handler handler;

    public modalUnlockEnterPin() {
        this.handler = new ModalUnlockEnterPinHandler(this);
    }

    protected final void submitPin() {
        // Raised before validation, so the flag is set even when an error dialog is shown instead
        // of the action; onStop clears it.
        UiFunctions.dialogInProgress.set(true);
        String pin = this.pinInput.getText().toString();
        if(!IwLibFunctions.isValidPinLength(pin)) {
            UiFunctions.showNeutralDialog(this, getString(R.string.err_pinempty), null);
        }
        else if(!IwLibFunctions.isValidPin(pin)) {
            UiFunctions.showNeutralDialog(this, getString(R.string.err_pin_format), null);
        }
        else {
            // The PIN is stored before the action dialog starts, and ActionThread blanks
            // IwLibFunctions.pin once any action ends.
            IwLibFunctions.setPin(pin);
            UiFunctions.hideKeyboardIfFocused(this);
            UiFunctions.showActionDialog(this, 50, this.handler);
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves for modalUnlock rather than the previous screen: NO_HISTORY keeps that
        // modalUnlock instance off the back stack, CLEAR_TOP drops activities above an existing
        // instance, and this screen then finishes.
        Intent intent = new Intent(this, modalUnlock.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = this;
        this.setContentView(R.layout.modal_unlock_enterpin);
        this.toolbar = (Toolbar)this.findViewById(R.id.toolbarUI);
        this.contentLayout = (LinearLayout)this.findViewById(R.id.main_content);
        this.pinLabel = (TextView)this.findViewById(R.id.lbpin);
        this.actionButton = (Button)this.findViewById(R.id.action);
        this.pinInput = (EditText)this.findViewById(R.id.pin);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.setSupportActionBar(this.toolbar);
        this.actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(this.getString(R.string.lbl_unlock_title));
        }

        this.pinLabel.setText(this.getString(R.string.lbl_enter_pin_unlock));
        this.actionButton.setText(this.getString(R.string.unlock_command));
        UiFunctions.showKeyboard(this, this.pinInput);
        // The button starts grey and disabled when the field is empty, as on first display, and
        // green when text survived a stop and restart.
        if(this.pinInput.getText().toString().isEmpty()) {
            this.actionButton.setEnabled(false);
            this.actionButton.setBackgroundResource(R.drawable._grey_button_style);
        }
        else {
            this.actionButton.setEnabled(true);
            this.actionButton.setBackgroundResource(R.drawable._green_button_style);
        }

        // A new watcher is made on each start and removed in onStop, so restarts do not stack
        // watchers on the field.
        this.pinWatcher = new ModalUnlockEnterPinTextWatcher(this);
        this.pinInput.addTextChangedListener(this.pinWatcher);
        UiFunctions.setHideKeyboardOnDone(this, this.pinInput);
        this.pinInput.setOnEditorActionListener(new ModalUnlockEnterPinEditorListener(this));
        this.actionButton.setOnClickListener(new ModalUnlockEnterPinClickListener(this));
        this.contentLayout.setOnTouchListener(new ModalUnlockEnterPinTouchListener(this));
    }

    @Override
    protected void onStop() {
        UiFunctions.dialogInProgress.set(false);
        this.pinInput.removeTextChangedListener(this.pinWatcher);
        super.onStop();
    }
}
