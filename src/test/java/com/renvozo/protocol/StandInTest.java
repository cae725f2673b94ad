package com.renvozo.protocol;

import static org.junit.Assert.assertEquals;

import com.renvozo.standin.AuthServer;
import org.junit.After;
import org.junit.Before;

/**
 * Runs TokenClient as IwLibFunctions does (init, each call followed by saveInternalData, the data
 * file reloaded at each start) against the stand-in service on 127.0.0.1.
 */
abstract class StandInTest {
    static final String PIN = "2580";

    AuthServer server;
    // the app's data file
    String data = "";

    @Before
    public void startServer() throws Exception {
        server = new AuthServer(2).start();
        server.addService("1", "Bank & Co");
        server.addService("2", "Mail").otpFormat = "8C";
        server.addService("3", "Shop");
        server.addActivationCode("11112222", "1", "2");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** IwLibFunctions.init */
    TokenClient client() {
        TokenClient c = new TokenClient();
        c.setDeviceIdentity("356938035643809", "_");
        c.setBaseUrl(server.getBaseUrl());
        c.setUserAgent("Android_auth-4.3.0");
        c.setTimeout(60000);
        c.setPushType("firebase");
        c.loadData(data);
        return c;
    }

    /** IwLibFunctions.saveInternalData after a call that gave res */
    long save(TokenClient c, long res) {
        if (c.needsSave() > 0) {
            data = c.getData();
        }
        return res;
    }

    /** Actions 1 and 10 with the server's PIN mode; returns the client of the next start */
    TokenClient activate(String code, String pin) {
        TokenClient c = client();
        assertEquals(0, save(c, c.requestActivation(code)));
        assertEquals(0, save(c, c.activateDevice(code, pin, "Pixel / GOOGLE")));
        return client();
    }

    /** Actions 8 and 80 */
    String onlineOtp(TokenClient c, int rank, String pin) {
        assertEquals(0, save(c, c.requestOtp(rank)));
        assertEquals(0, save(c, c.computeOtp(rank, pin, 0)));
        return c.getOtp();
    }
}
