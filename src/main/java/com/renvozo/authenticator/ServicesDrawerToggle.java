package com.renvozo.authenticator;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keeps the services toolbar in step with the drawer. It hides the keyboard while the drawer
 * slides and swaps between drawerTitle and title.
 */
final class ServicesDrawerToggle extends android.support.v7.app.b {
    final viewServices services;

    ServicesDrawerToggle(viewServices servicesView, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(activity, drawerLayout, toolbar);
        services = servicesView;
    }

    /**
     * Called on each slide step. Without a focused view there is no window token, so nothing is
     * hidden.
     */
    public final void a(float slideOffSet) {
        InputMethodManager imm = (InputMethodManager)services.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = services.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public final void a(View drawerView) {
        super.a(drawerView);
        services.actionBar.a(services.drawerTitle);
        services.invalidateOptionsMenu();
    }

    public final void b(View drawerView) {
        super.b(drawerView);
        services.actionBar.a(services.title);
        services.invalidateOptionsMenu();
    }
}
