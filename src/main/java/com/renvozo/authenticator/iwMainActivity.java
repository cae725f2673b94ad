package com.renvozo.authenticator;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry activity. It checks permissions, then routes to PIN upgrade, version error, activation,
 * the services list or push handling.
 */
public class iwMainActivity extends AppCompatActivity {
    /**
     * Static, so the splash layout is set only on the first onStart in the process.
     */
    private static final AtomicBoolean splashShown = new AtomicBoolean(true);
    private static final String TAG = iwMainActivity.class.getSimpleName();
    private String action = "";
    private String alias;
    private boolean forcePushRegister = false;
    public boolean homeReturn = false;
    private BroadcastReceiver receiver;
    private String serviceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiFunctions.logDebug("iwMainActivity - onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        UiFunctions.logDebug("iwMainActivity - onStart");
        Intent intent = getIntent();
        serviceId = intent.getStringExtra("servid");
        alias = intent.getStringExtra("alias");
        action = intent.getStringExtra("action");
        // Without the extra, homeReturn defaults to true.
        homeReturn = intent.getBooleanExtra("homeReturn", true);
        forcePushRegister = intent.getBooleanExtra("forcePushRegister", false);
        UiFunctions.logDebug(new StringBuilder("iwMainActivity - forcePushRegister is ").append(forcePushRegister).toString());
        if (splashShown.get()) {
            splashShown.getAndSet(false);
            setContentView(R.layout.view_splash);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UiFunctions.logDebug("iwMainActivity - checkAndRequestPermissions");
            // When permissions were requested, routing waits for onRequestPermissionsResult.
            // Otherwise it happens now.
            if (requestMissingPermissions()) {
                UiFunctions.logDebug("iwMainActivity - checkingAndRequestingPermissions");
            } else {
                routeNextScreen();
            }
        } else {
            routeNextScreen();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onStop() {
        UiFunctions.logDebug("iwMainActivity - onStop");
        // The receiver is registered only on the already-activated route, so it may be null here.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        UiFunctions.logDebug("iwMainActivity - onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UiFunctions.logDebug("iwMainActivity - onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        UiFunctions.logDebug("iwMainActivity - onResume");
    }

    /**
     * Requests any of the four runtime permissions that are not granted yet, and returns true when
     * a request was made.
     */
    final boolean requestMissingPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(this, "android.permission.CAMERA");
            int writePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            int readPermission = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
            int phoneStatePermission = ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE");
            List arrayList = new ArrayList();
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                arrayList.add("android.permission.CAMERA");
            }
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                arrayList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                arrayList.add("android.permission.READ_EXTERNAL_STORAGE");
            }
            if (phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                arrayList.add("android.permission.READ_PHONE_STATE");
            }
            if (false == arrayList.isEmpty()) {
                ActivityCompat.requestPermissions(this, (String[]) arrayList.toArray(new String[arrayList.size()]), 888);
                // The fingerprint permission is requested only when at least one of the other four
                // is missing.
                requestPermissions(new String[]{"android.permission.USE_FINGERPRINT"}, 880);
                return true;
            }
        }
        UiFunctions.logDebug("iwMainActivity - Request Permissions not necessary");
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            UiFunctions.logDebug("iwMainActivity - Permission callback called -------");
            Map hashMap;
            switch (requestCode) {
                // The fingerprint request result does no routing. It only falls through to the
                // fingerprint check below.
                case 880:
                    break;
                case 888:
                    UiFunctions.logDebug("iwMainActivity - REQUEST_ID_MULTIPLE_PERMISSIONS");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Every permission starts as granted, because only the missing ones were
                        // requested. One that was not in the request counts as granted.
                        hashMap = new HashMap();
                        hashMap.put("android.permission.CAMERA", Integer.valueOf(PackageManager.PERMISSION_GRANTED));
                        hashMap.put("android.permission.WRITE_EXTERNAL_STORAGE", Integer.valueOf(PackageManager.PERMISSION_GRANTED));
                        hashMap.put("android.permission.READ_EXTERNAL_STORAGE", Integer.valueOf(PackageManager.PERMISSION_GRANTED));
                        hashMap.put("android.permission.READ_PHONE_STATE", Integer.valueOf(PackageManager.PERMISSION_GRANTED));
                        // Empty results (an interrupted request) skip routing but still run the
                        // fingerprint check.
                        if (grantResults.length <= 0) {
                            break;
                        }
                        for (int i = 0; i < permissions.length; i++) {
                            UiFunctions.logDebug(new StringBuilder("iwMainActivity - permission[").append(permissions[i]).append("] - grantResults[").append(grantResults[i]).append("]").toString());
                            hashMap.put(permissions[i], Integer.valueOf(grantResults[i]));
                        }
                        if (((Integer) hashMap.get("android.permission.CAMERA")).intValue() == PackageManager.PERMISSION_GRANTED && ((Integer) hashMap.get("android.permission.WRITE_EXTERNAL_STORAGE")).intValue() == PackageManager.PERMISSION_GRANTED && ((Integer) hashMap.get("android.permission.READ_EXTERNAL_STORAGE")).intValue() == PackageManager.PERMISSION_GRANTED && ((Integer) hashMap.get("android.permission.READ_PHONE_STATE")).intValue() == PackageManager.PERMISSION_GRANTED) {
                            UiFunctions.logDebug("iwMainActivity - Camera and W/R_E_S and R_P_S services permission granted");
                            routeNextScreen();
                        } else {
                            UiFunctions.logDebug("iwMainActivity - Some permissions are not granted ask again ");
                            // When no rationale can be shown, for example after the user chose not
                            // to be asked again, the app shows a toast and sends the user to the
                            // home screen instead.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA") || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE") || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE") || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_PHONE_STATE")) {
                                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                                PermissionsDialogListener listener = new PermissionsDialogListener(this);
                                builder.setMessage("Those Permissions are required for the app to work properly.").setPositiveButton("OK", listener).setNegativeButton("Cancel", listener).create().show();
                                break;
                            }
                            Toast.makeText(this, getString(R.string.app_enable_permissions), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent("android.intent.action.MAIN");
                            intent.addCategory("android.intent.category.HOME");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                        }
                    }
                    break;
                // Other request codes return before the fingerprint check.
                default:
                    return;
            }
            checkFingerprintSupport(this);
        }
    }

    /**
     * Stores fingerprint capability in the "RenvoZo" preferences: hasFingerprint,
     * couldUseFingerprint and hasBioKey.
     */
    public static void checkFingerprintSupport(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.USE_FINGERPRINT") == PackageManager.PERMISSION_GRANTED) {
                UiFunctions.logDebug("iwMainActivity - FingerPrint permission granted");
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService("fingerprint");
                SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("RenvoZo", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                if (!fingerprintManager.isHardwareDetected()) {
                    UiFunctions.logDebug("iwMainActivity - Device doesn't support fingerprint authentication");
                    // Without hardware, all three flags are false.
                    edit.putBoolean("hasFingerprint", false);
                    edit.putBoolean("couldUseFingerprint", false);
                    edit.putBoolean("hasBioKey", false);
                    edit.apply();
                } else if (fingerprintManager.hasEnrolledFingerprints()) {
                    // Fingerprints are usable only with enrolled prints and a secure lock screen.
                    // In that case hasBioKey is left unchanged.
                    if (keyguardManager.isKeyguardSecure()) {
                        UiFunctions.logDebug("iwMainActivity - Permission Fingerprint allowed");
                        edit.putBoolean("couldUseFingerprint", true);
                        edit.putBoolean("hasFingerprint", true);
                        edit.apply();
                    } else {
                        UiFunctions.logDebug("iwMainActivity - User hasn't set the lock screen");
                        // Hardware is present but not usable yet, so couldUseFingerprint stays
                        // true while hasFingerprint and hasBioKey are cleared.
                        edit.putBoolean("hasFingerprint", false);
                        edit.putBoolean("couldUseFingerprint", true);
                        edit.putBoolean("hasBioKey", false);
                        edit.apply();
                    }
                } else {
                    UiFunctions.logDebug("iwMainActivity - User hasn't enrolled any fingerprints");
                    edit.putBoolean("hasFingerprint", false);
                    edit.putBoolean("couldUseFingerprint", true);
                    edit.putBoolean("hasBioKey", false);
                    edit.apply();
                }
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(context, "android.permission.USE_FINGERPRINT") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String title = context.getString(R.string.lbl_permission_request);
                String message = context.getString(R.string.lbl_permission_required_to_signIn);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                ActivityClickListener listener = new ActivityClickListener(context, "android.permission.USE_FINGERPRINT");
                builder.setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, listener);
            }
        }
    }

    public static void requestPermission(Activity context, String permission, int callBackId) {
        ActivityCompat.requestPermissions(context, new String[]{permission}, callBackId);
    }

    /**
     * Picks the next screen. A PIN upgrade takes precedence over a version upgrade, and both take
     * precedence over any push action.
     */
    private void routeNextScreen() {
        Intent intent;
        // Resources and the token manager are created here if still missing, because every branch
        // below uses the token manager.
        if (UiFunctions.getResources() == null) {
            UiFunctions.updateResources(this);
        }
        if (UiFunctions.tokenManager == null) {
            UiFunctions.logDebug("iwMainActivity - iwUiFunctions.iw == null");
            IwLibFunctions.init(this);
        }
        if (UiFunctions.tokenManager.isPending() != 0) {
            UiFunctions.startPinUpgrade(this);
            UiFunctions.logDebug("iwMainActivity - Must upgrade?");
            finish();
        } else if (UiFunctions.tokenManager.mustUpgradeVersion() != 0) {
            UiFunctions.showMajorVersionError(this, false);
        } else if (action == null || action.length() == 0) {
            // When isNotActivated() returns true, preferences are reset and the activation
            // screen opens.
            if (IwLibFunctions.isNotActivated()) {
                UiFunctions.logDebug("iwMainActivity - application is not activated");
                PreferencesHelper.resetPreferences(this);
                intent = new Intent(this, modalActivation.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                UiFunctions.logDebug("iwMainActivity - already activated");
                // Registered only on this route and unregistered in onStop.
                receiver = new MessageReceiver(this);
                registerReceiver(receiver, new IntentFilter("com.android.pushnotifications.DISPLAY_MESSAGE"));
                intent = new Intent(this, viewServices.class);
                intent.putExtra("forcePushRegister", forcePushRegister);
                startActivity(intent);
                finish();
            }
        } else {
            UiFunctions.logDebug(new StringBuilder("iwMainActivity - Push Action: ").append(action).toString());
            // Forwards the push extras to the push handling screen and finishes this activity.
            intent = new Intent(getApplicationContext(), iwPushHandlingActivity.class);
            intent.putExtra("homeReturn", homeReturn);
            intent.putExtra("servid", serviceId);
            intent.putExtra("action", action);
            intent.putExtra("alias", alias);
            intent.putExtra("context", getIntent().getStringExtra("context"));
            startActivity(intent);
            finish();
        }
    }
}
