package com.renvozo.authenticator;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

/**
 * Runs synchronisation as a cycle: action 2 leads to syncStartHandler, which shows action 20; its
 * result either restarts the cycle or shows the outcome.
 */
public class viewSynchronize extends AppCompatActivity {

    private static final String TAG = viewSynchronize.class.getSimpleName();

    viewSynchronize self;
    boolean exitPending = false;

    private boolean waitingForPermission;

    private Toolbar toolbar;

    /**
     * Answer to action 2: opens the PIN screen the pin mode asks for, or runs action 20 at once.
     */
    final Handler syncStartHandler = new SynchronizeHandler(this);

    /**
     * Answer to action 20: 190 loops back to startSync; any other result shows the outcome.
     */
    final Handler syncProgressHandler = new SynchronizeErrorHandler(this);

    void syncWithServer() {
        UiFunctions.showActionDialog(this, 20, syncProgressHandler);
    }

    final void startSync() {
        UiFunctions.showActionDialog(this, 2, syncStartHandler);
    }

    /**
     * Called when the back button was clicked
     */
    @Override
    public void onBackPressed() {

        if (exitPending) {
            finish();
        } else {

            UiFunctions.showBackButtonHint(this);
            exitPending = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    exitPending = false;
                }
            }, 3000);
        }
    }

    /**
     * This method is called when device configuration change occurred
     *
     * @param  newConfig The configuration of the new screen orientation
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called when the activity is first created
     *
     * @param savedInstanceState
     *            If the activity is being re-initialized after previous
     *            shutdown then this Bundle contains the most recent data
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Reference to the current activity
        self = this;
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The layout and toolbar are set only when hasNoPin() is non-zero; otherwise no content
        // view is set and toolbar stays null.
        if (IwLibFunctions.hasNoPin() != 0) {
            // Specify the layout to be used to display the view
            setContentView(R.layout.view_synchronize);

            // Set up the toolbar
            toolbar = (Toolbar) findViewById(R.id.toolbarUI);
            toolbar.setTitle(getString(R.string.sync_command));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        iwMainActivity.checkFingerprintSupport(this);
    }

    /**
     * Called when the Activity is resumed
     */
    @Override
    protected void onResume() {
        super.onResume();

		// Same redirect as in viewServices: preferences reset and modalActivation opened in a new
		// task.
		if (IwLibFunctions.isNotActivated()) {

			UiFunctions.logDebug("iwMainActivity - application is not activated");
			PreferencesHelper.resetPreferences(this);
			Intent modalActivity = new Intent(this, modalActivation.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				modalActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			modalActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(modalActivity);
			finish();
		}

		// At most one request per start, only on API 23+; the flag is cleared on older versions
		// too.
		if (waitingForPermission) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				requestPermissions(new String[]{Manifest.permission.USE_FINGERPRINT}, 880);
			waitingForPermission = false;
		}

        // resume normal background activity
        exitPending = false;
    }

    /**
     * Called when the activity is starting
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Set before the network check, so the fingerprint permission request in onResume happens
        // even when offline.
        waitingForPermission = true;
        if (UiFunctions.isNetworkAvailable(this) == true)
            startSync();
        else
            UiFunctions.showErrorDialog(this);
    }

    /**
     * Called when the activity is stopped
     */
    @Override
    protected void onStop() {
        super.onStop();
        UiFunctions.dialogInProgress.set(false);   // Hide the dialog window if it was displayed
    }
}
