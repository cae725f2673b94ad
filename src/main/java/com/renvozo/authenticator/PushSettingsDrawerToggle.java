package com.renvozo.authenticator;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Keeps the push settings toolbar in step with the drawer. It hides the soft keyboard while the
 * drawer slides and swaps the action bar text between originalTitle and currentTitle.
 */
final class PushSettingsDrawerToggle extends android.support.v7.app.ActionBarDrawerToggle {
    final viewPushSettings settings;

    PushSettingsDrawerToggle(viewPushSettings pushSettings, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        settings = pushSettings;
    }
    /**
     * Runs on every slide step. With no focused view there is no window token, so the keyboard is
     * left alone.
     */
    public final void onDrawerSlide(View drawerView, float slideOffSet) {
        InputMethodManager imm = (InputMethodManager)settings.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = settings.getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public final void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        settings.actionBar.setTitle(settings.originalTitle);
        // Rebuilds the options menu so it matches the new action bar text.
        settings.invalidateOptionsMenu();
    }

    public final void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        settings.actionBar.setTitle(settings.currentTitle);
        settings.invalidateOptionsMenu();
    }
}
