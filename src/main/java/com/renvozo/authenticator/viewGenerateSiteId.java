/*
 * An activity that takes a PIN and carries a navigation drawer, building its screen in onStart and
 * refreshing it in onResume. onStart sets up the library if needed and finishes when hasNoPin is
 * 1. It then wires the toolbar, PIN field, action button and listeners, loads the drawer items and
 * registers the drawer toggle. onStop removes the text watcher and drawer listener that onStart
 * added. onResume rereads the PIN and fingerprint flags, rebuilds the drawer, and asks for the
 * fingerprint permission at most once per start, while exitPending tracks the two-press back exit.
 */
package com.renvozo.authenticator;

import android.Manifest;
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
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class viewGenerateSiteId
extends AppCompatActivity {

    private static final String TAG =
        viewGenerateSiteId.class.getSimpleName();
    String pinText;
    EditText pinInput;
    private GenerateSiteIdTextWatcher pinWatcher;
    /**
     * Taken from IwLibFunctions.hasNoPin in onStart and onResume. The value 1 makes onStart finish
     * the activity, and the value is also passed to drawer building and menu navigation.
     */
    long hasNoPin;
    /**
     * Read from the "hasFingerprint" preference, defaulting to false, and passed with hasNoPin to
     * the drawer and navigation helpers.
     */
    boolean hasFingerprint;

    /**
     * Set by the first back press, so the next back press finishes the activity; onResume clears
     * it, so coming back to the screen restarts the two-press count.
     */
    boolean exitPending = false;

    @SuppressWarnings("FieldCanBeLocal") private TextView pinLabel;
    /**
     * Set to true in onStart and cleared in onResume once the request is made, so the permission
     * is requested on the first resume after each start and not on every resume.
     */
    private boolean requestFingerprint;

    private Toolbar toolbar;
    ActionBar actionBar;
    private DrawerLayout drawerLayout;
    private FrameLayout contentFrame;
    ListView drawerList;
    @SuppressWarnings("FieldCanBeLocal")
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Replaced by the list that UiFunctions.fillMenuItems returns on every load; selectItem casts
     * its entries to CharSequence titles.
     */
    ArrayList drawerItems =
        new ArrayList(              );
    CharSequence originalTitle;
    CharSequence currentTitle;
    Button actionButton;

    /**
     * Records the current title as both original and current, replaces drawerItems with the list
     * built from the PIN and fingerprint flags, and binds it to the drawer only when that list is
     * not null. Both onStart and onResume call it, so the adapter and item click listener are
     * created again each time.
     */
    private void loadDrawerItems() {
        currentTitle = originalTitle = getTitle();
        drawerItems =
            UiFunctions.fillMenuItems(
                this,
                drawerItems,
                hasNoPin,
                hasFingerprint
            )
        ;
        // A null list leaves the drawer with whatever adapter and listener it had before.
        if (drawerItems != null) {
            // set the adapter of the drawer list
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                // Devices below API 14 use a separate row layout; otherwise both branches bind the
                // same items the same way.
                ArrayAdapter adapter =
                    new ArrayAdapter<       >(
                        this,
                        R.layout
                            .drawer_list_item_sub_sandwich,
                        drawerItems
                    );
                drawerList.setAdapter(adapter);
            } else {
                ArrayAdapter adapter =
                    new ArrayAdapter<       >(
                        this,
                        R.layout.drawer_list_item,
                        drawerItems
                    );
                drawerList.setAdapter(adapter);
            }
            // register a listener for the click on the drawer list's items
            drawerList.setOnItemClickListener(
                new GenerateSiteIdItemClickListener(this, (byte) 0)
            );
        }
    }

    // mark the chosen drawer item, close the drawer and handle the selection
    void selectItem(int position) {
        drawerList.setItemChecked(position, true);
        // The item at position becomes the title through the overridden setTitle, which writes to
        // the action bar taken in onStart. A position outside drawerItems throws here.
        setTitle((CharSequence) drawerItems.get(position));
        drawerLayout.closeDrawer(drawerList);
        // Navigation gets the drawer layout and the flags last read in onStart or onResume, the
        // same values the list was built from.
        UiFunctions.navigateMenu(
            this,
            position,
            drawerLayout,
            hasNoPin,
            hasFingerprint
        );
    }

    final Handler startHandler = new GenerateSiteIdHandler(this);
    final Handler finalizeHandler =
        new GenerateSiteIdResultHandler(this);


    // press back twice within three seconds to leave the activity
    @Override
    public void onBackPressed() {
        if(exitPending) {
            finish();
        } else {
            UiFunctions.showBackButtonHint(this);
            exitPending = true;
            // The runnable is posted on a new Handler for the current thread's looper and runs
            // after 3000 ms.
            new Handler().postDelayed(
                new GenerateSiteIdRunnable(this),
                3000
            );
        }
    }


    // sync the state of the drawer hamburger icon with the state of the drawer
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // pass the new configuration to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only looks up views; texts, listeners and the drawer toggle are set in onStart.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_generatessid);
        // initializations
        toolbar = (Toolbar) findViewById(R.id.toolbarUI);
        drawerLayout =
            (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList =
            (ListView) findViewById(R.id.left_drawer);
        contentFrame =
            (FrameLayout) findViewById(R.id.content_frame);
        // activity specific
        pinLabel =
            (TextView) findViewById(R.id.lbpin);
        pinInput =
            (EditText) findViewById(R.id.pin);
        actionButton =
            (Button) findViewById(R.id.action);
    }


    // handle the hamburger button and the drawer icon
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // pass the touch of the hamburger to the drawer
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    // sync the state of the drawer hamburger icon with the state of the drawer
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after onStart, where drawerToggle is created, so the toggle exists
        // when it is synced here.
        super.onPostCreate(savedInstanceState);
        // sync the state of the button and the drawer
        drawerToggle.syncState();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        drawerLayout.isDrawerOpen(drawerList);
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        String[] permissions,
        int[] grantResults
    ) {
        // Every permission result, whatever its request code or grant values, leads to the same
        // fingerprint support check.
        iwMainActivity.checkFingerprintSupport(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are read again so the drawer rebuilt just below matches their current values.
        hasNoPin = IwLibFunctions.hasNoPin();
        hasFingerprint =
            PreferencesHelper
                .getPreferences(this)
                .getBoolean(
                    "hasFingerprint",
                    false
                )
        ;
        loadDrawerItems();
        if (requestFingerprint) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[] {
                    Manifest.permission.USE_FINGERPRINT
                };
                // The request code 880 is not checked in onRequestPermissionsResult. Below API 23
                // nothing is requested, but the flag is still cleared.
                requestPermissions(
                    permissions,
                    880
                );
            }
            requestFingerprint = false;
        }
        exitPending = false;
    }


    @Override
    public void onStart() {
        super.onStart();
        if (UiFunctions.tokenManager == null) {
            UiFunctions.logDebug(
                "viewGenerateSiteId - iwUiFunctions.iw == null"
            );
            // The library is set up only when the shared token manager is missing.
            IwLibFunctions.init(
                this
            );
        }
        hasNoPin = IwLibFunctions.hasNoPin();
        hasFingerprint =
            PreferencesHelper
                .getPreferences(this)
                .getBoolean(
                    "hasFingerprint",
                    false
                )
        ;
        // don't show generate siteId if there is no PIN
        if (hasNoPin == 1L) {
            // finish() only schedules the close, so the rest of onStart still runs and wires the
            // views.
            finish();
        }
        requestFingerprint = true;
        // setup the actionbar
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        pinLabel.setText(
            getString(R.string.lbl_enter_pin_addDevice)
        );
        // setup the action button
        actionButton.setText(getString(R.string.generate_command));
        UiFunctions.setHideKeyboardOnDone(this, pinInput);
        // For example, on a first start the field is empty, so the button is disabled and grey.
        // Text kept from before leaves it enabled and green.
        if (pinInput
            .getText()
            .toString()
            .isEmpty()
        ) {
            actionButton.setEnabled(false);
            actionButton.setBackgroundResource(
                R.drawable._grey_button_style
            );
        } else {
            actionButton.setEnabled(true);
            actionButton.setBackgroundResource(
                R.drawable._green_button_style
            );
        }
        // A new watcher is added on each start and removed in onStop, so watchers do not pile up
        // on the field across restarts.
        pinWatcher = new GenerateSiteIdTextWatcher(this);
        pinInput.addTextChangedListener(
            pinWatcher
        );
        UiFunctions.showKeyboard(
            this,
            pinInput
        );
        contentFrame.setOnTouchListener(
            new GenerateSiteIdTouchListener(this)
        );
        pinInput.setOnEditorActionListener(
            new GenerateSiteIdEditorActionListener(this)
        );
        actionButton.setOnClickListener(
            new GenerateSiteIdClickListener(this)
        );
        loadDrawerItems();
        // Created after the drawer items are loaded; onStop removes this same instance from the
        // drawer layout.
        drawerToggle =
            new GenerateSiteIdDrawerListener(
                this,
                this,
                drawerLayout,
                toolbar
            );
        drawerLayout.addDrawerListener(drawerToggle);
    }


    @Override
    public void onStop() {
        pinInput.removeTextChangedListener(pinWatcher);
        drawerLayout.removeDrawerListener(drawerToggle);
        super.onStop();
        // Clears the shared dialog-in-progress flag each time the activity stops.
        UiFunctions.dialogInProgress.set(false);
    }


    @Override
    public void setTitle(CharSequence title) {
        // Keeps currentTitle in step and shows the title on the support action bar, so actionBar
        // must already be set from onStart.
        currentTitle = title;
        actionBar.setTitle(currentTitle);
    }
}
