package com.renvozo.authenticator;

import android.os.CountDownTimer;

final class OtpCountDownTimer extends CountDownTimer {

    final viewOtp context;

    OtpCountDownTimer(viewOtp viewOtp){
        // Runs 41 s in 1 s ticks.
        super(41000L, 1000L);
        context = viewOtp;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
            // Shows whole seconds minus one, so 40500 ms left shows 39.
            context.messageView.setText(context.getString(R.string.lbl_counter_text1)+" "+(millisUntilFinished/1000 - 1)+" "+context.getString(R.string.lbl_counter_text2));
    }

    @Override
    public final void onFinish() {
        context.returnToServices();
    }
}
