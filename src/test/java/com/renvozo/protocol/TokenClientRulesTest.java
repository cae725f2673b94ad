package com.renvozo.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TokenClientRulesTest extends StandInTest {

    @Test
    public void parseStatusMapsEachErr() {
        TokenClient c = client();
        String[] errs = {"NOK:CODE", "NOK:SN", "NOK:ACCESS", "NOK:STATE", "NOK:NOCA", "NOK:NOSRV", "NOK:FORBIDDEN",
                "NOK:PINREUSED", "NOK:PINREFUSED", "NOK:TIMEOUT", "NOK:URL", "NOK:SYNCHROFAILED", "NOK:MAXNBTOOLS",
                "NOK:BIOKEY", "NOK:OTHER", "", "KO"};
        long[] codes = {2, 3, 4, 8, 10, 11, 14, 12, 15, 16, 17, 13, 25, 26, 999, 1, 1};
        for (int i = 0; i < errs.length; i++) {
            assertEquals(errs[i], codes[i], c.parseStatus(errs[i]));
        }
        assertEquals(0, c.getBlockedFlag());
        assertEquals(7, c.parseStatus("NOK:BLOCKED"));
        assertEquals(1, c.getBlockedFlag());
        assertEquals(999, c.parseStatus("NOK:NOPUSH"));
        assertEquals(0, c.getBlockedFlag());
        assertEquals(7, c.parseStatus("OK:BLOCKED"));
        assertEquals(1, c.getBlockedFlag());
        assertEquals(5, c.parseStatus("NOK:VERSION"));
        assertEquals(1, c.getUpgradeFlag());
    }

    @Test
    public void pinRules() {
        TokenClient c = client();
        c.tokenType = 0;
        assertTrue(CodeUtil.isValidPin(c, ""));
        assertTrue(CodeUtil.isValidPin(c, "1112"));
        assertTrue(CodeUtil.isValidPin(c, "123456"));
        for (String pin : new String[]{"111", "1111", "1234567", "12a4", "12 4"}) {
            assertFalse(pin, CodeUtil.isValidPin(c, pin));
        }
        c.tokenType = 1;
        assertFalse(CodeUtil.isValidPin(c, ""));

        assertEquals(0, save(c, c.requestActivation("11112222")));
        assertEquals(15, save(c, c.activateDevice("11112222", "0000", "Pixel / GOOGLE")));
        assertEquals(0, save(c, c.activateDevice("11112222", PIN, "Pixel / GOOGLE")));
        assertEquals(0, save(c, c.requestPasswordChange()));
        assertEquals(15, save(c, c.changePassword("99", PIN)));
        assertEquals(12, save(c, c.changePassword(PIN, PIN)));
    }

    @Test
    public void codesAreCheckedAndUsedOnce() {
        TokenClient c = client();
        assertEquals(2, save(c, c.requestActivation("999")));
        c = activate("11112222", PIN);
        assertEquals(14, save(c, c.requestActivation("11112222")));
        data = "";
        c = client();
        assertEquals(2, save(c, c.requestActivation("11112222")));
    }

    @Test
    public void finalizeNeedsTheSetupOfItsMode() {
        TokenClient c = activate("11112222", PIN);
        assertEquals(0, save(c, c.requestSynchro()));
        assertEquals(19, save(c, c.activateTokenBank(PIN)));
        assertEquals(19, save(c, c.computeOtp(0, PIN, 0)));
        assertEquals(0, save(c, c.confirmSynchro(PIN)));
    }

    @Test
    public void blockedDeviceWaitsForAnUnlockCode() {
        server.addUnlockCode("4444");
        TokenClient c = activate("11112222", PIN);
        server.blockDevice(server.getLastDeviceId());
        assertEquals(7, save(c, c.checkPush()));
        c = client();
        assertEquals(1, c.getBlockedFlag());
        assertEquals(14, save(c, c.requestSynchro()));
        assertEquals(14, save(c, c.requestOtp(0)));
        assertEquals(2, save(c, c.requestReset("4445")));
        assertEquals(0, save(c, c.requestReset("4444")));
        assertEquals(2, c.getTokenType());
        assertEquals(0, save(c, c.confirmReset("4444", "1357")));
        assertEquals(0, c.getBlockedFlag());
        assertFalse(server.isBlocked(server.getLastDeviceId()));
        assertTrue(onlineOtp(client(), 0, "1357").matches("[a-z0-9]{8}"));
    }

    @Test
    public void warningsOfAFirstPushCheckAreTaken() {
        TokenClient c = activate("11112222", PIN);
        c.transport = (url, timeout) -> new HttpUrlFetcher().fetch(url, timeout).replace("</response>", "<warning><code>W1</code></warning></response>");
        assertEquals(0, save(c, c.checkPush()));
    }

    @Test
    public void unknownDeviceWipesTheProfile() {
        TokenClient c = activate("11112222", PIN);
        server.removeDevice(server.getLastDeviceId());
        assertEquals(9, save(c, c.checkPush()));
        assertEquals(0, c.isActivated());
        assertEquals(3, client().loadData(data));
    }

    @Test
    public void newerVersionIsRequired() {
        TokenClient c = activate("11112222", PIN);
        server.requireVersion("5.0", "http://store.example/app");
        assertEquals(5, save(c, c.requestSynchro()));
        c = client();
        assertEquals(1, c.mustUpgradeVersion());
        assertEquals("http://store.example/app", c.getMessage());
    }
}
