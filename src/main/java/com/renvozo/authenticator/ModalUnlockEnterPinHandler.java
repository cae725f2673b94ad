/*
 * Handles the result message posted for a PIN submission, reading an int under the "error" key and
 * choosing which dialog to show.
 */
package com.renvozo.authenticator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ModalUnlockEnterPinHandler extends
		Handler {

	final modalUnlockEnterPin owner;

	ModalUnlockEnterPinHandler(modalUnlockEnterPin owner) {

		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message msg) {

		Bundle bundle = msg.getData();
		// A bundle without the "error" key yields 0, which takes the success path.
		int err = bundle.getInt("error");

		UiFunctions.logDebug("handler received " + err);

		if (err == 0) {
			UiFunctions.showSyncOk(this.owner.activity);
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
			// Every code not matched above clears the PIN field before its dialog, so a retry
			// starts empty.
			this.owner.pinInput.setText("");

			if (err == 7) {
				UiFunctions.showBlockedError(this.owner);
			}
			else {
				UiFunctions.showErrorCode(this.owner, err,
						new ModalUnlockEnterPinDismissListener(this));
			}

		}

	}

}
