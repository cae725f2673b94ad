package com.renvozo.standin;

import com.renvozo.protocol.BuildInfo;
import com.renvozo.protocol.CodeUtil;
import com.renvozo.protocol.crypto.TextCipher;
import com.renvozo.protocol.crypto.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Stand-in for the authentication web service (a sign-in service, not rebuilt): a small HTTP server
 * on 127.0.0.1, port chosen at start, that answers the client's ActionSetup / ActionFinalize calls
 * at Build-WebService with XML built from the request and the state below, serves each service's
 * logo (/logo/ID.png) and its QR-code OTP page (/qr/ID?otp=OTP: OK when the OTP fits the service's
 * online format, else KO). It checks no PIN and no R0-R2 hash. Its state lives in memory and is set
 * through the methods below: codes, services and the PIN mode it asks for, blocked devices, devices
 * that must synchronize, queued pushes. Point the client at getBaseUrl() (system property renvozo.server).
 */
public final class AuthServer {
    /** A service: numeric id, name, online-OTP flag, QR page, offline descriptor, online format */
    public static final class Service {
        public final String id;
        public final String name;
        public boolean onlineOtp = true;
        public boolean qrPage = false;
        public String secure = "bU:6LC";
        public String otpFormat = "8LC";

        Service(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static final class Device {
        final String id;
        final String kfact;
        boolean pinless;
        boolean blocked;
        boolean needSync;
        String pushId = "";
        String biokey;
        final List<String> services = new ArrayList<String>();
        final Map<String, String> msKeys = new HashMap<String, String>();
        final Map<String, String> serviceKeys = new HashMap<String, String>();

        Device(String id, String kfact) {
            this.id = id;
            this.kfact = kfact;
        }
    }

    private final String secret = CodeUtil.generateRandomKey(null);
    private final Map<String, Service> services = new LinkedHashMap<String, Service>();
    private final Map<String, String[]> activationCodes = new HashMap<String, String[]>();
    private final Map<String, String> serviceCodes = new HashMap<String, String>();
    private final List<String> unlockCodes = new ArrayList<String>();
    private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    // queued pushes: {deviceId, alias, action, serviceId, context}, oldest first
    private final List<String[]> pushes = new ArrayList<String[]>();
    private final Map<String, String> pushAnswers = new HashMap<String, String>();
    private int pinMode;
    private final Map<String, Integer> pinModes = new HashMap<String, Integer>();
    private String requiredVersion;
    private String requiredVersionUrl;
    private String lastDevice;
    private long challenges;
    private HttpServer http;

    /** pinMode: 0 no PIN, 1 enter PIN, 2 define PIN, 8 / 9 bio key (for OTPs) */
    public AuthServer(int pinMode) {
        this.pinMode = pinMode;
    }

    public synchronized AuthServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        http.stop(0);
    }

    public synchronized String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void setPinMode(int pinMode) {
        this.pinMode = pinMode;
    }

    /** The PIN mode asked in this mode (e.g. reset, addService), whatever the device */
    public synchronized void setPinMode(String mode, int pinMode) {
        pinModes.put(mode, pinMode);
    }

    public synchronized Service addService(String id, String name) {
        Service s = new Service(id, name);
        services.put(id, s);
        return s;
    }

    /** An activation code that gives the listed services */
    public synchronized void addActivationCode(String code, String... serviceIds) {
        activationCodes.put(code, serviceIds);
    }

    /** A code that adds one service (mode addService) */
    public synchronized void addServiceCode(String code, String serviceId) {
        serviceCodes.put(code, serviceId);
    }

    /** A code that unblocks a device or resets its PIN (mode reset) */
    public synchronized void addUnlockCode(String code) {
        unlockCodes.add(code);
    }

    /** Calls that send a version older than this one get NOK:VERSION with this version and url */
    public synchronized void requireVersion(String appVersion, String url) {
        requiredVersion = appVersion;
        requiredVersionUrl = url;
    }

    public synchronized String getLastDeviceId() {
        return lastDevice;
    }

    /** Forgets a device: its next call gets NOK:NODEVICE */
    public synchronized void removeDevice(String deviceId) {
        devices.remove(deviceId);
    }

    public synchronized void blockDevice(String deviceId) {
        devices.get(deviceId).blocked = true;
    }

    /** Setup replies to the device say it must synchronize, until its next synchro */
    public synchronized void requireSync(String deviceId) {
        devices.get(deviceId).needSync = true;
    }

    public synchronized boolean isBlocked(String deviceId) {
        return devices.get(deviceId).blocked;
    }

    public synchronized String getPushId(String deviceId) {
        return devices.get(deviceId).pushId;
    }

    /** action: authenticate or activate; checkPush delivers the oldest unanswered one */
    public synchronized void queuePush(String deviceId, String alias, String action, String serviceId, String context) {
        pushes.add(new String[]{deviceId, alias, action, serviceId, context});
    }

