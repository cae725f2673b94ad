/*
 * Shows an authentication screen that collects a typed PIN or a fingerprint-unlocked key before an
 * OTP action runs. onStart reads the pin mode from the launching intent and three fingerprint
 * flags from preferences, then picks which of the biometric, PIN and registration layouts to show;
 * mode 8 forces the biometric path and mode 9 offers it beside the PIN. When the biometric path
 * can start, a decrypt cipher is wrapped in a CryptoObject and handed to FingerprintAuthenticator,
 * whose callbacks land in onDone, which decrypts the stored key, and execute, which shows the
 * failure state. Action dialogs run with code 8 on pinHandler and codes 80 and 81 on otpHandler.
 * onStop clears the shared progress flags and stops listening, so each onStart sets everything up
 * again.
 */
package com.renvozo.authenticator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import javax.crypto.Cipher;

public class viewOtpEnterPin extends AppCompatActivity implements ActionCallback, ReadyCallback {
    public static final String TAG = viewOtpEnterPin.class.getSimpleName();

    /**
     * Filled from the "finalAuthURL" intent extra in onStart; stays null if the activity has no
     * intent.
     */
    String finalAuthUrl = null;
    /**
     * -1 when the intent carries no "servicePos" extra.
     */
    int servicePos;
    long otpType;

    String pinText;
    /**
     * Starts empty and is replaced only when onDone decrypts the stored key.
     */
    String bioKey = "";
    boolean hasNetwork;
    private boolean couldUseFingerprint = false;
    boolean hasFingerprint = false;
    boolean hasBioKey;
    /**
     * Set from pinMode in onStart, where 9 sets canUseBiokey and 8 sets mustUseBiokey; onStart
     * only ever sets them to true, never back to false.
     */
    private boolean canUseBiokey = false;
    private boolean mustUseBiokey = false;
    /**
     * Read with getIntExtra and widened to long, defaulting to 1, which turns on neither biometric
     * flag.
     */
    private long pinMode;

    private Toolbar toolbar;
    private ActionBar actionBar;
    private DrawerLayout drawerLayout;
    private ImageView serviceLogo;
    private TextView serviceName;
    private RelativeLayout bioLayout;
    private TextView fingerprintText;
    private ImageView fingerprintImage;
    private ImageView fingerprintAuthFailImage;
    private TextView fingerprintAuthFailText;
    private RelativeLayout showPinLayout;
    private Button bioSwitchPinButton;
    private RelativeLayout hidePinLayout;
    private RelativeLayout bioHidePinArrow;
    private RelativeLayout pinLayout;
    private TextView pinLabel;
    EditText pinField;
    private OtpEnterPinTextWatcher pinWatcher;
    Button actionButton;
    private RelativeLayout bioKeyRegistrationLayout;
    private TextView registerBioKeyLink;
    private RelativeLayout fingerprintRegistrationLayout;
    private FingerprintManager fingerprintManager;
    /**
     * Built in onStart around the decrypt cipher; onDone reads the cipher back from it once the
     * fingerprint has been accepted.
     */
    private FingerprintManager.CryptoObject cryptoObject;
    private Cipher cipher;
    /**
     * Created only when hasFingerprint is true and a biometric mode is set, so it can be null;
     * onStop checks for that.
     */
    private FingerprintAuthenticator fingerprintAuthenticator;

    /**
     * Both handlers hold this activity; pinHandler serves action code 8, otpHandler serves codes
     * 80 and 81.
     */
    final Handler pinHandler = new EnterPinHandler(this);
    final Handler otpHandler = new OtpEnterPinResultHandler(this);

    /**
     * Clears both the visible field and the cached pinText, so the retry offered by the dialog
     * starts from an empty PIN.
     */
    final void onPinError() {
        String goOutMessage = getString(R.string.iw_err_online_otp_error_pin);
        pinField.setText("");
        pinText = "";
        UiFunctions.showNeutralDialog(this, goOutMessage, new EnterPinRetryListener(this));
    }

    final void onOtpError() {
        UiFunctions.showNeutralDialog(this, getString(R.string.iw_err_online_otp_error), new EnterPinCancelListener(this));
    }

