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
final class RegisterBioKeyDrawerToggle extends android.support.v7.app.b {
    final viewRegisterBioKey activity;

    RegisterBioKeyDrawerToggle(viewRegisterBioKey registerBioKey, Activity act, DrawerLayout layout, Toolbar toolbar) {
        super(act, layout, toolbar);
        activity = registerBioKey;
    }

    /**
     * Runs on every slide step. With no focused view there is no window token to hide the keyboard
     * from.
     */
    public final void a(float slideOffSet) {
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public final void a(View drawerView) {
        super.a(drawerView);
        activity.actionBar.a(activity.originalTitle);
        activity.invalidateOptionsMenu();
    }

    public final void b(View drawerView) {
        super.b(drawerView);
        activity.actionBar.a(activity.title);
        activity.invalidateOptionsMenu();
    }
}
