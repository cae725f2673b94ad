/*
 * Ties the about screen's drawer to its toolbar, using the drawer_open and drawer_close labels. It
 * keeps the viewAbout instance to reach its input manager, focused view, action bar and title
 * fields. Opening the drawer shows defaultTitle and closing it shows title, and both then call
 * invalidateOptionsMenu so the options menu is rebuilt for the new drawer state.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class AboutDrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {
    final viewAbout about;

    AboutDrawerToggle(final viewAbout activity, final Activity theActivity, final DrawerLayout drawerLayout, final Toolbar toolBar) {
        super(theActivity, drawerLayout, toolBar, R.string.drawer_open, R.string.drawer_close);
        this.about = activity;
    }

    /**
     * Hides the soft keyboard while the drawer slides
     */
    @Override
    public final void onDrawerSlide(final View drawerView, final float slideOffset) {
        final InputMethodManager imm = (InputMethodManager) this.about.getSystemService(Context.INPUT_METHOD_SERVICE);
        final View currentFocus = this.about.getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard call is skipped.
        // slideOffset is not read, so this runs the same way on every slide step.
        if (currentFocus != null) imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    @Override
    public final void onDrawerOpened(final View drawerView) {
        // The superclass handler runs before the title and menu change.
        super.onDrawerOpened(drawerView);
        this.about.actionBar.setTitle(this.about.defaultTitle);
        this.about.invalidateOptionsMenu();
    }

    @Override
    public final void onDrawerClosed(final View drawerView) {
        super.onDrawerClosed(drawerView);
        this.about.actionBar.setTitle(this.about.title);
        this.about.invalidateOptionsMenu();
    }

}
