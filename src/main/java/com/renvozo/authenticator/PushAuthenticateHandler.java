/*
 * Handles the result message of the authenticate dialog that PushActionRunnable opens with
 * authenticateHandler. Code 0 hands the push data and PIN mode to modalPushAuthenticate and
 * finishes the activity. Code 9 resets preferences and shows a failure dialog, and code 26 cancels
 * the biokey notification and stops. Other codes toast an error, and code 4 restarts the push
 * screen with the same extras. Code 9 and the remaining codes except 4 and 26 end by cancelling
 * the notification.
 */
package com.renvozo.authenticator;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class PushAuthenticateHandler extends Handler 
{    
	final iwPushHandlingActivity activity;
	
    PushAuthenticateHandler(iwPushHandlingActivity activity)
    {
    	this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        Bundle resultBundle = msg.getData();
        // Bundle.getInt returns 0 when "error" is missing, so a message without it takes the
        // success path.
        final int errcode = resultBundle.getInt("error");    
        
        UiFunctions.logDebug("iwPushHandlingActivity - start done for alias " + activity.alias);
        UiFunctions.logDebug("iwPushHandlingActivity - handlerPushOtpStartDone - err " + errcode);
		// The dialog is built for every message but shown only for code 9; being non-cancelable,
		// only its OK button closes it.
		AlertDialog.Builder startErrDlgBg = new AlertDialog.Builder(activity);

        startErrDlgBg.setMessage("failed")
        			 .setCancelable(false)
        			 .setNeutralButton("OK", new FinishOnClickListener(this));

        AlertDialog startErrDlg = startErrDlgBg.create();
		// helperPush gets the current activity and context before any of its calls below.
		helperPush.setActivity(activity.thisActivity);
		helperPush.setContext(activity.getApplicationContext());

        if (errcode == 0L) 
        {
        	Intent servIntent = new Intent(activity.appContext, modalPushAuthenticate.class);    
        	servIntent.putExtra("servid", activity.serviceId);            
        	servIntent.putExtra("action", activity.action);                  
        	servIntent.putExtra("alias", activity.alias);    
        	// Unlike PushStartHandler, this forwards the push context as well.
        	servIntent.putExtra("context", activity.pushContext);
        	servIntent.putExtra("homeReturn", activity.homeReturn);  
        	servIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);           
        
        	// pass the pin mode to the modal
        	int pinMode = (int)IwLibFunctions.getPinMode();                
            UiFunctions.logDebug("iwPushHandlingActivity - handlerPushOtpStartDone - pinMode " + pinMode);           
            servIntent.putExtra("pinmode", pinMode);                   
        	            
        	activity.startActivity(servIntent);               
        	activity.finish();                   
        } 
        else 
        {                    
        	if (errcode == 9L) 
			{                       
				PreferencesHelper.resetPreferences(activity);  
				startErrDlg.show();
			}
			else if (errcode == 26L)
			{    
				// The two flags differ by fingerprint support: (true, false) with it, (false,
				// true) without.
				if (activity.hasFingerprint)
					helperPush.cancelBiokeyNotification(activity.alias, true, false); 
				else
					helperPush.cancelBiokeyNotification(activity.alias, false, true);
				
				// Returning here skips the cancelNotification call at the end.
				return;
			}
        	else 
			{           
        		String errMsg = UiFunctions.getErrorMessage(errcode);
        		Toast.makeText(activity.appContext, errMsg, Toast.LENGTH_SHORT).show();   
	    		
	    		// Code 4 drops the alias from pendingActions and relaunches iwPushHandlingActivity
	    		// through the application context, which needs FLAG_ACTIVITY_NEW_TASK; returning
	    		// keeps the notification.
	    		if (errcode == 4L)
	    		{
					UiFunctions.pendingActions.remove(activity.alias);
					Intent servIntent = new Intent(activity.appContext, iwPushHandlingActivity.class);    
					servIntent.putExtra("servid", activity.serviceId);                   
					servIntent.putExtra("action", activity.action);    
					servIntent.putExtra("context", activity.pushContext);
					servIntent.putExtra("alias", activity.alias);  
					servIntent.putExtra("homeReturn", activity.homeReturn);  
					servIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.appContext.startActivity(servIntent);	
		               
		        	// The activity is finished here only for codes 0 and 4.
		        	activity.finish();     
					return;
	    		}
			}
 
        	helperPush.cancelNotification(activity.alias, activity.homeReturn);
        }       
    }
}
