package com.renvozo.authenticator;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;
import java.util.ArrayList;
import java.util.Date;

public class viewServices extends AppCompatActivity {

	private static final String TAG = viewServices.class.getSimpleName();

    private boolean firstRun = false;
	private boolean forcePushRegister = false;

	String baseUrl;
    String otpUrl = "";

	private boolean startWithClose = false;

	boolean hasNetwork;
	boolean hasFingerprint;
	private boolean fingerprintCheckPending;

	long hasNoPin;

	boolean exitPending = false;

	ActionBar actionBar;
	ArrayList drawerItems = new ArrayList();

	int servicePos;
	long startedAt;

	CharSequence originalTitle;
	CharSequence currentTitle;

	DrawerLayout drawerLayout;
	ListView drawerList;
	private ActionBarDrawerToggle drawerToggle;

	private Toolbar toolbar;
	private FrameLayout contentFrame;
	private ListView servicesList;

	private boolean missingBiokey = false;
	private boolean notCompliantBiokey = false;


	/**
	 * Builds the listener for the error dialogs that calls authenticateOtp again with the captured
	 * scan result when the user chooses to retry.
	 */
	private static DialogInterface.OnClickListener createRetryListener(final Activity activity, final String otpUrl, final String scannerResult) {
		return new DialogInterface.OnClickListener() {

		/**
		 * Called when a button of the dialog was clicked
		 */
		@Override
		public void onClick(DialogInterface dialogInterface, int whichButton) {
			authenticateOtp(activity, otpUrl, scannerResult);
		}
	};
	}

	public static void authenticateOtp(Activity activity, String otpUrl, String scannerResult) {

		// getAndSet claims the shared busy flag atomically, so a second call made while one is
		// running returns at once without touching the network.
		if (UiFunctions.operationInProgress.getAndSet(true))
			return;

		// A null scan result releases the flag again so later calls are not blocked.
		if (scannerResult == null) {
			UiFunctions.operationInProgress.set(false);
			return;
		}

		HttpURLConnection connection = null;
		InputStream is = null;
		BufferedReader br = null;

		IwLibFunctions.useOtp(activity);

		try {
			// Every occurrence of the placeholder is replaced, e.g. "...?otp=__RENVOZO_OTP__" with
			// result "123456" becomes "...?otp=123456"; a URL without the placeholder is sent as
			// it is.
			URL url = new URL(otpUrl.replace("__RENVOZO_OTP__", scannerResult));

			// Hit on authentication server
			connection = (HttpURLConnection) url.openConnection();
			// Waits at most 15 s to connect and 10 s per read; a timeout is an IOException and
			// ends in the communication-error dialog with a retry.
			connection.setReadTimeout(10000 /* milliseconds */);
			connection.setConnectTimeout(15000 /* milliseconds */);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);

			// Starts the query
			connection.connect();

			is = connection.getInputStream();

			// Convert the InputStream into a string
			br = new BufferedReader(new InputStreamReader(is), 4096);
			// Lines are appended without separators and the whole body is trimmed, so only a body
			// reading exactly "OK" or "KO" is recognised.
			String line;
			StringBuilder response = new StringBuilder();

			while ((line = br.readLine()) != null) {
				response.append(line);
			}

			// make the display
			if (response.toString().trim().compareTo("OK") == 0) {
				UiFunctions.showMessageDialog(activity, activity.getString(R.string.ok_authentication), UiFunctions.createScannerListener(activity));
			} else if (response.toString().trim().compareTo("KO") == 0) {
				UiFunctions.showMessageDialog(activity, activity.getString(R.string.iw_err_authentication_failed), UiFunctions.createScannerListener(activity));
			} else {
				UiFunctions.showMessageDialog(activity, activity.getString(R.string.iw_err_server), createRetryListener(activity, otpUrl, scannerResult));
			}

		} catch (MalformedURLException e) {
			UiFunctions.logException(TAG, e.getMessage(), e);
			// A URL that cannot be built means the QR code itself is unusable, so the user goes
			// back to the scanner instead of being offered a retry.
			UiFunctions.showMessageDialog(activity, activity.getString(R.string.iw_err_bad_qrcode), UiFunctions.createScannerListener(activity));

		} catch (ClosedChannelException e) {
			UiFunctions.logException(TAG, e.getMessage(), e);
			UiFunctions.showMessageDialog(activity, activity.getString(R.string.iw_err_network3), createRetryListener(activity, otpUrl, scannerResult));

		} catch (UnknownHostException e) {
			UiFunctions.logException(TAG, e.getMessage(), e);
			UiFunctions.showMessageDialog(activity, activity.getString(R.string.iw_err_unreachable_server), createRetryListener(activity, otpUrl, scannerResult));

		} catch (IOException e) {
			UiFunctions.logException(TAG, e.getMessage(), e);
			UiFunctions.showMessageDialog(activity, activity.getString(R.string.iw_err_communication), createRetryListener(activity, otpUrl, scannerResult));

		} finally {
			// Reader, stream, then connection are released in that order; close failures are only
			// logged so the remaining resources are still released.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					UiFunctions.logException(TAG, e.getMessage(), e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					UiFunctions.logException(TAG, e.getMessage(), e);
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Selects an entry of the navigation drawer
	 *
	 * @param position position of the entry in the drawer
	 */
	void selectItem(int position) {
		// Each entry of drawerItems must be a CharSequence, as it is cast to become the title.
		drawerList.setItemChecked(position, true);
		setTitle((CharSequence) drawerItems.get(position));
		drawerLayout.closeDrawer(drawerList);
		UiFunctions.navigateMenu(this, position, drawerLayout, hasNoPin, hasFingerprint);
	}

	private class SelectMenuItem implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}

