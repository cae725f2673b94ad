/*
 * Shows whether push notifications are enabled and hosts the navigation drawer. onStart makes sure
 * the library is initialised, reads the PIN and fingerprint state, fetches the stored registration
 * id, builds the drawer and its toggle, and sets the switch and labels from the Firebase token and
 * that id. onResume sends an unactivated install to modalActivation and makes the one fingerprint
 * permission request that onStart arms. Back uses a two-press exit with a three-second window.
 */
package com.renvozo.authenticator;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

/**
 * Push notification settings screen with the navigation drawer. hasNoPin and fingerprint state are
 * reloaded in both onStart and onResume.
 */
public class viewPushSettings extends AppCompatActivity {
    private static final String TAG = viewPushSettings.class.getSimpleName();

    ActionBar actionBar;
    DrawerLayout drawerLayout;
    ListView drawerList;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private Toolbar toolbar;
    CharSequence originalTitle;
    CharSequence currentTitle;
    TextView pushInfo;
    TextView pushLabel;
    SwitchCompat pushSwitch;
    private String regId;
    long hasNoPin;
    boolean hasFingerprint;
    /**
     * Replaced by the list fillMenuItems returns on each setupDrawer call; selectItem reads titles
     * from it by position.
     */
    ArrayList menuItems = new ArrayList();
    /**
     * Set by the first Back press and cleared in onResume; while it is true, the next Back press
     * finishes the activity.
     */
    boolean exitPending = false;
    /**
     * Set in onStart and cleared in onResume, so the fingerprint permission is requested at most
     * once per onStart.
     */
    private boolean permissionRequested;

    /**
     * position indexes menuItems as built by the last setupDrawer call, so it must be in range of
     * the list filled for the current hasNoPin and hasFingerprint.
     */
    void selectItem(int position) {
        drawerList.setItemChecked(position, true);
        setTitle((CharSequence) menuItems.get(position));
        drawerLayout.closeDrawer(drawerList);
        UiFunctions.navigateMenu(this, position, drawerLayout, hasNoPin, hasFingerprint);
    }

    /**
     * Rebuilt on every onStart and onResume because the menu depends on hasNoPin and
     * hasFingerprint. If fillMenuItems returns null, the adapter and click listener are left as
     * they were.
     */
    private void setupDrawer() {
        originalTitle = currentTitle = getTitle();
        menuItems = UiFunctions.fillMenuItems(this, menuItems, hasNoPin, hasFingerprint);

        if (menuItems != null) {
            // Devices below API 14 get a different list item layout; both adapters show the same
            // menuItems.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ArrayAdapter<String> drawerAdapter = new ArrayAdapter<String>(this, R.layout.drawer_list_item, menuItems);
                drawerList.setAdapter(drawerAdapter);
            } else {
                // Older devices
                ArrayAdapter<String> drawerAdapter = new ArrayAdapter<String>(this, R.layout.drawer_list_item_sub_sandwich, menuItems);
                drawerList.setAdapter(drawerAdapter);
            }
            drawerList.setOnItemClickListener(new PushSettingsItemClickListener(this, (byte) 0));
        }
    }

    /**
     * The first press shows a hint, arms exitPending and posts PushSettingsUpdateTask to run after
     * 3000 ms; a second press while exitPending is still true finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            finish();
        } else {
            UiFunctions.showBackButtonHint(this);
            exitPending = true;
            new Handler().postDelayed(new PushSettingsUpdateTask(this), 3000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_push_settings);
        toolbar = (Toolbar) findViewById(R.id.toolbarUI);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        pushSwitch = (SwitchCompat) findViewById(R.id.push_setting_switch);
        pushInfo = (TextView) findViewById(R.id.push_settings_info);
        pushLabel = (TextView) findViewById(R.id.push_settings_label);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle your other action bar items...
        return super.onOptionsItemSelected(item);
    }

    /**
     * onPostCreate runs after onStart, so the toggle built there already exists when syncState is
     * called.
     */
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

    /**
     * Ignores the request code and grant results and simply re-runs the fingerprint support check.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        iwMainActivity.checkFingerprintSupport(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hasNoPin = IwLibFunctions.hasNoPin();
        SharedPreferences prefs = PreferencesHelper.getPreferences(this);
        hasFingerprint = prefs.getBoolean("hasFingerprint", false);

        setupDrawer();
        // if the lib has not been activated
        if (IwLibFunctions.isNotActivated()) {
            UiFunctions.logDebug("iwMainActivity - application is not activated");
            PreferencesHelper.resetPreferences(this);
            Intent intent = new Intent(viewPushSettings.this, modalActivation.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            this.finish();
        }

        // Request code 880. When the permission dialog closes, onResume runs again, but the flag
        // is already false, so the request is not repeated.
        if (permissionRequested) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.USE_FINGERPRINT}, 880);
            }
            permissionRequested = false;
        }
        exitPending = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The library is initialised here only when UiFunctions.tokenManager is still null.
        if (UiFunctions.tokenManager == null) {
            UiFunctions.logDebug("viewPushSettings - iwUiFunctions.iw == null");
            IwLibFunctions.init(this);
        }
        hasNoPin = IwLibFunctions.hasNoPin();
        SharedPreferences prefs = PreferencesHelper.getPreferences(this);
        hasFingerprint = prefs.getBoolean("hasFingerprint", false);

        // Get existing regID for our application.
        helperPush.setActivity(this);
        helperPush.setContext(getApplicationContext());
        regId = helperPush.getRegistrationId();

        // Prepare UI, toolbar
        setSupportActionBar(this.toolbar);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        permissionRequested = true;
        setupDrawer();

        drawerToggle = new PushSettingsDrawerToggle(this, this, drawerLayout, toolbar);
        drawerLayout.addDrawerListener(drawerToggle);

        String firebaseToken = FirebaseInstanceId.getInstance().getToken();
        UiFunctions.logDebug("viewPushSettings - FCM is " + firebaseToken);
        UiFunctions.logDebug("viewPushSettings - regId is " + regId);
        // Push shows as enabled only when a Firebase token exists and regId is non-empty; for
        // example, a token with an empty regId shows the disabled texts and an unchecked switch.
        if (firebaseToken == null || regId.isEmpty()) {
            pushLabel.setText(getString(R.string.push_notifications_disabled));
            pushInfo.setText(getString(R.string.push_notifications_disabled_info));
            pushSwitch.setChecked(false);
        } else {
            pushLabel.setText(getString(R.string.push_notifications_enabled));
            pushInfo.setText(getString(R.string.push_notifications_enabled_info));
            pushSwitch.setChecked(true);
        }

        UiFunctions.logDebug("viewPushSettings - areNotificationsEnabled " + NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled());
        // Attached after setChecked, so on the first onStart the initial state does not reach
        // PushSwitchListener.
        pushSwitch.setOnCheckedChangeListener(new PushSwitchListener(this));
    }

    /**
     * Keeps currentTitle and the action bar title in step; actionBar is assigned in onStart.
     */
    @Override
    public void setTitle(CharSequence title) {
        currentTitle = title;
        actionBar.setTitle(currentTitle);
    }

}
