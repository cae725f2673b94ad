/*
 * Screen where the user enters or scans an activation code. submitCode stores the code through
 * IwLibFunctions and runs action 1, and the result goes to successHandler. onResume reads a
 * pending return code that UiFunctions keeps in logoCount and shows the matching error. onStart
 * binds labels and listeners and launches the QR scanner; onStop unbinds the text watcher and
 * clears the shared dialog flag. A back press shows a hint the first time and finishes the
 * activity the next time, while exitArmed is still set.
 */
package com.renvozo.authenticator;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class modalActivation extends AppCompatActivity {
    /*
    Debug
     */
    @SuppressWarnings("unused")
    private static final String TAG = modalActivation.class.getSimpleName();
    /*
    UI
     */
    private TextView codeLabel;
    /**
     * Package-visible so the listener classes built with this activity can read and change these
     * views.
     */
    Button actionButton;
    EditText codeInput;
    private EnableButtonTextWatcher codeWatcher;
    private TextView messageText;
    private LinearLayout contentLayout;
    private Toolbar toolbar;

    /*
    Internal
     */
    boolean exitArmed = false;

    /*
    Handlers
     */
    final Handler successHandler = new ActivationResultHandler(this);
    /**
     * Not used inside this class; it is visible to the package.
     */
    final Handler errorHandler = new ActivationErrorHandler(this);

    //opens the main screen and forces the push registration
    static void startMainActivity(modalActivation activation) {
        // Starts the main activity with forcePushRegister set, then asks UiFunctions to close the
        // tracked activities.
        Intent intent = new Intent(activation, iwMainActivity.class);
        intent.putExtra("forcePushRegister", true);
        activation.startActivity(intent);
        UiFunctions.closeActivities();
    }

    /*
    SUBMIT
     */
    public final void submitCode() {
        // The dialog flag is set before validation, so even the empty-code path leaves it set
        // until the dialog or onStop clears it.
        UiFunctions.dialogInProgress.set(true);

        String code = codeInput.getText().toString();

        // An empty code shows a dialog and returns without storing anything or starting the
        // action.
        if (!IwLibFunctions.isNonEmpty(code)) {
            UiFunctions.showNeutralDialog(this, getString(R.string.err_codeempty), null);
            return;
        }

        // Stored globally before the action dialog starts, so action 1 can read the code.
        IwLibFunctions.setPendingCode(code);

        UiFunctions.showActionDialog(this, 1, successHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UiFunctions.logDebug("Activation QR scan resultCode is " + resultCode + " - requestCode is " + requestCode);

        // Scanner results are delegated, together with this activity, to the shared QR handler.
        UiFunctions.handleQrScanResult(requestCode, resultCode, data, this);
    }

    //return app to background
    @Override
    public void onBackPressed() {
        // exitArmed is false after the first press, so that press only shows the hint; a press
        // while it is true finishes the activity.
        if (exitArmed) {
            finish();
        } else {
            UiFunctions.showBackButtonHint(this);
            exitArmed = true;

            // A Handler with no arguments posts to the looper of the calling thread, which is the
            // UI thread here.
            final Handler refreshHandler = new Handler();
            final Runnable refresh = new ActivationRefreshRunnable(modalActivation.this);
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

        setContentView(R.layout.modal_activation_entercode);

        contentLayout = (LinearLayout) findViewById(R.id.main_content);
        // Registers this instance with UiFunctions before the views are looked up.
        UiFunctions.setActivationActivity(this);
        codeLabel = (TextView) findViewById(R.id.lbcode);
        actionButton = (Button) findViewById(R.id.action);
        messageText = (TextView) findViewById(R.id.msg);
        codeInput = (EditText) findViewById(R.id.code);
        toolbar = (Toolbar) findViewById(R.id.toolbarUI);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResume() {
        super.onResume();

        // Returning to the screen resets the double-back state, so a single back press can no
        // longer exit.
        exitArmed = false;

        // A return code of 0 means nothing is pending. Code 1 keeps the typed code, and any other
        // non-zero code clears it. Code 7 shows the blocked error and returns before
        // setLogoCount(0), so 7 stays pending, for example on the next onResume.
        int returnCode = UiFunctions.getLogoCount();

        if (returnCode != 0) {
            if (returnCode != 1L) {
                codeInput.setText("");
            }

            if (returnCode == 7L) {
                UiFunctions.showBlockedError(this);
                return;
            } else {
                UiFunctions.showErrorCode(this, returnCode, null);
            }
        }

        // Clears the pending code so the same error is not shown twice.
        UiFunctions.setLogoCount(0);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onStart() {
        super.onStart();

        toolbar.setTitle(getString(R.string.lbl_activation_title));
        messageText.setText(getString(R.string.lbl_cgu));
        codeLabel.setText(getString(R.string.lbl_code));
        actionButton.setText(getString(R.string.continue_command));

        UiFunctions.setHideKeyboardOnDone(this, codeInput);

        //call scan
        UiFunctions.launchScannerReader(this);

        //show keyboard
        UiFunctions.showKeyboard(this, codeInput);

        codeInput.setOnFocusChangeListener(new FocusKeyboardListener(this));

        // The button starts grey and disabled only when the field is empty; after that, the
        // watcher updates it as the user types.
        if (codeInput.getText().toString().isEmpty()) {
            actionButton.setEnabled(false);
            actionButton.setBackgroundResource(R.drawable._grey_button_style);
        } else {
            actionButton.setEnabled(true);
            actionButton.setBackgroundResource(R.drawable._green_button_style);
        }

        // Kept in a field so onStop can remove the same instance; otherwise each onStart would add
        // another watcher.
        codeWatcher = new EnableButtonTextWatcher(this);
        codeInput.addTextChangedListener(codeWatcher);

        //ui
        contentLayout.setOnTouchListener(new TouchHideKeyboardListener(this));

        actionButton.setOnClickListener(new ActivateClickListener(this));

        //EDITOR ACTION
        codeInput.setOnEditorActionListener(new ActivationEditorActionListener(this));
    }

    @Override
    public void onStop() {
        codeInput.removeTextChangedListener(codeWatcher);
        super.onStop();

        // Clears the shared in-progress flag once the screen is no longer visible.
        UiFunctions.dialogInProgress.set(false);
    }
}
