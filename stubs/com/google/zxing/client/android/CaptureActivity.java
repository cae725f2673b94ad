// A stand-in for the zxing scanner app's CaptureActivity in this project's host: a screen with the
// status view and the manual-entry row under the viewfinder; its stand-in camera (CameraManager)
// reads the text of a code, which returns as the scan result that IntentIntegrator parses.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.camera.CameraManager;
import com.renvozo.authenticator.R;
import com.renvozo.authenticator.UiFunctions;

public class CaptureActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraManager cameraManager;

    /** One preview frame every 500 ms until the camera reads a code. */
    private final Runnable previewFrame = new Runnable() {
        @Override
        public void run() {
            String text = cameraManager.readFrame();
            if (text == null) {
                handler.postDelayed(this, 500);
                return;
            }
            setResult(RESULT_OK, new Intent("com.google.zxing.client.android.SCAN")
                    .putExtra("SCAN_RESULT", text)
                    .putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraManager = new CameraManager(this);

        FrameLayout root = new FrameLayout(this);
        TextView statusView = new TextView(this);
        statusView.setId(R.id.status_view);
        statusView.setText("Hold the QR code inside the frame");
        root.addView(statusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        final LinearLayout buttons = new LinearLayout(this);
        buttons.setId(R.id.buttons_under_viewfinder_view);
        buttons.setGravity(Gravity.CENTER_HORIZONTAL);
        Button manualEntryButton = new Button(this);
        manualEntryButton.setId(R.id.button_manual_entry);
        manualEntryButton.setVisibility(View.GONE);
        buttons.addView(manualEntryButton);
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);

        UiFunctions.showManualEntryButton(this);
        // Placed once the views are measured and the camera has its frame.
        root.post(new Runnable() {
            @Override
            public void run() {
                UiFunctions.positionManualEntryButton(CaptureActivity.this, cameraManager);
                buttons.requestLayout();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(previewFrame);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(previewFrame);
        super.onPause();
    }
}
