/*
 * Runs a two-step challenge/response exchange between a token client and a web service. setup must
 * be called first: it stores the mode, receives the challenge and keys, and updates shared client
 * and token state. finish then hashes the challenge with secrets into R0/R1/R2, sends the finalize
 * request and applies the reply to the token according to the mode. If the reply asks for extra
 * keys, finish generates, wraps and sends them in a second request under mode "ms". Both request
 * methods return 0 on success, 1 when no reply arrives, or a code from parseStatus.
 */
package com.renvozo.protocol;

import com.renvozo.protocol.crypto.TextCipher;
import com.renvozo.protocol.crypto.Crypto;
import com.renvozo.protocol.crypto.Seed;

public final class AuthSession {
    TokenClient client;
    /**
     * Set by setup and read by buildAuthParams and finish; finish switches it to "ms" for the
     * extra-key round, and it stays "ms" afterwards.
     */
    String mode;
    /**
     * Taken from the setup reply, and replaced by the finalize reply's challenge before the
     * extra-key round.
     */
    private String challenge;
    private long needSync;

    public AuthSession(TokenClient client) {
        this.client = client;
    }

    /**
     * Each of R0, R1 and R2 is a hash of "challenge;key;X", where X is otpHex, the stored token
     * and the response buffer in turn. The result is a query fragment that starts with '&'.
     */
    private String buildAuthParams(String respCRC, String otpHex) {
        String R0;
        String R1;
        String R2;
        // Only "upgrade" mode uses the stored token as the key; every other mode, "ms" included,
        // uses the activation code, so in upgrade mode R1 hashes the token twice.
        String key = this.mode.equals("upgrade") ? this.client.token.token : this.client.token.activationCode;
        String key2 = this.client.token.token;
        // In legacy upgrade, respCRC is first passed through Crypto.crc32.
        String buffer = (this.mode.equals("upgrade") && TokenClient.isUnavailable()) ? "" + Crypto.crc32(respCRC) : respCRC;

        TokenClient.debugLog("R0 from " + this.challenge);
        R0 = Crypto.hash(this.challenge + ";" + key + ";" + otpHex);
        TokenClient.debugLog("R1 from " + this.challenge);
        R1 = Crypto.hash(this.challenge + ";" + key + ";" + key2);
        TokenClient.debugLog("R2 from " + this.challenge);
        R2 = Crypto.hash(this.challenge + ";" + key + ";" + buffer);
        return "&R0=" + TokenClient.urlEncode(R0) + "&R1=" + TokenClient.urlEncode(R1) + "&R2=" + TokenClient.urlEncode(R2);
    }

    public final long setup(String mode, String msgAckExtra) {
        String fmt;
        XmlNode req;
        this.mode = mode;

        // send setup request
        String paras = "&mode=" + TokenClient.urlEncode(mode) + "&id=" + TokenClient.urlEncode(this.client.token.deviceId) + "&lastsync=" +
                TokenClient.formatLong(this.client.token.syncTime) + "&version=" + TokenClient.urlEncode(this.client.userAgent) + msgAckExtra;

        if (TokenClient.isSupported()) {
            paras += "&macid=" + TokenClient.urlEncode(this.client.macId);
        }

        String action = "ActionSetup";
        // A null reply means no response and maps to 1; other failures come from parseStatus.
        req = this.client.sendRequest(TokenClient.getWebService(), action, paras);
        if (req == null) {
            return 1;
        } else {
            fmt = req.getChildValue("err");
            // Version info is applied before err is checked, so it is updated even when the server
            // reports an error.
            this.client.token.applyVersionInfo(req);
            if (fmt.compareTo("OK") != 0) {
                return this.client.parseStatus(fmt);
            }
            // Challenge and needsync are stored only on an OK reply; after a failed setup the
            // previous values remain.
            this.challenge = req.getChildValue("challenge");
            this.needSync = req.getChildValueAsLong("needsync");
            fmt = req.getChildValue("Kfact");
            // An empty Kfact keeps the stored factoryKey; a new one marks the token dirty.
            if (fmt.length() > 0) {
                this.client.token.factoryKey = fmt;
                this.client.token.dirty = 1;
            }
            this.client.wrappingKey = req.getChildValue("Kiw");
            // Decrypts with factoryKey after the update above, so this order matters.
            if (this.client.wrappingKey.length() > 0) {
                this.client.wrappingKey = TextCipher.decrypt(this.client.wrappingKey, this.client.token.factoryKey);
            }
            // The pinmode value stored here becomes tokenType, which later selects the token
            // updates in finish.
            this.client.tokenType = req.getChildValueAsLong("pinmode");
            String serviceId = req.getChildValue("serviceid");
            this.client.pushServiceIndex = this.client.token.indexOfService(serviceId);
            this.client.pushAction = req.getChildValue("action");
            this.client.pushAlias = req.getChildValue("alias");
            return 0;
        }
    }

