/*
 * About screen that shows the app version and the token library version, with the shared
 * navigation drawer. onStart initialises the library if UiFunctions has no token manager, formats
 * both version labels, and builds the drawer and its toggle. onResume refreshes the PIN and
 * fingerprint state and rebuilds the drawer. When the app is not activated, it resets the
 * preferences and opens activation. It also asks for the fingerprint permission once per start,
 * and the permission result triggers a fingerprint support check. Back finishes only on a second
 * press; the first shows a hint and schedules AboutRunnable after 3000 ms.
 */
package com.renvozo.authenticator;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.protocol.TokenClient;

import java.text.MessageFormat;
import java.util.ArrayList;

public class viewAbout extends AppCompatActivity
{
    private static final String TAG = viewAbout.class.getSimpleName();
    private TextView authenticatorVersionLabel;
    ActionBar actionBar;
    /**
     * Set by the first back press; onResume clears it, so coming back to this screen always starts
     * the two-press sequence over.
     */
    boolean backPressedOnce;
    CharSequence defaultTitle;
    ArrayList drawerItems;
    ListView drawerList;
    android.support.v4.widget.DrawerLayout drawerLayout;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Set true in each onStart and cleared in onResume after the request, so the permission is
     * asked at most once per start.
     */
    private boolean needsFingerprintPermission;
    private TextView libVersionLabel;
    CharSequence title;
    private Toolbar toolbar;
    boolean hasFingerprint;
    long hasNoPin;

    public viewAbout() {
        super();
        drawerItems = new ArrayList();
        backPressedOnce = false;
    }

    // Handles a click on a drawer entry.
    static void selectItem(viewAbout about, int position) {
        // Marks the clicked row, shows its text through setTitle, closes the drawer and lets
        // UiFunctions navigate by position, which must index drawerItems.
        about.drawerList.setItemChecked(position, true);
        about.setTitle((CharSequence) about.drawerItems.get(position));
        about.drawerLayout.closeDrawer(about.drawerList);
        UiFunctions.navigateMenu(about, position, about.drawerLayout, about.hasNoPin, about.hasFingerprint);
    }

    private void populateDrawer() {
        // Called from onStart and again from onResume, so the adapter is rebuilt with the current
        // hasNoPin and hasFingerprint values; a null list from fillMenuItems leaves the drawer
        // with no adapter or listener.
        defaultTitle = getTitle();
        title = defaultTitle;
        drawerItems = UiFunctions.fillMenuItems(this, drawerItems, hasNoPin, hasFingerprint);
        if(drawerItems != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ArrayAdapter menuItemAdapter = new ArrayAdapter(this, R.layout.drawer_list_item, drawerItems);
                drawerList.setAdapter(menuItemAdapter);
            }
            else {
                ArrayAdapter menuItemAdapter = new ArrayAdapter(this, R.layout.drawer_list_item_sub_sandwich, drawerItems);
                drawerList.setAdapter(menuItemAdapter);
            }

            drawerList.setOnItemClickListener(new AboutItemClickListener(this , (byte)0));
        }
    }

    @Override
    public void onBackPressed() {
        // A second press while the flag is still set finishes the screen; otherwise the press only
        // shows the hint and arms the flag.
        if(backPressedOnce) {
            finish();
        }
        else {
            UiFunctions.showBackButtonHint( this );
            backPressedOnce = true;
            new Handler().postDelayed(new AboutRunnable( this ), 3000L);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // drawerToggle is created in onStart, so configuration changes reaching a started screen
        // can be forwarded to it.
        drawerToggle.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.view_about);
        toolbar = (Toolbar)this.findViewById(R.id.toolbarUI);
        drawerLayout = (android.support.v4.widget.DrawerLayout)this.findViewById(R.id.drawer_layout);
        drawerList = (ListView)this.findViewById(R.id.left_drawer);
        authenticatorVersionLabel = (TextView)this.findViewById(R.id.lbverauthenticator);
        libVersionLabel = (TextView)this.findViewById(R.id.lbverlib);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return ( drawerToggle.onOptionsItemSelected(item) ) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        drawerLayout.isDrawerOpen(drawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and grant results are not checked; any permission result reruns the
        // fingerprint support check on this activity.
        iwMainActivity.checkFingerprintSupport(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so the drawer reflects PIN or fingerprint changes made on
        // other screens before populateDrawer reads them.
        hasNoPin = IwLibFunctions.hasNoPin();
        hasFingerprint = PreferencesHelper.getPreferences( this ).getBoolean( "hasFingerprint", false );
        populateDrawer();
        if ( IwLibFunctions.isNotActivated() ) {
            UiFunctions.logDebug( "iwMainActivity - application is not activated" );

            // Preferences are reset before leaving for activation, and NEW_TASK with CLEAR_TASK,
            // which is only set from Honeycomb on, starts modalActivation in a fresh task.
            PreferencesHelper.resetPreferences( this );

            Intent intent = new Intent( this, modalActivation.class );
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            this.startActivity( intent );
            this.finish();
        }

        if ( this.needsFingerprintPermission ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 880 matches ActivityClickListener's; the request is only made from
                // Android M on, but the flag is cleared on every version.
                this.requestPermissions( new String[]{Manifest.permission.USE_FINGERPRINT}, 880 );
            }
            this.needsFingerprintPermission = false;
        }
        this.backPressedOnce = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        String authenticatorVersionTxt;
        String libVersionTxt;
        String version;
        // The library is initialised here when no token manager exists, before any IwLibFunctions
        // state is read below.
        if ( UiFunctions.tokenManager == null ) {
            UiFunctions.logDebug("viewAbout - iwUiFunctions.iw == null");
            IwLibFunctions.init( this );
        }
        hasNoPin = IwLibFunctions.hasNoPin();
        hasFingerprint = PreferencesHelper.getPreferences( this ).getBoolean( "hasFingerprint", false );
        authenticatorVersionTxt = this.getString( R.string.lbl_authenticator_version );
        libVersionTxt = this.getString( R.string.lbl_lib_version );
        version = MessageFormat.format( authenticatorVersionTxt, IwLibFunctions.getAppVersion() );
        String libVersion = TokenClient.getBuildVersion();
        // Only the part after the first dot is shown: a build version "a.b.c" gives "b.c", and
        // with no dot, indexOf returns -1 and the whole string is kept.
        libVersion = MessageFormat.format( libVersionTxt, libVersion.substring( libVersion.indexOf('.') + 1 ) );
        this.setSupportActionBar( toolbar );
        this.actionBar = this.getSupportActionBar();
        if (this.actionBar != null) {
            this.actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.needsFingerprintPermission = true;
        this.authenticatorVersionLabel.setText(version);
        this.libVersionLabel.setText(libVersion);
        populateDrawer();
        // Created after the action bar and drawer are set up, so syncState in onPostCreate and
        // onOptionsItemSelected find it.
        this.drawerToggle = new AboutDrawerToggle(this, this, this.drawerLayout, this.toolbar );
        this.drawerLayout.addDrawerListener(this.drawerToggle);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Called by selectItem with the clicked drawer text; actionBar was assigned in onStart.
        this.title = title;
        this.actionBar.setTitle(this.title);
    }
}
