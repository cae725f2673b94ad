/*
 * Handles the OK button of PushStartHandler's failure dialog: a click finishes that handler's push
 * activity.
 */
package com.renvozo.authenticator;

import android.content.DialogInterface;

final class PushErrorDialogListener implements DialogInterface.OnClickListener 
{        	
	
	final PushStartHandler handler;

	PushErrorDialogListener(PushStartHandler handler)
	{
		this.handler = handler;
	}
	
   	@Override
   	public final void onClick(DialogInterface dialog, int id) 
   	{        		
   		handler.activity.finish();
   	}
}
