/*
 * An activity that shows a one-time password for the library's current service, taken from the
 * "otp" intent extra or generated offline, with a countdown timer running while it is shown.
 * onCreate finds the views. onStart reads the extra, sets up the library if needed, checks the
 * network and the online-OTP setting, fills the title, service name and logo, picks the OTP,
 * reveals the views, starts the timer and installs listeners. onResume hides the keyboard and
 * redirects to activation when the library is not activated. onStop clears the library's
 * offlineOtpReady flag and cancels the timer.
 */
package com.renvozo.authenticator;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class viewOtp
extends AppCompatActivity {

    public final static String
        TAG =
        viewOtp.class.getSimpleName();

    private CountDownTimer countDownTimer;
    private long otpType;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private LinearLayout contentLayout;
    private ImageView serviceLogoView;
    private TextView serviceNameView;
    private TextView useOtpView;
    private RelativeLayout otpDisplayLayout;
    TextView messageView;
    TextView copyView;
    String otpValue;
    private helperTextViewPlus otpView;

    private boolean hasNetwork;

    final void returnToServices() {
        // The timer is cancelled before viewServices is started with no-history, clear-top and,
        // from API 16, clear-task flags, so it stops before this activity finishes.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        Intent intent =
            new Intent(this, viewServices.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        returnToServices();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_otp_result);

        toolbar =
            (Toolbar) findViewById(R.id.toolbarUI);
        contentLayout =
            (LinearLayout) findViewById(R.id.main_content);
        serviceLogoView =
            (ImageView) findViewById(R.id.serviceLogo);
        serviceNameView =
            (TextView) findViewById(R.id.serviceName);
        useOtpView =
            (TextView) findViewById(R.id.useOtp);
        otpDisplayLayout =
            (RelativeLayout) findViewById(R.id.displayOTP);
        messageView =
            (TextView) findViewById(R.id.msg);
        otpView =
            (helperTextViewPlus) findViewById(R.id.otp);
        copyView =
            (TextView) findViewById(R.id.copy);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The soft keyboard is hidden each time the screen resumes.
        getWindow().setSoftInputMode(
            WindowManager
                .LayoutParams
                .SOFT_INPUT_STATE_HIDDEN
        );
        UiFunctions.hideKeyboardSafely(this);
        // Same activation check as the result screen: reset preferences, open modalActivation in a
        // new task and finish.
        if (IwLibFunctions.isNotActivated()) {
            UiFunctions.logDebug(
                "iwMainActivity - application is not activated");
            PreferencesHelper.resetPreferences(this);
            // send the user to the activation screen
            Intent activationIntent =
                new Intent(this, modalActivation.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                activationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            activationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(activationIntent);
            finish();
        }
    }


    @Override
    public void onStart() {
        super.onStart();


        Intent intent = getIntent();
        String receivedOtp = null;
        // A missing intent or a missing "otp" extra leaves receivedOtp null, which chooses the
        // generated path below.
        if (intent != null) {
            receivedOtp =
                intent
                    .getStringExtra("otp")
            ;
        }
        // does the library contain a token_manager?
        if (UiFunctions.tokenManager == null) {
            UiFunctions.logDebug(
                "viewOtp - iwUiFunctions.iw == null");
            IwLibFunctions.init(
                this
            );
        }
        // Network state and the online-OTP setting are read fresh on each start; otpType is
        // compared with 1 below.
        hasNetwork =
            UiFunctions
                .isNetworkAvailable(this)
        ;
        otpType =
            IwLibFunctions.allowOnlineOtp()
        ;


        setSupportActionBar(toolbar);
        actionBar =
            getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(
                getString(
                    R.string.lbl_authentication_title
                )
            );
        }
        // postpone display until screen is ready
        serviceLogoView.setVisibility(View.INVISIBLE);

        serviceNameView.setVisibility(View.INVISIBLE);
        serviceNameView.setText(
            IwLibFunctions.getServiceName()
        );
        // The logo is loaded by service id; a null bitmap falls back to the bundled app icon.
        Bitmap serviceLogo =
            IwLibFunctions
                .loadLogo(
                    this,
                    IwLibFunctions.getServiceId()
                )
        ;

        if (serviceLogo != null) {
            serviceLogoView.setImageBitmap(
                serviceLogo
            );
        } else {
            serviceLogoView.setImageResource(
                R.drawable.appicon91
            );
        }

        // Logs only whether an OTP arrived, never its value.
        UiFunctions
            .logDebug(
                "Received OTP (otpString): "
                    + (receivedOtp == null ? "null" : "<hidden>")
            )
        ;
        UiFunctions
            .logDebug(
                "viewOtp - hasNetwork is: "
                    + hasNetwork
            )
        ;

        // For example, with no extra, a network and otpType 1, the error dialog is shown and
        // onStart returns. That leaves the name, logo and OTP area hidden and no timer started.
        // With no network or any other otpType, an offline OTP is generated.
        if (receivedOtp == null) {
            // if we're supposed to use an ONLINE OTP:
            if (
                hasNetwork
                && otpType
                == 1L
            ) {
                UiFunctions
                    .showNeutralDialog(
                        this,
                        getString(
                            R.string.iw_err_online_otp_error
                        ),
                        new OtpExitDialogListener(
                            this
                        )
                    )
                ;
                // Returning here leaves countDownTimer unset, which the null checks in onStop and
                // returnToServices allow for.
                return;
            }
            // Offline OTP:
            otpValue =
                IwLibFunctions.generateOfflineOtp(this);
        } else {
            otpValue = receivedOtp;
        }

        String otpLabel =
            getString(
                R.string.lbl_otp
            )
        ;
        useOtpView.setText(
            otpLabel
        );
        // otpValue can be null when generation yields nothing; the views are still revealed, and
        // the library is asked to handle it further down.
        otpView.setText(otpValue);


        UiFunctions.logDebug("displaying OTP");
        serviceNameView.setVisibility(View.VISIBLE);
        otpDisplayLayout.setVisibility(View.VISIBLE);
        serviceLogoView.setVisibility(View.VISIBLE);


        // A new timer is started on each start; onStop and returnToServices cancel it.
        countDownTimer =
            new OtpCountDownTimer(
                this
            ).start()
        ;
        // Underline plus anti-aliasing makes the copy label look like a link.
        copyView.setPaintFlags(
            Paint.UNDERLINE_TEXT_FLAG |
            Paint.ANTI_ALIAS_FLAG
        );
        copyView.setText(
            getString(
                R.string.copy_command
            )
        );
        copyView.setOnClickListener(
            new OtpCounterClickListener(
                this
            )
        );

        // if the OTP is missing, let the library handle it
        if(otpValue == null) {
            // Runs only when no OTP value was obtained, after the views, timer and copy listener
            // are already set up.
            IwLibFunctions.useOtp(this);
        }

        contentLayout.setOnTouchListener(
            new OtpTouchListener(this)
        );
        toolbar.setNavigationOnClickListener(
            new OtpClickListener(this)
        );
    }


    @Override
    public void onStop() {
        // The library's offlineOtpReady flag is reset on every stop, before the timer is
        // cancelled.
        IwLibFunctions.offlineOtpReady.set(false);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onStop();
    }
}
