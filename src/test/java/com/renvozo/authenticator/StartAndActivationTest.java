package com.renvozo.authenticator;

import static com.renvozo.authenticator.AppHost.app;
import static com.renvozo.authenticator.AppHost.dialog;
import static com.renvozo.authenticator.AppHost.follow;
import static com.renvozo.authenticator.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.camera.CameraManager;
import com.renvozo.protocol.TokenClientJobsTest;
import com.renvozo.standin.AuthServer;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 19, 20, 23, 24: first start and its routes, activation, PIN upgrade, new version, scan, back and field checks */
@RunWith(RobolectricTestRunner.class)
public class StartAndActivationTest {
    static final String CODE = "11112222";
    static final String PIN = "2580";
    AuthServer server;

    /** A new install; the service asks the PIN mode and its code gives services 1 and 2 */
    AuthServer install(int pinMode) {
        server = AppHost.prepare(pinMode);
        server.addService("1", "Bank");
        server.addService("2", "Mail");
        server.addActivationCode(CODE, "1", "2");
        UiFunctions.setLogoCount(0);
        UiFunctions.closeActivities();
        IwLibFunctions.lastSetupAction.set(0);
        return server;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The launcher starts the app in a new process: splash, then the screen the start routes to */
    static Activity start() {
        UiFunctions.tokenManager = null;
        AppHost.top = null;
        AppHost.launch(new Intent(app(), iwSplashActivity.class));
        AppHost.advance(1000);
        return AppHost.launch(AppHost.next());
    }

    /** Types into each (field id, text) field, then mends each to its text, then clicks the button */
    static Activity submit(Activity a, int button, Object... fields) {
        for (int i = 0; i < fields.length * 2; i += 2) {
            EditText field = a.findViewById((Integer) fields[i % fields.length]);
            field.setText(i < fields.length ? "0" : (String) fields[i % fields.length + 1]);
        }
        assertTrue(shadowOf((View) a.findViewById(button)).checkedPerformClick());
        return follow(a);
    }

    /** Presses the button of the dialog on screen */
    static void ok() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        Button b = d.getButton(AlertDialog.BUTTON_NEUTRAL);
        (b.getVisibility() == View.VISIBLE ? b : d.getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
        AppHost.settle();
    }

    /** Activates with the code through the code screen and the PIN screen of the service's mode */
    Activity activate(Activity codeScreen, String pin) {
        Activity a = submit(codeScreen, R.id.action, R.id.code, CODE);
        if (a instanceof modalActivationEnterPin) {
            a = submit(a, R.id.action, R.id.pin, pin);
        } else if (a instanceof modalActivationDefinePin) {
            a = submit(a, R.id.action, R.id.pin2, pin, R.id.pin3, pin);
        }
        return a;
    }

    static void writeData(String data) throws IOException {
        try (FileOutputStream out = app().openFileOutput("data", 0)) {
            out.write(data.getBytes());
        }
    }

    @Test
    public void firstStartShowsTheSplashThenTheActivationScreen() {
        install(1);
        Activity splash = AppHost.launch(new Intent(app(), iwSplashActivity.class));
        assertNull(AppHost.next());
        AppHost.advance(1000);
        assertTrue(splash.isFinishing());
        Activity shown = AppHost.launch(AppHost.next());
        assertTrue(AppHost.screen(shown), shown instanceof modalActivation);
        assertTrue(AppHost.screen(shown).contains(text(R.string.lbl_cgu)));
    }

    @Test
    public void activationWorksInEachPinMode() {
        for (int mode = 0; mode <= 2; mode++) {
            install(mode).requireVersion("4.2.9", "http://get.example/app"); // older than the app's
            app().deleteFile("data");
            Activity shown = activate(start(), PIN);
            assertTrue(mode + ": " + AppHost.screen(shown), shown instanceof viewServices);
            assertTrue(AppHost.screen(shown).contains("Mail"));
            assertEquals(mode == 0 ? 1 : 0, IwLibFunctions.hasNoPin());
            assertTrue(start() instanceof viewServices);
        }
    }

    @Test
    public void legacyDataIsUpgradedWithThePin() throws IOException {
        install(1);
        writeData(TokenClientJobsTest.LEGACY_DATA);
        Activity upgrade = start();
        assertTrue(AppHost.screen(upgrade), upgrade instanceof viewUpgradePin);
        Activity shown = submit(upgrade, R.id.action, R.id.pin, PIN);
        assertEquals(text(R.string.ok_sync), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.screen(shown), shown instanceof viewServices);
        assertTrue(start() instanceof viewServices);
    }

    @Test
    public void upgradeErrorsShowOnTheUpgradeScreen() throws IOException {
        install(1);
        writeData(TokenClientJobsTest.LEGACY_DATA);
        server.requireVersion("5.0", "http://get.example/app");
        Activity upgrade = submit(start(), R.id.action, R.id.pin, PIN);
        assertEquals(text(R.string.msg_majorversion), dialog());
        ok();
        assertEquals("http://get.example/app", shadowOf(app()).getNextStartedActivity().getDataString());
        assertTrue(upgrade.isFinishing());
        // still legacy data: the upgrade comes before the new version at the next start
        upgrade = start();
        server.stop();
        submit(upgrade, R.id.action, R.id.pin, PIN);
        assertEquals(text(R.string.iw_err_network), dialog());
        assertEquals("", ((EditText) upgrade.findViewById(R.id.pin)).getText().toString());
    }

    @Test
    public void serviceAskingANewerVersionSendsTheUserToTheDownload() {
        install(1);
        server.requireVersion("5.0", "http://get.example/app");
        Activity code = submit(start(), R.id.action, R.id.code, CODE);
        assertEquals(text(R.string.iw_err_version), dialog());
        ok();
        Activity main = start();
        assertEquals(text(R.string.msg_majorversion), dialog());
        ok();
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://get.example/app", browser.getDataString());
        assertTrue(main.isFinishing());
    }

    /** The screen on top has finished: the one below comes back, given its result for request if not null */
    static Activity back(ActivityController<? extends Activity> below, Intent request) {
        Activity top = AppHost.top.pause().get();
        below.restart();
        if (request != null) {
            shadowOf(below.get()).receiveResult(request, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
        }
        below.resume();
        AppHost.top.stop().destroy();
        AppHost.top = below;
        AppHost.settle();
        return below.get();
    }

    /** Clicks the scanner icon; the scanner app reads the code put before its camera and returns it */
    static void scan(Activity screen, String scanned) {
        ActivityController<? extends Activity> below = AppHost.top;
        screen.findViewById(R.id.img_launch_scanner_reader).performClick();
        Intent scan = shadowOf(app()).getNextStartedActivity();
        CameraManager.show(scanned);
        AppHost.launch(new Intent(scan).setComponent(new ComponentName(app(), CaptureActivity.class)));
        back(below, scan);
    }

    @Test
    public void codeScreenShowsTheErrorOfTheCode() {
        install(1);
        Activity code = submit(start(), R.id.action, R.id.code, "999");
        assertTrue(code instanceof modalActivation);
        assertEquals(text(R.string.iw_err_code), dialog());
        ok();
        activate(code, PIN);
        // already activated: the client refuses (14) before asking the service
        code = AppHost.launch(new Intent(app(), modalActivation.class));
        submit(code, R.id.action, R.id.code, "12345678");
        assertEquals(text(R.string.iw_err_other), dialog());
    }

    @Test
    public void pinStepErrorsReturnToTheCodeScreen() {
        // {PIN mode, PIN, what breaks before the PIN is sent, message shown on the code screen, code kept}
        Object[][] cases = {
            {1, PIN, "network", R.string.iw_err_network, CODE},
            {2, "12a4", "", R.string.iw_err_other, ""}, // passes the screen's rule, not the library's (15)
        };
        for (Object[] c : cases) {
            install((Integer) c[0]);
            Activity code = start();
            ActivityController<? extends Activity> codeScreen = AppHost.top;
            Activity pin = submit(code, R.id.action, R.id.code, CODE);
            if (c[2].equals("network")) {
                server.stop();
            }
            Object[] pins = (Integer) c[0] == 1 ? new Object[]{R.id.pin, c[1]} : new Object[]{R.id.pin2, c[1], R.id.pin3, c[1]};
            assertTrue(submit(pin, R.id.action, pins).isFinishing());
            assertEquals(code, back(codeScreen, null));
            assertEquals(text((Integer) c[3]), dialog());
            assertEquals(c[4], ((EditText) code.findViewById(R.id.code)).getText().toString());
        }
    }

    @Test
    public void newerVersionAskedAtThePinStepClosesTheActivationScreens() {
        install(2);
        Activity code = start();
        Activity pin = submit(code, R.id.action, R.id.code, CODE);
        server.requireVersion("5.0", "http://get.example/app");
        submit(pin, R.id.action, R.id.pin2, PIN, R.id.pin3, PIN);
        assertEquals(text(R.string.msg_majorversion), dialog());
        ok();
        assertEquals("http://get.example/app", shadowOf(app()).getNextStartedActivity().getDataString());
        assertTrue(code.isFinishing() && pin.isFinishing());
    }

    @Test
    public void startWaitsForThePermissionsAndRoutesAPush() {
        install(1);
        shadowOf(app()).denyPermissions("android.permission.CAMERA");
        ActivityController<iwMainActivity> main = Robolectric.buildActivity(iwMainActivity.class).setup();
        assertNull(AppHost.next());
        String[] camera = {"android.permission.CAMERA"};
        main.get().onRequestPermissionsResult(888, camera, new int[]{-1});
        assertEquals(text(R.string.app_enable_permissions), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        shadowOf(app()).grantPermissions(camera);
        main.get().onRequestPermissionsResult(888, camera, new int[]{0});
        Intent activation = AppHost.next();
        assertEquals(modalActivation.class.getName(), activation.getComponent().getClassName());
        assertEquals("alone in a new task", Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, activation.getFlags());

        Intent push = new Intent(app(), iwMainActivity.class).putExtra("action", "authenticate")
                .putExtra("alias", "TX1").putExtra("servid", "2").putExtra("homeReturn", false);
        Robolectric.buildActivity(iwMainActivity.class, push).setup();
        Intent handling = AppHost.next();
        assertEquals(iwPushHandlingActivity.class.getName(), handling.getComponent().getClassName());
        assertEquals("TX1", handling.getStringExtra("alias"));
        assertEquals("2", handling.getStringExtra("servid"));
        assertEquals("authenticate", handling.getStringExtra("action"));
    }

    @Test
    public void scannedNumericCodeFillsTheCodeField() {
        install(1);
        Activity code = start();
        scan(code, "ABC-1");
        assertEquals(text(R.string.iw_err_invalid_id), dialog());
        scan(code, CODE);
        assertEquals(CODE, ((EditText) code.findViewById(R.id.code)).getText().toString());
        assertTrue(submit(code, R.id.action) instanceof modalActivationEnterPin);
    }

    /** An install activated with a PIN (mode 1), as the screens after activation find it */
    void activated() {
        install(1);
        assertTrue(activate(start(), PIN) instanceof viewServices);
    }

    @Test
    public void twoBackPressesWithinThreeSecondsLeaveAScreen() {
        activated();
        Class<?>[] screens = {modalActivation.class, modalActivationEnterPin.class, modalActivationDefinePin.class,
            modalUnlock.class, viewAbout.class, viewAddService.class, viewChangePin.class, viewGenerateSiteId.class,
            viewPushSettings.class, viewRegisterBioKey.class, viewServices.class, viewUpgradePin.class};
        // the unlock screen as the menu's reset opens it (a device not blocked leaves the unlock one)
        for (Class<?> screen : screens) {
            Activity a = AppHost.launch(new Intent(app(), screen).putExtra("isResettingPin", true));
            assertEquals(screen, a.getClass());
            int toasts = ShadowToast.shownToastCount();
            a.onBackPressed();
            AppHost.advance(3000);
            a.onBackPressed();
            assertEquals(screen + " hints at each first press", toasts + 2, ShadowToast.shownToastCount());
            assertEquals(text(R.string.msg_back_button_press), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.toString(), a.isFinishing());
            a.onBackPressed();
            assertTrue(screen.toString(), a.isFinishing());
        }
    }

    @Test
    public void pinAndCodeScreensNameTheFieldToMend() {
        activated();
        app().getSharedPreferences("RenvoZo", 0).edit().putBoolean("hasFingerprint", true).commit();
        int c = R.id.code, p = R.id.pin, p2 = R.id.pin2, p3 = R.id.pin3, ok = R.id.action, yes = R.id.buttonYes;
        int empty = R.string.err_pinempty, format = R.string.err_pin_format, diff = R.string.err_pindiff;
        // {screen, button, message, then the fields as typed: id, text}
        Object[][] cases = {
            {modalActivation.class, ok, R.string.err_codeempty, c, ""},
            {modalUnlock.class, ok, R.string.err_codeempty, c, ""},
            {viewAddService.class, ok, R.string.err_codeempty, c, ""},
            {modalActivationEnterPin.class, ok, empty, p, ""},
            {viewAddServiceEnterPin.class, ok, empty, p, ""},
            {viewSynchronizeEnterPin.class, ok, empty, p, ""},
            {viewGenerateSiteId.class, ok, empty, p, ""},
            {viewUpgradePin.class, ok, empty, p, ""},
            {viewRegisterBioKey.class, ok, "PIN can not be empty.", p, ""},
            {modalPushActivate.class, yes, empty, p, ""},
            {modalPushAuthenticate.class, yes, empty, p, ""},
            {modalUnlockEnterPin.class, ok, empty, p, ""},
            {modalUnlockEnterPin.class, ok, format, p, "1111"},
            {modalActivationDefinePin.class, ok, empty, p2, "", p3, "1357"},
            {modalActivationDefinePin.class, ok, format, p2, "7777", p3, "7777"},
            {modalActivationDefinePin.class, ok, diff, p2, "1357", p3, "1375"},
            {modalUnlockResetPin.class, ok, empty, p2, "", p3, "1357"},
            {modalUnlockResetPin.class, ok, format, p2, "7777", p3, "7777"},
            {modalUnlockResetPin.class, ok, diff, p2, "1357", p3, ""},
            {viewAddServiceDefinePin.class, ok, empty, p2, "", p3, "1357"},
            {viewAddServiceDefinePin.class, ok, format, p2, "7777", p3, "7777"},
            {viewAddServiceDefinePin.class, ok, diff, p2, "1357", p3, "1375"},
            {viewSynchronizeDefinePin.class, ok, empty, p2, "", p3, "1357"},
            {viewSynchronizeDefinePin.class, ok, format, p2, "7777", p3, "7777"},
            {viewSynchronizeDefinePin.class, ok, diff, p2, "1357", p3, "1375"},
            {viewChangePin.class, ok, empty, p, "", p2, "1357", p3, "1357"},
            {viewChangePin.class, ok, R.string.err_newpinempty, p, PIN, p2, "", p3, "1357"},
            {viewChangePin.class, ok, format, p, PIN, p2, "1111", p3, "1111"},
            {viewChangePin.class, ok, diff, p, PIN, p2, "1357", p3, "1375"},
            {viewChangePin.class, ok, R.string.err_newpinsameoldpin, p, PIN, p2, PIN, p3, PIN},
        };
        Activity a = null;
        for (Object[] k : cases) {
            if (a == null || a.getClass() != k[0]) {
                a = AppHost.launch(new Intent(app(), (Class<?>) k[0]).putExtra("servid", "1")
                        .putExtra("alias", "TX1").putExtra("isResettingPin", true));
                assertEquals(k[0], a.getClass());
            }
            assertEquals(a, submit(a, (Integer) k[1], Arrays.copyOfRange(k, 3, k.length)));
            String expected = k[2] instanceof String ? (String) k[2] : text((Integer) k[2]);
            assertEquals(k[0] + " " + Arrays.toString(k), expected, dialog());
            ok();
        }
    }

    @Test
    public void newPinsNeedFourToSixCharactersOfTwoKindsAndNoDialSign() {
        for (String pin : new String[]{"1234", "102030", "1122", "1789", "7789", "12ab"}) {
            assertTrue(pin, IwLibFunctions.isValidPin(pin));
        }
        // letters are all one kind; ()+ *#$-,.PW are dial signs
        for (String pin : new String[]{null, "", "123", "1234567", "1111", "abcd", "12 4", "12#4", "1P23", "123W", "1-23"}) {
            assertFalse(pin, IwLibFunctions.isValidPin(pin));
        }
    }
}
