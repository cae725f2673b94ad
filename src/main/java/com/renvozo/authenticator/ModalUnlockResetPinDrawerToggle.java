/*
 * Drawer toggle for the modalUnlockResetPin screen. Each slide step hides the soft keyboard,
 * opening sets the action bar title to the owner's defaultTitle and closing restores its title,
 * with the options menu rebuilt after either.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ModalUnlockResetPinDrawerToggle extends
		android.support.v7.app.ActionBarDrawerToggle {

	final modalUnlockResetPin owner;

	ModalUnlockResetPinDrawerToggle(
			modalUnlockResetPin owner, Activity activity,
			DrawerLayout drawerLayout, Toolbar toolbar) {

		super(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		this.owner = owner;
	}

	@Override
	public final void onDrawerSlide(final View drawerView, final float slideOffset) {

		InputMethodManager imm = (InputMethodManager) this.owner
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus is null when no view holds focus, so hiding is skipped then; the token
		// comes from the focused view's window.
		View focus = this.owner.getCurrentFocus();
		if (focus != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	@Override
	public final void onDrawerOpened(final View drawerView) {

		super.onDrawerOpened(drawerView);
		this.owner.actionBar.setTitle(this.owner.defaultTitle);
		this.owner.invalidateOptionsMenu();
	}

	@Override
	public final void onDrawerClosed(final View drawerView) {

		super.onDrawerClosed(drawerView);
		this.owner.actionBar.setTitle(this.owner.title);
		this.owner.invalidateOptionsMenu();
	}
}
