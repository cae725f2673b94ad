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
final class ChangePinDrawerListener extends android.support.v7.app.b {

    final viewChangePin context;

    ChangePinDrawerListener(viewChangePin context, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar){
        super(activity, drawerLayout, toolbar);
        this.context = context;
    }

    @Override
    public final void a(float offset) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = context.getCurrentFocus();
        // With no focused view there is no window token, so nothing is hidden.
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public final void a(View view) {
        super.a(view);
        context.actionBar.a(context.originalTitle);
        // Rebuilds the options menu after the title is swapped.
        context.invalidateOptionsMenu();
    }

    @Override
    public final void b(View view) {
        super.b(view);
        // The mirror of a(View), using currentTitle instead.
        context.actionBar.a(context.currentTitle);
        context.invalidateOptionsMenu();
    }
}
