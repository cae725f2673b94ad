/*
 * PIN entry screen for the data upgrade step: onCreate finds the views, onStart sets the texts,
 * button state and listeners, and onResume redirects to activation when the library is not
 * activated. Back needs a second press before the screen closes: the first shows a hint and sets
 * exitPending, and a runnable posted for 3000 ms later runs on the main thread.
 * UpgradePinResultHandler is created with the screen and gets this activity. Unlike the
 * synchronize screen, the toolbar is not installed as the action bar.
 */
package com.renvozo.authenticator;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class viewUpgradePin extends AppCompatActivity
{
	Button actionButton;
	private LinearLayout contentLayout;
	/**
	 * Set by the first back press; while true, the next back press finishes the screen.
	 */
	boolean exitPending = false;
	final Handler handler = new UpgradePinResultHandler(this);
	private TextView label;    
	EditText pinField;
	private UpgradePinTextWatcher pinWatcher;
	viewUpgradePin self;
	private Toolbar toolbar;

	// clears the pending exit once the back button hint has expired
	static boolean resetExitPending(viewUpgradePin pin)
	{
		// Always returns false and re-arms the hint, so a later back press shows the hint again.
		pin.exitPending = false;
		return false;
	}

	@Override
	public void onBackPressed() 
	{
		if (exitPending) 
			finish();
		else 
		{
			UiFunctions.showBackButtonHint(this);            
			exitPending = true;
			// E.g. a press at 0 s shows the hint and one at 2 s finishes, as long as exitPending
			// is still true.
			new Handler().postDelayed(new UpgradePinRunnable(this), 3000);
		}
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

		setContentView(R.layout.view_upgradepin);
		toolbar = (Toolbar) findViewById(R.id.toolbarUI);
		contentLayout = (LinearLayout) findViewById(R.id.main_content);
		label = (TextView)findViewById(R.id.lbpin);
		pinField = (EditText)findViewById(R.id.pin);
		actionButton = (Button)findViewById(R.id.action);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume; a deactivated library resets preferences and replaces the task
		// with the activation modal.
		if ( IwLibFunctions.isNotActivated())
		{
			UiFunctions.logDebug("iwMainActivity - application is not activated");
			PreferencesHelper.resetPreferences(this);

			Intent newIntent = new Intent(this, modalActivation.class);

			// setFlags must come before addFlags, or FLAG_ACTIVITY_NEW_TASK would be erased.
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
		toolbar.setTitle(getString(R.string.lbl_upgrade_data_title));  
		label.setText(getString(R.string.lbl_enter_pin));    
		actionButton.setText(getString(R.string.validate_command));
		UiFunctions.setHideKeyboardOnDone(this, pinField);
		
		// Empty text leaves the button disabled and grey until the watcher sees input.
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
		pinWatcher = new UpgradePinTextWatcher(this);
		pinField.addTextChangedListener(pinWatcher);
		contentLayout.setOnTouchListener(new UpgradePinTouchListener(this));
		actionButton.setOnClickListener(new UpgradePinSubmitClickListener(this));
	}
	
	@Override
	protected void onStop()
	{
		// Clears the shared dialogInProgress flag, then removes this start's watcher so restarts
		// do not stack watchers.
		UiFunctions.dialogInProgress.set(false);
		pinField.removeTextChangedListener(pinWatcher);
		super.onStop();
	}
}
