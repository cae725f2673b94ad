package com.renvozo.authenticator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.zxing.client.android.CaptureActivity;
import com.renvozo.keystore.AndroidKeyStoreProvider;
import com.renvozo.standin.AuthServer;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The host's part of a run (Robolectric stands for the device): it starts the stand-in
 * authentication service and points the app at it, grants the permissions iwMainActivity asks,
 * installs the keystore provider and the scanner app, launches iwSplashActivity as the launcher
 * does, follows the screens it starts and prints the one that shows. The start command runs
 * {@link #start()}; the job tests drive the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    static AuthServer server;

    /** Prepares the device and the service; a new install has no data, as each test's sandbox. */
    static AuthServer prepare(int pinMode) {
        if (server != null) {
            server.stop();
        }
        try {
            server = new AuthServer(pinMode).start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("renvozo.server", server.getBaseUrl());
        UiFunctions.tokenManager = null;
        top = null;
        UiFunctions.setServicesActivity(null);
        UiFunctions.operationInProgress.set(false);
        UiFunctions.dialogInProgress.set(false);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE",
                "android.permission.USE_FINGERPRINT");
        AndroidKeyStoreProvider.install();
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", CaptureActivity.class.getName());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(scanner, filter);
        return server;
    }

    /** Runs the main looper, waiting for the app's background threads, until all is quiet. */
    static void settle() {
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                busy |= t.getKey() instanceof ActionThread || t.getKey() instanceof DelayedMessageThread
                        || t.getKey().getName().startsWith("AsyncTask") && !Arrays.toString(t.getValue()).contains("getTask");
            }
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 20 : 5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets time pass on the device, then settles. */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    static ActivityController<? extends Activity> top;

    /** Launches the activity of the intent, and each one it starts in turn; returns the last. */
    static Activity launch(Intent intent) {
        while (intent != null) {
            Class<? extends Activity> cls;
            try {
                cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            ActivityController<? extends Activity> below = top;
            if (below != null) {
                below.pause();
            }
            top = Robolectric.buildActivity(cls, intent).setup();
            if (below != null) {
                below.stop();
                if (below.get().isFinishing()) {
                    below.destroy();
                }
            }
            settle();
            intent = next();
        }
        return top.get();
    }

    /** Settles and follows the screen the app started, if any; else the screen stays. */
    static Activity follow(Activity a) {
        settle();
        Intent next = next();
        return next == null ? a : launch(next);
    }

    /** The next activity the app started, or null. */
    static Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent;
    }

    /** The visible texts of a screen, one a line. */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(int id) {
        return app().getString(id);
    }

    /** The message of the dialog on screen, or null */
    static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static String screen(Activity activity) {
        return activity.getClass().getSimpleName() + "\n" + texts(activity.getWindow().getDecorView());
    }

    @Test
    public void start() {
        prepare(Integer.getInteger("renvozo.pinmode", 1));
        Activity splash = launch(new Intent(RuntimeEnvironment.getApplication(), iwSplashActivity.class));
        advance(1000);
        Activity shown = launch(next());
        System.out.println("Screen shown: " + screen(shown));
        if (!(shown instanceof modalActivation)) {
            throw new AssertionError("a new install shows the activation screen, not " + shown + " after " + splash);
        }
    }
}
