/*
 * Touch handler that calls hideKeyboardIfFocused on the PIN screen and returns true, consuming
 * every touch event on the view.
 */
package com.renvozo.authenticator;

import android.view.MotionEvent;
import android.view.View;

final class ModalUnlockEnterPinTouchListener implements
		View.OnTouchListener {

	final modalUnlockEnterPin owner;

	ModalUnlockEnterPinTouchListener(modalUnlockEnterPin owner) {

		super();
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(final View v, final MotionEvent event) {

		UiFunctions.hideKeyboardIfFocused(this.owner);
		return true;
	}

}
