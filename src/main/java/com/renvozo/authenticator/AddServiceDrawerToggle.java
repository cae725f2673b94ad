/*
 * Connects the add-service screen's drawer to its toolbar, using the drawer_open and drawer_close
 * labels. It keeps the viewAddService instance to reach its input manager, focus and action bar.
 * Opening the drawer shows originalTitle. Closing it shows mTitle. Each is followed by
 * invalidateOptionsMenu so the options menu is recreated for the new drawer state.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class AddServiceDrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {
    final viewAddService addService;

    AddServiceDrawerToggle(final viewAddService activity, final Activity theActivity, final DrawerLayout drawerLayout, final Toolbar toolBar) {
        super(theActivity, drawerLayout, toolBar, R.string.drawer_open, R.string.drawer_close);
        this.addService = activity;
    }

    // Hides the soft keyboard while the drawer slides
    @Override
    public final void onDrawerSlide(final View drawerView, final float slideOffset) {
        final InputMethodManager imm = (InputMethodManager) this.addService.getSystemService(Context.INPUT_METHOD_SERVICE);
        final View currentFocus = this.addService.getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden. The flag 0 passes
        // no extra hide options.
        if (currentFocus != null) imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    @Override
    public final void onDrawerOpened(final View drawerView) {
        super.onDrawerOpened(drawerView);
        // The superclass runs first, then the title is set, then the menu is invalidated.
        this.addService.actionBar.setTitle(this.addService.originalTitle);
        this.addService.invalidateOptionsMenu();
    }


    @Override
    public final void onDrawerClosed(final View drawerView) {
        // The same order as above, but with mTitle.
        super.onDrawerClosed(drawerView);
        this.addService.actionBar.setTitle(this.addService.mTitle);
        this.addService.invalidateOptionsMenu();
    }

}
