/*
 * Shows one pending push authentication request for a service account and lets the user accept or
 * refuse it with a PIN or with a fingerprint-unlocked key. onStart reads the request from the
 * intent extras, finds the account rank, reads the fingerprint settings from preferences and picks
 * a biometric or PIN layout from the pin mode. onResume, onDone and every touch re-check the
 * request's age through verifyPushTimestamp. A fingerprint success decrypts the stored key with
 * the cipher prepared in startBioAuth and opens action dialog 121, while submitPin opens action
 * 120. Both hand their inputs to the handlers through pinChoice, pushValid, actionPending and the
 * static UiFunctions.dialogInProgress flag.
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import javax.crypto.Cipher;

/**
 * Registered with the fingerprint helper both as success listener (onDone) and as failure listener
 * (execute), so one instance receives both outcomes of a fingerprint attempt.
 */
public class modalPushAuthenticate extends AppCompatActivity implements ActionCallback, ReadyCallback
{
    public static final String logTag = modalPushAuthenticate.class.getSimpleName();
    /**
     * Same object as this, assigned in onCreate and passed to showActionDialog by the methods that
     * open action dialogs.
     */
    modalPushAuthenticate activity;
    private RelativeLayout mainContent, contextLayout;
    RelativeLayout pinLayout, showPinLayout, hidePinLayout, bioLayout;
    private TextView contextText, pinLabel, fingerprintText, fingerprintFailText, confirmMessage;
    private ImageView serviceLogo, fingerprintImage, fingerprintFailImage;
    private TextView serviceName, bioSwitchPinButton;
    Button yesButton, noButton;
    private RelativeLayout bioSwitchPinArrow, bioHidePinArrow;
    private Toolbar toolbar;
    private ActionBar actionBar;
    Context appContext;
    /**
     * 0 until the push is answered, then 1 for accept (button, Done or fingerprint) and 2 for
     * refuse. Only 1 makes submitPin refuse an empty PIN in pin modes 1 and 9.
     */
    int pinChoice = 0;
    /**
     * accountIndex is the rank of the service whose session id matches serviceId, found in
     * onStart. pinMode comes from the "pinmode" extra and defaults to 1: modes 1 and 9 get the PIN
     * label, mode 0 hides the PIN field, mode 8 requires the fingerprint key and mode 9 allows it.
     */
    private int accountIndex = 0, pinMode;
    /**
     * Taken from the "homeReturn" extra, default true, and passed to cancelNotification when the
     * request is no longer valid.
     */
    public boolean homeReturn = true;
    /**
     * Once pushValid is false, onResume skips its checks and dispatchTouchEvent consumes every
     * touch. mustUseBioKey is set only for pin mode 8.
     */
    boolean pushValid = true, mustUseBioKey = false;
    // set while a dialog started from the buttons is pending
    boolean actionPending = false;
    /**
     * Set only for pin mode 9. Like mustUseBioKey, it is never reset to false, so it keeps its
     * value across later onStart calls.
     */
    private boolean canUseBioKey = false;
    String serviceId, action, alias;
    private String pushContext, decryptedBioKey = "" ;
    /**
     * Seconds since the epoch, set on the first onStart, so the age of the request counts from the
     * first start, not from a later one.
     */
    private long createdTimestamp;
    /**
     * Built with DECRYPT_MODE in startBioAuth and read again from cryptoObject in onDone, which
     * then holds the cipher the fingerprint attempt was started with. These four fields are only
     * set on API 23 and above.
     */
    private Cipher cipher;
    private FingerprintAuthenticator fingerprintHelper;
    private FingerprintManager fingerprintManager;
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Both are read again from preferences on each onStart, and their defaults are false when the
     * keys are absent.
     */
    private boolean hasFingerprint, hasBioKey;
    // -------------------------------------------------------------------------
    EditText pinInput;
    // -------------------------------------------------------------------------
    final Handler pinHandler = new PushAuthenticateFinalizeHandler(this);
    final Handler resultHandler = new PushAuthenticateResultHandler(this);
    final Handler errorHandler = new PushAuthenticateErrorHandler(this);
    // -------------------------------------------------------------------------
    final void focusPinInput()
    {
        // Makes the Done key hide the keyboard, then routes editor actions to this activity's
        // listener. The focus request is posted 200 ms later, so it runs after the current layout
        // changes rather than during them.
        UiFunctions.setHideKeyboardOnDone(this, pinInput);
        pinInput.setOnEditorActionListener(new PushAuthenticateEditorActionListener(this));
        (new Handler()).postDelayed(new PushAuthenticateFocusRunnable(this), 200);
    }
    // -------------------------------------------------------------------------
    final void showPinEntry()
    {
        // switch from the biometric layout to the PIN layout
        bioLayout.setVisibility(View.GONE);
        // Inverse of showBioLayout: the link that opens the PIN entry is hidden and the one that
        // closes it is shown.
        hidePinLayout.setVisibility(View.VISIBLE);
        showPinLayout.setVisibility(View.GONE);
        pinLayout.setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        focusPinInput();
    }
    // -------------------------------------------------------------------------
    final void showBioLayout()
    {
        // handle the visibility of the layouts
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Hides the keyboard now as well as setting the window's soft input state, since the state
        // mode alone does not close a keyboard that is already open.
        UiFunctions.hideKeyboardSafely(modalPushAuthenticate.this);
        bioLayout.setVisibility(View.VISIBLE);
        pinLayout.setVisibility(View.GONE);
        showPinLayout.setVisibility(View.VISIBLE);
        hidePinLayout.setVisibility(View.GONE);
    } // showBioLayout
    // -------------------------------------------------------------------------
    final void startBioAuth()
    {
        // Cleared only in the catch block, so authentication starts only when the cipher and
        // CryptoObject were built without an exception.
        boolean ready = true;
        final String errMsg;
        // Clears any failure indicator that execute left from an earlier attempt before a new
        // attempt begins.
        fingerprintFailText.setVisibility(View.INVISIBLE);
        fingerprintFailImage.setVisibility(View.INVISIBLE);
        // the BioKey is missing
        if(!hasBioKey)
        {
            // Without a registered BioKey, no cipher is built and fingerprint listening does not
            // start.
            UiFunctions.showRegisterBioKeyRequired(modalPushAuthenticate.this);
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                try
                {
                    cipher = KeyHelper.initCipher(Cipher.DECRYPT_MODE);
                    cryptoObject = new FingerprintManager.CryptoObject(cipher);
                }
                catch(RuntimeException ex)
                {
                    ready = false;
                    // KeyHelper reports the cause through the exception message. Only "InvalidKey"
                    // and "InvalidCipher" lead to a dialog, and any other message is only logged.
                    errMsg = ex.getMessage();
                    UiFunctions.logException(logTag, "Failed to initialize biometric authentication. Error is " + errMsg, ex);
                    homeReturn = true;
                    if(errMsg.equals("InvalidKey"))
                    {
                        // For an invalid key, the dialog depends on the mode. Mode 9 and mode 8
                        // with hasNoPin() equal to 0 show the invalid signing key dialog. Mode 8
                        // with another hasNoPin() value shows a neutral dialog whose click goes to
                        // PushAuthenticateClickRelay. Other modes show nothing.
                        if(pinMode == 9)
                        {
                            UiFunctions.showInvalidSigningKey(modalPushAuthenticate.this);
                        }
                        else if(pinMode == 8)
                        {
                            if(IwLibFunctions.hasNoPin() == 0)
                            {
                                UiFunctions.showInvalidSigningKey(modalPushAuthenticate.this);
                            }
                            else
                            {
                                UiFunctions.showNeutralDialog(modalPushAuthenticate.this, getString(R.string.err_biokey_invalid_signing_key), new PushAuthenticateClickRelay(modalPushAuthenticate.this));
                            }
                        }
                    }
                    else if(errMsg.equals("InvalidCipher"))
                    {
                        UiFunctions.showInvalidCipher(modalPushAuthenticate.this);
                    }
                }
                if(ready)
                {
                    // The outcome arrives later through onDone on success or execute on failure.
                    fingerprintHelper.authenticate(fingerprintManager, cryptoObject);
                }
            }
        }
    }
    // -------------------------------------------------------------------------
    final boolean verifyPushTimestamp()
    {
        // Elapsed seconds since the first onStart. For example, created at 1000 and checked at
        // 1045 gives 45, which isAliasValid judges for this alias. When the request is invalid,
        // the notification is canceled here and pushValid is stored as well as returned.
        long resumeTimestamp = System.currentTimeMillis() / 1000;
        UiFunctions.logDebug(logTag + " - resume timestamp is " + resumeTimestamp);
        long elapsedTime = resumeTimestamp - createdTimestamp;
        UiFunctions.logDebug(logTag + " - elapsedTime since creation is " + elapsedTime);
        pushValid = helperPush.isAliasValid(modalPushAuthenticate.this, elapsedTime, alias);
        if(!pushValid)
        {
            helperPush.cancelNotification(alias, homeReturn);
        }
        return pushValid;
    }
    // -------------------------------------------------------------------------
    final void disableInputs()
    {
        // Turns off both answer buttons and the PIN field so no second answer can be given.
        yesButton.setEnabled(false);
        noButton.setEnabled(false);
        pinInput.setEnabled(false);
    }
    // -------------------------------------------------------------------------
    final void scheduleReset()
    {
        (new Handler()).postDelayed(new PushAuthenticateAliasRunnable(this), 3000);
    }
    // -------------------------------------------------------------------------
    final void confirmWithResultHandler()
    {
        // Clears the shared in-progress flag and marks actionPending before action dialog 12
        // opens. Its result goes to resultHandler, while confirmWithErrorHandler does the same
        // with errorHandler. completePush clears actionPending afterwards.
        UiFunctions.dialogInProgress.set(false);
        actionPending = true;
        UiFunctions.showActionDialog(activity, 12, resultHandler);
    }
    // -------------------------------------------------------------------------
    final void confirmWithErrorHandler()
    {
        UiFunctions.dialogInProgress.set(false);
        actionPending = true;
        UiFunctions.showActionDialog(activity, 12, errorHandler);
    }
    // -------------------------------------------------------------------------
    // ends the action 12 round trip started by the confirm methods
    final void completePush()
    {
        actionPending = false;
    }
    // -------------------------------------------------------------------------
    /**
     * Callback for IFW authentication failure
     */
    @Override 
    public final void execute()
	{
        // Swaps the normal fingerprint prompt for the failure text and image. onDone swaps them
        // back on success, and startBioAuth hides the failure pair on a retry.
        UiFunctions.logDebug(logTag + " - biometric authentication failed");
        fingerprintFailText.setVisibility(View.VISIBLE);
        fingerprintFailImage.setVisibility(View.VISIBLE);
        fingerprintText.setVisibility(View.INVISIBLE);
        fingerprintImage.setVisibility(View.INVISIBLE);
	}
    // -------------------------------------------------------------------------
    /**
     * Callback for IFW authentication success
     */
    @Override public final void onDone()
    {
        // The fingerprint is accepted only if the request is still valid when it arrives.
        // Otherwise the notification is canceled and nothing is sent.
        UiFunctions.logDebug(logTag + " - biometric authentication succeeded");
        // make sure that the click is done in a valid notification
        // for this alias otherwise the fingerprint should be refused
        pushValid = verifyPushTimestamp();
        if(!pushValid)
        {
            helperPush.cancelNotification(alias, homeReturn);
        }
        else
        {
            fingerprintFailText.setVisibility(View.INVISIBLE);
            fingerprintFailImage.setVisibility(View.INVISIBLE);
            fingerprintText.setVisibility(View.VISIBLE);
            fingerprintImage.setVisibility(View.VISIBLE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Decrypts the signed BioKey bytes with the cipher the fingerprint unlocked. The
                // clear bytes become a String using the platform default charset.
                cipher = cryptoObject.getCipher();
                byte[] signedKey = KeyHelper.getSignedBioKey(modalPushAuthenticate.this);
                byte[] clearKey;
                try
                {
                    // If decryption fails, a dialog is shown and the method returns. pinChoice,
                    // setAcceptPush and the action dialog are then left untouched.
                    clearKey = cipher.doFinal(signedKey);
                    decryptedBioKey = new String(clearKey);
                    UiFunctions.logDebug(logTag + " - BioKey decrypted");
                    IwLibFunctions.setBioKey(decryptedBioKey);
                }
                catch (Exception ex)
                {
                    UiFunctions.logException(logTag, "Failed to decrypt BioKey", ex);
                    UiFunctions.showDecryptionFailed(this);
                    return;
                }
            }
            // On API 23 and above, this repeats the value set inside the try block. Below it,
            // decryptedBioKey has not been assigned since its declaration.
            IwLibFunctions.setBioKey(decryptedBioKey);
            // pinChoice 1 marks acceptance. The acceptance, alias and account rank are set in
            // IwLibFunctions before action dialog 121 opens, so pinHandler sees the values for
            // this request.
            pinChoice = 1;
            IwLibFunctions.setAcceptPush(true);
            UiFunctions.dialogInProgress.set(true);
            IwLibFunctions.setAlias(alias);
            IwLibFunctions.setServiceRank(accountIndex);
            UiFunctions.showActionDialog(activity, 121, pinHandler);
        }
    }
    // -------------------------------------------------------------------------
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Children receive the touch first. The return value then reports whether the request is
        // still valid, which re-checks its age on every touch until it expires.
        super.dispatchTouchEvent(ev);
        if(pushValid) {
            UiFunctions.logDebug(logTag + " - dispatchTouchEvent");
            return verifyPushTimestamp();
        }
        else return true; // consume the event so the layout components underneath do not respond
    }
    // -------------------------------------------------------------------------
	public final void submitPin()
	{
        // Marks a dialog in progress before the PIN is read. It reaches action dialog 120 with the
        // alias and rank set first.
        UiFunctions.hideKeyboardSafely(modalPushAuthenticate.this);
        UiFunctions.dialogInProgress.set(true);
		String pin = pinInput.getText().toString();
        // The length check applies only when accepting (pinChoice 1) in modes 1 and 9. A refusal,
        // or any other mode, sends the field's text as it is. A failed check shows an error and
        // opens no action dialog.
        if(  (pinMode == 1 || pinMode == 9) && pinChoice == 1 )
        {
            if (!IwLibFunctions.isValidPinLength(pin))
            {
                UiFunctions.showNeutralDialog(modalPushAuthenticate.this,getString(R.string.err_pinempty),null);
            }
            else 
            {
                IwLibFunctions.setPin(pin);
                IwLibFunctions.setAlias(alias);
                IwLibFunctions.setServiceRank(accountIndex);
                UiFunctions.showActionDialog(activity, 120, pinHandler);
            }
        }
        else
        {
            IwLibFunctions.setPin(pin);
            IwLibFunctions.setAlias(alias);
            IwLibFunctions.setServiceRank(accountIndex);
            UiFunctions.showActionDialog(activity, 120, pinHandler);
        }
    }
    // -------------------------------------------------------------------------
    @Override public void onBackPressed()
    {
        // Back is handled like a tap on the refuse button, through whatever click listener that
        // button has.
        noButton.performClick();
    }
    // -------------------------------------------------------------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    // -------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Only binds views. Reading the intent, choosing the layout and setting listeners happen
        // in onStart, so they repeat after every stop and start.
        super.onCreate(savedInstanceState);
        UiFunctions.logDebug("-@-" +logTag + " - onCreate");
        activity= this;
        setContentView(R.layout.modal_pushauthenticate);
        toolbar = (Toolbar) findViewById(R.id.toolbarUI);
        mainContent = (RelativeLayout) findViewById(R.id.main_content);
        serviceLogo = (ImageView) findViewById(R.id.serviceLogo);
        serviceName = (TextView) findViewById(R.id.serviceName);
        contextLayout = (RelativeLayout) findViewById(R.id.context_layout_include);
        contextText = (TextView) findViewById(R.id.contextText);
        pinLayout = (RelativeLayout) findViewById(R.id.pin_layout);
        pinLabel = (TextView) findViewById(R.id.lbpin);
        pinInput = (EditText) findViewById(R.id.pin);
        yesButton = (Button) findViewById(R.id.buttonYes);
        bioLayout = (RelativeLayout) findViewById(R.id.bio_layout);
        fingerprintText = (TextView) findViewById(R.id.text_fingerprint_image);
        fingerprintImage = (ImageView) findViewById(R.id.fingerprint_image);
        fingerprintFailText = (TextView) findViewById(R.id.text_fingerprint_image_auth_fail);
        fingerprintFailImage = (ImageView) findViewById(R.id.fingerprint_image_auth_fail);
        showPinLayout = (RelativeLayout) findViewById(R.id.show_pin_layout);
        bioSwitchPinButton = (TextView) findViewById(R.id.bio_switch_pin_button);
        bioSwitchPinArrow = (RelativeLayout) findViewById(R.id.bio_switch_pin_arrow);
        noButton = (Button) findViewById(R.id.buttonNo);
        confirmMessage = (TextView) findViewById(R.id.msgConfirm);
        hidePinLayout = (RelativeLayout) findViewById(R.id.hide_pin_layout);
        bioHidePinArrow = (RelativeLayout) findViewById(R.id.bio_hide_pin_arrow);
    }
    // -------------------------------------------------------------------------
    @Override 
    protected void onDestroy() 
    {
        UiFunctions.logDebug("-@- " +logTag + " - onDestroy");
        super.onDestroy();
    }
    // -------------------------------------------------------------------------
    /**
     * 
     * the 9 key clicks the action view
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        switch (keyCode) 
        {
            case KeyEvent.KEYCODE_9:
                // The 9 key clicks the view with id action. The event still goes to super
                // afterwards, so it is not consumed here.
                getWindow().findViewById(R.id.action).performClick();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
    // -------------------------------------------------------------------------
    @Override
    protected void onPause()
    {
        UiFunctions.logDebug("-@- " +logTag + " - onPause");
        super.onPause();
    }
    // -------------------------------------------------------------------------
	@Override
	public void onResume() 
	{
        super.onResume();
        UiFunctions.logDebug("-@- " +logTag + " - onResume");
        // Keeps the keyboard hidden for pin mode 0 or when the fingerprint layout is in use, using
        // the same condition onStart uses to start fingerprint authentication. Otherwise it
        // toggles the keyboard for PIN entry.
        if(pushValid)
        {
            pushValid = verifyPushTimestamp();
            if(pushValid)
            {
                if(pinMode == 0 || (hasFingerprint && hasBioKey && (canUseBioKey || mustUseBioKey)))
                {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                }
                else
                {
                    UiFunctions.toggleKeyboard(activity);
                }
            }
        }
	}
    // -------------------------------------------------------------------------
	@Override
	protected void onStart() 
	{
		super.onStart();
        UiFunctions.logDebug("-@-" +logTag + " - onStart");
        Intent i = getIntent();
        serviceId = i.getStringExtra("servid");
        action = i.getStringExtra("action");
        alias = i.getStringExtra("alias");
        homeReturn = i.getBooleanExtra("homeReturn", true);
        // Missing pinmode extra falls back to mode 1, a PIN request.
        pinMode = i.getIntExtra("pinmode",1);
        pushContext=i.getStringExtra("context");
        if(pinMode==8) {
            mustUseBioKey =true;
        }
        else if(pinMode==9)
            canUseBioKey=true;

        UiFunctions.logDebug(logTag + " - servid " + serviceId);
        UiFunctions.logDebug(logTag + " - action " + action);
        UiFunctions.logDebug(logTag + " - alias " + alias);
        UiFunctions.logDebug(logTag + " - pushContextContent " + pushContext);
        UiFunctions.logDebug(logTag + " - pinMode " + pinMode);
        UiFunctions.logDebug(logTag + " - homeReturn " + homeReturn);
        UiFunctions.logDebug(logTag + " - modalCount is " + UiFunctions.pendingActions.size());
        //check if accountandservice are still there
        ArrayList<String> arrayList = new ArrayList<>();
        // Collects the id of every registered service as a string so the request's serviceId can
        // be checked against them.
        for (int k=0; k < UiFunctions.tokenManager.getServiceCount(); k++)
            arrayList.add(String.valueOf(IwLibFunctions.getServiceIdAt(k)));
        if (!arrayList.contains(serviceId))
        {
            // close this modal
            arrayList.clear();
            // finish() only schedules closing, so the rest of onStart still runs for this start.
            finish();
        }
        if (createdTimestamp == 0)
            createdTimestamp = System.currentTimeMillis()/1000;
        UiFunctions.logDebug(logTag + " - create timestamp is " + createdTimestamp);

        accountIndex = 0;
        // Case-insensitive linear search. When no service matches, accountIndex ends equal to
        // getServiceCount() and that value is set as the service rank.
        while((accountIndex < UiFunctions.tokenManager.getServiceCount()) && (serviceId.compareToIgnoreCase(UiFunctions.tokenManager.getSessionId(accountIndex)) != 0))
        {
            // For example, with three services and no match, the loop stops at 3, which is then
            // set as the service rank.
            accountIndex++;
        }

        IwLibFunctions.setServiceRank(accountIndex);

        // read the fingerprint settings
        appContext = getApplicationContext();
        // Both flags come from the app's shared preferences and default to false when missing.
        SharedPreferences prefs = PreferencesHelper.getPreferences(modalPushAuthenticate.this);
        hasFingerprint = prefs.getBoolean("hasFingerprint", false);
        hasBioKey = prefs.getBoolean("hasBioKey", false);
        UiFunctions.logDebug(logTag + " - hasFingerprint is " + hasFingerprint);
        UiFunctions.logDebug(logTag + " - hasBioKey is " + hasBioKey);
        UiFunctions.logDebug(logTag + " - canUseBiokey is " + canUseBioKey);
        UiFunctions.logDebug(logTag + " - mustUseBiokey is " + mustUseBioKey);
        // setting the toolbar as the activity actionbar
        setSupportActionBar(toolbar);
        actionBar= getSupportActionBar();

        if (actionBar != null)
            actionBar.setTitle(getString(R.string.lbl_authentication_title));

        // Chooses one of four labels: PIN or no-PIN wording, each with or without context wording,
        // depending on whether the context extra is non-empty.
        if (pinMode==1 ||  pinMode==9 ){
            if (pushContext != null && !pushContext.equals("") )
                pinLabel.setText(getString(R.string.push_msg_pin_context));
            else
                pinLabel.setText(getString(R.string.push_msg_pin));
        }
        else{
            if (pushContext != null && !pushContext.equals("") )
                pinLabel.setText(getString(R.string.push_msg_nopin_context));
            else
                pinLabel.setText(getString(R.string.push_msg_nopin));
        }
        serviceName.setText(IwLibFunctions.getServiceName());
        Bitmap logoBm = IwLibFunctions.loadLogo(this, IwLibFunctions.getServiceId());
        // Falls back to the bundled app icon when no logo bitmap is returned for the service.
        if (logoBm != null)
            serviceLogo.setImageBitmap(logoBm);
        else
            serviceLogo.setImageResource(R.drawable.appicon91);

        serviceLogo.setVisibility(View.VISIBLE);
        serviceName.setVisibility(View.VISIBLE);
        if(pushContext == null || pushContext.isEmpty())
        {
            contextLayout.setVisibility(View.GONE);
        }
        else
        {
            contextLayout.setVisibility(View.VISIBLE);
            contextText.setText(pushContext);
        }
        yesButton.setText(getString(R.string.accept_command));
        noButton.setText(getString(R.string.refuse_command));
        hidePinLayout.setVisibility(View.GONE);
        // hide the biometric view (if present)
        bioLayout.setVisibility(View.GONE);
        // hide the confirmation message
        confirmMessage.setVisibility(View.GONE);
        // build the IFW
        if(hasFingerprint && (canUseBioKey || mustUseBioKey))
        {
            // The helper is built whenever a fingerprint is present and mode 8 or 9 applies, even
            // without a BioKey. startBioAuth, which uses it, is called below only when a BioKey is
            // also present.
            fingerprintHelper = new FingerprintAuthenticator(this);
            fingerprintHelper.setAuthListener(this);
            fingerprintHelper.setFailureListener(this);
        }
        // setup the view
        if(hasFingerprint && hasBioKey && (canUseBioKey || mustUseBioKey))
        {
            // hide the Soft-Keyboard
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            startBioAuth();
        }
        else
        {
                // Without fingerprint authentication, the keyboard is shown for the PIN field
                // instead.
                UiFunctions.showKeyboard(this, pinInput);
        }
		// Each setter replaces the previous listener, so repeated onStart calls do not stack
		// listeners.
		yesButton.setOnClickListener(new PushAuthenticateClickListener(this));
		noButton.setOnClickListener(new PushAuthenticateButtonListener(this));
		mainContent.setOnTouchListener(new PushAuthenticateTouchListener(this));
        bioSwitchPinButton.setOnClickListener(new PushAuthenticateSwitchPinListener(this));
        bioSwitchPinArrow.setOnClickListener(new PushAuthenticateSwitchPinArrowListener(this));
        bioHidePinArrow.setOnClickListener(new PushAuthenticateHidePinArrowListener(this));
        if(mustUseBioKey)
        {
            // In mode 8 the switch to PIN entry is removed. Without both a fingerprint and a
            // BioKey, every input and the refuse button are hidden, and only the neutral dialog
            // with its confirm listener remains.
            bioSwitchPinButton.setVisibility(View.GONE);
            if(hasFingerprint && hasBioKey)
            {
                bioLayout.setVisibility(View.VISIBLE);
                showPinLayout.setVisibility(View.GONE);
                pinLayout.setVisibility(View.GONE);
            }
            else
            {
                bioLayout.setVisibility(View.GONE);
                showPinLayout.setVisibility(View.GONE);
                pinLayout.setVisibility(View.GONE);
                noButton.setVisibility(View.GONE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                UiFunctions.showNeutralDialog(modalPushAuthenticate.this
                        , getResources().getString(R.string.lbl_auth_fingerprint_possible)
                        , new PushAuthenticateConfirmListener(this));
            }
        }
        else if(canUseBioKey)
        {
            if(hasFingerprint && hasBioKey)
            {
                bioLayout.setVisibility(View.VISIBLE);
                // showBioLayout also shows the link to PIN entry, hides the PIN layout and hides
                // the keyboard.
                showBioLayout();
            }
            else if(hasFingerprint && !hasBioKey)
            {
                // Fingerprint present but no BioKey: showPinLayout is left as the layout set it,
                // unlike the next branch, which hides it.
                bioLayout.setVisibility(View.GONE);
                focusPinInput();
            }
            else
            {
                showPinLayout.setVisibility(View.GONE);
                bioLayout.setVisibility(View.GONE);
                focusPinInput();
            }
        }
        else
        {
            showPinLayout.setVisibility(View.GONE);
            bioLayout.setVisibility(View.GONE);
            // Mode 0 asks for no PIN, so the field is removed and the keyboard is kept hidden.
            if(pinMode == 0) // mode pin = 0
            {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                pinInput.setVisibility(View.GONE);
            }
            else
            {
                focusPinInput();
            }
        }
    } // inside View onStart
    // -------------------------------------------------------------------------
    /**
     * 
     * removes the alias from the handled pushes and hides the keyboard
     */
    @Override
    protected void onStop() 
    {
        UiFunctions.logDebug("-@- " +logTag + " - onStop");
        // Clears the shared dialogInProgress and offlineOtpReady flags and removes this alias from
        // pendingActions, whose size onStart logs.
        UiFunctions.dialogInProgress.set(false);
        IwLibFunctions.offlineOtpReady.set(false);
        UiFunctions.logDebug(logTag + " - onStop - removing alias form handled pushes" +alias);
        UiFunctions.pendingActions.remove(alias);
        UiFunctions.hideKeyboardSafely(modalPushAuthenticate.this);
        // onStart builds a new helper and starts listening again
        if (fingerprintHelper != null)
            fingerprintHelper.cancel();
        super.onStop();
    }
    // -------------------------------------------------------------------------
} // modalPushAuthenticate
