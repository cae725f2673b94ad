/*
 * Sends an incoming push action to the matching screen or dialog, using the alias, service id and
 * action held by an iwPushHandlingActivity. It first sets the library's alias and service rank,
 * then opens the start dialog for "activate" or, for "authenticate", either the synchronize screen
 * or the authenticate dialog. The dialogs report back through the activity's startHandler or
 * authenticateHandler.
 */
package com.renvozo.authenticator;

import android.content.Intent;

final class PushActionRunnable implements Runnable 
{    
	final iwPushHandlingActivity activity;
	
	PushActionRunnable(iwPushHandlingActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run() 
	{       	
		IwLibFunctions.setAlias(activity.alias);
		int serviceRank;

		// Finds the first service whose session id equals serviceId, ignoring case; with no match
		// or a null serviceId the rank ends at getServiceCount(), e.g. 3 for three services.
		for (serviceRank = 0; serviceRank < UiFunctions.tokenManager.getServiceCount(); serviceRank++) 
			if ((activity.serviceId != null) && (activity.serviceId.compareToIgnoreCase(UiFunctions.tokenManager.getSessionId(serviceRank)) == 0)) 
				break;               

		IwLibFunctions.setServiceRank(serviceRank);

		// Any other or null action stops after the alias and rank are set.
		if ((activity.action != null) && (activity.action.compareToIgnoreCase("activate") == 0)) 
		{
			UiFunctions.logDebug("iwPushHandlingActivity - Action activate");             
			UiFunctions.showActionDialog(activity.thisActivity, 9, activity.startHandler);
		}
		else if ((activity.action != null) && (activity.action.compareToIgnoreCase("authenticate") == 0)) 
		{
			UiFunctions.logDebug("iwPushHandlingActivity - Action authenticate");             

			// A push that asks for a synchronize sends authentication to that screen instead of a dialog.
			if (IwLibFunctions.pushShouldSynchronize()) 
			{
				UiFunctions.logDebug("iwPushHandlingActivity - onCreate pushShouldSynchronize");

				Intent iwSyncIntent = new Intent(activity.appContext, viewSynchronize.class);
				// The alias leaves pendingActions before the synchronize screen opens.
				UiFunctions.pendingActions.remove(activity.alias);
				activity.startActivity(iwSyncIntent);
			}
			else
			{
				UiFunctions.logDebug("iwPushHandlingActivity - onCreate pushShouldSynchronize false");
				UiFunctions.showActionDialog(activity.thisActivity, 12, activity.authenticateHandler);
			}
		}     
	}   
}
