package com.renvozo.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TokenClientJobsTest extends StandInTest {
    /** A profile saved by a 0.0.x version (device L42, one service), as the app's data file holds it */
    public static final String LEGACY_DATA = String.join("&&", "0.0.12", "L42", "x", "y", "J1", "K1", "", "0", "0",
            "0", "0", "0", "0", "0", "", "", "", "1", "1", "Bank", "x", "http://logo", "bU:6LC", "0", "0", "0", "", "");

    @Test
    public void activationFollowsThePinModeOfTheService() {
        for (int mode = 0; mode <= 2; mode++) {
            server.setPinMode(mode);
            server.addActivationCode("code" + mode, "1", "2");
            data = "";
            TokenClient c = client();
            assertEquals(0, c.isActivated());
            assertEquals(0, save(c, c.requestActivation("code" + mode)));
            assertEquals(mode, c.getTokenType());
            assertEquals(0, save(c, c.activateDevice("code" + mode, mode == 0 ? "" : PIN, "Pixel / GOOGLE")));
            assertEquals(1, c.consumePendingStatus());
            c = client();
            assertEquals(1, c.isActivated());
            // hasNoPin, and no PIN screen before an offline OTP of a PIN-less token
            assertEquals(mode == 0 ? 1 : 0, c.getUpgradeFlag());
            assertEquals(mode == 0 ? 0 : 1, c.prepareOtp(0));
            assertEquals(2, c.getServiceCount());
            assertEquals("Bank & Co", c.getServiceName(0));
            assertEquals("2", c.getSessionId(1));
            assertEquals(server.getBaseUrl() + "/logo/2.png", c.getServiceIconUrl(1));
            assertEquals(1, c.getOnlineOTPFlag(0));
            assertEquals(0, c.mustUpgradeVersion());
        }
    }

    @Test
    public void onlineOtpHasTheFormatTheServiceAsksAndSurvivesAPinChange() {
        TokenClient c = activate("11112222", PIN);
        assertEquals(0, save(c, c.requestOtp(0)));
        assertEquals(1, c.getTokenType());
        assertEquals(0, save(c, c.computeOtp(0, PIN, 0)));
        String otp = c.getOtp();
        assertTrue(otp, otp.matches("[a-z0-9]{8}"));
        assertTrue(onlineOtp(c, 1, PIN).matches("[0-9]{8}"));
        String key = serviceKey(c, PIN);

        // action 7 then 70: changePassword(new PIN, current PIN)
        assertEquals(0, save(c, c.requestPasswordChange()));
        assertEquals(0, save(c, c.changePassword("1357", PIN)));
        c = client();
        assertEquals(key, serviceKey(c, "1357"));
        assertNotEquals(otp, onlineOtp(c, 0, "1357"));
    }

    /** The key of the first service, unwrapped with the PIN as computeOtp does for a positive challenge */
    static String serviceKey(TokenClient c, String pin) {
        return CodeUtil.encryptString(c.token.getExtra(c.token.serviceIds[0]), c.signData(pin));
    }

    @Test
    public void offlineOtpRollsTheKeysOfTheSavedProfile() {
        TokenClient c = activate("11112222", PIN);
        assertEquals(1, c.prepareOtp(0));
        String before = c.getData();
        String otp = c.computeResponse(PIN);
        save(c, 0);
        assertTrue(otp, otp.matches("[a-z0-9]{6}"));
        assertNotEquals(before, data);

        c = client();
        c.prepareOtp(0);
        assertNotEquals(otp, c.computeResponse(PIN));
    }

    @Test
    public void profileIsSavedAndReloadedWhole() {
        activate("11112222", PIN);
        TokenClient c = new TokenClient();
        assertEquals(0, c.loadData(data));
        assertEquals(0, c.needsSave());
        assertEquals(data, c.getData());
        assertTrue(data.startsWith("0.2.11&&"));
        assertEquals(3, c.loadData(""));
    }

    @Test
    public void legacyDataLoadsAsPendingUntilUpgraded() {
        data = LEGACY_DATA;
        String legacy = data;
        TokenClient c = client();
        assertEquals(1, c.isPending());
        assertEquals(14, c.requestSynchro());
        assertEquals(14, c.checkPush());
        assertEquals(0, save(c, c.requestUpgrade()));
        assertEquals(legacy, data);
        assertEquals(0, save(c, c.upgradeDevice(PIN, "356938035643809")));
        assertEquals(0, c.isPending());
        assertTrue(data.startsWith("0.2.11&&L42&&"));

        c = client();
        assertEquals(0, c.isPending());
        assertTrue(onlineOtp(c, 0, PIN).matches("[a-z0-9]{8}"));
    }

    @Test
    public void addServiceAndSynchronizeRenewTheList() {
        server.addServiceCode("77", "3");
        TokenClient c = activate("11112222", PIN);
        assertEquals(2, save(c, c.requestAddService("78")));
        assertEquals(0, save(c, c.requestAddService("77")));
        assertEquals(0, save(c, c.confirmAddService("77", PIN)));
        assertEquals(1, c.consumePendingStatus());
        c = client();
        assertEquals(3, c.getServiceCount());
        assertEquals("Shop", c.getServiceName(2));
        assertEquals(1, c.prepareOtp(2));

        assertEquals(0, save(c, c.requestSynchro()));
        assertEquals(1, c.getTokenType());
        assertEquals(0, save(c, c.confirmSynchro(PIN)));
        assertEquals(3, client().getServiceCount());
    }

    @Test
    public void activationCodeForAnotherDevice() {
        TokenClient c = activate("11112222", PIN);
        assertEquals(0, save(c, c.requestActivateTokenBank()));
        assertEquals(0, save(c, c.activateTokenBank(PIN)));
        String code = c.getChallenge();

        data = "";
        TokenClient other = activate(code, PIN);
        assertEquals(2, other.getServiceCount());
    }

    @Test
    public void pushRequestsAreDeliveredAndAnswered() {
        TokenClient c = activate("11112222", PIN);
        String id = server.getLastDeviceId();
        assertEquals(0, save(c, c.requestPushRegistration()));
        assertEquals(0, save(c, c.registerPush("fcm-token-1")));
        assertEquals("fcm-token-1", server.getPushId(id));

        server.queuePush(id, "TX1", "authenticate", "2", "Pay 10 EUR");
        server.queuePush(id, "TX2", "activate", "1", "");
        assertEquals(0, save(c, c.checkPush()));
        assertEquals("authenticate", c.getPushAction());
        assertEquals("TX1", c.getPushAlias());
        assertEquals(1, c.getPushServiceIndex());
        assertEquals("Pay 10 EUR", c.getPushContext());
        assertEquals(0, save(c, c.requestPushOtp("TX1")));
        assertEquals(0, save(c, c.answerPushOtp("TX1", PIN, true, 0)));
        assertEquals("OK", server.getPushAnswer("TX1"));

        assertEquals(0, save(c, c.checkPush()));
        assertEquals("activate", c.getPushAction());
        assertEquals(0, save(c, c.requestPushActivateCa("TX2")));
        assertEquals(0, save(c, c.answerPushActivateCA("TX2", PIN, false)));
        assertEquals("NOK", server.getPushAnswer("TX2"));

        assertEquals(0, save(c, c.checkPush()));
        assertEquals("", c.getPushAction());
    }

    @Test
    public void bioKeyServesTheOnlineOtp() {
        TokenClient c = activate("11112222", PIN);
        server.setPinMode(8);
        assertEquals(0, save(c, c.requestOtp(0)));
        assertEquals(8, c.getTokenType());
        assertEquals(26, save(c, c.computeOtp(0, "BIOKEY", 1)));

        assertEquals(0, save(c, c.startBiokeySetup()));
        assertEquals(0, save(c, c.confirmBiokeySetup("ABCDEFGHIJKLMNOPQRSTUVWXYZ", PIN)));
        assertEquals(0, save(c, c.requestOtp(0)));
        assertEquals(0, save(c, c.computeOtp(0, "ABCDEFGHIJKLMNOPQRSTUVWXYZ", 1)));
        assertTrue(c.getOtp().matches("[a-z0-9]{8}"));
    }
}
