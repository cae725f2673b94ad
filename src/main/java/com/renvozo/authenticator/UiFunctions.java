/*
 * Keeps the app's shared UI state in static fields and offers helpers that activities call for
 * dialogs, drawer navigation, keyboard control, wait messages and QR scan results. resources is
 * captured by updateResources from a main, services or push handling activity, and getErrorMessage
 * and getWaitMessage read it directly, so one of those activities must have registered first.
 * showActionDialog opens a spinner in progressDialog and hands the action to IwLibFunctions with
 * mainHandler; updateProgressMessage and dismissProgressDialog then act on that same dialog. The
 * atomic flags operationInProgress and dialogInProgress are cleared by the dialog helpers.
 * Activation screens register themselves so closeActivities can finish them together.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.renvozo.protocol.TokenClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UiFunctions {

	/**
	 * Overwritten by every showActionDialog call with the handler that caller passed.
	 */
	static Handler uiHandler;
	/**
	 * isTokenManagerReady tests this for null, but getWaitMessage, loadServiceMap and
	 * startPinUpgrade use it directly, so it must be assigned before any of them runs.
	 */
	public static TokenClient tokenManager = null;	
	
	/**
	 * Gates showManualEntryButton and positionManualEntryButton; launchScannerReader resets it to
	 * false.
	 */
	public static boolean scannerActive = false;
	
	/**
	 * AtomicBoolean gives thread-safe reads and writes; showMessageDialog sets it back to false.
	 */
	public static final AtomicBoolean operationInProgress = new AtomicBoolean(false);
	
	/**
	 * Cleared by handleQrScanResult, showMessageDialog, showNeutralDialog and clearDialogFlag.
	 */
	public static final AtomicBoolean dialogInProgress = new AtomicBoolean(false);
	
    // Activity used by hideKeyboard
    private static Activity currentActivity;
    
    // Resources of the last main, services or push handling activity
    private static Resources resources;
    
    // Screen width
    public static int screenWidth = 0;
    
    // Activation activities closed by closeActivities
	private static modalActivation activationActivity = null;
	private static modalActivationEnterPin enterPinActivity = null;
	private static modalActivationDefinePin definePinActivity = null;
	
    public static int returnHomeDelay = 50;    
    
    // Maps session IDs to hints
    private static Map<String, String> serviceMap;

    // Remember last active services view
	private static viewServices servicesActivity = null;
	
	// set once an online OTP action has been started
	private static boolean onlineOtp = false;	
	
	// remember the logo count
	private static int logoCount = 0;
    
	/**
	 * Bound to the main looper, so its messages are handled on the UI thread whichever thread
	 * sends them; showActionDialog passes it to IwLibFunctions.startAction.
	 */
	private static final Handler mainHandler = new UiMessageHandler(Looper.getMainLooper());
	
    public static ArrayList pendingActions = new ArrayList();    
    
    /**
     * Created in showActionDialog, changed by updateProgressMessage, and dismissed and set to null
     * by dismissProgressDialog.
     */
    static ProgressDialog progressDialog = null;    
    /**
     * Set to true before the wait dialog is built, and back to false if building or showing it
     * fails or when dismissProgressDialog runs.
     */
    static boolean progressActive = false;  
    
    /**
     * Returns null until updateResources has been called from one of the qualifying activities.
     */
    public static Resources getResources() {
        return resources;
    }
    
    /**
     * Maps a numeric code to a localized string from the stored resources, for example 9 gives
     * iw_err_nodevice and 26 gives iw_err_biokey. Any code without its own branch, such as 6 or 8,
     * falls back to iw_err_other, as does 999. res is dereferenced without a check, so
     * updateResources must have run first.
     */
    public static String getErrorMessage(long errNum) {
    	
    	String errMessage = "";
    	Resources res = resources;

    	if (errNum == 1L) {
    		errMessage = res.getString(R.string.iw_err_network);
    	}
    	else if (errNum == 2L) {
    		errMessage = res.getString(R.string.iw_err_code);
    	}
    	else if (errNum == 3L) {
    		errMessage = res.getString(R.string.iw_err_sn);
    	}
    	else if (errNum == 4L) {
    		errMessage = res.getString(R.string.iw_err_access);
    	}
    	else if (errNum == 5L) {
    		errMessage = res.getString(R.string.iw_err_version);
    	}
    	else if (errNum == 7L) {
    		errMessage = res.getString(R.string.iw_err_blocked);
    	}
    	else if (errNum == 9L) {
    		errMessage = res.getString(R.string.iw_err_nodevice);
    	}
    	else if (errNum == 10L) {
    		errMessage = res.getString(R.string.iw_err_noca);
    	}
    	else if (errNum == 25L) {
    		errMessage = res.getString(R.string.iw_err_maxnbtools);
    	}
    	else if (errNum == 26L) {
    		errMessage = res.getString(R.string.iw_err_biokey);
    	}
    	else if (errNum == 999L) {
    		errMessage = res.getString(R.string.iw_err_other);
    	} else {    		
    		errMessage = res.getString(R.string.iw_err_other);
    	}
    	
    	return errMessage;
    }
    
    /**
     * Clears and refills the given list, and its order must match the indices navigateMenu turns
     * into activities for the same hasNoPin and hasFingerprint. With a PIN (hasNoPin 0) and
     * fingerprint there are 9 entries: favourites, add service, add device, change PIN, reset PIN,
     * sync, the bio key label, push settings and about. A hasNoPin other than 0 or 1 leaves only
     * the first two.
     */
    public static ArrayList fillMenuItems(Activity thisActivity, ArrayList menuItems, 
    		long hasNoPin, boolean hasFingerprint) {
    	menuItems.clear();
    	
    	// The stored hasBioKey preference only picks between the refresh and register label for
    	// the same slot; it never changes how many items there are.
    	boolean hasBioKey = PreferencesHelper.getPreferences(thisActivity).getBoolean(
				"hasBioKey", false);
    	
    	// i is always the current list size, so add(i++, ...) appends each label in order.
    	int i = 0;
    	menuItems.add(i++, thisActivity.getString(R.string.fav_command)); 
    	menuItems.add(i++, thisActivity.getString(R.string.addService_command));

    	if (hasNoPin == 0) {
        	// pin-related items only available if token is PIN-protected
	    	menuItems.add(i++, thisActivity.getString(R.string.addDevice_command));
	    	menuItems.add(i++, thisActivity.getString(R.string.change_pin_command));
	    	menuItems.add(i++, thisActivity.getString(R.string.reset_pin_command));	    	
	    	menuItems.add(i++, thisActivity.getString(R.string.sync_command));

	    	// Both fingerprint branches end with push settings and about; the bio key label only
	    	// pushes them one slot later, to indices 7 and 8.
	    	if (hasFingerprint) {
	    		if (hasBioKey) {
	    			menuItems.add(i++, thisActivity.getString(R.string.lbl_actualize_bio_key));
	    		} else {
	    			menuItems.add(i++, thisActivity.getString(R.string.lbl_register_bio_key));
	    		}    		
		    	menuItems.add(i++, thisActivity.getString(R.string.push_settings_command));
		    	menuItems.add(i++, thisActivity.getString(R.string.about_command));
	    	} else {    		
		    	menuItems.add(i++, thisActivity.getString(R.string.push_settings_command));
		    	menuItems.add(i++, thisActivity.getString(R.string.about_command));
	    	}
    	}
    	else if (hasNoPin == 1) {
	    	// Without a PIN only sync is added here, giving 5 items in all, or 6 with fingerprint.
	    	menuItems.add(i++, thisActivity.getString(R.string.sync_command));
	    	
	    	if (hasFingerprint) {
	    		if (hasBioKey) {
	    			menuItems.add(i++, thisActivity.getString(R.string.lbl_actualize_bio_key));
	    		} else {
	    			menuItems.add(i++, thisActivity.getString(R.string.lbl_register_bio_key));
	    		}
	    		menuItems.add(i++, thisActivity.getString(R.string.push_settings_command));
	    		menuItems.add(i++, thisActivity.getString(R.string.about_command));
	    	} else {
	    		menuItems.add(i++, thisActivity.getString(R.string.push_settings_command));
	    		menuItems.add(i++, thisActivity.getString(R.string.about_command));
	    	}
    	}
    	return menuItems;
    }
    
	/**
	 * A width of 0 or below is not stored; 480 is used instead, and only accepted widths are
	 * logged.
	 */
	public static void setScreenWidth(int maxWidth) {
		if (maxWidth > 0) {
			screenWidth = maxWidth;

			String msg = "Screen width: " + maxWidth;
			UiFunctions.logDebug(msg);

		} else { // resort to fixed value				
			screenWidth = 480;
		}		
	}
	
	/**
	 * When parseActivityResult returns null, nothing happens and dialogInProgress keeps its value.
	 */
	public static void handleQrScanResult (int requestCode, int resultCode, 
			Intent data, Activity thisActivity) {

	    // handle scan result
		com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
	    
	    UiFunctions.logDebug("iwUiFunctions QR Code scan result is " + scanResult);
	    
	    if (scanResult != null) {
	      // get the result content (which is the code, as provide in QR code)
	      String scanContent = scanResult.getContents();
	      
	      UiFunctions.logDebug("iwUiFunctions QR Code scan content is " + scanContent);
	      
			// Null contents fill no field, but dialogInProgress is still cleared below.
			if (scanContent != null) {
		      
				// The contents must parse as an int: "123456" is copied into the code field, while
				// "12ab" or a number beyond the int range throws NumberFormatException and shows
				// iw_err_invalid_id. Only viewAddService, modalActivation and modalUnlock receive
				// the value; in any other activity a numeric scan is accepted without further
				// effect.
				try {
					// try to parse the code to an Integer
					Integer.valueOf(scanContent);
		      
					// if this was not an exception -> the QR Code is indeed an code
					if ((thisActivity instanceof viewAddService ||
							thisActivity instanceof modalActivation || 
							thisActivity instanceof modalUnlock)  == true) {
						
						// Those three layouts must contain R.id.code, since the lookup result is
						// used without a null check.
						EditText textCode = (EditText) thisActivity.findViewById(R.id.code);
						textCode.setText(scanContent);

						// put focus on PIN field for convenience
						EditText pinField = (EditText) thisActivity.findViewById(R.id.pin);
				        if (pinField != null) {
				        	UiFunctions.showKeyboard(thisActivity, pinField);
				        }
					}					
				} catch (NumberFormatException e) {
					String msgIdInvalid = thisActivity.getString(R.string.iw_err_invalid_id);
					UiFunctions.showMessageDialog(thisActivity, msgIdInvalid, null);
				}				
			}		
			
			// clean flag - a subsequent dialog box should later be displayed instead (if any)
			UiFunctions.dialogInProgress.set(false);
	    }	
	}

	public static void startBackgroundTask(int delayMillis, Handler nextHandler) {
		
		DelayedMessageThread delayedMgThread = new DelayedMessageThread(delayMillis, nextHandler);
		delayedMgThread.start();
		
	}
	
	/**
	 * A call from any other activity type leaves resources unchanged.
	 */
	public static void updateResources(Activity activity) {
		
    	// keep the Resource object of this activity for localization
	    if ((activity instanceof iwMainActivity ||
	    		activity instanceof viewServices ||
	    		activity instanceof iwPushHandlingActivity) == true) {
	    	
	    	resources = activity.getResources();
	    }
	}	
	
	/**
	 * Actions 80, 8, 12, 120, 81 and 121 set onlineOtp, and nothing in this class clears it, so
	 * from then on getWaitMessage returns the online OTP text for every action except 10 and 20.
	 */
	public static void showActionDialog(final Activity thisActivity, 
			int action, Handler nextHandler) {
		
    	String msgWait = "";
    	uiHandler= nextHandler;
    	
    	// Actions 8 and 12 set the flag here but are not in the wait dialog list below, so they
    	// start without a spinner.
    	if (action == 80 || action == 8 ||
    		action == 12 || action == 120 ||
			action == 81 || action == 121) {
    	    // turn on onlineOTP flag so that subsequent wait dialogs
    	    // show the online OTP message
    		onlineOtp = true;
    	}
    	
    	// show a wait dialog for these actions
    	if (action == 10 || action == 50 ||
    			action == 40 || action == 80 ||
    			action == 20 || action == 90 ||
    			action == 120 || action == 81 ||
				action == 121 ||
				action < 0) {
    		
    	    // show wait dialog with appropriate message
    	    msgWait = getWaitMessage(action);

    	    // launch wait dialog
    	    progressActive = true;
    	    // If the dialog cannot be created or shown, the failure is logged and progressActive
    	    // reverts to false, but the action is still started below.
    	    try {
    	    	progressDialog = new ProgressDialog(thisActivity);
    	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(msgWait);
                // Not cancelable, so the back key cannot close the spinner while the action runs.
                progressDialog.setCancelable(false);
                progressDialog.show();	    	        
    	    } catch (Exception e) {

            	String errMsg = "iwMain - failed to start dialog";    	            
            	UiFunctions.logDebug(errMsg);
            	
            	progressActive = false;
			}
    	    
    	}	
    	
    	// Runs whether or not a wait dialog appeared; IwLibFunctions receives mainHandler, while
    	// the caller's nextHandler is only kept in uiHandler.
    	IwLibFunctions.startAction(thisActivity, action, mainHandler);
    	
	}
	
	/**
	 * Turns a drawer position into an activity class using the same layouts fillMenuItems builds.
	 * For example, with a PIN and fingerprint index 6 opens viewRegisterBioKey, while with a PIN
	 * and no fingerprint index 6 opens viewPushSettings. An index past the table, or a hasNoPin
	 * other than 0 or 1 beyond index 1, leaves targetActivity null and only closes the drawer;
	 * picking the current screen also just closes it.
	 */
	public static void navigateMenu (final Activity thisActivity, 
			int itemIndex, DrawerLayout drawerLayout, long hasNoPin, boolean hasFingerprint) {
		
        UiFunctions.logDebug("iwUiFunctions - menu position selected is " + itemIndex);
        UiFunctions.logDebug("iwUiFunctions - menu hasNoPin is " + hasNoPin);
        UiFunctions.logDebug("iwUiFunctions - menu hasFingerprint is " + hasFingerprint);

	    Class targetActivity = null;
	    
	    // Adapt target Activity according to menu selection    
	    if (itemIndex == 0) {
	        targetActivity = viewServices.class;
	    }
	    else if (itemIndex == 1) {
	        targetActivity = viewAddService.class;
	    }
	    
	    // assign target activity in case token has a PIN and has no fingerprint
	    if (hasNoPin == 0 && hasFingerprint == false) {
	        if (itemIndex == 2) {
	            targetActivity = viewGenerateSiteId.class;
	        }	        	        
			else if (itemIndex == 3) {
	            targetActivity = viewChangePin.class;
	        }
	        else if (itemIndex == 4) {
	        	targetActivity = modalUnlock.class;
	        }
	        else if (itemIndex == 5) {
	            targetActivity = viewSynchronize.class;
	        }
	        else if (itemIndex == 6) {
	            targetActivity = viewPushSettings.class;
	        }
	        else if (itemIndex == 7) {
	            targetActivity = viewAbout.class;	        
	        }	        
	    } else if (hasNoPin == 0 && hasFingerprint == true) {
	        if (itemIndex == 2) {
	            targetActivity = viewGenerateSiteId.class;
	        }
	        else if (itemIndex == 3) {
	            targetActivity = viewChangePin.class;
	        }
	        else if (itemIndex == 4) {
	        	targetActivity = modalUnlock.class;
	        }
	        else if (itemIndex == 5) {
	            targetActivity = viewSynchronize.class;
	        }
	        else if (itemIndex == 6) {
	            targetActivity = viewRegisterBioKey.class;
	        }
	        else if (itemIndex == 7) {
	            targetActivity = viewPushSettings.class;
	        }
	        else if (itemIndex == 8) {
	            targetActivity = viewAbout.class;	        
	        }
	    }
	    else if (hasNoPin == 1 && hasFingerprint == false) {
	        if (itemIndex == 2) {
	            targetActivity = viewSynchronize.class;
	        }
	        else if (itemIndex == 3) {
	            targetActivity = viewPushSettings.class;
	        }
	        else if (itemIndex == 4) {
	            targetActivity = viewAbout.class;
	        }
	    } 
	    // condition for fingerprint with no pin
	    else if (hasNoPin == 1 && hasFingerprint == true) {
	        if (itemIndex == 2) {
	            targetActivity = viewSynchronize.class;
	        }
	        else if (itemIndex == 3) {
	            targetActivity = viewRegisterBioKey.class;
	        }
	        else if (itemIndex == 4) {
	            targetActivity = viewPushSettings.class;
	        }
	        else if (itemIndex == 5) {
	            targetActivity = viewAbout.class;
	        }
	    }
	    
	    // drawerLayout.closeDrawers() is called on every path before any navigation.
	    if (targetActivity == null) {
	        drawerLayout.closeDrawers();
	    } else if (targetActivity == thisActivity.getClass()) {
	        // We assume that we are already in the targeted activity
	        drawerLayout.closeDrawers();
	    }
	    else {
	        // Create the intent for the target activity
	        Intent intent = new Intent(thisActivity, targetActivity);
	    
	        drawerLayout.closeDrawers();
	    
	        // modalUnlock is reached from the reset PIN item, so the isResettingPin extra tells it
	        // to run in that mode.
	        if (targetActivity == modalUnlock.class) {
	        	intent.putExtra("isResettingPin", true);
	        }
	        
	        // start activity using Intent
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
	        	// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices get CLEAR_TOP
	        	// alone. It takes effect only together with FLAG_ACTIVITY_NEW_TASK.
	        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);		
	    	}
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The current activity is finished after the target starts, so it does not remain
			// underneath.
			thisActivity.startActivity(intent);
	    
			// finish this activity
			thisActivity.finish();
	    }
		
	}
	
    /**
     * Focuses fieldView when given, then shows the keyboard for whichever view now has focus; with
     * a null fieldView that is the view focused beforehand.
     */
    public static void showKeyboard(Activity thisActivity, View fieldView) {	 
    	
    	String msg = "iwUiFunctions - set showKeyboard";
    	UiFunctions.logDebug(msg);
    	
    	InputMethodManager imm = (InputMethodManager)thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (fieldView != null) { fieldView.requestFocus(); }
        imm.showSoftInput(thisActivity.getCurrentFocus(), InputMethodManager.SHOW_FORCED);        
    }    
    
	/**
	 * Stores thisActivity for hideKeyboard; a later call with another activity replaces it for
	 * every listener already installed.
	 */
	public static void setHideKeyboardOnDone(Activity thisActivity, TextView tv) {
		currentActivity = thisActivity;
		String msg = "iwUiFunctions - set hiding keyboard after keyboard done pressed";
		UiFunctions.logDebug(msg);
		
		tv.setOnEditorActionListener(new HideKeyboardEditorListener());
	}

	/**
	 * A null nextAction just lets OK close the dialog. Both flags are cleared right after show()
	 * returns, not when the user presses OK.
	 */
	public static void showMessageDialog(Activity invokingActivity, CharSequence message, 
			DialogInterface.OnClickListener nextAction) {
        AlertDialog.Builder alert_box = new AlertDialog.Builder(invokingActivity);
        alert_box.setMessage(message);
        alert_box.setPositiveButton("OK", nextAction);
        
        alert_box.show();
        
        // reset operations flags
        operationInProgress.set(false);    
    	dialogInProgress.set(false);
		
	}

	public static void copyToClipboard(Activity activity, String text) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
	
	public static void showMajorVersionError(Activity activity, boolean isBlocked) {
		String message = activity.getString(R.string.msg_majorversion);

		DialogInterface.OnClickListener listener = new OpenUrlListener(activity, isBlocked);
		showNeutralDialog(activity, message, listener);
	}
	
	/**
	 * The int code widens to long for getErrorMessage, so the same table applies; 2, for example,
	 * yields iw_err_code.
	 */
	public static void showErrorCode (Context currentActivity, int errCode,
			DialogInterface.OnClickListener clickListener) {
		
		String msg = "iwUIFunctions - Error code is: " + errCode;
		UiFunctions.logDebug(msg);	
		
		String errMessage = getErrorMessage(errCode);
		
		showNeutralDialog(currentActivity, errMessage, clickListener);
	    
	}	
	
	/**
	 * setCancelable(false) blocks the back key, so pressing OK is the only way out and it runs
	 * clickListener; a null listener just dismisses. dialogInProgress is cleared as soon as the
	 * dialog is shown.
	 */
	public static void showNeutralDialog(Context currentActivity, String errMessage,
			DialogInterface.OnClickListener clickListener) {

		// display error message to user
		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
	    builder.setMessage(errMessage)
	           .setCancelable(false)
	           .setNeutralButton("OK", clickListener);

	    AlertDialog alert = builder.create();
	    alert.show();
		
        // done displaying dialog
        dialogInProgress.set(false);
	}
	
	/**
	 * Labels come from yes_command and no_command, back cannot cancel it, and unlike the other
	 * dialog helpers it leaves dialogInProgress untouched.
	 */
	public static void showConfirmDialog(Context currentActivity, String question,
			DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
		String yesLabel = currentActivity.getString(R.string.yes_command);
		String noLabel = currentActivity.getString(R.string.no_command);

		builder.setMessage(question)
		.setCancelable(false)
		.setPositiveButton(yesLabel, yesListener)
		.setNegativeButton(noLabel, noListener);

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Uses the activity stored by setHideKeyboardOnDone; if none was stored yet, the resulting
	 * exception is caught and only logged.
	 */
	public static void hideKeyboard(View text) {
		try {
			InputMethodManager imm = (InputMethodManager)currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
		} catch (Exception e) {
			// we catch the exception as it does not matter
			String msg = "iwUiFunctions - failed to hide keyboard. Activity probably already destroyed";
			UiFunctions.logDebug(msg);

		}
	}	


    /**
     * Shown only while scannerActive is true; clicks go to a ScanDoneClickListener bound to the
     * capture activity.
     */
    public static void showManualEntryButton(final CaptureActivity activity) {
        // Show the manual entry button if the scan is still active.
        if (scannerActive) {
            Button manualEntryButton = (Button) activity.findViewById(R.id.button_manual_entry);
            manualEntryButton.setText(R.string.btn_manual_entry);
            manualEntryButton.setOnClickListener(new ScanDoneClickListener(activity));
            manualEntryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Places the button container midway down the free space between the scan frame and the status
     * view, shifted up by half the button height.
     */
    public static void positionManualEntryButton(final CaptureActivity activity, com.google.zxing.client.android.camera.CameraManager manager) {
        if (scannerActive) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Get the frame rect of the scanner
            Rect frame = manager.getFramingRect();

            // This is the frame's bottom edge, top plus height, for example 300 + 600 = 900.
            int topOfSpaceBelowQrCode = frame.top + frame.height();

            TextView statusView = (TextView) activity.findViewById(R.id.status_view);
            LinearLayout textButtonContainer = (LinearLayout) activity.findViewById(R.id.buttons_under_viewfinder_view);
            Button manualEntryButton = (Button) activity.findViewById(R.id.button_manual_entry);

            // With a 1920 pixel screen and a 120 pixel status view this is 1920 - 900 - 120 = 900,
            // so the centre is 900 + 450 = 1350 and a 100 pixel button gets a top margin of 1300.
            int distanceBetweenBottomOfQrAndBottomOfScreen = metrics.heightPixels - topOfSpaceBelowQrCode - statusView.getHeight();

            int centerOfSpaceBelowQrCode = topOfSpaceBelowQrCode + distanceBetweenBottomOfQrAndBottomOfScreen / 2;

            int positionRelativeToCenterOfQrCode = centerOfSpaceBelowQrCode - manualEntryButton.getHeight() / 2;

            // The container's current LayoutParams object is changed in place, with gravity TOP so
            // the margin counts from the top edge.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textButtonContainer.getLayoutParams();
            layoutParams.gravity = Gravity.TOP;
            layoutParams.setMargins(0, positionRelativeToCenterOfQrCode, 0, 0);
        }
    }
    
    // A view method to set the activation activity reference
    public static void setActivationActivity(modalActivation theActivation) {
    	// A new activation starts a fresh set: closeActivities then finishes only the PIN screens
    	// registered after this call.
    	activationActivity = theActivation;
    	
    	// can null other references
    	enterPinActivity = null;
    	definePinActivity = null;
    	
    }
    
    // A view method to set the define pin activity reference
    public static void setDefinePinActivity(modalActivationDefinePin theActivation) {
    	definePinActivity = theActivation;
    }    

    // A view method to set the enter pin activity reference
    public static void setEnterPinActivity(modalActivationEnterPin theActivation) {
    	enterPinActivity = theActivation;
    }  
    
    // A view method to set the services activity reference
    public static void setServicesActivity(viewServices theActivation) {
    	// This reference is what reloadServices and getServicesActivity use, and it stays until
    	// replaced.
    	servicesActivity = theActivation;
    }
    
	public static void logDebug(String msg) {
		String tag = "Authenticator";
		Log.d(tag, msg);
	}

	/**
	 * The given tag is appended to "Authenticator ", so "Sync" logs under "Authenticator Sync".
	 */
	public static void logException(String tag, String msg, Exception e) {
		String logTag = "Authenticator " + tag;
		Log.e(logTag, msg, e);
	}	


	public static int getScreenWidth() {
		return screenWidth;
	}

	/**
	 * Starts viewUpgradePin without waiting for it and returns whether tokenManager.isPending()
	 * reports 0 at that moment; tokenManager must already be set.
	 */
	public static boolean startPinUpgrade(final Activity activity) {
		Intent intentData = new Intent(activity, viewUpgradePin.class);
		activity.startActivity(intentData);
		return UiFunctions.tokenManager.isPending() == 0L;
	}

	static String waitMessageFor(int action) {
		return getWaitMessage(action);
	}
	
	public static void logError(String msg) {
		String tag = "Authenticator";
		Log.e(tag, msg);
	}
	
	public static void setLogoCount(int theCount) {
		logoCount = theCount;
	}
	
	// close the activation activities
	public static void closeActivities() {

		// check if activation activity has been set
		if (activationActivity != null) {
			// finish() only requests closing; the references are nulled afterwards, so a second
			// call does nothing until screens register again.
			activationActivity.finish();
		}
		// check if enter PIN activity has been set
		if (enterPinActivity != null) {
			enterPinActivity.finish();
		}
		// check if define PIN activity has been set
		if (definePinActivity != null) {
			definePinActivity.finish();
		}
		
		
		// Flush all activities references
		activationActivity = null;
		enterPinActivity = null;
		definePinActivity = null;
		
	}

	// update the message of the wait dialog, if any
	static void updateProgressMessage(String message) {
		// Does nothing when no wait dialog exists, so it is harmless after dismissProgressDialog.
		if (progressDialog != null) {
			progressDialog.setMessage(message);
		}
	}
	
	/**
	 * Returns false both when there is no active network and when one exists but isConnected()
	 * reports false.
	 */
	public static boolean isNetworkAvailable(Activity activity) {
		
	    ConnectivityManager cm =
	        (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }	    
	    return false;	    
	}
	
	/**
	 * Branch order matters: 10 and 20 are tested before onlineOtp, so they keep their own texts,
	 * while 40, 50 and negative actions show the online OTP text once onlineOtp is set. An
	 * unmatched action such as 30 keeps wait_sat. Needs resources to be set.
	 */
	private static String getWaitMessage(int action){
		
    	String msg = "";
		UiFunctions.logDebug("iwUIFunctions msgFromAction action is " + action);
		
		// set the default waiting message
		msg = resources.getString(R.string.wait_sat);
		
	    // wait dialog depending on type of action
	    if (action == 10) {	    	
	    	msg = resources.getString(R.string.wait_activation);
	    } else if (action == 20) {
	    	msg = resources.getString(R.string.wait_sync);
	    } else if (action == 80 || action == 90 || action == 120 ||
	    			action == 81 || action == 121 || onlineOtp) {
	    	
	        msg = resources.getString(R.string.wait_online_otp);
	    } else if (action == 40) {
	    	msg = resources.getString(R.string.wait_addsrv);
	    } else if (action == 50) {
	    	msg = resources.getString(R.string.wait_reset);
	    } else if (action < 0) {
	    	if (!onlineOtp) {
	    		// A negative action is shown as a count: -3 with 7 services gives wait_logo
	    		// followed by " 3/7", the total coming from tokenManager.
	    		msg = resources.getString(R.string.wait_logo) +" "+ (-action) +"/"+ tokenManager.getServiceCount();
	    	}
	    }
	    
	    return msg;        	    
	    
    }

	/**
	 * Always shows the code 1 text, iw_err_network, and touching outside does not close it; OK
	 * runs OpenServicesListener, which opens viewServices and finishes this activity.
	 */
	public static void showErrorDialog(Activity activity) {

		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle(R.string.iw_err);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setMessage(getErrorMessage(1L));	        	    			
		
		// OK returns to the services view
		alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new OpenServicesListener(activity));
		alertDialog.show();	
		
	}

	public static boolean isTokenManagerReady() {
		
		if (tokenManager == null) {
			return false;
			
		} else {
			return true;
		}
	}
	
	/**
	 * Rebuilds the map on every call, keyed by session ID with the value getServiceIconUrl returns
	 * for the same index. If two services share a session ID the later index wins, and with zero
	 * services the map is empty rather than null.
	 */
	public static void loadServiceMap() {
		
		// Set the session ID to hint mapping
		serviceMap = new HashMap<String, String>();
		
		String sessionId;
	    int otpCount = (int) tokenManager.getServiceCount();
	    
	    // load the session IDs and their hints into a hash map
	    for (int i = 0; i < otpCount; i++) {	
	    	sessionId = tokenManager.getSessionId(i);	    	
	    	String hint = tokenManager.getServiceIconUrl(i);
	    	serviceMap.put(sessionId, hint);
	    }
	}

	public static void showRegisterBioKeyRequired(Activity activity) {

		String message = activity.getString(R.string.lbl_register_bio_key_required);
		DialogInterface.OnClickListener listener = new RegisterBioKeyListener(activity);
		showNeutralDialog(activity, message, listener);
	}

	/**
	 * Null until loadServiceMap has run.
	 */
	public static Map<String, String> getServiceMap() {
		return serviceMap;
	}

	public static void showBioKeyNotCompliant(Activity activity) {

		String message = activity.getString(R.string.lbl_warning_must_use_biokey_not_compliant);
		DialogInterface.OnClickListener listener = new CancelClickListener();
		showNeutralDialog(activity, message, listener);
	}

	public static Activity getServicesActivity() {
		return servicesActivity;
	}

	public static void showInvalidCipher(Activity activity) {

		String message = activity.getString(R.string.err_biokey_invalid_cipher);
		DialogInterface.OnClickListener listener = new IgnoreClickListener();
		showNeutralDialog(activity, message, listener);
	}

	/**
	 * Skips the reload when no services activity has been registered.
	 */
	public static void reloadServices() {
		UiFunctions.logDebug("iwUiFunctions reloading services");
		if (servicesActivity != null){
			servicesActivity.reloadServices();
		}
	}

	/**
	 * The register-new hint is appended only when the token has a PIN (hasNoPin 0). Yes runs
	 * BioKeyRegisterListener; later runs BioSwitchPinListener, which also receives hasNoPin.
	 */
	public static void showInvalidSigningKey(Activity activity) {

		AlertDialog.Builder builder;

		long hasNoPin = IwLibFunctions.hasNoPin();
		String message = activity.getString(R.string.err_biokey_invalid_signing_key);

		if (hasNoPin == 0) {
			String hint = activity.getString(R.string.err_biokey_invalid_register_new);
			message += ". " + hint;
		}
		DialogInterface.OnClickListener positiveCallback = new BioKeyRegisterListener(activity);
		DialogInterface.OnClickListener negativeCallback = new BioSwitchPinListener(activity, hasNoPin);

		builder = new AlertDialog.Builder(activity);
		builder.setMessage(message).setCancelable(false);
		builder.setNegativeButton(activity.getString(R.string.later_command), negativeCallback);
		builder.setPositiveButton(activity.getString(R.string.yes_command), positiveCallback);

		AlertDialog alert = builder.create();
		alert.show();
	}

	public static int getLogoCount() {
		return logoCount;
	}

	public static void showDecryptionFailed(Activity activity) {

		String message = activity.getString(R.string.err_biokey_decryption_failed);

		DialogInterface.OnClickListener listener= new DismissDialogListener();
		showNeutralDialog(activity, message, listener);
	}

    public static void clearDialogFlag() {
        dialogInProgress.set(false);
    }

    public static void showEncryptionFailed(Activity activity) {

		String message = activity.getString(R.string.err_biokey_encryption_failed);

		DialogInterface.OnClickListener listener= new CloseDialogListener();
		showNeutralDialog(activity, message, listener);
	}

    public static void showPushEnableFailed(Activity activity) {

		String message = activity.getString(R.string.err_push_enabled_failed);

		DialogInterface.OnClickListener listener = new PushSettingsListener(activity);
		showNeutralDialog(activity, message, listener);
	}

	// close the wait dialog
	static void dismissProgressDialog() {
		// Must be called only while a wait dialog exists, because progressDialog is used without a
		// null check; afterwards the wait dialog state is back to none.
		progressDialog.dismiss();
		progressDialog = null;
		progressActive = false;
	}

    /**
     * Code 7 selects iw_err_blocked; OK hands control to UnlockRestartListener.
     */
    public static void showBlockedError(Activity activity) {

		String message = getErrorMessage(7L);
		DialogInterface.OnClickListener listener = new UnlockRestartListener(activity);
		showNeutralDialog(activity, message, listener);
	}

	/**
	 * Services are reloaded before returning to viewServices, and this activity is finished so
	 * back does not lead to it.
	 */
	public static void showResetOk(Activity activity) {
		String msgResult = activity.getString(R.string.ok_reset);
		reloadServices();
		Toast.makeText(activity, msgResult, Toast.LENGTH_SHORT).show();
		activity.startActivity(new Intent(activity, viewServices.class));
		activity.finish();
	}

	/**
	 * The toast depends on the caller: add service screens show ok_addService, unlock screens
	 * ok_unlock, viewChangePin ok_changePin, anything else ok_sync. Synchronize screens go to
	 * iwMainActivity with forcePushRegister set; every other caller goes to viewServices.
	 */
	public static void showSyncOk(Activity activity) {

		String msgResult = activity.getString(R.string.ok_sync);
		if (activity instanceof viewAddService ||
				activity instanceof viewAddServiceDefinePin ||
				activity instanceof viewAddServiceEnterPin)
			msgResult = activity.getString(R.string.ok_addService);
		else if (activity instanceof modalUnlock ||
				activity instanceof modalUnlockEnterPin ||
				activity instanceof modalUnlockResetPin)
			msgResult = activity.getString(R.string.ok_unlock);
		else if (activity instanceof viewChangePin)
			msgResult = activity.getString(R.string.ok_changePin);

		if (activity instanceof viewSynchronize || activity instanceof viewSynchronizeDefinePin ||
				activity instanceof viewSynchronizeEnterPin) {
			// refresh services in view services, so by the time we are back there, it should be already reloaded
			reloadServices();

			Toast.makeText(activity, msgResult, Toast.LENGTH_SHORT).show();

			Intent intent = new Intent(activity, iwMainActivity.class);
			// ask iwMainActivity to register for push
			intent.putExtra("forcePushRegister", true);

			activity.startActivity(intent);
			activity.finish();

		} else {
			// refresh services in view services, so by the time we are back there, it should be already reloaded
			reloadServices();

			Toast.makeText(activity, msgResult, Toast.LENGTH_SHORT).show();

			activity.startActivity(new Intent(activity, viewServices.class));
			activity.finish();
		}
	}

	public static void showNoDeviceError(Activity activity) {

		DialogInterface.OnClickListener nextHandler = new IwMainLauncherListener(activity);
		// Code 9 selects the no-device message; OK opens the main activity, which starts the
		// activation again.
		showErrorCode(activity, 9, nextHandler);
	}

	public static void showCodeError(Activity activity) {

		DialogInterface.OnClickListener nextHandler = new UnlockLauncherListener(activity);
		// Code 2 selects the wrong-code message; OK goes back to the unlock screen.
		showErrorCode(activity, 2, nextHandler);
	}

    public static void showBackButtonHint(Activity activity) {
        String toastMsg = activity.getString(R.string.msg_back_button_press);
        Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Resets scannerActive and attaches one shared listener to the scan image and its label;
     * either view may be absent from a layout.
     */
    public static void launchScannerReader(Activity activity) {

        UiFunctions.logDebug("iwUiFunctions - launchScannerReader start");
		UiFunctions.scannerActive = false;
        ImageView scanView = (ImageView)activity.findViewById(R.id.img_launch_scanner_reader);
        TextView scanTv = (TextView)activity.findViewById(R.id.tv_launch_scanner_reader);

        ScannerLaunchListener listener = new ScannerLaunchListener(activity);

        if (scanView != null) { scanView.setOnClickListener(listener); }
        if (scanTv != null) { scanTv.setOnClickListener(listener); }
    }

    public static DialogInterface.OnClickListener createScannerListener(Activity activity) {

        return new FinishUnlessServicesListener(activity);
    }

    /**
     * toggleSoftInput hides the keyboard if it is showing and shows it otherwise.
     */
    public static void toggleKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

	/**
	 * When nothing has focus, getCurrentFocus() returns null and the resulting exception is caught
	 * and logged, whereas hideKeyboardIfFocused checks for focus first.
	 */
	public static void hideKeyboardSafely(Activity activity) {
		try
		{
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e)
		{
			// we catch the exception as it does not matter
			String msg = "iwUiFunctions - failed to hide keyboard. Activity probably already destroyed";
			UiFunctions.logDebug(msg);
		}
	}


	public static void hideKeyboardIfFocused(Activity activity) {
		if (activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}
}
