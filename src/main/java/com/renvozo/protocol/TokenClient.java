/*
 * Holds one device's token state in a DeviceProfile and drives a two-step exchange with a web
 * service. A request method checks the device state, creates an AuthSession and calls setup with a
 * mode name. The matching confirm or answer method checks that request.mode carries that name,
 * calls finish or finishWithDefaults, and then drops the session. Results are numeric codes.
 * sendRequest fetches and parses the XML replies and collects their warnings, and parseStatus
 * turns status strings into codes. Offline codes go through prepareOtp and then computeResponse,
 * which update the profile and set dirty for needsSave. loadData must run before the methods that
 * read token.
 */
package com.renvozo.protocol;

import com.renvozo.protocol.crypto.TextCipher;
import com.renvozo.protocol.crypto.Crypto;
import java.util.Vector;

/**
 * Client side of the OTP protocol: device activation, OTP generation,
 * push answers and synchronization with the server.
 */
public final class TokenClient {
    // Last OTP computed by computeOtp(), exposed through getOtp()
    public static String otp;

    // set to true to see execution flow
    static boolean debug = false;

    /**
     * Default value of pushType, which registerPush sends as the "type" member of its registration
     * JSON.
     */
    static String platform = "android";

    /**
     * 604800 seconds equals seven days.
     */
    static long offlineValiditySeconds = 604800L;

    // An OTP request for the same service within this number of seconds counts as recent
    static long reuseWindowSeconds = 120L;

    /**
     * Static, so the value written by setClientInfo is shared by every TokenClient instance.
     */
    static String clientInfo = "";

    /**
     * When greater than zero, computeOtp encrypts the service key with signData(pin) before
     * hashing. The version number is also part of the hashed text.
     */
    long keyVersion;
    /**
     * computeOtp accepts only "8LC" (eight base-36 characters) and "8C" (eight digits). Any other
     * value makes it return 999.
     */
    String otpFormat;
    /**
     * Set only through setDeviceIdentity, cut to at most 64 characters, and used as the first part
     * of getDeviceKey.
     */
    String serial;
    String deviceName;
    /**
     * Key that TextCipher uses to encrypt the PIN, the biokey and the signed data before they are
     * placed in request parameters.
     */
    String wrappingKey;
    /**
     * Session opened by a request method. Confirm methods read request.mode without a null check,
     * so a request method must have run first. It is set to null after a finish call, but stays
     * set when setup or a local check fails.
     */
    AuthSession request;
    String pushContext;
    /**
     * A value of 2 makes confirmAddService and confirmSynchro send the PIN and Kma fields
     * encrypted through request.finish instead of using finishWithDefaults.
     */
    long tokenType;
    int pushServiceIndex;
    String macId;
    /**
     * computeOtp sets this to 2 on success, and getOtp returns otp only while bit value 2 is set.
     */
    long resultFlags;

    /**
     * Replaced by loadData. parseStatus swaps in a profile built from an empty string when the
     * server answers NOK:NODEVICE.
     */
    DeviceProfile token = null;

    /**
     * Created by prepareOtp, read by computeResponse and released by clearSession.
     */
    OtpCodeGenerator session = null;

    // Collection of warning codes and arguments sent by the server
    Vector warnings = null;

    /**
     * prepareOtp shifts these values on each call, and isRecentOtp compares the older one with the
     * current time.
     */
    long lastTimestamp = 0L;
    long previousTimestamp = 0L;
    /**
     * Starts at -1, so the first prepareOtp call always counts as a change of service and resets
     * both timestamps.
     */
    long lastIndex = -1L;
    long initCounter = 0L;

    // URL of the web service server
    String baseUrl = "http://127.0.0.1:8080";

    // Web service request timeout
    long timeout = 10000L;

    /**
     * Filled by setUserAgent as the given agent, a slash and the build version.
     */
    String userAgent = "";
    /**
     * consumePendingStatus returns this value and resets it to zero.
     */
    long pendingStatus = 0L;
    String language = "fr";
    String pushAction = "";
    String pushAlias = "";
    String challenge = "";
    /**
     * Added to the time step in computeResponse before it goes into the second MAC.
     */
    int timeOffset = 0;
    /**
     * When true, computeResponse keeps the real drift even for an expired session in mode "U".
     */
    boolean skipTimeCheck = false;
    String pushType = TokenClient.platform;

    /**
     * Reset by loadData and then only appended to, so it grows until the next loadData.
     */
    public String log = "log";

    /**
     * If still null when sendRequest runs, it is replaced by an HttpUrlFetcher. Setting it
     * beforehand swaps in another fetcher.
     */
    public UrlFetcher transport = null;

    private void resetWarnings() {
        // sendRequest adds to warnings without a null check, so the public operations call this
        // first, which also drops the warnings of the previous call.
        warnings = new Vector();
    }

    public static String formatLong(long i) {
        return String.valueOf(i);
    }

    public static boolean isUnavailable() {
        // Always the negation of isSupported.
        return !BuildInfo.isMacEnabled();
    }

    // A request is refused when the device is not activated, is blocked, or its pending state does not match
    private boolean isRequestBlocked(boolean requestPush) {
        // Example: activated, not blocked and not pending with requestPush false gives false ||
        // false || (false != false), so the request is allowed. Upgrade calls pass true, so they
        // are allowed only while a request is pending.
        return isActivated() != 1L
                || token.blocked == 1L
                || requestPush != (isPending() == 1L);
    }

