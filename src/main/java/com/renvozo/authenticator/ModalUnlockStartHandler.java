/*
 * Handles the result of the unlock-code step from modalUnlock. On success it routes by getPinMode:
 * 0 sets an empty PIN and starts an action dialog answered by resetHandler, 1 opens
 * modalUnlockEnterPin, and any other mode opens modalUnlockResetPin.
 */
package com.renvozo.authenticator;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

final class ModalUnlockStartHandler extends
		Handler {

	final modalUnlock owner;

	ModalUnlockStartHandler(modalUnlock owner) {

		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message msg) {

		Bundle data = msg.getData();
		int err = data.getInt("error");

		UiFunctions.logDebug("modalUnlock - handler received "
				+ err);

		if (err == 0L) {
			long mode = IwLibFunctions.getPinMode();

			UiFunctions.logDebug("modalUnlock - unlockStartDone pinMode is "
					+ mode);

			// Pin mode 0: continue with an empty PIN
			if (mode == 0L) {
				IwLibFunctions.setPin("");
				UiFunctions.showActionDialog(this.owner,
						50,
						this.owner.resetHandler);
			}
			else {
				Intent openActivity = null;

				// Enter the PIN
				if (mode == 1L) {
					openActivity = new Intent(this.owner,
							modalUnlockEnterPin.class);
				}
				// Set a new PIN
				else {
					openActivity = new Intent(this.owner,
							modalUnlockResetPin.class);

					// The isResettingPin extra is added only when the owner's resettingPin flag is
					// set; otherwise the next screen finds it absent.
					if (this.owner.resettingPin) {
						openActivity.putExtra("isResettingPin",
								true);
					}
				}

				this.owner.startActivity(openActivity);
				// Finishing right after startActivity takes modalUnlock off the back stack, so
				// Back from the PIN screen does not return here.
				this.owner.finish();
			}
		}
		else if (err == 7L) {
			UiFunctions.showBlockedError(this.owner);
		}
		else if (err == 2L) {

			TextView codeField = (TextView) this.owner
					.findViewById(R.id.code);
			codeField.setText("");

			UiFunctions.showCodeError(this.owner);
		}
		else {
			UiFunctions.showErrorCode(this.owner, err, null);
		}
	}

}
