/*
 * PIN entry screen for synchronization: onCreate finds the views, onStart wires the toolbar,
 * button state and listeners, and onResume redirects to activation when the library is not
 * activated. Listener objects built in onStart get this activity and use the static helpers to
 * open the start dialog (type 2) or the sync dialog (type 20). Those dialogs report to
 * startHandler and syncHandler. Back returns to the services screen in place of the previous one.
 */
package com.renvozo.authenticator;

import android.content.Intent;
import android.content.res.Configuration;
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

public class viewSynchronizeEnterPin extends AppCompatActivity
{
	Button actionButton;
	viewSynchronizeEnterPin self;
	String pinBuffer = "";
	EditText pinField;
	private SynchronizeEnterPinTextWatcher pinWatcher;
	private ActionBar actionBar;
	private LinearLayout contentLayout;
	/**
	 * Both handlers are created with the instance, so they exist before onCreate and before any
	 * dialog is shown.
	 */
	final Handler syncHandler = new SynchronizeEnterPinResultHandler(this);
	final Handler startHandler = new SynchronizeEnterPinStartHandler(this);
	private TextView pinLabel;
	private Toolbar toolbar;

	// called by the listener classes of this screen
	static void showStartDialog(viewSynchronizeEnterPin pin)
	{
		UiFunctions.showActionDialog(pin, 2, pin.startHandler);
	}
	
	/**
	 * Opens the services screen without history and finishes this one, so back cannot return to
	 * the PIN screen.
	 */
	final void goToServices() 
	{
		Intent servicesIntent = new Intent(this, viewServices.class);
		servicesIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		// CLEAR_TASK is only added on API 16 and later; older devices rely on CLEAR_TOP alone.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			servicesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		servicesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivity(servicesIntent);
		finish();
	}

	// called by the listener classes of this screen
	static void showSyncDialog(viewSynchronizeEnterPin pin)
	{
		UiFunctions.showActionDialog(pin, 20, pin.syncHandler);
	}

	@Override
	public void onBackPressed() 
	{
		goToServices();                
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{        
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{        
		super.onCreate(savedInstanceState);
		self = this;

		setContentView(R.layout.view_synchronize_enterpin);
		toolbar = (Toolbar) findViewById(R.id.toolbarUI);
		contentLayout = (LinearLayout) findViewById(R.id.main_content);
		pinLabel = (TextView)findViewById(R.id.lbpin);
		
		actionButton = (Button)findViewById(R.id.action);
		pinField = (EditText)findViewById(R.id.pin);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Checked on every resume, so a screen brought back after deactivation also leaves for the
		// activation modal.
		if ( IwLibFunctions.isNotActivated())
		{
			UiFunctions.logDebug("iwMainActivity - application is not activated");
			PreferencesHelper.resetPreferences(this);
				
			Intent newIntent = new Intent(this, modalActivation.class);

			// setFlags replaces all flags and addFlags follows; swapping the two calls would drop
			// FLAG_ACTIVITY_NEW_TASK on API 11 and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(newIntent);
			finish();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		setSupportActionBar(toolbar);
		actionBar = getSupportActionBar();
		
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(getString(R.string.lbl_synchronize_title));
		}
		  
		// Labels are set on every start, not once in onCreate.
		pinLabel.setText(getString(R.string.lbl_enter_pin));
		actionButton.setText(getString(R.string.sync_command_short));

		UiFunctions.setHideKeyboardOnDone(this, pinField);
		
		// The button is set from the current text because the watcher added below reacts only to
		// later edits; restored text leaves the button enabled and green.
		if (pinField.getText().toString().isEmpty())
		{
			actionButton.setEnabled(false);
			actionButton.setBackgroundResource(R.drawable._grey_button_style);
		}
		else
		{
			actionButton.setEnabled(true);
			actionButton.setBackgroundResource(R.drawable._green_button_style);
		}
		
		// onStop takes the watcher back, so each start adds one.
		pinWatcher = new SynchronizeEnterPinTextWatcher(this);
		pinField.addTextChangedListener(pinWatcher);
		UiFunctions.showKeyboard(this, pinField);
		contentLayout.setOnTouchListener(new SynchronizeEnterPinTouchListener(this));
		actionButton.setOnClickListener(new EnterPinClickListener(this));
		toolbar.setNavigationOnClickListener(new EnterPinCancelClickListener(this));
		pinField.setOnEditorActionListener(new SynchronizeEnterPinEditorActionListener(this));
	}
	
	@Override
	protected void onStop()
	{
		// The shared dialogInProgress flag is reset on each stop, whatever dialog was open.
		UiFunctions.dialogInProgress.set(false);
		pinField.removeTextChangedListener(pinWatcher);
		super.onStop();
	}
}
