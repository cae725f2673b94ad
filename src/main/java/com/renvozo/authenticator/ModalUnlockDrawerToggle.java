/*
 * Drawer toggle for the modalUnlock screen. Each slide step hides the soft keyboard, opening shows
 * the owner's drawerTitle in the action bar and closing restores its title, and both rebuild the
 * options menu.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ModalUnlockDrawerToggle extends
		android.support.v7.app.ActionBarDrawerToggle {

	final modalUnlock owner;

	ModalUnlockDrawerToggle(modalUnlock owner,
			Activity activity, DrawerLayout drawerLayout,
			Toolbar toolbar) {

		super(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
		this.owner = owner;
	}

	@Override
	public final void onDrawerSlide(final View drawerView, final float slideOffset) {

		// Runs on every slide step. getCurrentFocus is null when no view holds focus, so hiding is
		// skipped then; otherwise the focused view's window token is used.
		InputMethodManager imm = (InputMethodManager) this.owner
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = this.owner.getCurrentFocus();
		if (focus != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	@Override
	public final void onDrawerOpened(final View drawerView) {

		super.onDrawerOpened(drawerView);
		this.owner.actionBar
				.setTitle(this.owner.drawerTitle);
		this.owner.invalidateOptionsMenu();
	}

	@Override
	public final void onDrawerClosed(final View drawerView) {

		super.onDrawerClosed(drawerView);
		this.owner.actionBar.setTitle(this.owner.title);
		this.owner.invalidateOptionsMenu();
	}
}
