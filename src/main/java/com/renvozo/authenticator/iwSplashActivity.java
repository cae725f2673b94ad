package com.renvozo.authenticator;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class iwSplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_splash);
        // Opens the main screen after a delay of 1000 ms (one second).
        new Handler().postDelayed(new OpenMainRunnable(this), 1000L);
    }
}
