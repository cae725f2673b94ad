package com.renvozo.authenticator;

import static com.renvozo.authenticator.AppHost.app;
import static com.renvozo.authenticator.AppHost.dialog;
import static com.renvozo.authenticator.AppHost.follow;
import static com.renvozo.authenticator.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.camera.CameraManager;
import com.renvozo.standin.AuthServer;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3, 4, 5, 6, 10, 12: services and logos, online, web-page and offline OTPs, synchronize, bio key */
@RunWith(RobolectricTestRunner.class)
public class ServicesAndOtpTest {
    static final String CODE = "11112222";
    static final String PIN = "2580";
    static final int BANK = 0;   // online OTP
    static final int MAIL = 1;   // online OTP through its web page's QR code
    static final int FILES = 2;  // offline OTP only
    AuthServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** A new install activated with the code through the app's screens; the service asks the PIN mode */
    viewServices activated(int pinMode) {
        if (AppHost.top != null && AppHost.top.get() instanceof viewServices) {
            AppHost.top.pause().stop().destroy();  // a second install in a test: the old one goes
        }
        app().deleteFile("data");
        server = AppHost.prepare(pinMode);
        server.addService("1", "Bank");
        server.addService("2", "Mail").qrPage = true;
        server.addService("3", "Files").onlineOtp = false;
        server.addActivationCode(CODE, "1", "2", "3");
        IwLibFunctions.lastSetupAction.set(0);
        Activity a = AppHost.launch(new Intent(app(), iwMainActivity.class));
        a = submit(a, R.id.action, R.id.code, CODE);
        if (a instanceof modalActivationEnterPin) {
            a = submit(a, R.id.action, R.id.pin, PIN);
        } else if (a instanceof modalActivationDefinePin) {
            a = submit(a, R.id.action, R.id.pin2, PIN, R.id.pin3, PIN);
        }
        return (viewServices) a;
    }

