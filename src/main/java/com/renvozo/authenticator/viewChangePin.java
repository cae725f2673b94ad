/*
 * Change-PIN screen with old, new and confirmation fields plus a navigation drawer. onCreate finds
 * the views. onStart initialises the library when needed and reads the PIN and fingerprint state.
 * It then sets labels, button state, three text watchers, listeners and the drawer, and arms a
 * fingerprint permission request. onResume rebuilds the drawer and sends that request once, and
 * onStop detaches the watchers and drawer listener. A first back press shows a hint and a second
 * one closes the screen.
 */
package com.renvozo.authenticator;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class viewChangePin extends android.support.v7.app.AppCompatActivity
{
    private static final String TAG = viewChangePin.class.getSimpleName();
    private FrameLayout contentFrame;
    private TextView oldPinLabel;
    private TextView newPinLabel;
    private TextView confirmPinLabel;
    EditText oldPinInput;
    EditText newPinInput;
    EditText confirmPinInput;
    private ChangePinFirstTextWatcher oldPinWatcher;
    private ChangePinSecondTextWatcher newPinWatcher;
    private ChangePinThirdTextWatcher confirmPinWatcher;
    Button changeButton;
    private RelativeLayout rootLayout;
    /**
     * Set to this activity in onCreate.
     */
    com.renvozo.authenticator.viewChangePin self;
    String oldPin;
    String newPin;
    /**
     * Read from IwLibFunctions.hasNoPin() in onStart and onResume; a value of 1 makes onStart
     * finish this screen.
     */
    long hasNoPin;
    boolean hasFingerprint;
    /**
     * Set in each onStart and consumed by the next onResume, so the permission request runs once
     * per start.
     */
    private boolean permissionPending;
    /**
     * The three validity flags are reset to false on every onStart.
     */
    boolean oldPinValid;
    boolean newPinValid;
    boolean confirmPinValid;
    final Handler startHandler = new ChangePinStartHandler(this);
    final Handler finalizeHandler = new ChangePinStatusHandler(this);
    final Handler syncStartHandler = new ChangePinResultHandler(this);
    final Handler syncFinalizeHandler = new ChangePinErrorHandler(this);
    private Toolbar toolbar;
    ActionBar actionBar;
    ListView drawerList;
    DrawerLayout drawerLayout;
    CharSequence originalTitle, mTitle;
    ArrayList<String> drawerItems = new ArrayList<String>();
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Armed by the first back press and cleared again in onResume.
     */
    boolean exitPending = false;

    // Marks the chosen drawer entry, closes the drawer and opens the matching screen
    void selectItem(int position)
    {
        drawerList.setItemChecked(position, true);
        setTitle(drawerItems.get(position));
        drawerLayout.closeDrawer(drawerList);
        // Uses the same hasNoPin and hasFingerprint values that built the drawer, so the position
        // matches the visible entries.
        UiFunctions.navigateMenu(this, position, drawerLayout, hasNoPin, hasFingerprint);
    }

    // Builds the drawer from hasNoPin and hasFingerprint, so both must be read first. When
    // fillMenuItems returns null, the previous adapter and listener are kept.
    private void populateDrawer()
    {
        int layoutSub = com.renvozo.authenticator.R.layout.drawer_list_item_sub_sandwich;
        int layoutSuper = com.renvozo.authenticator.R.layout.drawer_list_item;
        // Both title fields are reset to the activity's current title on each rebuild.
        mTitle = originalTitle = getTitle();
        drawerItems = UiFunctions.fillMenuItems(this, drawerItems, hasNoPin, hasFingerprint);
        if(drawerItems == null)
        {
            return;
        }

        // Devices older than Ice Cream Sandwich use the sub-sandwich row layout; newer ones use
        // drawer_list_item.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<String>(this, layoutSuper,drawerItems);
            drawerList.setAdapter(adapter);
        }
        else
        {
            android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<String>(this, layoutSub,drawerItems);
            drawerList.setAdapter(adapter);
        }

        // A new listener replaces the previous one on every rebuild.
        drawerList.setOnItemClickListener(new ChangePinItemClickListener(this, (byte) 0));
    }

    @Override
    public void onBackPressed()
    {
        // Only a press while exitPending is set closes the screen; otherwise a hint is shown and
        // the flag is armed.
        if(exitPending)
        {
            finish();
        }

        else
        {
            UiFunctions.showBackButtonHint(this);
            exitPending = true;
            android.os.Handler handler = new android.os.Handler();

            // ChangePinRunnable runs 3000 ms later on the main thread.
            handler.postDelayed(new ChangePinRunnable(this), 3000);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
        // A short toast names the new orientation; any other orientation value shows nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        UiFunctions.logDebug("viewChangePin - onCreate");
        // Keeps a reference to this activity in self.
        self = this;
        setContentView(com.renvozo.authenticator.R.layout.view_changepin);
        toolbar = (Toolbar) findViewById(com.renvozo.authenticator.R.id.toolbarUI);
        drawerLayout = (DrawerLayout) findViewById(com.renvozo.authenticator.R.id.drawer_layout);
        drawerList = (ListView) findViewById(com.renvozo.authenticator.R.id.left_drawer);
        contentFrame = (FrameLayout) findViewById(com.renvozo.authenticator.R.id.content_frame);

        // Only view lookups happen here; texts, listeners and button state are applied in onStart.
        rootLayout = (RelativeLayout) findViewById(com.renvozo.authenticator.R.id.RelativeLayout);
        oldPinLabel = (TextView) findViewById(com.renvozo.authenticator.R.id.lbpin);
        newPinLabel = (TextView) findViewById(com.renvozo.authenticator.R.id.lbpin2);
        confirmPinLabel = (TextView) findViewById(com.renvozo.authenticator.R.id.lbpin3);
        changeButton = (Button) findViewById(com.renvozo.authenticator.R.id.action);
        oldPinInput = (EditText) findViewById(com.renvozo.authenticator.R.id.pin);
        newPinInput = (EditText) findViewById(com.renvozo.authenticator.R.id.pin2);
        confirmPinInput = (EditText) findViewById(com.renvozo.authenticator.R.id.pin3);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        // drawerToggle is created in onStart, which runs before onPostCreate, so it exists when
        // syncState is called.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        drawerLayout.isDrawerOpen(drawerList);
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) //API 23
    {
        // Any permission answer re-runs the fingerprint support check; the request code and grant
        // results are not read.
        iwMainActivity.checkFingerprintSupport(this);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // Values are read again so the drawer reflects the current PIN and fingerprint state
        // whenever the screen resumes.
        hasNoPin = IwLibFunctions.hasNoPin();
        hasFingerprint = PreferencesHelper.getPreferences(this).getBoolean("hasFingerprint", false);
        populateDrawer();
        // Below API 23 nothing is requested, but the flag is still cleared.
        if(permissionPending)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                // 880 is the request code returned to onRequestPermissionsResult.
                requestPermissions(new String[]{"android.permission.USE_FINGERPRINT"}, 880);
            }
            permissionPending = false;
        }
        // Resuming cancels a pending back-press exit.
        exitPending = false;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // When UiFunctions has no tokenManager, the library is initialised before hasNoPin is
        // read.
        if(UiFunctions.tokenManager == null)
        {
            UiFunctions.logDebug("viewChangePin - iwUiFunctions.iw == null");
            IwLibFunctions.init(this);
        }
        hasNoPin = IwLibFunctions.hasNoPin();
        hasFingerprint = PreferencesHelper.getPreferences(this).getBoolean("hasFingerprint", false);
        // finish() only schedules closing and does not return from this method, so the setup below
        // still runs.
        if(hasNoPin == 1L)
        {
            this.finish();
        }

        // Arms the one-time fingerprint permission request that onResume sends.
        permissionPending = true;
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        oldPinLabel.setText(getString(R.string.lbl_pin_old));
        newPinLabel.setText(getString(R.string.lbl_pin_new));
        confirmPinLabel.setText(getString(R.string.lbl_pin_confirm));
        changeButton.setText(getString(R.string.change_pin_command_short));
        UiFunctions.showKeyboard(this, oldPinInput);

        // The button is disabled only when all three fields are empty; text in any of them enables
        // it.
        if(oldPinInput.getText().toString().isEmpty() && newPinInput.getText().toString().isEmpty() && confirmPinInput.getText().toString().isEmpty())
        {
            changeButton.setEnabled(false);
            changeButton.setBackgroundResource(R.drawable._grey_button_style);
        }

        else
        {
            changeButton.setEnabled(true);
            changeButton.setBackgroundResource(R.drawable._green_button_style);
        }

        oldPinValid = false;
        newPinValid = false;
        confirmPinValid = false;
        // New watchers are attached on each start and removed in onStop, so each field has one
        // active watcher at a time.
        oldPinWatcher = new ChangePinFirstTextWatcher(this);
        oldPinInput.addTextChangedListener(oldPinWatcher);
        newPinWatcher = new ChangePinSecondTextWatcher(this);
        newPinInput.addTextChangedListener(newPinWatcher);
        confirmPinWatcher = new ChangePinThirdTextWatcher(this);
        confirmPinInput.addTextChangedListener(confirmPinWatcher);
        changeButton.setOnClickListener(new ChangePinClickListener(this));
        // Only the confirmation field gets an editor action listener; the other two fields have
        // none.
        confirmPinInput.setOnEditorActionListener(new ChangePinEditorActionListener(this));
        rootLayout.setOnTouchListener(new ChangePinTouchListener(this));
        // The drawer is filled before the toggle is attached, and again in onResume.
        populateDrawer();
        // Built after setSupportActionBar so the toggle is tied to the toolbar now serving as the
        // action bar.
        drawerToggle = new ChangePinDrawerListener(this, this, drawerLayout, toolbar);
        drawerLayout.addDrawerListener(drawerToggle);
    }

    @Override
    public void onStop()
    {
        oldPinInput.removeTextChangedListener(oldPinWatcher);
        newPinInput.removeTextChangedListener(newPinWatcher);
        confirmPinInput.removeTextChangedListener(confirmPinWatcher);
        drawerLayout.removeDrawerListener(drawerToggle);
        super.onStop();
        // Here the shared dialog flag is cleared after super.onStop; the add-service screens clear
        // it before detaching their listeners.
        UiFunctions.dialogInProgress.set(false);
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // Keeps the title in mTitle and shows it on the support action bar from onStart instead of
        // calling the superclass.
        mTitle = title;
        actionBar.setTitle(mTitle);
    }
}