    /**
     * Rebuilds the drawer from the current hasNoPin and hasFingerprint; runs from onStart,
     * onResume and refreshHandler so the menu follows those values. If fillMenuItems returns null,
     * drawerItems becomes null and the drawer keeps its previous adapter.
     */
    private void setupDrawer() {

	    // Both titles start as the activity title; onDrawerClosed restores originalTitle.
	    currentTitle = originalTitle = getTitle();

        drawerItems = UiFunctions.fillMenuItems(this, drawerItems, hasNoPin, hasFingerprint);

        if (drawerItems != null) {
            // API 14 and above use drawer_list_item; older versions use the sub-sandwich layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ArrayAdapter drawAdapter = new ArrayAdapter(this, R.layout.drawer_list_item, drawerItems);
                drawerList.setAdapter(drawAdapter);
            } else {
                ArrayAdapter drawAdapter = new ArrayAdapter(this, R.layout.drawer_list_item_sub_sandwich, drawerItems);
                drawerList.setAdapter(drawAdapter);
            }
            drawerList.setOnItemClickListener(new SelectMenuItem());
        }
    }

	/**
	 * The answer to action 8 goes to serviceHandler (ServicesResultHandler), which leads to the OTP.
	 */
	final void requestOtp() {
		UiFunctions.showActionDialog(this, 8, serviceHandler);
	}

	/**
	 * Any answer to action 80 reaches OtpResultHandler, which shows or sends the OTP.
	 */
	void requestRefresh() {
		UiFunctions.showActionDialog(this, 80, new OtpResultHandler(this));
	}

	/**
	 * This method displays information that the otp requested doesn't exist
	 */
	final void showOnlineOtpError() {

		UiFunctions.showNeutralDialog(this, getString(R.string.iw_err_online_otp_error), null);
	}

    /**
     * This method reloads the services
     */
    public final void reloadServices() {
		UiFunctions.logDebug("viewServices reloadServices");
        UiFunctions.setServicesActivity(this);
        ((BaseAdapter)servicesList.getAdapter()).notifyDataSetChanged();
    }

	// Get the result of the OTP QRCode reading
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// baseUrl must be set before a scan result arrives: a null value would throw here, and an
		// empty one ignores every scan.
		if (baseUrl.compareTo("") != 0) {
			// Get the result from ActivityForResult method
			IntentResult scannerResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

			if (scannerResult != null) {
				String result = scannerResult.getContents();
				if (result != null) {
					try {
						// A scan without the __RENVOZO_OTP__ placeholder takes the same bad-QR-code
						// path as a string that cannot form a URL.
						if (!result.contains("__RENVOZO_OTP__"))
							throw new MalformedURLException();

						// The scan is appended to baseUrl, so it must be the remainder of the
						// address; the result is kept in otpUrl for serviceHandler.
						otpUrl = new URL(baseUrl + result).toString();

						// Without hasNetwork the URL is only stored and no OTP dialog is shown.
						if (hasNetwork) {
							requestOtp();
						}
					}
					catch (MalformedURLException e) {
						UiFunctions.showMessageDialog(this, getString(R.string.iw_err_bad_qrcode), UiFunctions.createScannerListener(this));
					}
				}
			}
		}
	}

	/**
	 * Called when the back button was clicked
	 */
	@Override
	public void onBackPressed() {

		// The first press shows a hint and arms exitPending for 3000 ms; only a second press
		// within that window finishes. onResume also disarms it.
		if (exitPending) {

			finish();
		}
		else {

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

	@Override
	public void onConfigurationChanged(Configuration config) {

		super.onConfigurationChanged(config);
		drawerToggle.onConfigurationChanged(config);
	}

    /**
     * Called when the activity is starting
     *
     * @param savedInstanceState
     *            If the activity is being re-initialized after previous
     *            shutdown then this Bundle contains the most recent data
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.overridePendingTransition(R.anim.slide_in, R.anim.slide_out); // New activity slides in from right, old one slides out to left.

		UiFunctions.logDebug("viewServices onCreate");

		// get intent data
		Intent i = getIntent();
		// Each extra is false when absent.
		forcePushRegister = i.getBooleanExtra("forcePushRegister", false);
		startWithClose = i.getBooleanExtra("startWithClose", false);
		missingBiokey = i.getBooleanExtra("missingBiokey", false);
		notCompliantBiokey = i.getBooleanExtra("notCompliantBiokey", false);

		UiFunctions.logDebug("viewServices - forcePushRegister is " + forcePushRegister);
		UiFunctions.logDebug("viewServices - startWithClose is " + startWithClose);
		UiFunctions.logDebug("viewServices - missingBiokey is " + missingBiokey);
		UiFunctions.logDebug("viewServices - notCompliantBiokey is " + notCompliantBiokey);

		// Clears the shared busy flag so a flag left set elsewhere does not block authenticateOtp.
		UiFunctions.operationInProgress.set(false);

		firstRun = true;

		setContentView(R.layout.view_services);

		// Set up the toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbarUI);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		contentFrame = (FrameLayout) findViewById(R.id.content_frame);

        servicesList = (ListView) findViewById(R.id.services_list);

        UiFunctions.setScreenWidth(getWindowManager().getDefaultDisplay().getWidth());
	}

	/**
	 * Called just before the activity is destroyed
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		UiFunctions.logDebug("viewServices onDestroy");

        // Undoes the registration from onResume and reloadServices so UiFunctions does not keep
        // the destroyed activity.
        UiFunctions.setServicesActivity(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		drawerLayout.isDrawerOpen(drawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{

		// Any permission result, granted or not and whatever the request code, repeats the
		// fingerprint support check.
		iwMainActivity.checkFingerprintSupport(this);
	}

    @Override
    public void onResume() {

        super.onResume();

		UiFunctions.logDebug("viewServices onResume");

		// Re-read on every resume so the drawer built next reflects current values.
		hasNoPin = IwLibFunctions.hasNoPin();
		hasFingerprint = PreferencesHelper.getPreferences(this).getBoolean("hasFingerprint", false);

		setupDrawer();

		// When isNotActivated() returns true, preferences are reset and modalActivation starts
		// in a new task, clearing the old one on API 11+; finish() does not stop the rest of
		// onResume, which still runs.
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

		exitPending = false;

		UiFunctions.logDebug("viewServices onResume - firstRun is " + firstRun);
		UiFunctions.logDebug("viewServices onResume - startWithClose is " + startWithClose);

        // The library is initialised when tokenManager is null; the push check runs only when it
        // already exists.
        if (UiFunctions.tokenManager == null) {

			UiFunctions.logDebug("viewServices onResume iwUiFunctions.iw == null");

			//Initialize iw lib
			IwLibFunctions.init(this);
		} else {

			helperPush.setActivity(this);
			helperPush.setContext(getApplicationContext());
			helperPush.checkPushInBackground(forcePushRegister);
		}

		// fingerprintCheckPending is set in onStart, so permission request 880 is made at most
		// once per start and only on API 23+; the flag is cleared on older versions too.
		if (fingerprintCheckPending) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				UiFunctions.logDebug("viewServices onResume doFingerprintCheckDuringOnResume");
				requestPermissions(new String[]{Manifest.permission.USE_FINGERPRINT}, 880);
			}
			fingerprintCheckPending = false;
		}

	    // firstRun is set in onCreate, so the services adapter is attached once per instance.
	    if (firstRun) {
            UiFunctions.setServicesActivity(this);

            UiFunctions.logDebug("Creating service list");

		    servicesList.setAdapter(new ViewServicesAdapter(this, this));

            firstRun = false;
	    }

		// startWithClose finishes the activity only after all resume work has been done.
		if (startWithClose){
			finish();
		}
    }

	@Override
	public void onStart() {

		super.onStart();

		UiFunctions.logDebug("viewServices - onStart");

		if (UiFunctions.tokenManager == null) {

			UiFunctions.logDebug("viewServices - iwUiFunctions.iw == null");

			//Initialize iw lib
			IwLibFunctions.init(this);
		}

		hasNoPin = IwLibFunctions.hasNoPin();
		hasFingerprint = PreferencesHelper.getPreferences(this).getBoolean("hasFingerprint", false);

		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		contentFrame.setOnTouchListener(new View.OnTouchListener() {

			/**
			 * Called when a touch event is dispatched to a view. This allows listeners to get a chance to respond before the target view.
			 *
			 * @param v     The view the touch event has been dispatched to.
			 * @param event The MotionEvent object containing full information about the event.
			 * @return True if the listener has consumed the event, false otherwise.
			 */
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
					drawerLayout.closeDrawer(GravityCompat.START);

					return true;
				}

				return false;
			}
		});

		fingerprintCheckPending = true;

		// Set up navigation drawer
		setupDrawer();

		// Closing restores originalTitle and opening shows currentTitle; since setTitle also
		// overwrites currentTitle, after any close both hold the original title.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				setTitle(originalTitle);
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				setTitle(currentTitle);
			}
		};

		drawerLayout.addDrawerListener(drawerToggle);

		servicesList.setOnItemClickListener(new ServiceSelectionListener(this));

		// Each flag is cleared before its dialog so a later onStart does not show it again; both
		// dialogs can appear in one start.
		if (notCompliantBiokey) {
			notCompliantBiokey = false;
			UiFunctions.showBioKeyNotCompliant(this);
		}
		if (missingBiokey) {
			missingBiokey = false;
			UiFunctions.showRegisterBioKeyRequired(this);
		}
	}

    /**
     * Called when the Activity is stopped
     */
    @Override
    protected void onStop() {
        drawerLayout.removeDrawerListener(drawerToggle);
        super.onStop();

        UiFunctions.logDebug("viewServices onStop");
		// Resetting the shared flag on stop keeps it from staying set after leaving this screen.
		UiFunctions.dialogInProgress.set(false);   // Hide the dialog window if it was displayed
    }

	/**
	 * Handles the answer to action 8: opens the OTP or PIN screen for the service, or shows the
	 * error.
	 */
	final Handler serviceHandler = new ServicesResultHandler(this);
	/**
	 * Any message records startedAt and rebuilds the drawer.
	 */
	final Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			startedAt = (new Date()).getTime();
			setupDrawer();
		}
	};

	/**
	 * Method called when the title of the activity is modified
	 *
	 * @param title title of the activity
	 */
	@Override
	public void setTitle(CharSequence title) {
		// currentTitle is stored before the action bar is updated; actionBar is assigned in
		// onStart, so this relies on being called after that.
		currentTitle = title;
		actionBar.setTitle(currentTitle);
	}
}
