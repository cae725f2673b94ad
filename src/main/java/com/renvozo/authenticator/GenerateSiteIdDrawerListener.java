package com.renvozo.authenticator;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keeps the keyboard hidden while the drawer moves, and passes originalTitle or currentTitle to
 * actionBar.
 */
final class GenerateSiteIdDrawerListener extends android.support.v7.app.ActionBarDrawerToggle {

    final viewGenerateSiteId context;

    GenerateSiteIdDrawerListener(viewGenerateSiteId context, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar){
		super(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        this.context = context;
    }

    @Override
	public final void onDrawerSlide(View drawerView, float offset) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = context.getCurrentFocus();
		// With no focused view there is nothing to hide.
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	@Override
	public final void onDrawerOpened(View view) {
		super.onDrawerOpened(view);
        context.actionBar.setTitle(context.originalTitle);
        context.invalidateOptionsMenu();
	}
	
	@Override
	public final void onDrawerClosed(View view) {
		super.onDrawerClosed(view);
        context.actionBar.setTitle(context.currentTitle);
        // Rebuilds the options menu after the title is swapped.
        context.invalidateOptionsMenu();
	}
}
