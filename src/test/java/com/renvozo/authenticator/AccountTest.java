package com.renvozo.authenticator;

import static com.renvozo.authenticator.AppHost.app;
import static com.renvozo.authenticator.AppHost.dialog;
import static com.renvozo.authenticator.AppHost.follow;
import static com.renvozo.authenticator.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.camera.CameraManager;
import com.renvozo.standin.AuthServer;
import java.text.MessageFormat;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7, 8, 9, 11, 21, 22, 23: add a service, change, reset or unlock the PIN, a code for another device, about, drawer, scans */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    static final String CODE = "11112222";
    static final String PIN = "2580";
    static final String NEW_PIN = "1470";
    AuthServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the app as the launcher does and activates it with the code through its screens */
    static Activity activate(String code) {
        UiFunctions.tokenManager = null;
        UiFunctions.closeActivities();
        IwLibFunctions.lastSetupAction.set(0);
        AppHost.top = null;
        AppHost.launch(new Intent(app(), iwSplashActivity.class));
        AppHost.advance(1000);
        Activity a = submit(AppHost.launch(AppHost.next()), R.id.code, code);
        if (a instanceof modalActivationEnterPin) {
            a = submit(a, R.id.pin, PIN);
        } else if (a instanceof modalActivationDefinePin) {
            a = submit(a, R.id.pin2, PIN, R.id.pin3, PIN);
        }
        return a;
    }

    /** A new install activated against a service asking the PIN mode (its code gives Bank, and Web whose OTP is for a web page); shows the services */
    Activity activated(int pinMode) {
        server = AppHost.prepare(pinMode);
        server.addService("1", "Bank");
        server.addService("2", "Mail");
        server.addService("3", "Web").qrPage = true;
        server.addActivationCode(CODE, "1", "3");
        app().deleteFile("data");
        Activity a = activate(CODE);
        assertTrue(AppHost.screen(a), a instanceof viewServices);
        return a;
    }

    /** Types each (field id, text) pair into its field */
    static void type(Activity a, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            EditText field = a.findViewById((Integer) fields[i]);
            field.setText("0");
            field.setText((String) fields[i + 1]);
        }
    }

    /** Types the fields and clicks the screen's button; returns the screen then shown */
    static Activity submit(Activity a, Object... fields) {
        type(a, fields);
        assertTrue(shadowOf((View) a.findViewById(R.id.action)).checkedPerformClick());
        return follow(a);
    }

    static ListView drawer(Activity a) {
        return a.findViewById(R.id.left_drawer);
    }

    /** Clicks the drawer item at the position; returns the screen it opens */
    static Activity menu(Activity a, int position) {
        shadowOf(drawer(a)).performItemClick(position);
        return follow(a);
    }

    /** The user slides the drawer open from the left edge of the screen, where no field has the focus */
    static void slide(Activity a) {
        DrawerLayout layout = a.findViewById(R.id.drawer_layout);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 300, 0));
        for (int x = 10; x < 400; x += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 400, 300, 0));
        AppHost.settle();
        assertNull(a.getCurrentFocus());
        assertTrue(layout.isDrawerOpen(GravityCompat.START));
    }

    /** Presses the button of the dialog on screen; returns the screen then shown */
    static Activity ok(Activity a) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        View b = d.getButton(AlertDialog.BUTTON_NEUTRAL);
        (b.getVisibility() == View.VISIBLE ? b : d.getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
        return follow(a);
    }

    static String field(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** The user's click opens the scanner app, which reads the code put before its camera and returns it to the screen */
    static CaptureActivity scan(Runnable click, String scanned) {
        ActivityController<? extends Activity> below = AppHost.top;
        click.run();
        Intent scan = shadowOf(app()).getNextStartedActivity();
        CameraManager.show(scanned);
        AppHost.launch(new Intent(scan).setComponent(new ComponentName(app(), CaptureActivity.class)));
        CaptureActivity scanner = (CaptureActivity) AppHost.top.get();
        if (scanned != null) {
            Activity top = AppHost.top.pause().get();
            below.restart();
            shadowOf(below.get()).receiveResult(scan, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            below.resume();
            AppHost.top.stop().destroy();
            AppHost.top = below;
            AppHost.settle();
        }
        return scanner;
    }

    @Test
    public void addServiceWithItsCodeAndPin() {
        Activity services = activated(1);
        server.addServiceCode("5555", "2");
        Activity add = menu(services, 1);
        assertTrue(AppHost.screen(add), add instanceof viewAddService);
        slide(add);
        Activity pin = submit(add, R.id.code, "5555");
        assertTrue(AppHost.screen(pin), pin instanceof viewAddServiceEnterPin);
        Activity shown = submit(pin, R.id.pin, PIN);
        assertEquals(text(R.string.ok_addService), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.screen(shown), shown instanceof viewServices && AppHost.screen(shown).contains("Mail"));
    }

    @Test
    public void addServiceDefiningANewPinWhenTheServiceAsksOne() {
        Activity services = activated(1);
        server.setPinMode("addService", 2);
        server.addServiceCode("5555", "2");
        Activity define = submit(menu(services, 1), R.id.code, "5555");
        assertTrue(AppHost.screen(define), define instanceof viewAddServiceDefinePin);
        Activity shown = submit(define, R.id.pin2, NEW_PIN, R.id.pin3, NEW_PIN);
        assertEquals(text(R.string.ok_addService), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.screen(shown), shown instanceof viewServices && AppHost.screen(shown).contains("Mail"));
    }

    @Test
    public void addServiceWithoutPinOrWithAWrongCode() {
        Activity add = menu(activated(0), 1);
        server.addServiceCode("5555", "2");
        assertEquals(add, submit(add, R.id.code, "999"));
        assertEquals(text(R.string.iw_err_code), dialog());
        assertEquals("999", field(add, R.id.code));
        ok(add);
        // a PIN-less device is asked no PIN
        Activity shown = submit(add, R.id.code, "5555");
        assertEquals(text(R.string.ok_addService), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.screen(shown), AppHost.screen(shown).contains("Mail"));
    }

    @Test
    public void addServiceAsksTheCodeAgainWhenItsPinStepFails() {
        Activity services = activated(1);
        server.addServiceCode("5555", "2");
        Activity pin = submit(menu(services, 1), R.id.code, "5555");
        // another action ran meanwhile: the PIN step no longer matches its start (190)
        IwLibFunctions.lastSetupAction.set(13);
        assertEquals(pin, submit(pin, R.id.pin, PIN));
        assertEquals(text(R.string.iw_err_other), dialog());
        assertEquals("", field(pin, R.id.pin));
        ok(pin);
        submit(pin, R.id.pin, PIN);
        assertEquals(text(R.string.ok_addService), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePinFromTheDrawer() {
        Activity change = menu(activated(1), 3);
        assertTrue(AppHost.screen(change), change instanceof viewChangePin);
        Activity shown = submit(change, R.id.pin, PIN, R.id.pin2, NEW_PIN, R.id.pin3, NEW_PIN);
        assertEquals(text(R.string.ok_changePin), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.screen(shown), shown instanceof viewServices);
    }

    @Test
    public void changePinChecksTheNewPinBeforeSendingIt() {
        Activity change = menu(activated(1), 3);
        // {current, new, confirmation, message}
        Object[][] cases = {
            {PIN, NEW_PIN, "1471", R.string.err_pindiff},
            {PIN, PIN, PIN, R.string.err_newpinsameoldpin},
        };
        for (Object[] c : cases) {
            assertEquals(change, submit(change, R.id.pin, c[0], R.id.pin2, c[1], R.id.pin3, c[2]));
            assertEquals(text((Integer) c[3]), dialog());
            ok(change);
        }
    }

    /** Runs the app until the start action has been answered, its result not yet handed over */
    static void runUntilStarted(int action) throws InterruptedException {
        while (IwLibFunctions.lastSetupAction.get() != action) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ActionThread) {
                t.join();
            }
        }
    }

    @Test
    public void changePinReportsAFailedFinalSynchronize() throws InterruptedException {
        Activity change = menu(activated(1), 3);
        type(change, R.id.pin, PIN, R.id.pin2, NEW_PIN, R.id.pin3, NEW_PIN);
        change.findViewById(R.id.action).performClick();
        runUntilStarted(2);
        // the network goes between the synchronize's two steps
        server.stop();
        AppHost.settle();
        assertEquals(text(R.string.iw_err_network), dialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resetPinFromTheDrawer() {
        Activity unlock = menu(activated(1), 4);
        assertTrue(AppHost.screen(unlock), unlock instanceof modalUnlock && AppHost.screen(unlock).contains(text(R.string.reset_pin_command)));
        slide(unlock);
        server.addUnlockCode("7777");
        Activity reset = submit(unlock, R.id.code, "7777");
        assertTrue(AppHost.screen(reset), reset instanceof modalUnlockResetPin);
        slide(reset);
        Activity shown = submit(reset, R.id.pin2, NEW_PIN, R.id.pin3, NEW_PIN);
        assertEquals(text(R.string.ok_reset), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.screen(shown), shown instanceof viewServices);
    }

    @Test
    public void unlockWithTheCurrentPinWhenTheServiceAsksIt() {
        Activity services = activated(1);
        server.setPinMode("reset", 1);
        server.addUnlockCode("7777");
        server.blockDevice(server.getLastDeviceId());
        Activity pin = submit(menu(services, 4), R.id.code, "7777");
        assertTrue(AppHost.screen(pin), pin instanceof modalUnlockEnterPin);
        Activity shown = submit(pin, R.id.pin, PIN);
        assertEquals(text(R.string.ok_unlock), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.screen(shown), shown instanceof viewServices);
        assertFalse(server.isBlocked(server.getLastDeviceId()));
    }

    @Test
    public void blockedDeviceIsUnlockedWithItsCode() {
        Activity services = activated(1);
        server.addServiceCode("5555", "2");
        server.addUnlockCode("7777");
        String device = server.getLastDeviceId();
        server.blockDevice(device);
        Activity add = menu(services, 1);
        submit(add, R.id.code, "5555");
        assertEquals(text(R.string.iw_err_blocked), dialog());
        Activity unlock = ok(add);
        assertTrue(AppHost.screen(unlock), unlock instanceof modalUnlock && AppHost.screen(unlock).contains(text(R.string.lbl_unlock_title)));
        // the blocked device asks the service nothing but its unlock
        add = AppHost.launch(new Intent(app(), viewAddService.class));
        submit(add, R.id.code, "5555");
        assertEquals(text(R.string.iw_err_other), dialog());
        unlock = AppHost.launch(new Intent(app(), modalUnlock.class));
        assertEquals(unlock, submit(unlock, R.id.code, "0000"));
        assertEquals(text(R.string.iw_err_code), dialog());
        unlock = ok(unlock);
        Activity shown = submit(submit(unlock, R.id.code, "7777"), R.id.pin2, NEW_PIN, R.id.pin3, NEW_PIN);
        assertEquals(text(R.string.ok_unlock), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.screen(shown), shown instanceof viewServices);
        assertFalse(server.isBlocked(device));
        submit(submit(menu(shown, 1), R.id.code, "5555"), R.id.pin, NEW_PIN);
        assertEquals(text(R.string.ok_addService), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blockedPinlessDeviceIsUnlockedWithoutPin() {
        Activity add = menu(activated(0), 1);
        server.addUnlockCode("7777");
        server.blockDevice(server.getLastDeviceId());
        submit(add, R.id.code, "5555"); // any request meets the block
        Activity shown = submit(ok(add), R.id.code, "7777");
        assertEquals(text(R.string.ok_unlock), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.screen(shown), shown instanceof viewServices);
    }

    @Test
    public void removedDeviceIsActivatedAgain() {
        Activity services = activated(1);
        server.removeDevice(server.getLastDeviceId());
        Activity code = menu(services, 2);
        submit(code, R.id.pin, PIN);
        assertEquals(text(R.string.iw_err_nodevice), dialog());
        Activity activation = ok(code);
        assertTrue(AppHost.screen(activation), activation instanceof modalActivation);
        server.addActivationCode("33334444", "2");
        Activity shown = activate("33334444");
        assertTrue(AppHost.screen(shown), AppHost.screen(shown).contains("Mail") && !AppHost.screen(shown).contains("Bank"));
    }

    @Test
    public void codeForAnotherDeviceActivatesIt() {
        Activity code = menu(activated(1), 2);
        assertTrue(AppHost.screen(code), code instanceof viewGenerateSiteId);
        Activity result = submit(code, R.id.pin, PIN);
        assertTrue(AppHost.screen(result), result instanceof viewGenerateSiteIdResult);
        String newCode = field(result, R.id.code);
        assertTrue(newCode, newCode.matches("[0-9]{8}"));
        // another device: a new install given that code
        app().deleteFile("data");
        Activity other = activate(newCode);
        assertTrue(AppHost.screen(other), other instanceof viewServices && AppHost.screen(other).contains("Bank"));
        assertFalse(server.getLastDeviceId().equals("dev1"));
    }

    @Test
    public void aboutShowsTheVersionsOnceActivated() {
        Activity about = menu(activated(1), 7);
        assertTrue(AppHost.screen(about), AppHost.screen(about).contains(MessageFormat.format(text(R.string.lbl_authenticator_version), "4.3.0")));
        assertTrue(AppHost.screen(about), AppHost.screen(about).contains(MessageFormat.format(text(R.string.lbl_lib_version), "2.11")));
        app().deleteFile("data");
        UiFunctions.tokenManager = null;
        // (the screen asks the fingerprint permission after it starts the activation)
        AppHost.launch(new Intent(app(), viewAbout.class));
        assertEquals(modalActivation.class.getName(), AppHost.next().getComponent().getClassName());
    }

    @Test
    public void drawerItemsFollowThePinModeAndFingerprint() {
        // {PIN mode, fingerprint, then for each item after the first: its label, the screen it opens}
        Object[][] cases = {
            {1, false, R.string.addService_command, viewAddService.class, R.string.addDevice_command, viewGenerateSiteId.class,
                R.string.change_pin_command, viewChangePin.class, R.string.reset_pin_command, modalUnlock.class,
                R.string.sync_command, viewSynchronize.class, R.string.push_settings_command, viewPushSettings.class,
                R.string.about_command, viewAbout.class},
            {0, false, R.string.addService_command, viewAddService.class, R.string.sync_command, viewSynchronize.class,
                R.string.push_settings_command, viewPushSettings.class, R.string.about_command, viewAbout.class},
            {1, true, R.string.addService_command, viewAddService.class, R.string.addDevice_command, viewGenerateSiteId.class,
                R.string.change_pin_command, viewChangePin.class, R.string.reset_pin_command, modalUnlock.class,
                R.string.sync_command, viewSynchronize.class, R.string.lbl_register_bio_key, viewRegisterBioKey.class,
                R.string.push_settings_command, viewPushSettings.class, R.string.about_command, viewAbout.class},
            {0, true, R.string.addService_command, viewAddService.class, R.string.sync_command, viewSynchronize.class,
                R.string.lbl_register_bio_key, viewRegisterBioKey.class, R.string.push_settings_command, viewPushSettings.class,
                R.string.about_command, viewAbout.class},
        };
        for (Object[] c : cases) {
            Activity services = activated((Integer) c[0]);
            if ((Boolean) c[1]) {
                ServicesAndOtpTest.fingerprintSensor();
                ServicesAndOtpTest.fingerprintAllowed(services);
                AppHost.top.pause().resume();
                AppHost.settle();
            }
            ListView items = drawer(services);
            assertEquals(c[0] + " " + c[1], c.length / 2, items.getCount());
            assertEquals(text(R.string.fav_command), items.getItemAtPosition(0));
            // the item of the screen shown only closes the drawer
            shadowOf(items).performItemClick(0);
            assertNull(AppHost.next());
            assertFalse(services.isFinishing());
            for (int i = 1; i < c.length / 2; i++) {
                assertEquals(text((Integer) c[2 * i]), items.getItemAtPosition(i));
                shadowOf(items).performItemClick(i);
                Intent next = AppHost.next();
                assertEquals(((Class<?>) c[2 * i + 1]).getName(), next.getComponent().getClassName());
                assertEquals(next.getComponent().getClassName().endsWith("modalUnlock"), next.getBooleanExtra("isResettingPin", false));
                assertTrue(services.isFinishing());
            }
        }
        // a registered bio key is renewed
        Activity services = AppHost.launch(new Intent(app(), viewServices.class));
        PreferencesHelper.getPreferences(services).edit().putBoolean("hasBioKey", true).commit();
        AppHost.top.pause().resume();
        AppHost.settle();
        assertEquals(text(R.string.lbl_actualize_bio_key), drawer(services).getItemAtPosition(3));
    }

    @Test
    public void scannedCodesFillTheUnlockAndAddServiceScreens() {
        Activity services = activated(1);
        Activity unlock = menu(services, 4);
        CaptureActivity scanner = scan(unlock.findViewById(R.id.img_launch_scanner_reader)::performClick, "7777");
        // no manual entry for a code scanned into a field
        assertNotEquals(View.VISIBLE, scanner.findViewById(R.id.button_manual_entry).getVisibility());
        assertEquals("7777", field(unlock, R.id.code));
        Activity add = menu(unlock, 1);
        server.addServiceCode("5555", "2");
        scan(add.findViewById(R.id.img_launch_scanner_reader)::performClick, "5555");
        assertEquals("5555", field(add, R.id.code));
        assertTrue(submit(add) instanceof viewAddServiceEnterPin);
    }

    @Test
    public void scannerOffersManualEntryForAWebPageCode() {
        Activity services = activated(1);
        ListView list = services.findViewById(R.id.services_list);
        CaptureActivity scanner = scan(() -> shadowOf(list).performItemClick(1), null);
        View button = scanner.findViewById(R.id.button_manual_entry);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(text(R.string.btn_manual_entry), AppHost.texts(button).trim());
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) scanner.findViewById(R.id.buttons_under_viewfinder_view).getLayoutParams();
        assertTrue(place.topMargin + " below " + new CameraManager(scanner).getFramingRect(), place.topMargin > new CameraManager(scanner).getFramingRect().bottom);
        button.performClick();
        assertTrue(scanner.isFinishing());
        assertEquals(viewOtpEnterPin.class.getName(), AppHost.next().getComponent().getClassName());
    }
}
