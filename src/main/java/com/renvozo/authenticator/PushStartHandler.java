/*
 * Handles the result message of the start dialog that PushActionRunnable opens for "activate".
 * Code 0 opens modalPushActivate with the push data and PIN mode. Code 9 resets preferences,
 * cancels the notification and shows a failure dialog whose OK finishes the activity. Other codes
 * toast an error and either relaunch the push screen (code 4) or cancel the notification. Every
 * path except code 9 finishes the activity at the end.
 */
package com.renvozo.authenticator;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class PushStartHandler extends Handler 
{    
	final iwPushHandlingActivity activity;
    
	PushStartHandler(iwPushHandlingActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		Bundle resultBundle = msg.getData();
	    // A missing "error" key reads as 0 from getInt and counts as success.
	    final int err = resultBundle.getInt("error");    
	            		
	    UiFunctions.logDebug("iwPushHandlingActivity - handlerPushActivateStartDone - err " + err);
	    AlertDialog.Builder startErrDlgBg = new AlertDialog.Builder(activity);
	            
	    startErrDlgBg.setMessage("failed")
	    			 .setCancelable(false)
	    			 .setNeutralButton("OK", new PushErrorDialogListener(this));
	                                                           
	    AlertDialog startErrDlg = startErrDlgBg.create();
		helperPush.setActivity(activity.thisActivity);
		helperPush.setContext(activity.getApplicationContext());

	    if (err == 0L) 
	    {
	    	// Unlike the authenticate path, no "context" extra is passed here.
	    	Intent servIntent = new Intent(activity.appContext, modalPushActivate.class);    
	    	servIntent.putExtra("servid", activity.serviceId);                   
	    	servIntent.putExtra("action", activity.action);                   
	    	servIntent.putExtra("alias", activity.alias);  
	    	servIntent.putExtra("homeReturn", activity.homeReturn);  
	    	servIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	    	// pass the pin mode to the modal
	    	int pinMode = (int)IwLibFunctions.getPinMode();                       
	        UiFunctions.logDebug("iwPushHandlingActivity - handlerPushOtpStartDone - pinMode " + pinMode);           
	        servIntent.putExtra("pinmode", pinMode);
	    	              
	    	activity.startActivity(servIntent);               
		}       
	    else
	    {                    
	    	// Returning skips the finish below; PushErrorDialogListener finishes the activity when
	    	// OK is pressed.
	    	if (err == 9L)
	        {
	    		PreferencesHelper.resetPreferences(activity);                   
	    		helperPush.cancelNotification(activity.alias, activity.homeReturn);
	    		startErrDlg.show();
	    		return;
	    	}  
	    	else
	    	{
	    		String errMsg = UiFunctions.getErrorMessage(err);
	    		Toast.makeText(activity.appContext, errMsg, Toast.LENGTH_SHORT).show();   
	    		
	    		// Code 4 removes the alias from pendingActions and restarts iwPushHandlingActivity
	    		// with the same extras, leaving the notification in place.
	    		if (err == 4L)
	    		{
					UiFunctions.pendingActions.remove(activity.alias);
					Intent servIntent = new Intent(activity.appContext, iwPushHandlingActivity.class);    
					servIntent.putExtra("servid", activity.serviceId);                   
					servIntent.putExtra("action", activity.action);                   
					servIntent.putExtra("alias", activity.alias);  
					servIntent.putExtra("homeReturn", activity.homeReturn);  
					servIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.appContext.startActivity(servIntent);				
	    		}
	    		else
	    			helperPush.cancelNotification(activity.alias, activity.homeReturn);	    		
	    	} 
		}       

	    // finish activity                   
	    activity.finish();        
	}
}