    /**
     * Hides the keyboard first so it does not stay open over the next screen, then opens
     * viewServices and finishes this activity so Back cannot return to PIN entry.
     */
    final void goToServices() {
        this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        UiFunctions.hideKeyboardSafely(this);
        Intent intent = new Intent(this, viewServices.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    /**
     * Used by every onStart branch that shows the PIN field, and by showPinEntry when the user
     * switches away from the fingerprint prompt.
     */
    private void setupPinEditor() {
        UiFunctions.setHideKeyboardOnDone(this, pinField);
        UiFunctions.showKeyboard(this, pinField);
        pinField.setOnEditorActionListener(new OtpEnterPinEditorActionListener(this));
    }

    void startOtpAction() {
        UiFunctions.showActionDialog(this, 80, otpHandler);
    }

    /**
     * pinLayout is made INVISIBLE rather than GONE, so it keeps its space in the layout while the
     * fingerprint prompt is shown.
     */
    final void showFingerprintLayout() {
        this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        UiFunctions.hideKeyboardSafely(this);
        bioLayout.setVisibility(View.VISIBLE);
        showPinLayout.setVisibility(View.VISIBLE);
        pinLayout.setVisibility(View.INVISIBLE);
        hidePinLayout.setVisibility(View.GONE);
        bioKeyRegistrationLayout.setVisibility(View.GONE);
    }

    void startPinAction() {
        UiFunctions.showActionDialog(this, 8, pinHandler);
    }

    /**
     * Failure callback: swaps the normal fingerprint text and image for their failure pair; onDone
     * swaps them back.
     */
    @Override
    public final void execute() {
        UiFunctions.logDebug("viewOtpEnterPin - biometric authentication failed");
        fingerprintAuthFailText.setVisibility(View.VISIBLE);
        fingerprintAuthFailImage.setVisibility(View.VISIBLE);
        fingerprintText.setVisibility(View.INVISIBLE);
        fingerprintImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Success callback. On API 23 and later it decrypts the keystore item from KeyHelper with the
     * cipher unlocked by the fingerprint, stores the text here and in IwLibFunctions, then starts
     * action 81. Any exception from the decrypt shows the decryption-failed dialog and leaves
     * bioKey as it was. Below API 23 only the visibility reset happens.
     */
    @Override
    public final void onDone() {
        fingerprintAuthFailText.setVisibility(View.INVISIBLE);
        fingerprintAuthFailImage.setVisibility(View.INVISIBLE);
        fingerprintText.setVisibility(View.VISIBLE);
        fingerprintImage.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            cipher = cryptoObject.getCipher();
            byte[] signedKey = KeyHelper.getSignedBioKey(this); // Get keystore item
            try {
                byte[] decrypted = cipher.doFinal(signedKey);
                // new String(byte[]) decodes with the platform default charset.
                this.bioKey = new String(decrypted);
                UiFunctions.logDebug("viewOtpEnterPin - BioKey decrypted");
                IwLibFunctions.setBioKey(bioKey);
                UiFunctions.showActionDialog(this, 81, otpHandler);
            } catch (Exception e) {
                UiFunctions.logException(TAG, "Failed to decrypt BioKey", e);
                UiFunctions.showDecryptionFailed(this);
            }
        }
    }

    /**
     * Reverse of showFingerprintLayout: hides the biometric views, shows the PIN field with the
     * keyboard up and attaches the editor listeners.
     */
    public final void showPinEntry() {
        bioLayout.setVisibility(View.GONE);
        showPinLayout.setVisibility(View.GONE);
        hidePinLayout.setVisibility(View.VISIBLE);
        pinLayout.setVisibility(View.VISIBLE);
        this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setupPinEditor();
    }

    /**
     * Back always leaves for the services screen instead of just finishing this activity.
     */
    @Override
    public void onBackPressed() {
        goToServices();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Only binds views; all state and layout decisions are made in onStart, so they are rebuilt
     * each time the activity becomes visible again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_otp_enterpin);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        toolbar = (Toolbar) findViewById(R.id.toolbarUI);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        serviceLogo = (ImageView) findViewById(R.id.serviceLogo);
        serviceName = (TextView) findViewById(R.id.serviceName);
        pinLayout = (RelativeLayout) findViewById(R.id.pin_layout);
        pinLabel = (TextView) findViewById(R.id.lbpin);
        pinField = (EditText) findViewById(R.id.pin);
        actionButton = (Button) findViewById(R.id.action);
        bioLayout = (RelativeLayout) findViewById(R.id.bio_layout);
        fingerprintText = (TextView) findViewById(R.id.text_fingerprint_image);
        fingerprintImage = (ImageView) findViewById(R.id.fingerprint_image);
        fingerprintAuthFailText = (TextView) findViewById(R.id.text_fingerprint_image_auth_fail);
        fingerprintAuthFailImage = (ImageView) findViewById(R.id.fingerprint_image_auth_fail);
        showPinLayout = (RelativeLayout) findViewById(R.id.show_pin_layout);
        bioSwitchPinButton = (Button) findViewById(R.id.bio_switch_pin_button);
        hidePinLayout = (RelativeLayout) findViewById(R.id.hide_pin_layout);
        bioHidePinArrow = (RelativeLayout) findViewById(R.id.bio_hide_pin_arrow);
        bioKeyRegistrationLayout = (RelativeLayout) findViewById(R.id.biokey_registration_layout);
        registerBioKeyLink = (TextView) findViewById(R.id.register_bio_key_link);
        fingerprintRegistrationLayout = (RelativeLayout) findViewById(R.id.fingerprint_registration_layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Enter clicks the action button, the same view that gets EnterPinSubmitListener in
        // onStart; the key event still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            this.getWindow().findViewById(R.id.action).performClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = this.getIntent();
        if (intent != null) {
            // Check the intent to know is user is eligible
            finalAuthUrl = intent.getStringExtra("finalAuthURL");
            servicePos = intent.getIntExtra("servicePos", -1);

            // Example: an intent with pinmode 8 sets mustUseBiokey, 9 sets canUseBiokey, and a
            // missing extra gives 1, the plain PIN path.
            pinMode = intent.getIntExtra("pinmode", 1);
            UiFunctions.logDebug("viewOtpEnterPin - retrieved pinMode is " + pinMode);
            if (pinMode == 8L) {
                mustUseBiokey = true;
            } else if (pinMode == 9L) {
                canUseBiokey = true;
            }
        }

        SharedPreferences prefs = PreferencesHelper.getPreferences(this);
        hasFingerprint = prefs.getBoolean("hasFingerprint", false);
        couldUseFingerprint = prefs.getBoolean("couldUseFingerprint", false);
        hasBioKey = prefs.getBoolean("hasBioKey", false);

        UiFunctions.logDebug("viewOtpEnterPin - couldUseFingerprint is " + couldUseFingerprint);
        UiFunctions.logDebug("viewOtpEnterPin - hasFingerprint is " + hasFingerprint);
        UiFunctions.logDebug("viewOtpEnterPin - hasBioKey is " + hasBioKey);
        UiFunctions.logDebug("viewOtpEnterPin - canUseBiokey is " + canUseBiokey);
        UiFunctions.logDebug("viewOtpEnterPin - mustUseBiokey is " + mustUseBiokey);

        KeyHelper.getSignedBioKey(this);

        // Prepare UI, (re)using toolbar
        setSupportActionBar(this.toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.lbl_authentication_title));
        }

        // Display service title
        pinLabel.setText(getString(R.string.lbl_enter_pin_otp));
        serviceName.setText(IwLibFunctions.getServiceName());

        // set the action button text & initial state
        actionButton.setText(getString(R.string.validate_command));
        // The button state follows whatever text the field already holds, which matters when the
        // activity restarts with a PIN still typed in.
        if (pinField.getText().toString().isEmpty()) {
            actionButton.setEnabled(false);
            actionButton.setBackgroundResource(R.drawable._grey_button_style);
        } else {
            actionButton.setEnabled(true);
            actionButton.setBackgroundResource(R.drawable._green_button_style);
        }

        // watch for text on EditText fields
        pinWatcher = new OtpEnterPinTextWatcher(this);
        pinField.addTextChangedListener(pinWatcher);

        // Does the relevant logo exist?
        Bitmap logBitmap = IwLibFunctions.loadLogo(this, IwLibFunctions.getServiceId());
        // If bitmap is null, load the app icon
        if (logBitmap != null) {
            serviceLogo.setImageBitmap(logBitmap);
        } else {
            serviceLogo.setImageResource(R.drawable.appicon91);
        }

        serviceLogo.setVisibility(View.VISIBLE);
        serviceName.setVisibility(View.VISIBLE);
        // Every optional panel is hidden here; the branches below turn on only what the current
        // mode and flags call for.
        hidePinLayout.setVisibility(View.GONE);
        showPinLayout.setVisibility(View.GONE);
        bioKeyRegistrationLayout.setVisibility(View.GONE);
        fingerprintRegistrationLayout.setVisibility(View.GONE);

        // configure the bio key ui
        if (mustUseBiokey) {
            if (hasFingerprint && hasBioKey) {
                this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                pinLayout.setVisibility(View.GONE);
                bioKeyRegistrationLayout.setVisibility(View.GONE);
                bioSwitchPinButton.setVisibility(View.GONE);
            } else if (hasFingerprint && !hasBioKey) {
                bioLayout.setVisibility(View.GONE);
                pinLayout.setVisibility(View.GONE);
                bioKeyRegistrationLayout.setVisibility(View.VISIBLE);
            } else if (couldUseFingerprint && !hasBioKey) {
                bioLayout.setVisibility(View.GONE);
                pinLayout.setVisibility(View.GONE);
                this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                fingerprintRegistrationLayout.setVisibility(View.VISIBLE);
            } else {
                bioLayout.setVisibility(View.GONE);
                pinLayout.setVisibility(View.GONE);
            }
        } else if (canUseBiokey) {
            if (hasFingerprint && hasBioKey) {
                this.showFingerprintLayout();
            } else if (hasFingerprint && !hasBioKey) {
                bioLayout.setVisibility(View.GONE);
                bioKeyRegistrationLayout.setVisibility(View.VISIBLE);
                this.setupPinEditor();
            } else if (couldUseFingerprint && !hasBioKey) {
                bioLayout.setVisibility(View.GONE);
                this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                fingerprintRegistrationLayout.setVisibility(View.VISIBLE);
            } else {
                bioLayout.setVisibility(View.GONE);
                this.setupPinEditor();
            }
        } else {
            bioLayout.setVisibility(View.GONE);
            this.setupPinEditor();
        }

        // handle click & touch events
        drawerLayout.setOnTouchListener(new OtpEnterPinTouchListener(this));
        actionButton.setOnClickListener(new EnterPinSubmitListener(this));
        toolbar.setNavigationOnClickListener(new EnterPinHelpListener(this));
        bioSwitchPinButton.setOnClickListener(new EnterPinBackListener(this));
        bioHidePinArrow.setOnClickListener(new EnterPinNextListener(this));
        registerBioKeyLink.setOnClickListener(new EnterPinBioKeyListener(this));

        // The authenticator is created whenever a fingerprint is enrolled in a biometric mode, but
        // it only starts listening in the block below, which also needs a stored key.
        if (hasFingerprint && (canUseBiokey || mustUseBiokey)) {
            // Initialize the listener and listen for fingerprint events
            fingerprintAuthenticator = new FingerprintAuthenticator(viewOtpEnterPin.this);
            fingerprintAuthenticator.setAuthListener(viewOtpEnterPin.this);
            fingerprintAuthenticator.setFailureListener(viewOtpEnterPin.this);
        }

        // prepare the biometric stuff
        if (hasFingerprint && hasBioKey && (canUseBiokey || mustUseBiokey)) {
            fingerprintAuthFailText.setVisibility(View.INVISIBLE);
            fingerprintAuthFailImage.setVisibility(View.INVISIBLE);
            if (!hasBioKey) {
                UiFunctions.showRegisterBioKeyRequired(this);
            } else {
                // Show UI
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // FingerprintManager and CryptoObject need API 23, so older devices skip the
                    // whole biometric start.
                    fingerprintManager = (FingerprintManager) this.getSystemService(Context.FINGERPRINT_SERVICE);
                    boolean isInitialized = false;
                    // init Cipher
                    try {
                        cipher = KeyHelper.initCipher(Cipher.DECRYPT_MODE);
                        cryptoObject = new FingerprintManager.CryptoObject(cipher);
                        isInitialized = true;
                    } catch (final RuntimeException e) {
                        String errMessage = e.getMessage();
                        UiFunctions.logException(TAG, "Failed to initialize biometric authentication. Error is " + errMessage, e);
                        if (errMessage.equals("InvalidKey")) {
                            if (pinMode == 9L) {
                                UiFunctions.showInvalidSigningKey(this);
                            } else if (pinMode == 8L) {
                                if (IwLibFunctions.hasNoPin() == 0L) {
                                    UiFunctions.showInvalidSigningKey(this);
                                    isInitialized = false;
                                } else {
                                    UiFunctions.showNeutralDialog(this, getString(R.string.err_biokey_invalid_signing_key), new EnterPinServicesDialogListener(this));
                                }
                            }
                        } else if (errMessage.equals("InvalidCipher")) {
                            UiFunctions.showInvalidCipher(this);
                        }
                    }
                    // Listening starts only once the CryptoObject exists, since authenticate needs
                    // it.
                    if (isInitialized) {
                        fingerprintAuthenticator.authenticate(fingerprintManager, cryptoObject);
                    }
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Clears the shared dialog-in-progress and offline-OTP-ready flags so a later screen does
        // not see them still set from this one.
        UiFunctions.dialogInProgress.set(false);
        IwLibFunctions.offlineOtpReady.set(false);
        pinField.removeTextChangedListener(pinWatcher);
        // onStart builds a new authenticator and listens again
        if (fingerprintAuthenticator != null) {
            fingerprintAuthenticator.cancel();
        }
        super.onStop();
    }
}