    public static boolean isSupported() {
        return BuildInfo.isMacEnabled();
    }

    public static String getWebService() {
        return BuildInfo.getWebService();
    }

    /** LOG debug string */
    public static void debugLog(String str) {
        // Prints only when the static debug flag is set.
        if (debug) System.out.println(str);
    }

    public static void printLog(String str) {
        System.out.println(str);
    }

    public static void setClientInfo(String clientInfo) {
        TokenClient.clientInfo = clientInfo;
    }

    /**
     * Returns the URL-encoded version of a string: letters and digits are kept,
     * spaces become '+' and every other byte is written as '%' followed by its hex value.
     */
    public static String urlEncode(String s) {
        // getBytes uses the platform default charset, so each byte of a multi-byte character is
        // escaped separately. Negative bytes fail every range test and go to the escaped branch.
        byte[] bytes = s.getBytes();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // A one-byte array lets CodeUtil.toHex and new String work on a single byte.
            byte[] ab = new byte[1];
            ab[0] = b;
            // Only ASCII letters and digits pass through, so characters such as '-', '.' and '_'
            // are also escaped. For example, "a b/" becomes "a+b%" followed by CodeUtil.toHex of
            // the '/' byte.
            if ((b < '0' || b > '9')
                    && (b < 'a' || b > 'z')
                    && (b < 'A' || b > 'Z')
            ) {
                if (b == ' ')
                    sb.append("+");
                else {
                    sb.append("%");
                    sb.append(CodeUtil.toHex(ab));
                }
            } else
                sb.append(new String(ab));
        }
        return sb.toString();
    }

    public static String getBuildVersion() {
        return BuildInfo.getBuildVersion();
    }

    private void appendLog(String tolog) {
        debugLog(tolog);
        // Each entry ends with a newline, after the initial text that loadData sets.
        log += tolog + "\n";
    }

    public final long hasPushRequest() {
        // Returns 1 only when a session is open and AuthSession.isSyncNeeded reports true.
        return (isUnavailable() || BuildInfo.isMacEnabled()) && request != null && request.isSyncNeeded() ? 1L : 0L;
    }

    public final long checkPush() {
        long res = 0L;
        if (BuildInfo.isMacEnabled() || isUnavailable()) {
            resetWarnings();
            // Unactivated and pending devices both get code 14 before any network call.
            if (isActivated() != 1L) {
                res = 14L;
            } else if (isPending() == 1L) {
                res = 14L;
            } else {
                // Opens and closes a "checkPush" session in one call. When setup returns nonzero,
                // the session stays in request.
                request = new AuthSession(this);
                res = request.setup("checkPush", "");
                if (res == 0L) {
                    res = request.finishWithDefaults("", "");
                    request = null;
                    // Only a hint to the collector, which may ignore it.
                    System.gc();
                }
            }
        }
        return res;
    }

    public final long clearSession() {
        // Ends the session of prepareOtp(), if any: an online OTP has none. Session is cleared afterwards
        // and modified is set.
        OtpCodeGenerator current = session;
        // Returns 0 without touching the profile when no prepared session exists.
        if (current == null) {
            return 0L;
        }
        DeviceProfile profile = this.token;
        profile.modeFlag = 0L;
        if (0L == 1L && current.mode != 1L) {
            profile.modeFlag = 1L;
        } else {
            profile.modeFlag = 0L;
        }
        // Because 0L != 1L is true, attemptCount grows by one for each cleared session of mode 1
        // and resets to zero for any other mode.
        if (0L != 1L && current.mode == 1L) {
            profile.attemptCount += 1L;
        } else {
            profile.attemptCount = 0L;
        }
        if (0L == 1L) {
            LongRing history = new LongRing(profile.recentRandomsCsv, 4);
            history.resetHead();
            profile.recentRandomsCsv = history.toCsv();
            profile.accountName = current.savedAccountName;
            profile.secret = current.savedSecret;
            profile.tokenTime = current.savedTokenTime;
            profile.hmacKey = current.savedHmacKey;
        }
        // Setting dirty makes the next needsSave call report the change.
        profile.dirty = 1L;
        session = null;
        System.gc();
        return 0L;
    }

    public final long getResultFlags() {
        return resultFlags;
    }

    public final String getOtp() {
        // Returns null when bit value 2 of resultFlags is not set.
        return (resultFlags & 2L) != 0L ? otp : null;
    }

    public final long startBiokeySetup() {
        resetWarnings();
        long res;
        // Opens the "setBiokey" session that confirmBiokeySetup later checks for.
        if (isRequestBlocked(false)) {
            res = 14L;
        } else {
            request = new AuthSession(this);
            res = request.setup("setBiokey", "");
        }
        return res;
    }

    public final long computeOtp(int serviceIndex, String pin, long keytype) {
        // Stays 14 when the build check fails, the device is refused, the index is out of range,
        // or the service id is no longer found after finish.
        long res = 14L;
        if (BuildInfo.isMacEnabled() || isUnavailable()) {
            resetWarnings();
            // The mode must be "otp", which only requestOtp sets. Otherwise the result is 19.
            if (!request.mode.equals("otp")) {
                res = 19L;
            } else if (!isRequestBlocked(false) && serviceIndex >= 0 && serviceIndex < token.serviceCount) {
                String sid = token.serviceIds[serviceIndex];
                // sid and keytype go to the server with the PIN. A nonzero status is returned
                // unchanged and no OTP is computed.
                long status = request.finishWithDefaults(pin, "&sid=" + sid + "&keytype=" + keytype);
                request = null;
                System.gc();
                if (status != 0L) {
                    res = status;
                } else {
                    // The service is looked up again by id after finish before its extra key is
                    // read.
                    int found = token.indexOfService(sid);
                    if (found >= 0) {
                        String serviceKey = token.getExtra(token.serviceIds[found]);
                        String key = keyVersion > 0L ? CodeUtil.encryptString(serviceKey, signData(pin)) : serviceKey;
                        // Hashed text is profile token, key version and key joined by colons. For
                        // example, token "T", version 0 and key "K" give "T:0:K".
                        String input = token.token + ":" + keyVersion + ":" + key;
                        long hash = CodeUtil.hashToId(input);
                        if ("8LC".equals(otpFormat)) {
                            otp = OtpCodeGenerator.encodeBase36(hash, 8);
                        } else {
                            if (!"8C".equals(otpFormat)) {
                                // Returns 999 before resultFlags or otp are written, so getOtp
                                // reflects the previous result.
                                return 999L;
                            }
                            // The mask keeps the low 23 bits. The largest value is 8388607, which
                            // has seven digits, before padZeros is applied with width 8.
                            otp = OtpCodeGenerator.padZeros(0x7fffffL & hash, 8);
                        }
                        resultFlags = 2L;
                        res = 0L;
                    }
                }
            }
        }
        return res;
    }

    public final long answerPushActivateCA(String alias, String pin, boolean yes) {
        long res;
        // Gives 0 without any exchange unless the build check passes.
        if (!isUnavailable() && !BuildInfo.isMacEnabled()) {
            res = 0L;
        } else {
            resetWarnings();
            // The session must come from requestPushActivateCa. Otherwise the result is 19.
            if (!request.mode.equals("pushActivateCa")) {
                res = 19L;
            } else if (isRequestBlocked(false)) {
                res = 14L;
            } else {
                // The boolean choice is sent as "OK" or "NOK" together with the URL-encoded alias.
                String answer = yes ? "OK" : "NOK";
                res = request.finishWithDefaults(pin, "&alias=" + urlEncode(alias) + "&answer=" + answer);
                request = null;
                System.gc();
            }
        }
        return res;
    }

    public final long answerPushOtp(String alias, String pin, boolean confirm, long keytype) {
        long res;
        if (!isUnavailable() && !BuildInfo.isMacEnabled()) {
            res = 0L;
        } else {
            resetWarnings();
            // The session must come from requestPushOtp, and keytype is sent with the answer.
            if (!request.mode.equals("pushOtp")) {
                res = 19L;
            } else if (isRequestBlocked(false)) {
                res = 14L;
            } else {
                String answer = confirm ? "OK" : "NOK";
                res = request.finishWithDefaults(pin, "&alias=" + urlEncode(alias) + "&answer=" + answer + "&keytype=" + keytype);
                request = null;
                System.gc();
            }
        }
        return res;
    }

    /** Call the web service and collect the warnings of its answer */
    final XmlNode sendRequest(String path, String action, String params) {
        // token.server takes precedence when it is non-empty; otherwise baseUrl is used. The
        // path is appended in both cases.
        String full = (token.server.length() > 0 ? token.server : this.baseUrl) + path;
        // With debug on, the full query is printed, including any encrypted PIN and Kma values.
        debugLog(full + "?action=" + action + params);

        // The fetcher is created lazily on the first call and reused after that.
        if (transport == null) {
            transport = new HttpUrlFetcher();
        }

        // Action comes first in the query, so each params string starts with '&', as every caller
        // builds it.
        String xml = transport.fetch(full + "?action=" + action + params, timeout);
        XmlNode root;
        // A null fetch result gives a null root and collects no warnings.
        if (xml == null) {
            debugLog("WebServiceCall returns null");
            root = null;
        } else {
            debugLog(xml);
            root = XmlNode.parse(xml);
        }

        if (root != null) {
            XmlNode[] warningNodes = root.getChildren("warning");
            for (int i = 0; i < warningNodes.length; i++) {
                XmlNode warningNode = warningNodes[i];
                // Each warning becomes a NamedList made from its code, with its arg values added
                // in document order.
                NamedList warning = new NamedList(warningNode.getChildValue("code"));
                XmlNode[] args = warningNode.getChildren("arg");
                for (int j = 0; j < args.length; j++) {
                    warning.addEntry(args[j].getValue());
                }
                warnings.addElement(warning);
            }
        }
        return root;
    }

    public final String getSessionId(int index) {
        // Returns "0" for an index outside the service list.
        return index >= 0 && index < token.serviceCount ? token.serviceIds[index] : "0";
    }

    public final String signData(String pin) {
        // Hashes the PIN joined by ';' to getDeviceKey. A new deviceLabel, serial or device name
        // therefore changes the result for the same PIN.
        return Crypto.hash(pin + ";" + getDeviceKey());
    }

    public final void setDeviceIdentity(String serial, String deviceName) {
        // Strings longer than 64 characters are cut to their first 64. A null argument throws on
        // length().
        serial = (serial.length() > 64) ? serial.substring(0, 64) : serial;
        deviceName = (deviceName.length() > 64) ? deviceName.substring(0, 64) : deviceName;
        this.serial = serial;
        this.deviceName = deviceName;

        // The MAC id is cleared whenever the identity changes.
        this.macId = "";
    }

    public final long confirmAddService(String code, String PIN) {
        resetWarnings();
        long res;
        // The session must come from requestAddService. Otherwise the result is 19.
        if (!request.mode.equals("addService")) {
            res = 19L;
        } else if (isRequestBlocked(false)) {
            res = 14L;
        } else {
            if (tokenType == 2L) {
                if (!CodeUtil.isValidPin(this, PIN)) {
                    // Returning 15 here skips the reset of request, so the same session stays open
                    // for another attempt.
                    return 15L;
                }
                // For tokenType 2, the PIN and its signed hash are sent encrypted under
                // wrappingKey, and the PIN and signature are also handed to finish.
                String signedData = signData(PIN);
                String encPin = TextCipher.encryptPin(PIN, wrappingKey);
                String encSignedData = TextCipher.encryptKey(signedData, wrappingKey);
                res = request.finish("", "&code=" + urlEncode(code) + "&Kma=" + urlEncode(encSignedData) + "&pin=" + urlEncode(encPin), null, PIN, signedData);
            } else {
                res = request.finishWithDefaults(PIN, "&code=" + urlEncode(code));
            }
            request = null;
            System.gc();
        }
        return res;
    }

    public final long activateDevice(String activationCode, String PIN, String deviceName) {
        resetWarnings();
        long res;
        if (!request.mode.equals("activate")) {
            res = 19L;
        } else if (isActivated() == 1L) {
            // An already activated device gets 14. A PIN that CodeUtil.isValidPin rejects gets 15,
            // and the session then stays open.
            res = 14L;
        } else if (!CodeUtil.isValidPin(this, PIN)) {
            res = 15L;
        } else {
            // generate the token label
            token.deviceLabel = CodeUtil.generateRandomKey(null);

            String signedData = signData(PIN);

            String encPin = TextCipher.encryptPin(PIN, wrappingKey);
            String encSignedData = TextCipher.encryptKey(signedData, wrappingKey);

            // Serial, activation code, encrypted signature, encrypted PIN and name are sent in one
            // query. An empty first argument is passed, with the PIN and signature in the fourth
            // and fifth places.
            res = request.finish("", "&serial=" + urlEncode(getDeviceKey()) +
                    "&code=" + urlEncode(activationCode) +
                    "&Kma=" + urlEncode(encSignedData) +
                    "&pin=" + urlEncode(encPin) +
                    "&name=" + urlEncode(deviceName),
                    null, PIN, signedData);
            request = null;
            System.gc();
        }
        return res;
    }

    public final String getServiceName(int index) {
        // Returns an empty string for an index outside the service list.
        return index >= 0 && index < token.serviceCount ? token.serviceNames[index] : "";
    }

    public final void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public final void setUserAgent(String agent) {
        // For example, agent "App" gives "App/" followed by the build version.
        userAgent = agent + "/" + BuildInfo.getBuildVersion();
    }

    public final long confirmReset(String code, String PIN) {
        // Stays 14 when the device is not activated or a request is pending.
        long res = 14L;
        resetWarnings();
        if (!request.mode.equals("reset")) {
            res = 19L;
        } else if (isActivated() == 1L && isPending() != 1L) {
            // A rejected PIN returns 15 and leaves the reset session open.
            if (!CodeUtil.isValidPin(this, PIN)) {
                res = 15L;
            } else {
                String signedData = signData(PIN);

                String encPin = TextCipher.encryptPin(PIN, wrappingKey);
                String encSignedData = TextCipher.encryptKey(signedData, wrappingKey);

                res = request.finish("", "&code=" + urlEncode(code) + "&Kma=" + urlEncode(encSignedData) + "&pin=" + urlEncode(encPin), null, PIN, signedData);
                request = null;
                System.gc();
            }
        }
        return res;
    }

    public final String getServiceDescription(int index) {
        return index >= 0 && index < token.serviceCount ? token.serviceUrls[index] : "";
    }

    public final void setPushType(String type) {
        pushType = type;
    }

    public final long upgradeDevice(String PIN, String deviceName) {
        resetWarnings();
        long res;
        // The session must come from requestUpgrade, and isRequestBlocked(true) requires a pending
        // request.
        if (!request.mode.equals("upgrade")) {
            res = 19L;
        } else if (isRequestBlocked(true)) {
            res = 14L;
        } else {
            // generate the token label
            token.deviceLabel = CodeUtil.generateRandomKey(null);

            String signedData = signData(PIN);

            String encPin = TextCipher.encryptPin(PIN, wrappingKey);
            String encSignedData = TextCipher.encryptKey(signedData, wrappingKey);

            // Unlike the other finish calls, the PIN goes in the first argument, the device name
            // in the third, and the last two are null.
            res = request.finish(PIN, "&serial=" + urlEncode(getDeviceKey()) + "&Kma=" + urlEncode(encSignedData) + "&pin=" + urlEncode(encPin), deviceName, null, null);
            request = null;
            System.gc();
        }
        return res;
    }

    public final String getDeviceKey() {
        // For example, serial "S", device name "N" and label "L" give "S/N/L".
        return serial + "/" + deviceName + "/" + token.deviceLabel;
    }

    public final String getServiceIconUrl(int index) {
        return index >= 0 && index < token.serviceCount ? token.serviceIcons[index] : "";
    }

    public final long getOnlineOTPFlag(int index) {
        // Returns 0 for an index outside the service list.
        return index >= 0 && index < token.serviceCount ? token.serviceOnlineOtps[index] : 0L;
    }

    // Change PIN code
    public final long changePassword(String PIN, String newPIN) {
        resetWarnings();
        long res;
        // The session must come from requestPasswordChange. Checks run in order: mode 19, state
        // 14, PIN 15, unchanged PIN 12.
        if (!request.mode.equals("password")) {
            res = 19L;
        } else if (isRequestBlocked(false)) {
            res = 14L;
        } else if (!CodeUtil.isValidPin(this, PIN)) {
            res = 15L;
        } else if (newPIN.equals(PIN)) {
            // Code 12 is also what parseStatus returns for NOK:PINREUSED.
            res = 12L;
        } else {
            String signedData = signData(PIN);
            String encPin = TextCipher.encryptPin(PIN, wrappingKey);
            String encSignedData = TextCipher.encryptKey(signedData, wrappingKey);
            // The new PIN goes first to finish. The current PIN proves identity through the
            // encrypted Kma and pin parameters.
            res = request.finish(newPIN, "&Kma=" + urlEncode(encSignedData) + "&pin=" + urlEncode(encPin), null, PIN, signedData);
            request = null;
            System.gc();
        }
        return res;
    }

    public final String getPushContext() {
        return pushContext;
    }

    public final long getTokenType() {
        return tokenType;
    }

    // 1 when an OTP was already requested for this service shortly before
    public final long isRecentOtp(int index) {
        // Example: prepareOtp(2) at 1000 and again at 1050 leaves previousTimestamp at 1000.
        // isRecentOtp(2) at 1060 sees 60 < 120 and returns 1. Another index returns 0.
        long now = System.currentTimeMillis() / 1000L;
        return index == lastIndex && previousTimestamp != 0L && now - previousTimestamp < reuseWindowSeconds ? 1L : 0L;
    }

    public final long confirmBiokeySetup(String biokey, String PIN) {
        resetWarnings();
        long res;
        if (!request.mode.equals("setBiokey")) {
            res = 19L;
        } else if (isRequestBlocked(false)) {
            res = 14L;
        } else {
            // The biokey is encrypted with the same PIN routine and key before it is sent.
            String encBiokey = TextCipher.encryptPin(biokey, wrappingKey);
            res = request.finishWithDefaults(PIN, "&biokey=" + urlEncode(encBiokey));
            request = null;
            System.gc();
        }
        return res;
    }

    public final int getPushServiceIndex() {
        return pushServiceIndex;
    }

    public final long prepareOtp(int index) {
        resetWarnings();
        long now = System.currentTimeMillis() / 1000L;
        // A different index clears both timestamps, so isRecentOtp reports 0 until the same index
        // is prepared twice.
        if (index != lastIndex) {
            lastTimestamp = 0L;
            previousTimestamp = 0L;
        }
        lastIndex = index;
        previousTimestamp = lastTimestamp;
        lastTimestamp = now;
        // The new session replaces any earlier one without going through clearSession.
        session = new OtpCodeGenerator(token, index, now);
        // Returns 0 when updatedTime is nonzero or the session mode is 1, and 1 otherwise.
        return token.updatedTime != 0L || session.mode == 1L ? 0L : 1L;
    }

    /** Request OTP for a given index */
    public final long requestOtp(int index) {
        long res = 14L;
        if (BuildInfo.isMacEnabled() || isUnavailable()) {
            resetWarnings();
            // Only an activated, unblocked, non-pending device with a valid index opens an "otp"
            // session. In every other case the result is 14.
            if (!isRequestBlocked(false) && index >= 0 && index < token.serviceCount) {
                request = new AuthSession(this);
                res = request.setup("otp", "&sid=" + token.serviceIds[index]);
            }
        }
        return res;
    }

    // Maps a status returned by the server to an error code
    final long parseStatus(String status) {
        // Unmatched statuses that begin with "NOK" keep 999. Any other unmatched status, "OK"
        // included, gives 1, so no branch returns 0.
        long res = 999L;
        if (status.compareTo("NOK:VERSION") == 0) {
            // updatedTime 1 is what getOtpMode and getUpgradeFlag report, and it also makes
            // prepareOtp return 0.
            token.updatedTime = 1L;
            token.dirty = 1L;
            res = 5L;
        } else if (status.compareTo("NOK:CODE") == 0) {
            res = 2L;
        } else if (status.compareTo("NOK:SN") == 0) {
            res = 3L;
        } else if (status.compareTo("NOK:BLOCKED") != 0 && status.compareTo("OK:BLOCKED") != 0) {
            if (status.compareTo("NOK:ACCESS") == 0) {
                res = 4L;
            } else if (status.compareTo("NOK:STATE") == 0) {
                res = 8L;
            } else if (status.compareTo("NOK:NODEVICE") == 0) {
                // The profile is replaced by one built from an empty string and marked dirty, so
                // the stored data is overwritten at the next save.
                token = new DeviceProfile("", this);
                token.dirty = 1L;
                res = 9L;
            } else if (status.compareTo("NOK:NOCA") == 0) {
                res = 10L;
            } else if (status.compareTo("NOK:NOSRV") == 0) {
                res = 11L;
            } else if (status.compareTo("NOK:FORBIDDEN") == 0) {
                res = 14L;
            } else if (status.compareTo("NOK:PINREUSED") == 0) {
                res = 12L;
            } else if (status.compareTo("NOK:PINREFUSED") == 0) {
                res = 15L;
            } else if (status.compareTo("NOK:TIMEOUT") == 0) {
                res = 16L;
            } else if (status.compareTo("NOK:URL") == 0) {
                res = 17L;
            } else if (status.compareTo("NOK:SYNCHROFAILED") == 0) {
                res = 13L;
            } else if (status.compareTo("NOK:MAXNBTOOLS") == 0) {
                res = 25L;
            } else if (status.compareTo("NOK:NOPUSH") == 0) {
                // NOK:NOPUSH clears the blocked flag but leaves the result at 999.
                token.blocked = 0L;
                token.dirty = 1L;
            } else if (status.compareTo("NOK:BIOKEY") == 0) {
                res = 26L;
            } else if (!status.startsWith("NOK")) {
                res = 1L;
            }
        } else {
            // Both "NOK:BLOCKED" and "OK:BLOCKED" mark the device blocked and return 7.
            // isRequestBlocked then refuses most requests until the flag is cleared.
            token.blocked = 1L;
            token.dirty = 1L;
            res = 7L;
        }
        return res;
    }

    public final String getPushAction() {
        return pushAction;
    }

    public final String getPushAlias() {
        return pushAlias;
    }

    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Load the device data; returns 3 when it holds no device */
    public final long loadData(String data) {
        // Clears the log and records the raw data, with "&&" shown as ", " only in the log text.
        log = "";
        appendLog("data=");
        appendLog(XmlNode.replaceAll(data, "&&", ", "));

        // The profile is always replaced, even when the data holds no device.
        token = new DeviceProfile(data, this);

        return token.hasDeviceId() ? 0L : 3L;
    }

    public final String getChallenge() {
        return challenge;
    }

    public final long requestActivation(String code) {
        resetWarnings();
        long res;
        // Only an unactivated device may start activation.
        if (isActivated() == 1L) {
            res = 14L;
        } else {
            request = new AuthSession(this);
            res = request.setup("activate", "&code=" + urlEncode(code));
            // The blocked flag is cleared whatever setup returns, and dirty is not set here.
            token.blocked = 0L;
        }
        return res;
    }

    // Returns and clears the modification flag of the device data, unless a request is pending
    public final long needsSave() {
        long res = 0L;
        DeviceProfile profile = this.token;
        // While a request is pending, 0 is returned and dirty is kept, so the change is reported
        // after the pending state ends.
        if (!profile.pending) {
            res = profile.dirty;
            profile.dirty = 0L;
        }
        return res;
    }

    public final long confirmSynchro(String PIN) {
        resetWarnings();
        long res;
        // The session must come from requestSynchro. Type 2 tokens send the encrypted PIN and Kma,
        // and other types use finishWithDefaults.
        if (!request.mode.equals("synchro")) {
            res = 19L;
        } else if (isRequestBlocked(false)) {
            res = 14L;
        } else if (tokenType == 2L) {
            String signedData = signData(PIN);
            String encPin = TextCipher.encryptPin(PIN, wrappingKey);
            String encSignedData = TextCipher.encryptKey(signedData, wrappingKey);
            res = request.finish("", "&Kma=" + urlEncode(encSignedData) + "&pin=" + urlEncode(encPin), null, PIN, signedData);
            request = null;
            System.gc();
        } else {
            res = request.finishWithDefaults(PIN, "");
            request = null;
            System.gc();
        }
        return res;
    }

    public final long requestAddService(String code) {
        resetWarnings();
        long res;
        // Opens an "addService" session for confirmAddService, with the code URL-encoded.
        if (isRequestBlocked(false)) {
            res = 14L;
        } else {
            request = new AuthSession(this);
            res = request.setup("addService", "&code=" + urlEncode(code));
        }
        return res;
    }

    public final String getData() {
        // Returns the profile in the form that loadData reads back.
        return token.serialize();
    }

    public final long isActivated() {
        return token.hasDeviceId() ? 1L : 0L;
    }

    /** Request a PIN reset */
    public final long requestReset(String code) {
        long res = 14L;
        resetWarnings();
        // Opens a "reset" session only for an activated device without a pending request.
        // Otherwise the result is 14.
        if (isActivated() == 1L && isPending() != 1L) {
            request = new AuthSession(this);
            res = request.setup("reset", "&code=" + urlEncode(code));
        }
        return res;
    }

    public final long getBlockedFlag() {
        return token.blocked;
    }

    public final long activateTokenBank(String PIN) {
        resetWarnings();
        long res;
        // The session must come from requestActivateTokenBank.
        if (!request.mode.equals("activateTB")) {
            res = 19L;
        } else if (isRequestBlocked(false)) {
            res = 14L;
        } else {
            res = request.finishWithDefaults(PIN, "");
            request = null;
            System.gc();
        }
        return res;
    }

    public final long getOtpMode() {
        // Returns the same field as getUpgradeFlag.
        return token.updatedTime;
    }

    public final long registerPush(String pushId) {
        long res;
        if (!isUnavailable() && !BuildInfo.isMacEnabled()) {
            res = 0L;
        } else {
            resetWarnings();
            // The session must come from requestPushRegistration.
            if (!request.mode.equals("pushRegistration")) {
                res = 19L;
            } else if (isRequestBlocked(false)) {
                res = 14L;
            } else {
                // For example, pushType "android" and id "X" give {"type":"android","id":"X"},
                // which is then URL-encoded as the push parameter.
                String registration = "{\"type\":\"" + pushType + "\",\"id\":\"" + pushId + "\"}";
                res = request.finishWithDefaults("", "&push=" + urlEncode(registration));
                request = null;
                System.gc();
            }
        }
        return res;
    }

    public final long isPending() {
        return token.pending ? 1L : 0L;
    }

    public final long requestPushActivateCa(String alias) {
        long res;
        if (!isUnavailable() && !BuildInfo.isMacEnabled()) {
            res = 0L;
        } else {
            resetWarnings();
            if (isRequestBlocked(false)) {
                res = 14L;
            } else {
                request = new AuthSession(this);
                res = request.setup("pushActivateCa", "&alias=" + urlEncode(alias));
            }
        }
        return res;
    }

    public final long consumePendingStatus() {
        // Read-and-clear, so a second call returns 0 until something sets the field again.
        long status = this.pendingStatus;
        this.pendingStatus = 0L;
        return status;
    }

    public final long requestPushOtp(String alias) {
        long res;
        if (!isUnavailable() && !BuildInfo.isMacEnabled()) {
            res = 0L;
        } else {
            resetWarnings();
            if (isRequestBlocked(false)) {
                res = 14L;
            } else {
                request = new AuthSession(this);
                res = request.setup("pushOtp", "&alias=" + urlEncode(alias));
            }
        }
        return res;
    }

    public final long getServiceCount() {
        return token.serviceCount;
    }

    /** Compute the offline response (OTP) of the session prepared by prepareOtp() */
    public final String computeResponse(String PIN) {
        // Requires a session from prepareOtp. The session is not cleared here, so clearSession is
        // still needed afterwards.
        resetWarnings();
        long now = System.currentTimeMillis() / 1000L;
        OtpCodeGenerator current = session;
        // current.tag must hold at least three characters. Character 1 is the mode letter, and
        // the part from index 3 is the output format that sets the bit sizes.
        String format = current.tag.substring(3);
        String pinKey = signData(PIN);
        DeviceProfile profile = this.token;
        String mode = current.tag.substring(1, 2);
        // The three bit sizes come from the format part of the tag and size the random value and
        // both MACs.
        long randomBits = OtpCodeGenerator.getRandomBitCount(format);
        long firstBits = OtpCodeGenerator.getM1BitCount(format);
        long secondBits = OtpCodeGenerator.getM2BitCount(format);
        LongRing usedRandoms = new LongRing(profile.usedRandomsCsv, 10);
        LongRing recentRandoms = new LongRing(profile.recentRandomsCsv, 4);
        String key1 = profile.accountName;
        String key2 = profile.secret;
        // Outside mode 1, the stored keys are held encrypted under the PIN hash. They are
        // decrypted for this computation and encrypted again before being stored.
        if (current.mode != 1L) {
            key1 = CodeUtil.decryptString(key1, pinKey);
            key2 = CodeUtil.decryptString(key2, pinKey);
            current.key = CodeUtil.encryptString(current.key, pinKey);
        }
        String keySeed = profile.token;

        // draw a random that was not used before and whose four MACs are all different
        int retry = 1;
        long random = 0L;
        while (retry == 1) {
            retry = 0;
            // The mask keeps randomBits low bits. For example, 4 bits give values 0 to 15, and 0
            // or any value already in usedRandoms is drawn again.
            random = current.random.nextInt() & (1 << (int) randomBits) - 1;
            if (random == 0L || usedRandoms.contains(random)) {
                retry = 1;
            }
            if (retry == 0) {
                // The same random is tried with mode indexes 1 to 4, and it is accepted only when
                // the four first MACs differ pairwise.
                long mac1 = OtpCodeGenerator.computeM1(keySeed, random, 1L, firstBits);
                long mac2 = OtpCodeGenerator.computeM1(keySeed, random, 2L, firstBits);
                long mac3 = OtpCodeGenerator.computeM1(keySeed, random, 3L, firstBits);
                long mac4 = OtpCodeGenerator.computeM1(keySeed, random, 4L, firstBits);
                if (mac2 == mac1) {
                    retry = 1;
                }
                if (mac3 == mac1) {
                    retry = 1;
                }
                if (mac3 == mac2) {
                    retry = 1;
                }
                if (mac4 == mac1) {
                    retry = 1;
                }
                if (mac4 == mac2) {
                    retry = 1;
                }
                if (mac4 == mac3) {
                    retry = 1;
                }
            }
        }
        // The accepted random is recorded in both rings, of 10 and 4 entries, and written back to
        // the profile as CSV.
        usedRandoms.push(random);
        profile.usedRandomsCsv = usedRandoms.toCsv();
        recentRandoms.push(random);
        profile.recentRandomsCsv = recentRandoms.toCsv();
        long evicted = recentRandoms.getLast();
        // When getLast reports a nonzero value, the chained key becomes the hash of the old key, a
        // colon and that value.
        if (evicted != 0L) {
            String chainInput = profile.hmacKey + ":" + evicted;
            profile.hmacKey = "" + Crypto.hash(chainInput);
            debugLog("H from " + chainInput);
        }
        // The first MAC uses the session mode as its index. Only modes 1 to 4 were checked for
        // distinct values above.
        long firstMac = OtpCodeGenerator.computeM1(profile.token, random, current.mode, firstBits);
        String otpKey = OtpCodeGenerator.computeFx(key1, key2, profile.token, random, current.mode, PIN, OtpCodeGenerator.SEED_1);
        String newKey1;
        // Key1 is re-derived with SEED_2 outside mode 1, and key2 with SEED_3 only in mode 4.
        // Otherwise the old values are kept.
        if (current.mode != 1L) {
            newKey1 = OtpCodeGenerator.computeFx(key1, key2, profile.token, random, current.mode, PIN, OtpCodeGenerator.SEED_2);
        } else {
            newKey1 = key1;
        }
        String newKey2;
        if (current.mode == 4L) {
            newKey2 = OtpCodeGenerator.computeFx(key1, key2, profile.token, random, current.mode, PIN, OtpCodeGenerator.SEED_3);
        } else {
            newKey2 = key2;
        }
        // Seconds since the previous response, because tokenTime is set to now further down.
        long elapsed = now - profile.tokenTime;
        debugLog("nr " + randomBits);
        debugLog("n1 " + firstBits);
        debugLog("n2 " + secondBits);
        debugLog("nt " + now);
        debugLog("dt " + elapsed);
        long step = OtpCodeGenerator.toTimeStep(elapsed);
        long drift = timeOffset + step;
        // An expired session in mode "U" sends drift -99 unless skipTimeCheck is set.
        if (current.expired == 1L && mode.compareTo("U") == 0 && !skipTimeCheck) {
            drift = -99L;
        }
        long secondMac = OtpCodeGenerator.computeM2(otpKey, newKey1, newKey2, drift, current.key, profile.hmacKey, secondBits);
        if (current.mode != 1L) {
            key1 = CodeUtil.encryptString(newKey1, pinKey);
            key2 = CodeUtil.encryptString(newKey2, pinKey);
        }
        profile.accountName = key1;
        profile.secret = key2;
        // Keys and time are stored before the response is combined, so the next call starts from
        // this state.
        profile.tokenTime = now;
        long response = OtpCodeGenerator.combine(firstMac, secondMac, random, secondBits, randomBits);
        debugLog("rhodt=" + drift);
        debugLog("option=" + current.mode);
        debugLog("rand=" + random);
        debugLog("m1=" + firstMac);
        debugLog("m2=" + secondMac);
        debugLog("res=" + response);
        // The three OTP timestamps shift by one, and the oldest value is dropped.
        profile.olderOtpTime = profile.previousOtpTime;
        profile.previousOtpTime = profile.lastOtpTime;
        profile.lastOtpTime = now;
        // Mode 4 refills the credit to 3, and any other mode spends one. For example, 1 becomes 0
        // and then stays 0.
        if (current.mode == 4L) {
            profile.offlineCredit = 3L;
        } else {
            profile.offlineCredit -= 1L;
        }
        if (profile.offlineCredit < 0L) {
            profile.offlineCredit = 0L;
        }
        profile.dirty = 1L;
        String result = OtpCodeGenerator.formatCode(format, response);
        System.gc();
        return result;
    }

    public final long getUpgradeFlag() {
        return token.updatedTime;
    }

    // 1 while the last reply named a newer version (newversion, NOK:VERSION replies included)
    public final long mustUpgradeVersion() {
        // Any non-empty newVersion string counts.
        return token.newVersion.length() > 0 ? 1L : 0L;
    }

    public final String getMessage() {
        // Returns the newer version URL held in the profile.
        return token.newVersionUrl;
    }

    /** Synchronize the OTP counter */
    public final long requestSynchro() {
        resetWarnings();
        long res;
        // Opens a "synchro" session for confirmSynchro.
        if (isRequestBlocked(false)) {
            res = 14L;
        } else {
            request = new AuthSession(this);
            res = request.setup("synchro", "");
        }
        return res;
    }

    public final long requestUpgrade() {
        resetWarnings();
        long res;
        // Allowed only while a request is pending, the reverse of the other request methods.
        if (isRequestBlocked(true)) {
            res = 14L;
        } else {
            request = new AuthSession(this);
            res = request.setup("upgrade", "");
        }
        return res;
    }

    public final long requestActivateTokenBank() {
        resetWarnings();
        long res;
        // Opens an "activateTB" session for activateTokenBank.
        if (isRequestBlocked(false)) {
            res = 14L;
        } else {
            request = new AuthSession(this);
            res = request.setup("activateTB", "");
        }
        return res;
    }

    public final long requestPasswordChange() {
        resetWarnings();
        long res;
        // Opens a "password" session for changePassword.
        if (isRequestBlocked(false)) {
            res = 14L;
        } else {
            request = new AuthSession(this);
            res = request.setup("password", "");
        }
        return res;
    }

    public final long requestPushRegistration() {
        long res;
        // Gives 0 without any exchange unless the build check passes. Otherwise it opens the
        // session that registerPush finishes.
        if (!isUnavailable() && !BuildInfo.isMacEnabled()) {
            res = 0L;
        } else {
            resetWarnings();
            if (isRequestBlocked(false)) {
                res = 14L;
            } else {
                request = new AuthSession(this);
                res = request.setup("pushRegistration", "");
            }
        }
        return res;
    }
}
