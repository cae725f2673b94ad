/*
 * Handles the result message of an operation started from modalUnlock by its "error" int. On 0 the
 * owner's resettingPin flag picks the reset or sync success dialog; other codes pick an error
 * dialog.
 */
package com.renvozo.authenticator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

final class ModalUnlockPinHandler extends
		Handler {

	final modalUnlock owner;

	ModalUnlockPinHandler(modalUnlock owner) {

		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message msg) {

		Bundle bundle = msg.getData();
		// A missing "error" key reads as 0 and is treated as success.
		int err = bundle.getInt("error");

		UiFunctions.logDebug("handler received " + err);

		if (err == 0) {
			// Reset pin
			if (this.owner.resettingPin) {
				UiFunctions.showResetOk(this.owner.activity);
			}
			// Update code
			else {
				UiFunctions.showSyncOk(this.owner.activity);
			}
		}
		else if (err == 9) {
			UiFunctions.showNoDeviceError(this.owner);
		}
		else if (err == 2) {
			UiFunctions.showCodeError(this.owner);
		}
		else if (err == 5) {
			UiFunctions.showMajorVersionError(this.owner,
					false);
		}
		else {

			// Codes not matched above first clear the pin2 view, which the owner's current layout
			// must contain.
			TextView pinConfirm = (TextView) this.owner
					.findViewById(R.id.pin2);
			pinConfirm.setText("");

			if (err == 7) {
				UiFunctions.showBlockedError(this.owner);
			}
			else {
				// OK on this dialog finishes the activity. The blocked-access message above leaves the
				// activity open.
				UiFunctions.showErrorCode(this.owner, err,
						new ModalUnlockPinDismissListener(this));
			}

		}
	}

}
