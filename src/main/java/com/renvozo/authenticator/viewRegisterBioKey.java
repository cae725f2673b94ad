/*
 * Runs the screen that registers a fingerprint-protected key, or refreshes it when the "hasBioKey"
 * preference is set. onStart sets up the toolbar, drawer and listeners; when the network is
 * available it creates a FingerprintAuthenticator with this activity as both listeners and starts
 * action 14. finalizeRegistration checks the PIN according to registrationMode, creates a key,
 * opens an encrypting cipher, shows the fingerprint dialog and starts authentication. onDone then
 * encrypts a fresh random string with that cipher, stores the string and PIN through
 * IwLibFunctions and starts action 140. The static cryptoObject links the two steps, so onDone
 * depends on finalizeRegistration having run first.
 */
package com.renvozo.authenticator;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import javax.crypto.Cipher;

public class viewRegisterBioKey extends AppCompatActivity implements ActionCallback, ReadyCallback {
    static final String logTag = viewRegisterBioKey.class.getSimpleName();

    private Toolbar toolbar;
    ActionBar actionBar;

    DrawerLayout drawerLayout;
    ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    private RelativeLayout contentFrame;
    private boolean permissionRequested;

    RelativeLayout registrationLayout;
    TextView pinLabel;
    EditText pinInput;
    Button actionButton;
    RelativeLayout warningLayout;

    CharSequence title;
    CharSequence originalTitle;

    ArrayList drawerItems = new ArrayList();

    /**
     * Starts empty and is replaced by a new random string in each onDone call before it is stored.
     */
    private String bioKey = "";

    Cipher cipher;
    /**
     * Base64 text (NO_WRAP, a single line) of the cipher output, produced in onDone.
     */
    String encryptedBioKey;

    /**
     * Static, so it is shared by every instance of this activity. finalizeRegistration sets it and
     * onDone reads its cipher after authentication.
     */
    public static FingerprintManager.CryptoObject cryptoObject;
    public static FingerprintManager fingerprintManager;
    /**
     * Stays null until finalizeRegistration shows the dialog, which is why onPause and onDestroy
     * check for null before dismissing it.
     */
    Dialog fingerprintDialog = null;
    FingerprintAuthenticator bioKeyRegistrar;

    String pin;
    long hasNoPin;
    boolean hasFingerprint;
    boolean hasBioKey;

    boolean exitPending = false;

    // 1 requires a PIN before finalizing, 0 skips the PIN check
    long registrationMode = 1L;

    /**
     * Both handlers take this activity. registerHandler goes with action 140 in onDone, and
     * restartHandler goes with action 14 in onStart and restartRegistration.
     */
    final Handler registerHandler = new RegisterBioKeyFinalizeHandler(this);
    final Handler restartHandler = new RegisterBioKeyHandler(this);

