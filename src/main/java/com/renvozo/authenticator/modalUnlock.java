/*
 * Asks for an unlock code, in one of two modes chosen by the "isResettingPin" extra. When
 * resetting, the toolbar becomes the action bar with up navigation and a navigation drawer built
 * from UiFunctions.fillMenuItems. Otherwise the drawer is locked closed. The continue button's
 * state comes from the code field in onStart and then from a text watcher that is added in onStart
 * and removed in onStop. Back needs two presses within three seconds to exit, QR scanner results
 * arrive through onActivityResult, and onResume restarts the background push check with this
 * activity.
 */
package com.renvozo.authenticator;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class modalUnlock extends AppCompatActivity {
    ListView drawerList;
    DrawerLayout drawerLayout;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    CharSequence title, drawerTitle;
    /**
     * Replaced in onStart by the list fillMenuItems returns. selectItem reads drawer titles from
     * it by position.
     */
    ArrayList drawerItems = new ArrayList();
    modalUnlock activity;
    // -------------------------------------------------------------------------
    private LinearLayout mainContent;
    private TextView codeLabel;
    EditText codeInput;
    Button continueButton;
    private ModalUnlockTextWatcher codeWatcher;
    ActionBar actionBar;
    private Toolbar toolbar;
    /**
     * Set by the first back press and cleared on every onResume. While it is set, a second back
     * press finishes the activity.
     */
    boolean exitPending = false;
    /**
     * Read from IwLibFunctions on each onStart and passed both to fillMenuItems and to
     * navigateMenu, so the menu and its navigation use the same value.
     */
    long hasNoPin;
    /**
     * resettingPin comes from the intent on each onStart. drawerToggle is built only when it is
     * true, so each use of the toggle checks this flag first.
     */
    boolean resettingPin = false, fingerprintEnabled;

    // -------------------------------------------------------------------------
    final Handler unlockHandler = new ModalUnlockStartHandler(this);
    final Handler resetHandler = new ModalUnlockPinHandler(this);
    // -------------------------------------------------------------------------
    // selects a drawer item and closes the drawer
    void selectItem(int position)
    {
        drawerList.setItemChecked(position, true);
        // The title is the drawer item text at the same position. navigateMenu receives the same
        // flags the menu was built with, so positions map to the same entries.
        setTitle((CharSequence) drawerItems.get(position));
        drawerLayout.closeDrawer(drawerList);
        UiFunctions.navigateMenu(this, position, drawerLayout, hasNoPin, fingerprintEnabled);
    }
    // -------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        UiFunctions.logDebug("Unlock QR scan resultCode is " + resultCode + " - requestCode is " + requestCode);
        // Every activity result goes to the QR scan handler with both codes, and super is not
        // called.
        UiFunctions.handleQrScanResult(requestCode, resultCode, intent, modalUnlock.this);
    }
    // -------------------------------------------------------------------------
    @Override public void onBackPressed() {
        if (exitPending) {
            // A second press while exitPending is still set, within the 3000 ms before the posted
            // runnable runs, closes the screen.
            finish();
        } else {
           UiFunctions.showBackButtonHint(this);
            exitPending = true;

            (new Handler()).postDelayed(new ModalUnlockRunnable(this), 3 * 1000);
        }
    }
    // -------------------
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // drawerToggle exists only in reset mode, so the change is passed on only then.
        if (resettingPin) {
            // Pass any configuration change to the drawer toggles
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }
    // -------------------------------------------------------------------------
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Only binds views. Titles, drawer setup and listeners are applied in onStart.
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.modal_unlock_entercode);
        toolbar = (Toolbar) findViewById(R.id.toolbarUI);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        // to get resources from layout file
        mainContent = (LinearLayout) findViewById(R.id.main_content);
        codeLabel = (TextView) findViewById(R.id.lbcode);
        continueButton = (Button) findViewById(R.id.action);
        codeInput = (EditText) findViewById(R.id.code);
    }
    // -------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Lets the drawer toggle handle the home button first in reset mode. Otherwise the default
        // handling applies.
        if (resettingPin && drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    // -------------------------------------------------------------------------
    @Override protected void onPause()
    {
        super.onPause();
        UiFunctions.logDebug("modalUnlock onPause");
    }
    // -------------------------------------------------------------------------
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (resettingPin)
        {
            // onPostCreate runs after onStart, so the toggle built there already exists and its
            // indicator is synced with the drawer state.
            drawerToggle.syncState();
        }
    }
    // ---------------------
    @Override
    public void setTitle(CharSequence charSequence)
    {
        title = charSequence;
        // actionBar is assigned only in the reset branch of onStart. This is reached from
        // selectItem, which the drawer item listener triggers, and that listener is set only in
        // the same branch.
        actionBar.setTitle(title);
    }
    // -------------------------------------------------------------------------
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        drawerLayout.isDrawerOpen(drawerList);
        return super.onPrepareOptionsMenu(menu);
    }
    // -------------------------------------------------------------------------
    public final boolean isResettingPin()
    {
        // Lets the listener classes, which hold this activity, check the mode without touching the
        // field.
        return resettingPin;
    }
    // --------------------- 
    @Override 
    protected void onResume() 
    {
        super.onResume();
        // Returning to the screen restarts the two-press exit sequence.
        exitPending = false;
        UiFunctions.logDebug("modalUnlock onResume");
        // Gives the push helper this activity and the application context before it checks for
        // pushes in the background.
        helperPush.setActivity(this);
        helperPush.setContext(getApplicationContext());
        helperPush.checkPushInBackground(false);
    }
    // -------------------------------------------------------------------------
    @Override 
    protected void onStart() 
    { 
        super.onStart();
        if (UiFunctions.tokenManager == null) {
            UiFunctions.logDebug("viewRegisterBioKey - iwUiFunctions.iw == null");
            // Initializes the library when the shared token manager is missing, so hasNoPin below
            // has state to read.
            IwLibFunctions.init(this);
        }
        SharedPreferences prefs = PreferencesHelper.getPreferences(modalUnlock.this);
        hasNoPin = IwLibFunctions.hasNoPin();
        fingerprintEnabled = prefs.getBoolean("hasFingerprint", false);

        resettingPin = getIntent().getBooleanExtra("isResettingPin", false);
        UiFunctions.logDebug("Unlock isResettingPin is " + resettingPin);

        if (resettingPin) {
            // back feature in the header
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.reset_pin_command));
        }
        else
        {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            toolbar.setTitle(getString(R.string.lbl_unlock_title));
        }

        if (resettingPin)
        {
            if (resettingPin)
            {
                drawerTitle = getString(R.string.lbl_reset_title);
                title=getString(R.string.lbl_reset_title);
            }
            else
            {
                drawerTitle = getString(R.string.reset_pin_command);
                title=getString(R.string.reset_pin_command);
            }

            // fillMenuItems receives the current list and its result replaces it. When that result
            // is null, no adapter or item listener is set, but the toggle is still built.
            drawerItems = UiFunctions.fillMenuItems(this, drawerItems, hasNoPin, fingerprintEnabled);

            if (drawerItems != null)
            {
                // Picks a different drawer row layout below Ice Cream Sandwich. Both adapters show
                // the same items.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    @SuppressWarnings("unchecked")
                            ArrayAdapter<String> adapter =
                            new ArrayAdapter(this, R.layout.drawer_list_item, drawerItems);
                    drawerList.setAdapter(adapter);
                } else {
                    @SuppressWarnings("unchecked")
                    ArrayAdapter<String> adapter =
                            new ArrayAdapter(this, R.layout.drawer_list_item_sub_sandwich, drawerItems);
                    drawerList.setAdapter(adapter);
                }
                                drawerList.setOnItemClickListener(new ModalUnlockItemClickListener(this, (byte) 0));
            }

            // The toggle listens to drawer open and close events, and the config change, options
            // and sync calls above are forwarded to it.
            drawerToggle = new ModalUnlockDrawerToggle(
                    this,                  /* host Activity */
                    this,         /* Activity */
                    drawerLayout,         /* DrawerLayout object */
                    toolbar);  /* toolbar if non-null */
            drawerLayout.addDrawerListener(drawerToggle);
        }
        codeLabel.setText(getString(R.string.lbl_unlock_code));
        continueButton.setText(getString(R.string.continue_command));
        // show the OK button on the Soft Keyboard
        UiFunctions.setHideKeyboardOnDone(this, codeInput);
        // The continue button starts from the field's current text. For example, an empty field
        // gives a disabled grey button, while text kept across a stop and start gives an enabled
        // green one. The watcher updates it afterwards.
        if(codeInput.getText().toString().isEmpty()) // user has not yet entered text
        {
            continueButton.setEnabled(false);
            continueButton.setBackgroundResource(R.drawable._grey_button_style);
        }
        else
        {
            continueButton.setEnabled(true);
            continueButton.setBackgroundResource(R.drawable._green_button_style);
        }
        // A new watcher is added on each start and the previous one is removed in onStop, so only
        // one watcher is attached at a time.
        codeWatcher = new ModalUnlockTextWatcher(this);
        codeInput.addTextChangedListener(codeWatcher);
        // The scan icon and text start the scanner when tapped. Its result arrives in onActivityResult.
        UiFunctions.launchScannerReader(modalUnlock.this);
        // toggle the Soft-Keyboard
        UiFunctions.showKeyboard(this, codeInput);
		continueButton.setOnClickListener(new ModalUnlockSubmitListener(this));
		mainContent.setOnTouchListener(new ModalUnlockTouchListener(this));
        codeInput.setOnFocusChangeListener(new ModalUnlockFocusListener(this));
        codeInput.setOnEditorActionListener(new ModalUnlockEditorActionListener(this));
    }
    // -------------------------------------------------------------------------
    @Override 
    protected void onStop() 
    {
        UiFunctions.logDebug("modalUnlock onStop");
        codeInput.removeTextChangedListener(codeWatcher);
        super.onStop(); 
        // Cleared after super.onStop, so the shared flag does not stay set once this screen is no
        // longer visible.
        UiFunctions.dialogInProgress.set(false);
    }
    // -------------------------------------------------------------------------
} // modalUnlock
