package com.renvozo.authenticator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    private static final String TAG = PreferencesHelper.class.getSimpleName();

    public static SharedPreferences getPreferences(Activity context) {
        // Uses the application context so every activity gets the same "RenvoZo" file.
        return context.getApplicationContext().getSharedPreferences("RenvoZo", Context.MODE_PRIVATE);
    }

    public static void resetPreferences( Activity context ){

        UiFunctions.logDebug("helperPreferences - resetting all SharedPreferences");

        final SharedPreferences allPrefs = getPreferences(context);
        final SharedPreferences.Editor editor = allPrefs.edit();
        editor.remove("registration_id");
        editor.remove("onServerExpirationTimeMs");
        editor.remove("hasBioKey");
        editor.remove("signedBioKey");
        editor.remove("wantTorReceiveNotification");
        // apply() writes in the background, but reads see the removals at once.
        editor.apply();

        // This file is named after the calling activity, so only that activity's registration_id
        // is removed.
        final SharedPreferences classPrefs = context.getSharedPreferences(
                context.getClass().getSimpleName(),
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor classEditor = classPrefs.edit();
        classEditor.remove("registration_id");
        classEditor.apply();
    }
}
