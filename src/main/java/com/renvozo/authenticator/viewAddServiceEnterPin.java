/*
 * Screen with a single PIN field in the add-service flow. onStart takes the service code from the
 * launching intent, sets the title and label, enables the button from the field's text and
 * attaches a watcher and listeners, and onStop removes the watcher. Back and returnToAddService
 * restart viewAddService with history-clearing flags and finish this screen.
 */
package com.renvozo.authenticator;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class viewAddServiceEnterPin extends AppCompatActivity
{
    private static final String TAG = viewAddServiceEnterPin.class.getSimpleName();
    private LinearLayout rootLayout;
    private Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Read from the "code" extra in every onStart; stays null when the extra is absent.
     */
    String serviceCode;
    Button confirmButton;
    private TextView pinLabel;
    EditText pinInput;
    private AddServiceEnterPinTextWatcher pinWatcher;
    /**
     * Both handlers are created with this activity; the listeners built in onStart also receive
     * the activity and can reach them through it.
     */
    final Handler finalizeHandler = new AddServiceEnterPinResultHandler(this);
    final Handler startHandler = new EnterPinErrorHandler(this);

    final void returnToAddService()
    {
        Intent intent = new Intent(this, viewAddService.class);
        // NO_HISTORY and CLEAR_TOP are always set; CLEAR_TASK is added only from API 16.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        UiFunctions.handleQrScanResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onBackPressed()
    {
        // Back always leads to the add-service screen, not to the previous activity.
        returnToAddService();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // Only view lookups here; all text and listener setup is repeated in onStart.
        setContentView(R.layout.view_addservice_enterpin);
        toolbar = (Toolbar) findViewById(R.id.toolbarUI);
        rootLayout = (LinearLayout) findViewById(R.id.main_content);
        pinLabel = (TextView) findViewById(R.id.lbpin);
        confirmButton = (Button) findViewById(R.id.action);
        pinInput = (EditText) findViewById(R.id.pin);

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Intent mIntent = getIntent();
        if (mIntent != null)
        {
            serviceCode = mIntent.getStringExtra("code");
        }

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.lbl_addService_title));
        }

        // The title is set on the toolbar directly too, so it shows even when getSupportActionBar
        // returns null.
        toolbar.setTitle(getString(R.string.lbl_addService_title));
        pinLabel.setText(getString(R.string.lbl_enter_pin_addService));
        confirmButton.setText(getString(R.string.validate_command));


        UiFunctions.setHideKeyboardOnDone(this, pinInput);

        // An empty field gives a disabled grey button; any text gives an enabled green one.
        if(pinInput.getText().toString().isEmpty())
        {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable._grey_button_style);
        }

        else
        {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable._green_button_style);
        }

        // A new watcher is attached on each start; onStop removes it, so only one is active at a
        // time.
        pinWatcher = new AddServiceEnterPinTextWatcher(this);
        pinInput.addTextChangedListener(pinWatcher);
        rootLayout.setOnTouchListener(new AddServiceEnterPinTouchListener(this));
        confirmButton.setOnClickListener(new EnterPinSubmitClickListener(this));
        toolbar.setNavigationOnClickListener(new EnterPinSimpleClickListener(this));
        pinInput.setOnEditorActionListener(new AddServiceEnterPinEditorActionListener(this));

    }

    @Override
    protected void onStop()
    {
        // Clears the shared dialog flag and detaches the watcher added in onStart.
        UiFunctions.dialogInProgress.set(false);
        pinInput.removeTextChangedListener(pinWatcher);
        super.onStop();
    }
}