    /** Types each (field id, text) pair into its field, then clicks the button */
    static Activity submit(Activity a, int button, Object... fields) {
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) a.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        assertTrue(shadowOf((View) a.findViewById(button)).checkedPerformClick());
        return follow(a);
    }

    static void tap(viewServices services, int row) {
        ListView list = services.findViewById(R.id.services_list);
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /** The user taps the service's row and goes on to the screen it opens */
    static Activity open(viewServices services, int row) {
        tap(services, row);
        return follow(services);
    }

    /** Taps the row of a service with a web page: the scanner reads the page's code and returns to the list */
    static Activity scan(viewServices services, int row, String code) {
        ActivityController<? extends Activity> list = AppHost.top;
        tap(services, row);
        AppHost.settle();
        Intent request = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
        CameraManager.show(code);
        Activity scanner = AppHost.launch(new Intent(request).setComponent(new ComponentName(app(), CaptureActivity.class)));
        AppHost.top.pause();
        list.restart();
        shadowOf(services).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        list.resume();
        AppHost.top.stop().destroy();
        AppHost.top = list;
        return follow(services);
    }

    static String otpOf(Activity otpScreen) {
        assertTrue(AppHost.screen(otpScreen), otpScreen instanceof viewOtp);
        return ((TextView) otpScreen.findViewById(R.id.otp)).getText().toString();
    }

    /** Presses the dialog's button (which: AlertDialog.BUTTON_*) */
    static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        AppHost.settle();
    }

    static void network(boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    static boolean pixelsOf(String file, int size) {
        Bitmap logo = BitmapFactory.decodeFile(app().getFileStreamPath(file).getPath());
        return logo != null && logo.getWidth() == size && logo.getHeight() == size;
    }

    /** The device's fingerprint sensor, with an enrolled finger behind a secure lock screen */
    static ShadowFingerprintManager fingerprintSensor() {
        ShadowFingerprintManager sensor = Shadow.extract(app().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        return sensor;
    }

    /** The device answers the fingerprint permission that the screen asked */
    static void fingerprintAllowed(Activity screen) {
        screen.onRequestPermissionsResult(880, new String[]{"android.permission.USE_FINGERPRINT"}, new int[]{0});
    }

    /** Registers (or renews) the bio key from its screen: PIN, then the finger on the sensor */
    static Activity registerBioKey(ShadowFingerprintManager sensor) {
        Activity register = AppHost.launch(new Intent(app(), viewRegisterBioKey.class));
        submit(register, R.id.action, R.id.pin, PIN);
        sensor.authenticationSucceeds();
        return follow(register);
    }

    static String pref(String name) {
        return String.valueOf(app().getSharedPreferences("RenvoZo", 0).getAll().get(name));
    }

    /** Opens the drawer entry with this label */
    static Activity menu(viewServices services, int label) {
        pick(services, label);
        return follow(services);
    }

    /** Clicks the drawer item with this label */
    static void pick(viewServices services, int label) {
        ListView drawer = services.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i).equals(text(label))) {
                drawer.performItemClick(null, i, i);
            }
        }
    }

    static String read(String file) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(app().getFileStreamPath(file).toPath()));
    }

    static void writeFile(String name, String content) throws IOException {
        try (FileOutputStream out = app().openFileOutput(name, 0)) {
            out.write(content.getBytes());
        }
    }

    @Test
    public void servicesListShowsEachServiceWithItsDownloadedLogo() {
        viewServices services = activated(1);
        String screen = AppHost.screen(services);
        assertTrue(screen, screen.contains("Bank") && screen.contains("Mail") && screen.contains("Files"));
        for (String logo : new String[]{"logo1", "logo2", "logo3"}) {
            assertTrue(logo, pixelsOf(logo, 128));
        }
        ListView list = services.findViewById(R.id.services_list);
        android.widget.ImageView icon = list.getChildAt(MAIL).findViewById(R.id.service_row_logo);
        assertEquals(128, ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void onlineOtpWithThePin() {
        viewServices services = activated(1);
        Activity pin = open(services, BANK);
        assertTrue(AppHost.screen(pin), pin instanceof viewOtpEnterPin);
        assertTrue(AppHost.screen(pin).contains("Bank"));
        String otp = otpOf(submit(pin, R.id.action, R.id.pin, PIN));
        assertTrue(otp, otp.matches("[a-z0-9]{8}"));
        assertTrue(pin.isFinishing());
        // the next OTP answers the service's next challenge
        assertNotEquals(otp, otpOf(submit(open(services, BANK), R.id.action, R.id.pin, PIN)));
    }

    @Test
    public void webPageCodeSendsTheOtpToThePage() {
        viewServices services = activated(0);
        assertEquals(services, scan(services, MAIL, "__RENVOZO_OTP__"));
        assertEquals(text(R.string.ok_authentication), dialog());
    }

    @Test
    public void offlineOtpWithoutNetwork() throws IOException {
        viewServices services = activated(1);
        network(false);
        String keys = read("data");
        Activity pin = open(services, BANK);
        assertTrue(AppHost.screen(pin), pin instanceof viewOtpEnterPin);
        String otp = otpOf(submit(pin, R.id.action, R.id.pin, PIN));
        assertTrue(otp, otp.matches("[a-z0-9]{6}"));
        assertNotEquals(keys, read("data"));  // the keys rolled on, and are saved
    }

    @Test
    public void synchronizeWithThePinRefreshesTheServices() {
        viewServices services = activated(1);
        server.addService("2", "Webmail").qrPage = true;
        Activity pin = menu(services, R.string.sync_command);
        assertTrue(AppHost.screen(pin), pin instanceof viewSynchronizeEnterPin);
        Activity shown = submit(pin, R.id.action, R.id.pin, PIN);
        assertEquals(text(R.string.ok_sync), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.screen(shown), shown instanceof viewServices && AppHost.screen(shown).contains("Webmail"));
    }

    @Test
    public void otpAskedAgainShortlyOffersToSynchronize() {
        viewServices services = activated(1);
        for (int i = 0; i < 2; i++) {
            tap(services, FILES);
            assertEquals(viewOtpEnterPin.class.getName(), AppHost.next().getComponent().getClassName());
            assertNull(dialog());
        }
        tap(services, FILES);
        assertEquals(text(R.string.msg_asksynchro), dialog());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(viewOtpEnterPin.class.getName(), AppHost.next().getComponent().getClassName());
        tap(services, FILES);
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(follow(services) instanceof viewSynchronizeEnterPin);
    }

    @Test
    public void fingerprintBioKeyIsRegisteredRenewedAndGivesOnlineOtps() {
        ShadowFingerprintManager sensor = fingerprintSensor();
        viewServices services = activated(9);
        fingerprintAllowed(services);
        assertEquals("true", pref("hasFingerprint"));
        assertTrue(registerBioKey(sensor) instanceof viewServices);
        assertEquals(text(R.string.ok_biokey_registration_successful), ShadowToast.getTextOfLatestToast());
        assertEquals("true", pref("hasBioKey"));
        String first = pref("signedBioKey");
        Activity renew = AppHost.launch(new Intent(app(), viewRegisterBioKey.class));
        assertTrue(AppHost.screen(renew), AppHost.screen(renew).contains(text(R.string.lbl_actualize_bio_key_with_pin)));
        registerBioKey(sensor);
        assertNotEquals(first, pref("signedBioKey"));
        Activity finger = open(services, BANK);
        assertEquals(View.VISIBLE, finger.findViewById(R.id.bio_layout).getVisibility());
        sensor.authenticationSucceeds();
        assertTrue(otpOf(follow(finger)).matches("[a-z0-9]{8}"));
    }

    @Test
    public void logoIsDownloadedAgainOnlyWhenItsUrlChanged() throws IOException {
        viewServices services = activated(1);
        for (String logo : new String[]{"logo1", "logo2", "logo3"}) {
            writeFile(logo, "cached");
        }
        // Bank's URL is the one cached, Mail's has changed, Files is new to the cache
        UiFunctions.loadServiceMap();
        UiFunctions.getServiceMap().put("2", server.getBaseUrl() + "/logo/old.png");
        UiFunctions.getServiceMap().remove("3");
        IwLibFunctions.syncLogos(services, new android.os.Handler(android.os.Looper.getMainLooper()));
        assertEquals("cached", read("logo1"));
        assertTrue(pixelsOf("logo2", 128));
        assertTrue(pixelsOf("logo3", 128));
    }

    @Test
    public void serviceTapChoosesTheOnlineOtpTheWebPageOrTheOfflineOtp() {
        viewServices services = activated(1);
        // {row, network, screen opened, online (the PIN screen knows the service's PIN mode)}
        Object[][] cases = {
            {BANK, true, viewOtpEnterPin.class, true},
            {MAIL, true, null, true},   // the scanner, for the page's code
            {FILES, true, viewOtpEnterPin.class, false},
            {BANK, false, viewOtpEnterPin.class, false},
            {MAIL, false, viewOtpEnterPin.class, false},
        };
        for (Object[] c : cases) {
            network((Boolean) c[1]);
            tap(services, (Integer) c[0]);
            AppHost.settle();
            Intent next = shadowOf(app()).getNextStartedActivity();
            String tapped = c[0] + " " + c[1];
            if (c[2] == null) {
                assertEquals(tapped, "com.google.zxing.client.android.SCAN", next.getAction());
            } else {
                assertEquals(tapped, ((Class<?>) c[2]).getName(), next.getComponent().getClassName());
                assertEquals(tapped, c[3], next.hasExtra("pinmode"));
            }
        }
        // a token without PIN shows the offline OTP at once
        services = activated(0);
        network(false);
        assertTrue(otpOf(open(services, BANK)).matches("[a-z0-9]{6}"));
    }

    @Test
    public void webPageAnswerDecidesTheMessage() {
        viewServices services = activated(1);
        // a code without the OTP's place asks nothing
        assertEquals(services, scan(services, MAIL, "otp=123"));
        assertEquals(text(R.string.iw_err_bad_qrcode), dialog());
        // the page refuses a code that is not the OTP (here the OTP and one more character)
        Activity pin = scan(services, MAIL, "__RENVOZO_OTP__0");
        submit(pin, R.id.action, R.id.pin, PIN);
        assertEquals(text(R.string.iw_err_authentication_failed), dialog());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(pin.isFinishing());
        // {page, message}: a page that answers neither OK nor KO, a missing page
        String[][] pages = {
            {"/logo/1.png?otp=__RENVOZO_OTP__", text(R.string.iw_err_server)},
            {"/none?otp=__RENVOZO_OTP__", text(R.string.iw_err_communication)},
        };
        for (String[] page : pages) {
            viewServices.authenticateOtp(services, server.getBaseUrl() + page[0], "abcd1234");
            assertEquals(page[0], page[1], dialog());
            // OK tries the same page again
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals(page[0], page[1], dialog());
        }
    }

    static String started() {
        return AppHost.next().getComponent().getClassName();
    }

    @Test
    public void onlineOtpErrorsLeadToTheirScreens() {
        viewServices services = activated(1);
        viewOtpEnterPin pin = (viewOtpEnterPin) open(services, BANK);
        // a wrong PIN (4: the stand-in checks no PIN, so its answer is given as the action's result)
        pin.pinField.setText(PIN);
        android.os.Message wrong = pin.otpHandler.obtainMessage();
        wrong.getData().putInt("error", 4);
        pin.otpHandler.sendMessage(wrong);
        AppHost.settle();
        assertEquals(text(R.string.iw_err_online_otp_error_pin), dialog());
        assertEquals("", pin.pinField.getText().toString());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(otpOf(submit(pin, R.id.action, R.id.pin, PIN)).matches("[a-z0-9]{8}"));
        // a blocked device goes to the unlock screen
        pin = (viewOtpEnterPin) open(services, BANK);
        server.blockDevice(server.getLastDeviceId());
        submit(pin, R.id.action, R.id.pin, PIN);
        assertEquals(text(R.string.iw_err_blocked), dialog());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(modalUnlock.class.getName(), started());
        // a device the service removed is activated again
        services = activated(1);
        server.removeDevice(server.getLastDeviceId());
        tap(services, BANK);
        AppHost.settle();
        assertEquals(text(R.string.iw_err_nodevice), dialog());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(follow(services) instanceof modalActivation);
    }

    @Test
    public void synchronizeFollowsTheNetworkAndThePinMode() throws Exception {
        viewServices services = activated(0);
        network(false);
        menu(services, R.string.sync_command);
        assertEquals(text(R.string.iw_err_network), dialog());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(viewServices.class.getName(), started());
        network(true);
        // the service goes between the synchronize's two steps: a token without PIN tells it too
        pick(services, R.string.sync_command);
        synchronized (IwLibFunctions.class) { // the app's action thread waits until the screen is up
            Robolectric.buildActivity(viewSynchronize.class, AppHost.next()).setup();
        }
        AccountTest.runUntilStarted(2);
        server.stop();
        AppHost.settle();
        assertEquals(text(R.string.iw_err_network), dialog());
        press(AlertDialog.BUTTON_NEUTRAL);
        UiFunctions.tokenManager.setBaseUrl(server.start().getBaseUrl());
        // a token without PIN synchronizes at once
        services = (viewServices) menu(services, R.string.sync_command);
        assertEquals(text(R.string.ok_sync), ShadowToast.getTextOfLatestToast());
        // once the service asks for PINs, the token defines one
        server.setPinMode(1);
        Activity define = menu(services, R.string.sync_command);
        assertTrue(AppHost.screen(define), define instanceof viewSynchronizeDefinePin);
        assertTrue(submit(define, R.id.action, R.id.pin2, PIN, R.id.pin3, PIN) instanceof viewServices);
        assertEquals(0, IwLibFunctions.hasNoPin());
    }

    @Test
    public void invalidKeystoreKeyOffersANewBioKeyOrThePin() throws Exception {
        ShadowFingerprintManager sensor = fingerprintSensor();
        fingerprintAllowed(activated(9));
        viewServices services = (viewServices) registerBioKey(sensor);
        // a finger added on the device voids the keystore key
        java.security.KeyStore keys = java.security.KeyStore.getInstance("AndroidKeyStore");
        keys.load(null);
        keys.deleteEntry("renvozo_biokey");
        String invalid = text(R.string.err_biokey_invalid_signing_key) + ". " + text(R.string.err_biokey_invalid_register_new);
        Activity pin = open(services, BANK);
        assertEquals(invalid, dialog());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, pin.findViewById(R.id.pin_layout).getVisibility());
        assertTrue(otpOf(submit(pin, R.id.action, R.id.pin, PIN)).matches("[a-z0-9]{8}"));
        open(services, BANK);
        assertEquals(invalid, dialog());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(viewRegisterBioKey.class.getName(), started());
    }

    @Test
    public void bioKeyRegistrationNeedsAFingerprintAndTheRightFinger() {
        ShadowFingerprintManager sensor = fingerprintSensor();
        viewServices services = activated(1);
        // before the fingerprint check the button only leads back to the services
        Activity register = AppHost.launch(new Intent(app(), viewRegisterBioKey.class));
        assertTrue(submit(register, R.id.action, R.id.pin, PIN) instanceof viewServices);
        fingerprintAllowed(services);
        register = AppHost.launch(new Intent(app(), viewRegisterBioKey.class));
        submit(register, R.id.action, R.id.pin, PIN);
        sensor.authenticationFails();
        assertEquals(View.VISIBLE, KeyHelper.dialog.findViewById(R.id.text_fingerprint_image_auth_fail).getVisibility());
        assertEquals("null", pref("hasBioKey"));
        sensor.authenticationSucceeds();
        assertTrue(follow(register) instanceof viewServices);
        assertEquals("true", pref("hasBioKey"));
        // a renewal the service refuses drops the key held
        register = AppHost.launch(new Intent(app(), viewRegisterBioKey.class));
        submit(register, R.id.action, R.id.pin, PIN);
        server.blockDevice(server.getLastDeviceId());
        sensor.authenticationSucceeds();
        AppHost.settle();
        assertEquals(text(R.string.iw_err_blocked), dialog());
        assertEquals("false", pref("hasBioKey"));
        assertEquals("", pref("signedBioKey"));
    }

    @Test
    public void servicesScreenAsksForTheBioKeyAServiceRequires() {
        activated(9);
        AppHost.launch(new Intent(app(), viewServices.class).putExtra("notCompliantBiokey", true));
        assertEquals(text(R.string.lbl_warning_must_use_biokey_not_compliant), dialog());
        AppHost.launch(new Intent(app(), viewServices.class).putExtra("missingBiokey", true));
        assertEquals(text(R.string.lbl_register_bio_key_required), dialog());
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(viewRegisterBioKey.class.getName(), started());
    }
}
