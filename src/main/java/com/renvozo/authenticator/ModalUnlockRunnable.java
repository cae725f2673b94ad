package com.renvozo.authenticator;

/**
 * Runnable that disarms the exit armed by the first Back press on its owner.
 */
final class ModalUnlockRunnable implements Runnable {

	final modalUnlock owner;

	ModalUnlockRunnable(modalUnlock owner) {

		super();
		this.owner = owner;
	}

	@Override
	public final void run() {

		this.owner.exitPending = false;
	}

}