    /** OK or NOK as answered through pushOtp / pushActivateCa, null before */
    public synchronized String getPushAnswer(String alias) {
        return pushAnswers.get(alias);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body;
        String type = "text/xml";
        if (path.startsWith("/logo/")) {
            body = logo(path.substring(6));
            type = "image/png";
        } else if (path.startsWith("/qr/")) {
            Service s = services.get(path.substring(4));
            String otp = q.containsKey("otp") ? q.get("otp") : "";
            boolean ok = s != null && otp.matches("8C".equals(s.otpFormat) ? "[0-9]{8}" : "[a-z0-9]{8}");
            body = (ok ? "OK" : "KO").getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else if (path.equals(BuildInfo.getWebService())) {
            body = ("<?xml version=\"1.0\"?><response>" + answer(q) + "</response>").getBytes(StandardCharsets.UTF_8);
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private String answer(Map<String, String> q) {
        boolean setup = "ActionSetup".equals(q.get("action"));
        String mode = get(q, "mode");
        StringBuilder sb = new StringBuilder();
        String version = get(q, "version");
        version = version.substring(version.indexOf('-') + 1).split("/")[0];
        if (requiredVersion != null && !version.isEmpty() && compareVersions(requiredVersion, version) > 0) {
            return x(x(x(sb, "err", "NOK:VERSION"), "newversion", requiredVersion), "newversionurl", requiredVersionUrl).toString();
        }
        Device d = devices.get(get(q, "id"));
        String code = get(q, "code");
        if (mode.equals("activate")) {
            if (!activationCodes.containsKey(code)) {
                return x(sb, "err", "NOK:CODE").toString();
            }
            if (setup) {
                d = new Device("", Crypto.hashToString(secret + ":" + code));
            } else {
                d = new Device("dev" + (devices.size() + 1), Crypto.hashToString(secret + ":" + code));
                d.pinless = pinModeFor(mode, null) == 0;
                for (String sid : activationCodes.remove(code)) {
                    d.services.add(sid);
                }
                devices.put(d.id, d);
                lastDevice = d.id;
                x(sb, "id", d.id);
            }
        } else if (d == null && mode.equals("upgrade") && get(q, "id").length() > 0) {
            // a device of the legacy data, activated before this service's memory
            d = new Device(get(q, "id"), CodeUtil.generateRandomKey(null));
            d.services.addAll(services.keySet());
            devices.put(d.id, d);
        } else if (d == null) {
            return x(sb, "err", "NOK:NODEVICE").toString();
        } else if (d.blocked && !mode.equals("reset")) {
            return x(sb, "err", "NOK:BLOCKED").toString();
        }
        String err = setup ? setup(q, mode, d, sb) : finish(q, mode, d, sb);
        return x(new StringBuilder(), "err", err).append(err.equals("OK") ? sb : "").toString();
    }

    private String setup(Map<String, String> q, String mode, Device d, StringBuilder sb) {
        if (mode.equals("reset") && !unlockCodes.contains(get(q, "code"))
                || mode.equals("addService") && !serviceCodes.containsKey(get(q, "code"))) {
            return "NOK:CODE";
        }
        if (mode.equals("otp") && !d.services.contains(get(q, "sid"))) {
            return "NOK:NOSRV";
        }
        if ((mode.equals("pushOtp") || mode.equals("pushActivateCa")) && findPush(d, get(q, "alias")) == null) {
            return "NOK:TIMEOUT";
        }
        x(sb, "challenge", CodeUtil.generateRandomKey(null));
        x(sb, "pinmode", "" + pinModeFor(mode, d));
        if (d.needSync) {
            x(sb, "needsync", "1");
        }
        x(sb, "Kfact", d.kfact);
        x(sb, "Kiw", TextCipher.encrypt(CodeUtil.generateRandomKey(null), d.kfact));
        return "OK";
    }

    private String finish(Map<String, String> q, String mode, Device d, StringBuilder sb) {
        boolean keys = false;
        boolean list = false;
        if (mode.equals("activate") || mode.equals("upgrade") || mode.equals("synchro") || mode.equals("password")) {
            keys = true;
            list = !mode.equals("password");
            if (q.containsKey("Kma") && !mode.equals("activate")) {
                d.pinless = false;
            }
            d.needSync &= !mode.equals("synchro");
        } else if (mode.equals("reset")) {
            if (!unlockCodes.remove(get(q, "code"))) {
                return "NOK:CODE";
            }
            d.blocked = false;
            d.msKeys.clear();
            keys = list = true;
        } else if (mode.equals("addService")) {
            String sid = serviceCodes.remove(get(q, "code"));
            if (sid == null) {
                return "NOK:CODE";
            }
            if (!d.services.contains(sid)) {
                d.services.add(sid);
            }
            if (q.containsKey("Kma")) {
                d.pinless = false;
            }
            list = true;
        } else if (mode.equals("otp")) {
            String sid = get(q, "sid");
            if (!d.services.contains(sid)) {
                return "NOK:NOSRV";
            }
            if (get(q, "keytype").equals("1") && d.biokey == null) {
                return "NOK:BIOKEY";
            }
            x(x(sb, "format", services.get(sid).otpFormat), "defi", d.serviceKeys.containsKey(sid) ? "" + ++challenges : "0");
        } else if (mode.equals("pushOtp") || mode.equals("pushActivateCa")) {
            String[] push = findPush(d, get(q, "alias"));
            if (push == null) {
                return "NOK:TIMEOUT";
            }
            if (mode.equals("pushOtp") && get(q, "keytype").equals("1") && d.biokey == null) {
                return "NOK:BIOKEY";
            }
            pushes.remove(push);
            pushAnswers.put(push[1], get(q, "answer"));
        } else if (mode.equals("checkPush")) {
            for (String[] push : pushes) {
                if (push[0].equals(d.id)) {
                    x(x(x(x(sb, "action", push[2]), "alias", push[1]), "serviceid", push[3]), "context", push[4]);
                    break;
                }
            }
        } else if (mode.equals("pushRegistration")) {
            String push = get(q, "push");
            int at = push.indexOf("\"id\":\"");
            d.pushId = at < 0 ? "" : push.substring(at + 6, push.lastIndexOf('"'));
        } else if (mode.equals("setBiokey")) {
            d.biokey = get(q, "biokey");
        } else if (mode.equals("activateTB")) {
            String newCode = String.valueOf(10000000 + (int) (Math.random() * 90000000));
            activationCodes.put(newCode, d.services.toArray(new String[0]));
            x(sb, "code", newCode);
        } else if (mode.equals("ms")) {
            int n = Integer.parseInt(get(q, "ms_n"));
            for (int i = 0; i < n; i++) {
                String sid = get(q, "ms_id" + i);
                String key = TextCipher.decrypt(get(q, "ms_val" + i), d.msKeys.containsKey(sid) ? d.msKeys.get(sid) : "");
                if (key.isEmpty()) {
                    return "NOK:STATE";
                }
                d.serviceKeys.put(sid, key);
            }
        } else {
            return "NOK:STATE";
        }
        if (keys) {
            // J (the time base) and K stay on a PIN change; K0, K1, H are wrapped with the new PIN
            for (String k : list ? new String[]{"K0", "K1", "H", "J", "K"} : new String[]{"K0", "K1", "H"}) {
                x(sb, k, CodeUtil.generateRandomKey(null));
            }
        }
        if (list) {
            serviceList(d, sb);
        }
        return "OK";
    }

    private void serviceList(Device d, StringBuilder sb) {
        x(x(sb, "s_n", "" + d.services.size()), "Tsync", "" + System.currentTimeMillis() / 1000);
        List<String> fresh = new ArrayList<String>();
        for (String sid : d.services) {
            Service s = services.get(sid);
            x(x(x(sb, "s_id", sid), "s_name", s.name), "s_icon", getBaseUrl() + "/logo/" + sid + ".png");
            x(sb, "s_url", s.qrPage ? getBaseUrl() + "/qr/" + sid + "?otp=" : "");
            x(x(sb, "s_onlineotp", s.onlineOtp ? "1" : "0"), "s_secure", s.secure);
            if (!d.msKeys.containsKey(sid)) {
                fresh.add(sid);
            }
        }
        // a service key for each service the device has none of; the device sends it back in mode ms
        if (!fresh.isEmpty()) {
            x(x(sb, "ms_n", "" + fresh.size()), "challenge", CodeUtil.generateRandomKey(null));
            for (String sid : fresh) {
                d.msKeys.put(sid, CodeUtil.generateRandomKey(null));
                x(x(sb, "ms_id", sid), "ms_key", TextCipher.encrypt(d.msKeys.get(sid), d.kfact));
            }
        }
    }

    private int pinModeFor(String mode, Device d) {
        if (pinModes.containsKey(mode)) {
            return pinModes.get(mode);
        }
        if (mode.equals("activate")) {
            return pinMode > 2 ? 2 : pinMode;
        }
        if (d.pinless) {
            // a PIN-less device defines a PIN at its next synchronization when PINs are asked for
            return pinMode != 0 && mode.equals("synchro") ? 2 : 0;
        }
        if (mode.equals("reset")) {
            return 2;
        }
        return pinMode >= 8 && (mode.equals("otp") || mode.equals("pushOtp")) ? pinMode : 1;
    }

    private String[] findPush(Device d, String alias) {
        for (String[] push : pushes) {
            if (push[0].equals(d.id) && push[1].equals(alias)) {
                return push;
            }
        }
        return null;
    }

    private byte[] logo(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = new Color(Crypto.hashToInt(name) & 0xFFFFFF);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? c.getRGB() : Color.WHITE.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long diff = (i < pa.length ? CodeUtil.parseLongOrZero(pa[i]) : 0) - (i < pb.length ? CodeUtil.parseLongOrZero(pb[i]) : 0);
            if (diff != 0) {
                return diff > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static String get(Map<String, String> q, String name) {
        return q.containsKey(name) ? q.get(name) : "";
    }

    private static StringBuilder x(StringBuilder sb, String tag, String value) {
        String v = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return sb.append('<').append(tag).append('>').append(v).append("</").append(tag).append('>');
    }
}
