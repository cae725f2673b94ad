package com.renvozo.authenticator;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keeps the bio key registration toolbar in step with the drawer. It hides the keyboard while the
 * drawer slides and swaps between originalTitle and title.
 */
final class RegisterBioKeyDrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {
    final viewRegisterBioKey activity;

    RegisterBioKeyDrawerToggle(viewRegisterBioKey registerBioKey, Activity act, DrawerLayout layout, Toolbar toolbar) {
        super(act, layout, toolbar, R.string.drawer_open, R.string.drawer_close);
        activity = registerBioKey;
    }

    /**
     * Runs on every slide step. With no focused view there is no window token to hide the keyboard
     * from.
     */
    public final void onDrawerSlide(View drawerView, float slideOffSet) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public final void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        activity.actionBar.setTitle(activity.originalTitle);
        activity.invalidateOptionsMenu();
    }

    public final void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        activity.actionBar.setTitle(activity.title);
        activity.invalidateOptionsMenu();
    }
}
