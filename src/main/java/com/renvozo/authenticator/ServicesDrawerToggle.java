package com.renvozo.authenticator;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keeps the services toolbar in step with the drawer. It hides the keyboard while the drawer
 * slides and swaps between originalTitle and currentTitle.
 */
final class ServicesDrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {
    final viewServices services;

    ServicesDrawerToggle(viewServices servicesView, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        services = servicesView;
    }

    /**
     * Called on each slide step. Without a focused view there is no window token, so nothing is
     * hidden.
     */
    public final void onDrawerSlide(View drawerView, float slideOffSet) {
        InputMethodManager imm = (InputMethodManager)services.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = services.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public final void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        services.actionBar.setTitle(services.originalTitle);
        services.invalidateOptionsMenu();
    }

    public final void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        services.actionBar.setTitle(services.currentTitle);
        services.invalidateOptionsMenu();
    }
}
