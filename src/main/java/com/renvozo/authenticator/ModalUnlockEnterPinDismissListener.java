/*
 * Dialog button handler that finishes the modalUnlockEnterPin activity, reached through the owner
 * field of the handler that created it.
 */
package com.renvozo.authenticator;

import android.content.DialogInterface;

final class ModalUnlockEnterPinDismissListener implements
		DialogInterface.OnClickListener {

	final ModalUnlockEnterPinHandler owner;

	ModalUnlockEnterPinDismissListener(
			ModalUnlockEnterPinHandler owner) {

		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int which) {

		this.owner.owner.finish();
	}

}
