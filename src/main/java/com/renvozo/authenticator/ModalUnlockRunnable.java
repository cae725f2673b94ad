package com.renvozo.authenticator;

/**
 * Runnable that hands its owner to onUnlockTimeout when run.
 */
final class ModalUnlockRunnable implements Runnable {

	final modalUnlock owner;

	ModalUnlockRunnable(modalUnlock owner) {

		super();
		this.owner = owner;
	}

	@Override
	public final void run() {

		final modalUnlock instance = this.owner;
		modalUnlock.onUnlockTimeout(instance);
	}

}
