/*
 * An activity that shows the library's pending code with fixed instruction texts and, on back or
 * continue, reopens viewGenerateSiteId. onCreate only finds the views. onStart sets the toolbar
 * title, sets up the library if the token manager is missing, fills the texts and code, and
 * installs the listeners. onResume sends the user to modalActivation and finishes when the library
 * reports it is not activated, and onStop clears the shared dialog-in-progress flag.
 */
package com.renvozo.authenticator;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class viewGenerateSiteIdResult
extends AppCompatActivity {

    public final static String TAG =
        viewGenerateSiteIdResult.class.getSimpleName();

    private TextView codeView;
    private TextView messageView;
    private TextView useSsidInfoView;

    /**
     * Starts viewGenerateSiteId with no-history and clear-top flags, plus clear-task from API 16,
     * then finishes, so this result screen is not returned to afterwards.
     */
    final void returnToSiteIdGenerator() {
        Intent intent =
            new Intent(this, viewGenerateSiteId.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the generator screen instead of the previous entry on the stack.
        returnToSiteIdGenerator();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_generatessid_result);

        // initializations
        toolbar =
            (Toolbar) findViewById(R.id.toolbarUI);
        contentLayout =
            (LinearLayout) findViewById(R.id.main_content);
        messageView =
            (TextView) findViewById(R.id.msg);
        codeView =
            (TextView) findViewById(R.id.code);
        actionButton =
            (Button) findViewById(R.id.action);
        useSsidInfoView =
            (TextView) findViewById(R.id.use_ssid_info);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the library is not activated, preferences are reset and the activation screen is
        // started in a new task, clearing the old task on API 11 and above, before this activity
        // finishes.
        if (IwLibFunctions.isNotActivated()) {
            UiFunctions.logDebug(
                "iwMainActivity - application is not activated");
            PreferencesHelper.resetPreferences(this);
            // send the user to the activation screen
            Intent activationIntent =
                new Intent(this, modalActivation.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                activationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            activationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(activationIntent);
            finish();
        }
    }


    /**
     * Declared here but assigned in onCreate and onStart, before any listener uses them.
     */
    private ActionBar actionBar;
    private Button actionButton;
    private LinearLayout contentLayout;
    private Toolbar toolbar;

    @Override
    protected void onStart() {
        super.onStart();
        setSupportActionBar(toolbar);
        actionBar =
            getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(
                getString(
                    R.string.lbl_addDevice_title
                )
            );
        }
        // does the library contain a token_manager?
        if (UiFunctions.tokenManager == null) {
            UiFunctions.logDebug(
                "viewGenerateSiteIdResult - iwUiFunctions.iw == null");
            // Runs before IwLibFunctions.getPendingCode is read below, so the code is fetched
            // after any needed setup.
            IwLibFunctions.init(
                this
            );
        }

        useSsidInfoView.setText(
            getString(R.string.lbl_use_ssid_info_2)
        );

        // The message text gets a trailing space added after the string resource.
        messageView.setText(
            getString(R.string.lbl_use_ssid_info_1)
            + " "
        );

        actionButton.setText(
            getString(R.string.continue_command)
        );

        // populate fields with the data from the Library
        codeView.setText(
            IwLibFunctions.getPendingCode()
        );

        // Set the listeners
        actionButton.setOnClickListener(
            new GenerateSiteIdResultContinueListener(this)
        );
        // Touches on the content area and the toolbar's navigation icon each get their own
        // listener bound to this activity.
        contentLayout.setOnTouchListener(
            new GenerateSiteIdResultTouchListener(this)
        );
        toolbar.setNavigationOnClickListener(
            new GenerateSiteIdResultClickListener(this)
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared on every stop, after the superclass call.
        UiFunctions.dialogInProgress.set(false);
    }
}