    @Override
    public void onBackPressed() {
        // The first press shows a hint, sets the flag and posts a task for 3000 ms later. A second
        // press while the flag is still set finishes the activity. onResume and clearExitPending
        // also reset the flag.
        if (exitPending) {
            finish();
        }
        else {
            UiFunctions.showBackButtonHint(this);
            exitPending = true;
            Handler handler = new Handler();
            handler.postDelayed(new RegisterBioKeyUpdateTask(this), 3000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_register_bio_key);

        toolbar = (Toolbar) findViewById(R.id.toolbarUI);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        contentFrame = (RelativeLayout) findViewById(R.id.content_frame);
        registrationLayout = (RelativeLayout) findViewById(R.id.registration_layout);
        pinLabel = (TextView) findViewById(R.id.lbpin);
        pinInput = (EditText) findViewById(R.id.pin);
        actionButton = (Button) findViewById(R.id.action);
        warningLayout = (RelativeLayout) findViewById(R.id.warning_layout);

        // The title is set here from the stored flag so it is correct before onStart sets the same
        // texts again.
        SharedPreferences settings = PreferencesHelper.getPreferences(this);
        hasBioKey = settings.getBoolean("hasBioKey", false);

        if (hasBioKey) {
            toolbar.setTitle(getString(R.string.lbl_actualize_bio_key));
        }
        else {
            toolbar.setTitle(getString(R.string.lbl_register_bio_key));
        }

    }

    @Override
    protected void onDestroy() {
        try {
            // Exceptions from dismissing are only printed, so super.onDestroy still runs.
            if (fingerprintDialog != null)
                if (fingerprintDialog.isShowing()) {
                    fingerprintDialog.dismiss();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog and the registrar's authentication are stopped together, so a paused screen
        // keeps no prompt open.
        if (fingerprintDialog != null) {
            fingerprintDialog.dismiss();
            bioKeyRegistrar.cancel();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        drawerLayout.isDrawerOpen(drawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result runs the support check, whatever the request code or grant
        // values.
        iwMainActivity.checkFingerprintSupport(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // These are refreshed on each resume before the drawer is rebuilt, so the menu follows the
        // current PIN and fingerprint state.
        hasNoPin = IwLibFunctions.hasNoPin();

        SharedPreferences settings = PreferencesHelper.getPreferences(this);
        hasFingerprint = settings.getBoolean("hasFingerprint", false);

        populateDrawer();

        // An unactivated app has its preferences reset and goes to the activation screen, which
        // replaces the task on Honeycomb and later. finish() does not end this method, so the
        // steps below still run.
        if (IwLibFunctions.isNotActivated()) {
            UiFunctions.logDebug("iwMainActivity - application is not activated");
            PreferencesHelper.resetPreferences(this);
            Intent intent = new Intent(this, modalActivation.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            this.finish();
        }

        // onStart sets this flag, so the permission is requested once after each start, with code
        // 880. The request is made only on API 23 and later, where requestPermissions exists.
        if (permissionRequested) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.USE_FINGERPRINT}, 880);
            }
            permissionRequested = false;
        }

        exitPending = false;

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The library is initialised only when there is no token manager yet.
        if (UiFunctions.tokenManager == null) {
            UiFunctions.logDebug("viewRegisterBioKey - iwUiFunctions.iw == null");
            IwLibFunctions.init(this);
        }

        hasNoPin = IwLibFunctions.hasNoPin();

        SharedPreferences settings = PreferencesHelper.getPreferences(this);
        hasFingerprint = settings.getBoolean("hasFingerprint", false);
        hasBioKey = settings.getBoolean("hasBioKey", false);

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // This makes the next onResume ask for the fingerprint permission.
        permissionRequested = true;

        if (hasBioKey) {
            actionButton.setText(R.string.actualize_command);
            pinLabel.setText(R.string.lbl_actualize_bio_key_text);
            toolbar.setTitle(getString(R.string.lbl_actualize_bio_key));
        }
        else {
            actionButton.setText(R.string.register_command);
            pinLabel.setText(R.string.lbl_register_bio_key_text);
            toolbar.setTitle(getString(R.string.lbl_register_bio_key));
        }

        // The label and both layouts start hidden each time the activity starts.
        pinLabel.setVisibility(View.INVISIBLE);
        registrationLayout.setVisibility(View.GONE);
        warningLayout.setVisibility(View.GONE);

        contentFrame.setOnTouchListener(new RegisterBioKeyTouchListener(this));
        actionButton.setOnClickListener(new RegisterBioKeyClickListener(this));

        populateDrawer();
        // The toggle is created here rather than in onCreate. onPostCreate runs after onStart, so
        // syncState finds it set.
        drawerToggle = new RegisterBioKeyDrawerToggle(this, this, drawerLayout, toolbar);
        drawerLayout.addDrawerListener(drawerToggle);

        // Without a network no registrar is created, and only an error dialog is shown.
        if (UiFunctions.isNetworkAvailable(this)) {
            UiFunctions.logDebug("viewRegisterBioKey - registerBioKeyStart");
            bioKeyRegistrar = new FingerprintAuthenticator(this);
            bioKeyRegistrar.setAuthListener(this);
            bioKeyRegistrar.setFailureListener(this);
            IwLibFunctions.startAction(this, 14, restartHandler);
        }
        else {
            UiFunctions.showErrorDialog(this);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        // This relies on onStart having set actionBar.
        actionBar.setTitle(this.title);
    }

    @Override
    public final void onDone() {
        // A new random key is made on each successful run, so refreshing an existing key replaces
        // it.
        bioKey = KeyHelper.generateRandomString();
        UiFunctions.logDebug("viewRegisterBioKey - generated BioKey");

        // This uses the cipher held by the static crypto object that was passed to authenticate,
        // not a newly built one. The string's bytes use the platform default charset.
        cipher = cryptoObject.getCipher();
        try {
            byte[] encryptedInfo = cipher.doFinal(bioKey.getBytes());
            encryptedBioKey = Base64.encodeToString(encryptedInfo, Base64.NO_WRAP);
        } catch (Exception e) {
            // Returning here stores nothing and does not start action 140.
            UiFunctions.logException(logTag, "Failed to encrypt BioKey", e);
            UiFunctions.showEncryptionFailed(this);
            return;
        }

        // The stored value is the plain random string, not its encrypted form, and the PIN is
        // whatever finalizeRegistration read (null if mode 0 was used).
        IwLibFunctions.setBioKey(bioKey);
        IwLibFunctions.setPin(pin);

        UiFunctions.logDebug("viewRegisterBioKey - registerBioKeyFinalize");

        if (fingerprintDialog != null)
            fingerprintDialog.dismiss();

        IwLibFunctions.startAction(this, 140, registerHandler);
    }

    @Override
    public final void execute() {
        // This swaps the dialog's normal fingerprint text and image for the failure ones. It
        // assumes fingerprintDialog has already been shown.
        fingerprintDialog.findViewById(R.id.text_fingerprint_image).setVisibility(View.GONE);
        fingerprintDialog.findViewById(R.id.fingerprint_image).setVisibility(View.GONE);
        fingerprintDialog.findViewById(R.id.text_fingerprint_image_auth_fail).setVisibility(View.VISIBLE);
        fingerprintDialog.findViewById(R.id.fingerprint_image_auth_fail).setVisibility(View.VISIBLE);
    }

    /**
     * The title is reset to the register or refresh label, and the drawer entries are rebuilt from
     * hasNoPin and hasFingerprint.
     */
    private void populateDrawer() {
        if (hasBioKey) {
            originalTitle = getString(R.string.lbl_actualize_bio_key);
        }
        else {
            originalTitle = getString(R.string.lbl_register_bio_key);
        }

        title = originalTitle;

        drawerItems = UiFunctions.fillMenuItems(this, drawerItems, hasNoPin, hasFingerprint);

        // When fillMenuItems returns null, no adapter or click listener is set.
        if (drawerItems != null) {
            ArrayAdapter adapter;

            // Devices below API 14 get a separate row layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                adapter = new ArrayAdapter<>(this,
                        R.layout.drawer_list_item,
                        drawerItems
                );
                drawerList.setAdapter(adapter);
            }
            else {
                adapter = new ArrayAdapter<>(this,
                        R.layout.drawer_list_item_sub_sandwich,
                        drawerItems
                );
                drawerList.setAdapter(adapter);
            }
            drawerList.setOnItemClickListener(new RegisterBioKeyItemClickListener(this, (byte) 0));
        }
    }

    public final void restartRegistration() {
        UiFunctions.logDebug("viewRegisterBioKey - restarting viewRegisterBioKey over");
        IwLibFunctions.startAction(this, 14, restartHandler);
    }

    /**
     * The drawer entry's text becomes the title, then navigation is handed to UiFunctions with the
     * current PIN and fingerprint state.
     */
    static void selectItem(viewRegisterBioKey activity, int position) {
        activity.drawerList.setItemChecked(position, true);
        activity.setTitle((CharSequence) activity.drawerItems.get(position));
        activity.drawerLayout.closeDrawer(activity.drawerList);
        UiFunctions.navigateMenu(activity, position, activity.drawerLayout, activity.hasNoPin, activity.hasFingerprint);
    }

    /**
     * For example, with mode 1 and an empty field, the neutral dialog is shown and nothing else
     * happens. With mode 0 the PIN field is not read at all.
     */
    static void finalizeRegistration(viewRegisterBioKey activity) {
        UiFunctions.logDebug("viewRegisterBioKey - launching finalizeRegistration");
        if (activity.registrationMode != 0L) {
            if (activity.registrationMode != 1L) {
                return;
            }
            activity.pin = activity.pinInput.getText().toString();
            if (!IwLibFunctions.isNonEmpty(activity.pin)) {
                UiFunctions.logDebug("viewRegisterBioKey - PIN value is Empty");
                UiFunctions.showNeutralDialog(activity, "PIN can not be empty.", new RegisterBioKeyDialogClickListener(activity));
                return;
            }
        }
        UiFunctions.logDebug("viewRegisterBioKey - launching finalizeBioKey");
        try {
            // The key is created before the cipher is set up. Below API 23 the key is created but
            // no fingerprint prompt appears.
            KeyHelper.createKey();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
                boolean cipherReady;
                try {
                    activity.cipher = KeyHelper.initCipher(Cipher.ENCRYPT_MODE);
                    cryptoObject = new FingerprintManager.CryptoObject(activity.cipher);
                    activity.fingerprintDialog = KeyHelper.showFingerprintDialog(activity);
                    activity.fingerprintDialog.setOnDismissListener(new RegisterBioKeyDismissListener(activity));
                    cipherReady = true;
                } catch (RuntimeException e) {
                    UiFunctions.logException(logTag, "Failed to initialize cipher", e);
                    cipherReady = false;
                }
                if (cipherReady) {
                    // Authentication starts only after the dialog and its dismiss listener are in
                    // place.
                    activity.bioKeyRegistrar.authenticate(fingerprintManager, cryptoObject);
                } else {
                    UiFunctions.showInvalidCipher(activity);
                }
            }
        } catch (RuntimeException e) {
            UiFunctions.logException(logTag, "an error occurred while generating the encryption key " + e.getMessage(), e);
            UiFunctions.showEncryptionFailed(activity);
        }
    }

    static void setupPinInput(viewRegisterBioKey activity) {
        UiFunctions.setHideKeyboardOnDone(activity, activity.pinInput);
        activity.pinInput.setOnEditorActionListener(new RegisterBioKeyEditorActionListener(activity));
        // With hasNoPin 0 and an empty input, the button starts disabled and grey. In
        // every other case it starts enabled and green. The watcher added below handles later
        // edits.
        if (activity.hasNoPin == 0L && activity.pinInput.getText().toString().isEmpty()) {
            activity.actionButton.setEnabled(false);
            activity.actionButton.setBackgroundResource(R.drawable._grey_button_style);
        } else {
            activity.actionButton.setEnabled(true);
            activity.actionButton.setBackgroundResource(R.drawable._green_button_style);
        }
        // The watcher is added after the initial state is set, so later edits update the button.
        activity.pinInput.addTextChangedListener(new RegisterBioKeyTextWatcher(activity));
        UiFunctions.logDebug("viewRegisterBioKey - launching finalizeRegistration");
        // The keyboard opens on the PIN field once its listeners are attached.
        UiFunctions.showKeyboard(activity, activity.pinInput);
    }

    // Ends the double-back-press window
    static boolean clearExitPending(viewRegisterBioKey activity) {
        activity.exitPending = false;
        // The result is always false.
        return false;
    }
}
