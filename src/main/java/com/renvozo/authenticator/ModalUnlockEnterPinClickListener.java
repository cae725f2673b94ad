/*
 * Click handler for the PIN screen that hides the keyboard first and then calls the owner's
 * submitPin.
 */
package com.renvozo.authenticator;

import android.view.View;

final class ModalUnlockEnterPinClickListener implements
		View.OnClickListener {

	final modalUnlockEnterPin owner;

	ModalUnlockEnterPinClickListener(modalUnlockEnterPin owner) {

		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(final View v) {

		UiFunctions.hideKeyboardSafely(this.owner);
		this.owner.submitPin();
	}

}