    /**
     * The password is signed into v. A null password2 becomes the device key, a null password3 the
     * password, and a null password4 v. A failure in the extra-key round returns 13.
     */
    public final long finish(String password, String extras, String password2, String password3, String password4) {
        long tokens;
        String v = this.client.signData(password);
        if (password2 == null) {
            password2 = this.client.getDeviceKey();
        }
        if (password3 == null) {
            password3 = password;
        }
        if (password4 == null) {
            password4 = v;
        }
        // The password is passed as respCRC (used for R2) and password2 as otpHex (used for R0).
        String params = this.buildAuthParams(password, password2);
        String ack = "&ack=";
        // Only messages with ack state 2 are listed, each followed by ':'; for example, ids 7 and
        // 9 give "&ack=7:9:", and with none the fragment is just "&ack=".
        for (int i = 0; i < this.client.token.messageCount; i++) {
            if (this.client.token.messageAcks[i] == 2) {
                ack += this.client.token.messageIds[i] + ":";
            }
        }
        // The auth hashes go after the base fields, followed by the ack list and the caller's
        // extras.
        params = "&mode=" + TokenClient.urlEncode(this.mode) + "&id=" + TokenClient.urlEncode(this.client.token.deviceId) + "&lastsync=" +
                TokenClient.formatLong(this.client.token.syncTime) + "&version=" + TokenClient.urlEncode(this.client.userAgent) + "&lang=" +
                TokenClient.urlEncode(this.client.language) + params + ack + extras;
        if (TokenClient.isSupported()) {
            params += "&macid=" + TokenClient.urlEncode(this.client.macId);
        }
        String action = "ActionFinalize";
        XmlNode req = this.client.sendRequest(TokenClient.getWebService(), action, params);
        if (req == null) {
            return 1;
        } else {
            String err = req.getChildValue("err");
            this.client.token.applyVersionInfo(req);
            if (err.compareTo("OK") != 0) {
                tokens = this.client.parseStatus(err);
            } else {
                // The reply is applied using password4, which by default is the signed password v.
                this.client.token.applyServerResponse(this.client, req, password4);
                if (this.mode.equals("password")) {
                    this.client.token.rekeyExtras(v, password4);
                }
                if (!this.mode.equals("messages")) {
                    // Any successful mode except "messages" clears the blocked flag.
                    this.client.token.blocked = 0;
                }
                if (this.mode.equals("upgrade")) {
                    this.client.token.pending = false;
                }
                // Set only when activating with an empty password3 and a setup pinmode of 0.
                if (this.mode.equals("activate") && password3.isEmpty() && this.client.tokenType == 0) {
                    this.client.token.updatedTime = 1;
                }
                if ((this.mode.equals("addService") || this.mode.equals("synchro")) && this.client.tokenType == 2) {
                    this.client.token.updatedTime = 0;
                    this.client.token.rekeyExtras(v, password4);
                }
                this.client.challenge = req.getChildValue("code");
                this.client.keyVersion = req.getChildValueAsLong("defi");
                this.client.otpFormat = req.getChildValue("format");
                String serviceId = req.getChildValue("serviceid");
                this.client.pushServiceIndex = this.client.token.indexOfService(serviceId);
                this.client.pushAction = req.getChildValue("action");
                this.client.pushAlias = req.getChildValue("alias");

                this.client.pushContext = req.getChildValue("context");
                long numAliasKeys = req.getChildValueAsLong("ms_n");
                // The server asked for extra keys: create, wrap and register each one in a second request.
                if (numAliasKeys > 0) {
                    // This round needs the challenge from the finalize reply, and mode "ms",
                    // before R0 to R2 are rebuilt.
                    this.challenge = req.getChildValue("challenge");
                    XmlNode[] keys = req.getChildren("ms_id");
                    XmlNode[] values = req.getChildren("ms_key");
                    this.mode = "ms";
                    String params2 = this.buildAuthParams(password3, this.client.getDeviceKey());
                    String params3 = "&ms_n=" + numAliasKeys;
                    Seed seed = new Seed();
                    // The reply must carry at least ms_n entries each of ms_id and ms_key, because
                    // both arrays are indexed up to that count.
                    for (int i = 0; i < numAliasKeys; i++) {
                        String key = CodeUtil.generateRandomKey(seed);
                        // The server's key is decrypted with factoryKey and then re-encrypted
                        // under the new random key before it is sent back.
                        String value = TextCipher.encrypt(key, TextCipher.decrypt(values[i].getValue(), this.client.token.factoryKey));
                        v = CodeUtil.decryptString(key, password4);
                        String id = keys[i].getValue();
                        // The value derived from the random key and password4 is stored locally
                        // under the server id before the second request is sent.
                        this.client.token.putExtra(id, v);
                        // With ms_n=2 this gives
                        // "&ms_n=2&ms_id0=..&ms_val0=..&ms_id1=..&ms_val1=..".
                        params3 += "&ms_id" + i + "=" + id + "&ms_val" + i + "=" + value;
                    }
                    // This second request reuses the ActionFinalize action but omits version,
                    // lang, ack and extras.
                    params = "&mode=" + TokenClient.urlEncode(this.mode) + "&id=" + TokenClient.urlEncode(this.client.token.deviceId) + "&lastsync=" +
                            TokenClient.formatLong(this.client.token.syncTime) + params2 + params3;
                    if (TokenClient.isSupported()) {
                        params += "&macid=" + TokenClient.urlEncode(this.client.macId);
                    }
                    XmlNode xmlNode2 = this.client.sendRequest(TokenClient.getWebService(), action, params);
                    if (xmlNode2 == null) {
                        // Both failure paths return 13; the extras already stored by putExtra are
                        // kept.
                        return 13;
                    } else if (xmlNode2.getChildValue("err").compareTo("OK") != 0) {
                        return 13;
                    } else {
                        this.client.token.applyServerResponse(this.client, xmlNode2, password4);
                    }
                }
                tokens = 0;
            }
        }
        return tokens;
    }

    public final boolean isSyncNeeded() {
        // This is false before any successful setup, because needSync defaults to 0.
        return this.needSync != 0;
    }

    public final long finishWithDefaults(String password, String extras) {
        return finish(password, extras, null, null, null);
    }
}
