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
final class ChangePinDrawerListener extends android.support.v7.app.ActionBarDrawerToggle {

    final viewChangePin context;

    ChangePinDrawerListener(viewChangePin context, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar){
        super(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        this.context = context;
    }

    @Override
    public final void onDrawerSlide(View drawerView, float offset) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = context.getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public final void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        context.actionBar.setTitle(context.originalTitle);
        // Rebuilds the options menu after the title is swapped.
        context.invalidateOptionsMenu();
    }

    @Override
    public final void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        // The mirror of onDrawerOpened, using mTitle instead.
        context.actionBar.setTitle(context.mTitle);
        context.invalidateOptionsMenu();
    }
}
