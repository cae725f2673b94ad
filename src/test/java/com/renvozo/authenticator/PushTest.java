package com.renvozo.authenticator;

import static com.renvozo.authenticator.AppHost.app;
import static com.renvozo.authenticator.AppHost.dialog;
import static com.renvozo.authenticator.StartAndActivationTest.submit;
import static com.renvozo.authenticator.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.renvozo.standin.AuthServer;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13-18: push registration and settings, push check, push messages, answers to push requests */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renvozo.authenticator") // the app's clock is the device's: advance() moves it
public class PushTest {
    static final String PIN = "2580";
    AuthServer server;
    String device;

    /** A new install activated in the PIN mode, on its services screen; services 1 Bank and 2 Mail */
    Activity activated(int pinMode) {
        server = AppHost.prepare(pinMode);
        server.addService("1", "Bank");
        server.addService("2", "Mail");
        server.addActivationCode("11112222", "1", "2");
        app().deleteFile("data");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the app's AsyncTasks do no work off the main thread
        helperPush.checkInProgress = false;
        UiFunctions.pendingActions.clear();
        IwLibFunctions.lastSetupAction.set(0);
        Activity a = submit(StartAndActivationTest.start(), R.id.action, R.id.code, "11112222");
        a = a instanceof modalActivationEnterPin ? submit(a, R.id.action, R.id.pin, PIN)
                : a instanceof modalActivationDefinePin ? submit(a, R.id.action, R.id.pin2, PIN, R.id.pin3, PIN) : a;
        device = server.getLastDeviceId();
        return a;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static String pref(String key) {
        return String.valueOf(PreferencesHelper.getPreferences(AppHost.top.get()).getAll().get(key));
    }

    /** The screen on top is left and comes back; returns the screen then shown */
    static Activity resume() {
        AppHost.top.pause().resume();
        AppHost.settle();
        Intent next = AppHost.next();
        return next == null ? AppHost.top.get() : AppHost.launch(next);
    }

    /** A push message with these data pairs arrives */
    static void receive(String... data) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < data.length; i += 2) {
            map.put(data[i], data[i + 1]);
        }
        Robolectric.buildService(iwBroadcastReceiver.class).create().get().onMessageReceived(new RemoteMessage(map));
    }

    static Notification notification() {
        return shadowOf((NotificationManager) app().getSystemService("notification")).getNotification(1);
    }

    /** Types the PIN (if not null) and presses the button; the answer is sent and shown */
    static void press(Activity screen, String pin, int button) {
        if (pin != null) {
            ((EditText) screen.findViewById(R.id.pin)).setText(pin);
        }
        screen.findViewById(button).performClick();
        AppHost.settle();
    }

    // job 13

    @Test
    public void activationRegistersThePushId() {
        assertTrue(activated(1) instanceof viewServices);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, server.getPushId(device));
        assertEquals(token, pref("registration_id"));
    }

    @Test
    public void pushIdIsRenewedWhenItChangesOrExpires() throws Exception {
        activated(1);
        String saved = pref("onServerExpirationTimeMs");
        StartAndActivationTest.start();
        assertEquals("registered, not forced: kept", saved, pref("onServerExpirationTimeMs"));
        AppHost.advance(604800001L);
        StartAndActivationTest.start();
        assertTrue("a week old: registered again", Long.parseLong(pref("onServerExpirationTimeMs")) > Long.parseLong(saved));
        FirebaseInstanceId.getInstance().deleteInstanceId();
        Robolectric.buildService(helperPush.class).create().get().onTokenRefresh();
        AppHost.settle();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.getPushId(device));
        // a blocked device's new token leads to the unlock screen
        server.blockDevice(device);
        FirebaseInstanceId.getInstance().deleteInstanceId();
        Robolectric.buildService(helperPush.class).create().get().onTokenRefresh();
        AppHost.settle();
        Intent unlock = AppHost.next();
        assertEquals(modalUnlock.class.getName(), unlock.getComponent().getClassName());
        assertEquals("alone in a new task", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, unlock.getFlags());
    }

    // job 14

    @Test
    public void pushSettingsTurnThePushOffAndOn() {
        viewPushSettings settings = (viewPushSettings) AccountTest.menu(activated(1), 6);
        assertTrue(AppHost.screen(settings).contains(text(R.string.push_notifications_enabled_info)));
        String token = FirebaseInstanceId.getInstance().getToken();
        settings.pushSwitch.performClick();
        AppHost.settle();
        assertTrue(AppHost.screen(settings).contains(text(R.string.push_notifications_disabled_info)));
        assertEquals("", server.getPushId(device));
        assertEquals("", pref("registration_id"));
        assertEquals("false", pref("wantTorReceiveNotification"));
        // the services screen's push check keeps the choice
        settings = (viewPushSettings) AccountTest.menu(AccountTest.menu(settings, 0), 6);
        assertEquals("", server.getPushId(device));
        assertTrue(AppHost.screen(settings).contains(text(R.string.push_notifications_disabled_info)));
        settings.pushSwitch.performClick();
        AppHost.settle();
        assertTrue(AppHost.screen(settings).contains(text(R.string.push_notifications_enabled)));
        assertEquals(text(R.string.ok_push_enabled), ShadowToast.getTextOfLatestToast());
        String fresh = FirebaseInstanceId.getInstance().getToken();
        assertTrue(!fresh.equals(token) && fresh.equals(server.getPushId(device)));
    }

    @Test
    public void pushSettingsTellAFailedRegistration() throws InterruptedException {
        activated(1);
        helperPush.activity = null; // the settings screen is the first one of a new process
        UiFunctions.tokenManager = null;
        viewPushSettings settings = (viewPushSettings) AppHost.launch(new Intent(app(), viewPushSettings.class));
        assertTrue(settings.pushSwitch.isChecked());
        synchronized (IwLibFunctions.class) { // the app's action thread waits until the service is reached
            settings.pushSwitch.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ActionThread) {
                t.join();
            }
        }
        server.stop(); // gone between the registration's two steps
        AppHost.settle();
        assertEquals(text(R.string.err_push_enabled_failed), dialog());
        StartAndActivationTest.ok();
        assertTrue(settings.isFinishing());
        assertEquals(viewPushSettings.class.getName(), AppHost.next().getComponent().getClassName());
    }

    // job 15

    @Test
    public void pendingRequestOpensWhenTheServicesScreenResumes() {
        activated(1);
        resume(); // a check that finds nothing ends, so the next one runs
        server.queuePush(device, "TX1", "authenticate", "2", "Pay 10 EUR");
        Activity screen = resume();
        assertTrue(AppHost.screen(screen), screen instanceof modalPushAuthenticate);
        String shown = AppHost.screen(screen);
        assertTrue(shown, shown.contains("Mail") && shown.contains("Pay 10 EUR") && shown.contains(text(R.string.push_msg_pin_context)));
    }

    @Test
    public void pushCheckSendsABlockedOrRemovedDeviceToUnlockOrActivation() {
        Activity services = activated(1);
        server.stop();
        assertEquals("no network, not blocked: nothing", services, resume());
        restart();
        server.blockDevice(device);
        Activity unlock = resume();
        assertTrue(AppHost.screen(unlock), unlock instanceof modalUnlock);
        assertEquals("checked again on the unlock screen: stays", unlock, resume());
        server.removeDevice(device);
        assertTrue(resume() instanceof modalActivation);
        assertEquals("null", pref("registration_id"));
    }

    /** The service comes back on another port; the app starts again */
    Activity restart() {
        try {
            server.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("renvozo.server", server.getBaseUrl());
        return StartAndActivationTest.start();
    }

    // job 16

    @Test
    public void pushMessageNotifiesThenOpensTheRequest() {
        activated(1);
        server.queuePush(device, "TX2", "activate", "1", "");
        receive("serviceid", "1", "action", "activate", "alias", "TX2", "serviceName", "Bank");
        Notification n = notification();
        assertEquals(text(R.string.IW_title_push_activate_request), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app().getString(R.string.IW_body_push_activate_request, "Bank"), n.extras.getString(Notification.EXTRA_TEXT));
        Intent started = AppHost.next();
        assertEquals(iwPushHandlingActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("TX2", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("alias"));
        Activity screen = AppHost.launch(started);
        assertTrue(AppHost.screen(screen), screen instanceof modalPushActivate);
        assertTrue(AppHost.screen(screen).contains(app().getString(R.string.push_act_label, "Bank")));
        backAMinuteLater();
        press(screen, PIN, R.id.buttonYes);
        assertNull("left, and back a minute later: late", server.getPushAnswer("TX2"));
    }

    /** The screen on top is left, and comes back a minute later */
    static void backAMinuteLater() {
        AppHost.top.pause().stop();
        AppHost.advance(61000);
        AppHost.top.restart().resume();
    }

    @Test
    public void pushMessagesWithoutActionRepeatedOrLateAreDropped() {
        activated(1);
        receive("serviceid", "1", "action", "", "alias", "TX3", "serviceName", "Bank");
        assertEquals("", notification().extras.getString(Notification.EXTRA_TITLE));
        assertNull("no action: notification only", AppHost.next());
        UiFunctions.tokenManager = null; // the app is closed
        UiFunctions.setServicesActivity(null);
        receive("serviceid", "2", "action", "authenticate", "alias", "TX3", "serviceName", "", "context", "Pay 20 EUR");
        assertEquals(text(R.string.IW_push_unknown_service_authenticate_request), notification().extras.getString(Notification.EXTRA_TEXT));
        Intent started = AppHost.next();
        assertEquals("app not started: through the main screen", iwMainActivity.class.getName(), started.getComponent().getClassName());
        server.queuePush(device, "TX3", "authenticate", "2", "");
        Activity screen = AppHost.launch(started);
        assertTrue(AppHost.screen(screen), screen instanceof modalPushAuthenticate && AppHost.screen(screen).contains("Pay 20 EUR"));
        receive("serviceid", "2", "action", "authenticate", "alias", "TX3", "serviceName", "Mail");
        Activity again = AppHost.launch(AppHost.next());
        assertTrue("same alias: dropped", again instanceof iwPushHandlingActivity && again.isFinishing());
        AppHost.advance(61000);
        press(screen, PIN, R.id.buttonYes);
        assertNull("a minute late: not answered", server.getPushAnswer("TX3"));
        assertTrue(screen.isFinishing());
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService("notification")).size());
        // opened while the app was closed, its home closes; a request answered later in the app stays home
        server.queuePush(device, "TX15", "authenticate", "1", "");
        press(StartAndActivationTest.start(), PIN, R.id.buttonYes);
        AppHost.advance(3000);
        assertFalse(AppHost.next().getBooleanExtra("startWithClose", true));
        // shown while the app runs, its notification tapped after the process ended
        server.queuePush(device, "TX16", "authenticate", "1", "");
        receive("serviceid", "1", "action", "authenticate", "alias", "TX16", "serviceName", "Bank", "context", "Pay 42 EUR");
        shadowOf(app()).clearNextStartedActivities();
        UiFunctions.tokenManager = null;
        UiFunctions.pendingActions.clear();
        screen = AppHost.launch(shadowOf(notification().contentIntent).getSavedIntent());
        assertTrue(AppHost.screen(screen), screen instanceof modalPushAuthenticate && AppHost.screen(screen).contains("Pay 42 EUR"));
        // left, and back a minute later: late all the same
        backAMinuteLater();
        press(screen, PIN, R.id.buttonYes);
        assertNull(server.getPushAnswer("TX16"));
    }

    // job 17

    @Test
    public void pushAuthenticationIsAcceptedWithThePin() {
        viewServices services = (viewServices) activated(1);
        ActivityController<? extends Activity> list = AppHost.top;
        server.queuePush(device, "TX4", "authenticate", "1", "");
        receive("serviceid", "1", "action", "authenticate", "alias", "TX4", "serviceName", "Bank");
        Activity screen = AppHost.launch(AppHost.next());
        press(screen, PIN, R.id.buttonYes);
        assertEquals("OK", server.getPushAnswer("TX4"));
        assertEquals(text(R.string.push_auth_suc), ShadowToast.getTextOfLatestToast());
        AppHost.advance(3000);
        assertTrue(screen.isFinishing());
        assertEquals(0, shadowOf((NotificationManager) app().getSystemService("notification")).size());
        assertNull("the services screen is there", AppHost.next());
        // answered over Bank's OTP PIN screen, which then still serves Bank
        StartAndActivationTest.back(list, null);
        Activity otp = ServicesAndOtpTest.open(services, 0);
        ActivityController<? extends Activity> below = AppHost.top;
        server.queuePush(device, "TX17", "authenticate", "1", "");
        receive("serviceid", "1", "action", "authenticate", "alias", "TX17", "serviceName", "Bank");
        press(AppHost.launch(AppHost.next()), PIN, R.id.buttonYes);
        assertEquals("OK", server.getPushAnswer("TX17"));
        AppHost.advance(3000);
        StartAndActivationTest.back(below, null);
        assertTrue(AppHost.screen(otp), AppHost.screen(otp).contains("Bank"));
    }

    @Test
    public void pushAuthenticationIsRefusedWithoutPin() {
        activated(1);
        server.queuePush(device, "TX5", "authenticate", "1", "");
        Activity screen = resume();
        press(screen, "", R.id.buttonYes);
        assertEquals(text(R.string.err_pinempty), dialog());
        assertNull(server.getPushAnswer("TX5"));
        screen.onBackPressed();
        AppHost.settle();
        assertEquals("NOK", server.getPushAnswer("TX5"));
        assertEquals(text(R.string.push_auth_refused), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushAuthenticationIsAcceptedWithTheFingerprint() {
        ShadowFingerprintManager sensor = ServicesAndOtpTest.fingerprintSensor();
        ServicesAndOtpTest.fingerprintAllowed(activated(9));
        ServicesAndOtpTest.registerBioKey(sensor);
        assertEquals("true", pref("hasBioKey"));
        server.queuePush(device, "TX6", "authenticate", "2", "");
        Activity screen = resume();
        assertTrue(AppHost.screen(screen), screen instanceof modalPushAuthenticate);
        sensor.authenticationFails();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_fingerprint_image_auth_fail).getVisibility());
        sensor.authenticationSucceeds();
        AppHost.settle();
        assertEquals("OK", server.getPushAnswer("TX6"));
        assertEquals(text(R.string.push_auth_suc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushAuthenticationSynchronizesFirstWhenTheServiceAsks() {
        viewServices services = (viewServices) activated(1);
        server.requireSync(device);
        ServicesAndOtpTest.open(services, 0); // an OTP's PIN screen: the service's setup reply asks a sync
        server.queuePush(device, "TX14", "authenticate", "1", "");
        receive("serviceid", "1", "action", "authenticate", "alias", "TX14", "serviceName", "Bank");
        Activity sync = AppHost.launch(AppHost.next());
        assertTrue(AppHost.screen(sync), sync instanceof viewSynchronizeEnterPin);
        // synchronized, the app's push check finds the request again
        Activity screen = submit(sync, R.id.action, R.id.pin, PIN);
        assertTrue(AppHost.screen(screen), screen instanceof modalPushAuthenticate);
        press(screen, PIN, R.id.buttonYes);
        assertEquals("OK", server.getPushAnswer("TX14"));
    }

    @Test
    public void pushAuthenticationErrors() {
        activated(1);
        // a service this device does not have: the screen closes
        server.queuePush(device, "TX7", "authenticate", "7", "");
        receive("serviceid", "7", "action", "authenticate", "alias", "TX7", "serviceName", "Shop");
        assertTrue(AppHost.launch(AppHost.next()).isFinishing());
        // a request the service no longer knows: message, notification gone
        receive("serviceid", "1", "action", "authenticate", "alias", "TX8", "serviceName", "Bank");
        assertTrue(AppHost.launch(AppHost.next()).isFinishing());
        assertEquals(text(R.string.iw_err_other), ShadowToast.getTextOfLatestToast());
        assertNull(notification());
        // the device is blocked by the time the answer is sent
        server.queuePush(device, "TX9", "authenticate", "1", "");
        receive("serviceid", "1", "action", "authenticate", "alias", "TX9", "serviceName", "Bank");
        Activity screen = AppHost.launch(AppHost.next());
        server.blockDevice(device);
        press(screen, PIN, R.id.buttonYes);
        assertEquals(text(R.string.iw_err_blocked), dialog());
        assertNull(server.getPushAnswer("TX9"));
        assertNull(notification());
    }

    // job 18

    @Test
    public void pushActivationIsAnsweredYesOrNo() {
        activated(1);
        server.queuePush(device, "TX10", "activate", "2", "");
        server.queuePush(device, "TX11", "activate", "1", "");
        Activity screen = resume();
        press(screen, PIN, R.id.buttonYes);
        assertEquals("OK", server.getPushAnswer("TX10"));
        assertTrue(screen.isFinishing());
        AppHost.advance(100);
        screen = AppHost.launch(AppHost.next()); // home again, the next request shows
        assertTrue(AppHost.screen(screen).contains(app().getString(R.string.push_act_label, "Bank")));
        press(screen, null, R.id.buttonNo);
        assertEquals("NOK", server.getPushAnswer("TX11"));
    }

    @Test
    public void pushActivationAsksThePinOfItsModeAndTellsARemovedDevice() {
        for (int mode = 1; mode >= 0; mode--) {
            activated(mode);
            server.queuePush(device, "TX12", "activate", "2", "");
            Activity screen = resume();
            assertEquals(mode == 1 ? View.VISIBLE : View.GONE, screen.findViewById(R.id.pin).getVisibility());
            press(screen, "", R.id.buttonYes);
            assertEquals(mode == 1 ? null : "OK", server.getPushAnswer("TX12"));
            if (mode == 1) {
                assertEquals(text(R.string.err_pinempty), dialog());
            }
        }
        server.queuePush(device, "TX13", "activate", "2", "");
        AppHost.advance(100);
        Activity screen = AppHost.launch(AppHost.next());
        server.removeDevice(device);
        press(screen, null, R.id.buttonYes);
        assertEquals(text(R.string.iw_err_nodevice), dialog());
    }
}
