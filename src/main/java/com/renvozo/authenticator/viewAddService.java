/*
 * Screen where a service code is typed into codeInput or comes back from a QR scan, with a
 * navigation drawer beside it. onCreate only finds views. onStart initialises the library when
 * needed, reads the PIN and fingerprint state, sets up the toolbar, button, listeners and drawer,
 * and arms a permission request. onResume rebuilds the drawer from fresh state and sends that
 * request once. onStop detaches the text watcher and drawer listener that onStart attached, so
 * each start and stop pair adds them exactly once.
 */
package com.renvozo.authenticator;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class viewAddService extends AppCompatActivity
{
    private static final String TAG = viewAddService.class.getSimpleName();
    private FrameLayout contentFrame;
    private Toolbar mToolbar;
    Button actionButton;
    private TextView codeLabel;
    EditText codeInput;
    private AddServiceTextWatcher codeWatcher;
    ActionBar actionBar;
    boolean hasFingerprint;

    ListView drawerList;
    DrawerLayout drawerLayout;
    CharSequence originalTitle, mTitle;
    ArrayList<String> drawerItems = new ArrayList<String>();
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    boolean exitPending = false;
    /**
     * PIN state from IwLibFunctions.hasNoPin(), read in onStart and again in onResume; the drawer
     * contents and menu navigation both depend on it.
     */
    long hasNoPin;
    /**
     * Set on every onStart and cleared by the next onResume, so the fingerprint permission is
     * requested at most once per start.
     */
    private boolean permissionPending;
    String code;
    final Handler startHandler = new AddServiceResultHandler(this);
    final Handler finalizeHandler = new AddServiceErrorHandler(this);

    // Marks the chosen drawer entry, closes the drawer and opens the matching screen
    void selectItem(int position)
    {
        drawerList.setItemChecked(position, true);
        setTitle(drawerItems.get(position));
        drawerLayout.closeDrawer(drawerList);
        // Passes the same hasNoPin and hasFingerprint values the drawer was built from, so the
        // position maps to the same entry list.
        UiFunctions.navigateMenu(this, position, drawerLayout, hasNoPin, hasFingerprint);
    }

    /**
     * Builds the drawer from hasNoPin and hasFingerprint, so both must be read first. When
     * fillMenuItems returns null, the previous adapter and click listener stay in place.
     */
    private void populateDrawer()
    {
        int layoutSub = R.layout.drawer_list_item_sub_sandwich;
        int layoutSuper = R.layout.drawer_list_item;
        // Both title fields are reset to the activity's current title on every rebuild.
        mTitle = originalTitle = getTitle();
        drawerItems = UiFunctions.fillMenuItems(this, drawerItems, hasNoPin, hasFingerprint);
        if(drawerItems == null)
        {
            return;
        }
        // Devices older than Ice Cream Sandwich get the sub-sandwich row layout; newer ones use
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
        // Each rebuild installs a new click listener, replacing the one from the previous onStart
        // or onResume.
        drawerList.setOnItemClickListener(new AddServiceItemClickListener(this, (byte) 0));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        UiFunctions.logDebug("viewAddService QR scan resultCode is " + resultCode + " - requestCode is " + requestCode);
        // All request and result codes, including ones unrelated to scanning, are passed to
        // handleQrScanResult, which decides what to do with them.
        UiFunctions.handleQrScanResult(requestCode, resultCode, data, this);
    }
    @Override
    public void onBackPressed()
    {
        // The first press only shows a hint and arms exitPending; a second press while it is still
        // set closes the screen.
        if(exitPending)
        {
            finish();
        }
        else
        {
            UiFunctions.showBackButtonHint(this);
            exitPending = true;
            android.os.Handler handler = new android.os.Handler();
            // Posts AddServiceRunnable to run after 3000 ms on the main thread; onResume also
            // clears exitPending, so coming back to the screen cancels a pending exit.
            handler.postDelayed(new AddServiceRunnable(this), 3000);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Slide-in and slide-out animations replace the default transition when this screen opens.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.view_addservice_entercode);
        UiFunctions.logDebug("viewAddService start");

        // Only view lookups happen here; labels, listeners and button state are applied in
        // onStart, so they are set again each time the screen becomes visible.
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);

        codeLabel = (TextView) findViewById(R.id.lbcode);
        actionButton = (Button) findViewById(R.id.action);
        codeInput = (EditText) findViewById(R.id.code);
        mToolbar = (Toolbar) findViewById(R.id.toolbarUI);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (drawerToggle.onOptionsItemSelected(item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        // onStart runs before onPostCreate, so drawerToggle has already been created when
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
        // The request code and grant results are not examined; the fingerprint support check runs
        // again after any permission answer.
        iwMainActivity.checkFingerprintSupport(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reads both values again so that a screen reached from the drawer and then left leaves
        // the drawer showing current values.
        hasNoPin = IwLibFunctions.hasNoPin();
        hasFingerprint = PreferencesHelper.getPreferences(this).getBoolean("hasFingerprint", false);;
        populateDrawer();
        if(permissionPending)
        {
            // Below API 23 nothing is requested, but the flag is still cleared.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
            {
                // 880 is the request code that comes back to onRequestPermissionsResult.
                requestPermissions(new String[]{"android.permission.USE_FINGERPRINT"}, 880);
            }
            permissionPending = false;
        }
        exitPending = false;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // When UiFunctions has no tokenManager yet, the library is initialised before hasNoPin is
        // queried below.
        if(UiFunctions.tokenManager == null)
        {
            UiFunctions.logDebug("viewAddService - iwUiFunctions.iw == null");
            IwLibFunctions.init(this);
        }
        hasNoPin = IwLibFunctions.hasNoPin();
        hasFingerprint = PreferencesHelper.getPreferences(this).getBoolean("hasFingerprint", false);;
        setSupportActionBar(mToolbar);
        actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Arms the one-time fingerprint permission request that onResume sends.
        permissionPending = true;
        codeLabel.setHint(getString(R.string.lbl_code));
        actionButton.setText(getString(R.string.addService_command_short));
        UiFunctions.setHideKeyboardOnDone(this, codeInput);
        // Button state follows the text already in the field. An empty field gives a disabled grey
        // button, and any text gives an enabled green one.
        if(codeInput.getText().toString().isEmpty())
        {
            actionButton.setEnabled(false);
            actionButton.setBackgroundResource(R.drawable._grey_button_style);
        }
        else
        {
            actionButton.setEnabled(true);
            actionButton.setBackgroundResource(R.drawable._green_button_style);
        }
        // A fresh watcher is attached on every start; onStop removes it, so watchers do not pile
        // up on the field.
        codeWatcher = new AddServiceTextWatcher(this);
        codeInput.addTextChangedListener(codeWatcher);
        // The scan icon and text start the scanner when tapped. Its result comes back through onActivityResult.
        UiFunctions.launchScannerReader(this);
        UiFunctions.showKeyboard(this, codeInput);
        actionButton.setOnClickListener(new AddServiceClickListener(this));
        contentFrame.setOnTouchListener(new AddServiceTouchListener(this));
        codeInput.setOnEditorActionListener(new AddServiceEditorActionListener(this));
        // The drawer is filled here and again in onResume, so it has content before the toggle is
        // attached.
        populateDrawer();
        // Created after setSupportActionBar so the toggle works with the toolbar that is now the
        // action bar.
        drawerToggle = new AddServiceDrawerToggle(this, this, drawerLayout, mToolbar);
        drawerLayout.addDrawerListener(drawerToggle);
    }

    @Override
    protected void onStop()
    {
        UiFunctions.logDebug("viewAddService stop");
        // Clears the shared dialogInProgress flag when the screen stops.
        UiFunctions.dialogInProgress.set(false);
        codeInput.removeTextChangedListener(codeWatcher);
        drawerLayout.removeDrawerListener(drawerToggle);
        super.onStop();
    }
    @Override
    public void setTitle(CharSequence title)
    {
        // Keeps the title in mTitle and shows it on the support action bar obtained in onStart
        // instead of calling the superclass.
        mTitle = title;
        actionBar.setTitle(mTitle);
    }
}
