/*
 * Screen for defining a new PIN with a confirmation field. It is shown with its drawer locked
 * closed, or, when started with the "isResettingPin" extra, as a reset screen with an up button
 * and a navigation drawer. onStart picks between those layouts, fills the drawer from UiFunctions
 * using the PIN and fingerprint state, and attaches watchers and listeners that call back into
 * this activity. submitPin checks the new PIN's length and format, then that the confirmation is
 * present and identical, and only then stores the PIN and starts action 50 with this activity's
 * handler.
 */
package com.renvozo.authenticator;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class modalUnlockResetPin extends AppCompatActivity
{
    private LinearLayout contentLayout;
    private TextView pinConfirmLabel;
    private TextView pinLabel;
    private TextView subtitleLabel;
    ActionBar actionBar;
    Button actionButton;
    /**
     * Drawer entry titles; fillMenuItems returns the list that replaces this one, and a null
     * result leaves the drawer with no adapter and no click listener.
     */
    ArrayList drawerItems;
    ListView drawerList;
    android.support.v4.widget.DrawerLayout drawerLayout;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    CharSequence defaultTitle;
    EditText pinConfirmInput;
    EditText pinInput;
    private ModalUnlockResetPinChangeWatcher pinWatcher;
    private ModalUnlockResetPinConfirmWatcher pinConfirmWatcher;
    CharSequence title;
    private Toolbar toolbar;
    /**
     * Read in onStart from the "hasFingerprint" preference, default false, and passed with
     * hasNoPin to both the drawer builder and menu navigation.
     */
    boolean hasFingerprint;
    modalUnlockResetPin activity;
    /**
     * Taken from the start intent in each onStart, false when the extra is absent. The drawer
     * toggle is only created when it is true, and each later use of drawerToggle is guarded by
     * this flag.
     */
    boolean isResettingPin;
    /**
     * Length results recorded by validatePinChange and validatePinConfirm as the watchers report
     * edits.
     */
    boolean pinConfirmValid;
    boolean pinValid;
    long hasNoPin;
    /**
     * Built in the constructor and handed to the action dialog, so the result of action 50 comes
     * back to this activity.
     */
    final Handler handler;

    public modalUnlockResetPin() {
        this.drawerItems = new ArrayList();
        this.isResettingPin = false;
        this.handler = new UnlockResetPinHandler(this);
    }

    // Handles a click on a drawer entry.
    static void selectItem(modalUnlockResetPin activity, int position) {
        // Marks the clicked row, shows its text as the title through setTitle, closes the drawer
        // and lets UiFunctions navigate by position; the position must index drawerItems.
        activity.drawerList.setItemChecked(position, true);
        activity.setTitle((CharSequence) activity.drawerItems.get(position));
        activity.drawerLayout.closeDrawer(activity.drawerList);
        UiFunctions.navigateMenu(activity, position, activity.drawerLayout, activity.hasNoPin, activity.hasFingerprint);
    }

    protected final void submitPin() {
        UiFunctions.dialogInProgress.set(true);
        // Checks run in order and only the first failure is shown: a valid PIN with an empty
        // confirmation gives err_pindiff, not err_pinempty.
        String pin = this.pinInput.getText().toString();
        String pinConfirm = this.pinConfirmInput.getText().toString();
        if(!IwLibFunctions.isValidPinLength(pin)) {
            UiFunctions.showNeutralDialog(this, this.getString(R.string.err_pinempty), null);
        }
        else if(!IwLibFunctions.isValidPin(pin)) {
            UiFunctions.showNeutralDialog(this, this.getString(R.string.err_pin_format), null);
        }
        else if(!IwLibFunctions.isValidPinLength(pinConfirm) || pin.compareTo(pinConfirm) != 0) {
            UiFunctions.showNeutralDialog(this, this.getString(R.string.err_pindiff), null);
        }
        else {
            // Only a PIN that passed every check reaches IwLibFunctions, and ActionThread blanks
            // IwLibFunctions.pin when the action ends.
            IwLibFunctions.setPin(pin);
            UiFunctions.showActionDialog(this, 50, this.handler);
        }
    }

    // Called by the text watchers on each edit: a field with text enables the button.
    final void validatePinChange() {
        // Only the length rule is applied here; format and match are checked later in submitPin.
        this.pinValid = IwLibFunctions.isValidPinLength(this.pinInput.getText().toString());
    }

    final void validatePinConfirm() {
        this.pinConfirmValid = IwLibFunctions.isValidPinLength(this.pinConfirmInput.getText().toString());
    }

    @Override
    public void onBackPressed() {
        // Same back behaviour as modalUnlockEnterPin.
        Intent intent = new Intent(this, modalUnlock.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.activity = this;
        this.setContentView(R.layout.modal_unlock_resetpins);
        this.toolbar = (Toolbar)this.findViewById(R.id.toolbarUI);
        this.drawerLayout = (android.support.v4.widget.DrawerLayout)this.findViewById(R.id.drawer_layout);
        this.drawerList = (ListView)this.findViewById(R.id.left_drawer);
        this.contentLayout = (LinearLayout)this.findViewById(R.id.main_content);
        this.subtitleLabel = (TextView)this.findViewById(R.id.definePinSubtitle);
        this.pinLabel = (TextView)this.findViewById(R.id.lbpin2);
        this.pinConfirmLabel = (TextView)this.findViewById(R.id.lbpin3);
        this.pinInput = (EditText)this.findViewById(R.id.pin2);
        this.pinConfirmInput = (EditText)this.findViewById(R.id.pin3);
        this.actionButton = (Button)this.findViewById(R.id.action);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When not resetting, the && stops before the toggle, which was never created, and the
        // item goes to the default handling.
        return this.isResettingPin && this.drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        if(this.isResettingPin) {
            // onStart has already run at this point, so isResettingPin is known and the toggle
            // exists exactly when this branch is taken.
            this.drawerToggle.syncState();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.drawerLayout.isDrawerOpen(this.drawerList);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.isResettingPin = this.getIntent().getBooleanExtra("isResettingPin", false);
        UiFunctions.logDebug("Unlock isResettingPin is " + this.isResettingPin);
        SharedPreferences sharedPreferences = PreferencesHelper.getPreferences(this);
        this.hasNoPin = IwLibFunctions.hasNoPin();
        this.hasFingerprint = sharedPreferences.getBoolean("hasFingerprint", false);
        if(this.isResettingPin) {
            this.setSupportActionBar(this.toolbar);
            this.actionBar = this.getSupportActionBar();
            if(actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            this.actionBar.setTitle(this.getString(R.string.reset_pin_command));
        }
        else {
            // Outside reset mode the drawer is locked closed so it cannot be swiped open, and the
            // title is set directly on the toolbar.
            this.drawerLayout.setDrawerLockMode(android.support.v4.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            this.toolbar.setTitle(this.getString(R.string.lbl_unlock_title));
        }

        if(this.isResettingPin) {
            if(this.isResettingPin) {
                this.defaultTitle = this.getString(R.string.lbl_reset_title);
                this.title = this.defaultTitle;
            }
            else {
                this.defaultTitle = this.getString(R.string.reset_pin_command);
                this.title = this.defaultTitle;
            }

            this.drawerItems = UiFunctions.fillMenuItems(this, this.drawerItems, this.hasNoPin, this.hasFingerprint);
            if(this.drawerItems != null) {
                // The API level picks the row layout: drawer_list_item from Ice Cream Sandwich on,
                // the sub-sandwich layout below it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ArrayAdapter menuItemAdapter = new ArrayAdapter(this, R.layout.drawer_list_item, this.drawerItems);
                    this.drawerList.setAdapter(menuItemAdapter);
                }
                else {
                    ArrayAdapter menuItemAdapter = new ArrayAdapter(this, R.layout.drawer_list_item_sub_sandwich, this.drawerItems);
                    this.drawerList.setAdapter(menuItemAdapter);
                }

                this.drawerList.setOnItemClickListener(new UnlockPinItemClickListener(this, (byte) 0));
            }

            // Added as a drawer listener so the toolbar icon follows the drawer opening and
            // closing.
            this.drawerToggle = new ModalUnlockResetPinDrawerToggle(this, this, this.drawerLayout, this.toolbar);
            this.drawerLayout.addDrawerListener(this.drawerToggle);
        }

        this.subtitleLabel.setText(this.getString(R.string.lbl_define_pin_unlock));
        this.pinLabel.setText(this.getString(R.string.lbl_pin_new));
        this.pinConfirmLabel.setText(this.getString(R.string.lbl_pin_confirm));
        this.actionButton.setText(this.getString(R.string.unlock_command));
        UiFunctions.showKeyboard(this, this.pinInput);
        // The button is disabled and grey only when both fields are empty; text in either field
        // makes it green and enabled.
        if(this.pinInput.getText().toString().isEmpty() && this.pinConfirmInput.getText().toString().isEmpty()) {
            this.actionButton.setEnabled(false);
            this.actionButton.setBackgroundResource(R.drawable._grey_button_style);
        }
        else {
            this.actionButton.setEnabled(true);
            this.actionButton.setBackgroundResource(R.drawable._green_button_style);
        }

        // Reset on every start, so a restarted screen begins with neither field counted as valid.
        this.pinConfirmValid = false;
        this.pinValid = false;
        this.pinWatcher = new ModalUnlockResetPinChangeWatcher(this);
        this.pinInput.addTextChangedListener(this.pinWatcher);
        this.pinConfirmWatcher = new ModalUnlockResetPinConfirmWatcher(this);
        this.pinConfirmInput.addTextChangedListener(this.pinConfirmWatcher);
        // One editor listener instance serves both PIN fields.
        ModalUnlockResetPinEditorListener modalUnlockResetPinEditorListener = new ModalUnlockResetPinEditorListener(this);
        this.pinInput.setOnEditorActionListener(modalUnlockResetPinEditorListener);
        this.pinConfirmInput.setOnEditorActionListener(modalUnlockResetPinEditorListener);
        this.actionButton.setOnClickListener(new ModalUnlockResetPinClickListener(this));
        this.contentLayout.setOnTouchListener(new ModalUnlockResetPinTouchListener(this));
    }

    @Override
    protected void onStop() {
        // Clears the flag submitPin raised and detaches both watchers, so the next onStart can
        // attach fresh ones without doubling callbacks.
        UiFunctions.dialogInProgress.set(false);
        this.pinInput.removeTextChangedListener(this.pinWatcher);
        this.pinConfirmInput.removeTextChangedListener(this.pinConfirmWatcher);
        super.onStop();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Called from selectItem with the clicked drawer text; actionBar is assigned in onStart's
        // reset branch.
        this.title = title;
        this.actionBar.setTitle(this.title);
    }
}
