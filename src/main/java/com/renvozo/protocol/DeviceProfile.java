/*
 * Holds one device's stored state (identity, token credentials, counters and timestamps, a list of
 * services, key/value extras and server messages) and converts it to and from one string whose
 * tokens are joined by SEPARATOR. The constructor reads the leading version header, maps it to a
 * format code and passes the remaining tokens to the legacy or the current reader. serialize
 * writes the current layout under the build version, or returns the input unchanged while pending
 * is set. applyServerResponse and applyVersionInfo copy values from a parsed XmlNode tree into the
 * fields, and putExtra and rekeyExtras edit the extras. Several tokens exist only when
 * TokenClient.isSupported or TokenClient.isUnavailable returns true, so the writer and the reader
 * must see the same flag values.
 */
package com.renvozo.protocol;

import com.renvozo.protocol.crypto.Crypto;

public final class DeviceProfile {
    /**
     * Header strings of older stored layouts. The constructor compares the first token of the
     * input against each of them in turn.
     */
    static String VERSION_0_0_10 = "0.0.10";
    static String VERSION_0_0_11 = "0.0.11";
    static String VERSION_0_0_12 = "0.0.12";
    static String VERSION_0_0_13 = "0.0.13";
    static String VERSION_0_2_1 = "0.2.1";
    static String VERSION_0_2_2 = "0.2.2";
    static String VERSION_0_2_3 = "0.2.3";
    static String VERSION_0_2_4 = "0.2.4";
    static String VERSION_0_2_5 = "0.2.5";
    static String VERSION_0_2_6 = "0.2.6";
    static String VERSION_0_2_7 = "0.2.7";
    static String VERSION_0_2_8 = "0.2.8";
    static String VERSION_0_2_9 = "0.2.9";
    static String VERSION_0_2_10 = "0.2.10";

    /**
     * Free-text fields are written through escapeAmp, which turns each "&" into "&amp;", so they
     * can never contain this separator. For example, "a&&b" is written as "a&amp;&amp;b".
     */
    static String SEPARATOR = "&&";

    public String deviceId;
    public String deviceLabel;
    public long blocked;
    public long updatedTime;
    public long syncTime;
    public String factoryKey;
    public long connectedTime;
    public String server;
    public String token;
    public String activationCode;
    public String accountName;
    public String secret;
    public long tokenTime;
    public long modeFlag;
    public long attemptCount;
    public long lastOtpTime;
    public long previousOtpTime;
    public long olderOtpTime;
    public long offlineCredit;
    public String usedRandomsCsv;
    public String recentRandomsCsv;
    public String hmacKey;
    public long serviceCount;
    /**
     * The service arrays are parallel: index i in each one describes the same service, and each
     * holds serviceCount entries. The legacy reader allocates only ids, names, icons and secure.
     * serviceConnected is allocated only when TokenClient.isSupported is true.
     */
    public String[] serviceIds;
    public String[] serviceNames;
    public String[] serviceIcons;
    public String[] serviceUrls;
    public long[] serviceOnlineOtps;
    public long[] serviceConnected;
    public String[] serviceSecure;
    public String[] serviceKsc;
    public long extraCount;
    /**
     * Parallel key and value arrays holding extraCount entries. They stay null until
     * readCurrentFormat or putExtra creates them, while extraCount stays 0, so the loops that use
     * them do not run.
     */
    public String[] extraKeys;
    public String[] extraValues;
    public long messageTime;
    public long messageCount;
    /**
     * Parallel message arrays holding messageCount entries, filled by either reader or by
     * applyServerResponse.
     */
    public String[] messageIds;
    public String[] messageTitles;
    public String[] messageContents;
    public long[] messageAcks;
    public long otpCounter;
    public String newVersion;
    public String newVersionUrl;

    /**
     * Set to true only by readLegacyFormat. None of the mutators in this class changes it, so
     * serialize keeps returning rawData for a legacy profile.
     */
    public boolean pending;
    /**
     * Cleared to 0 by the constructor and set to 1 by every mutator in this class. Nothing here
     * resets it after that.
     */
    long dirty;
    TokenClient protocol;
    /**
     * The exact input string. serialize returns it unchanged while pending is true.
     */
    String rawData;

    /**
     * An unrecognised header leaves format at 0. Nothing more is read, pending stays false, and
     * every field keeps the default set here.
     */
    public DeviceProfile(String inputData, TokenClient protocol) {
        this.pending = false;
        this.deviceId = "";
        this.deviceLabel = "";
        this.blocked = 0L;
        this.updatedTime = 0L;
        this.syncTime = 0L;
        this.factoryKey = "";
        this.connectedTime = 0L;
        this.server = "";
        this.token = "";
        this.activationCode = "";
        this.accountName = "";
        this.secret = "";
        this.tokenTime = 0L;
        this.modeFlag = 0L;
        this.attemptCount = 0L;
        this.lastOtpTime = 0L;
        this.previousOtpTime = 0L;
        this.olderOtpTime = 0L;
        this.offlineCredit = 0L;
        this.usedRandomsCsv = "";
        this.recentRandomsCsv = "";
        this.hmacKey = "";
        this.serviceCount = 0L;
        this.extraCount = 0L;
        this.messageTime = 0L;
        this.messageCount = 0L;
        this.otpCounter = 0L;
        this.newVersion = "";
        this.newVersionUrl = "";
        this.dirty = 0L;
        this.protocol = protocol;
        this.rawData = inputData;

        // Every read after the header comes from this tokenizer in stream order, so each reader
        // must consume tokens in exactly the order and number that the stored layout holds them.
        Tokenizer tok = new Tokenizer(inputData, SEPARATOR);
        this.dirty = 0L;

        // Maps the stored version header to a format code; codes below 256 are legacy layouts.
        long format = 0L;
        String header = tok.nextToken();

        // The build version is checked first, so a header equal to it gets 529 even if it also
        // matches one of the listed versions. 529 is above every other code, which makes every
        // format >= test in readCurrentFormat pass.
        if (header.compareTo(TokenClient.getBuildVersion()) == 0) {
            format = 529L;
        } else if (header.compareTo(VERSION_0_2_10) == 0) {
            format = 528L;
        } else if (header.compareTo(VERSION_0_2_9) == 0) {
            format = 521L;
        } else if (header.compareTo(VERSION_0_2_8) == 0) {
            format = 520L;
        } else if (header.compareTo(VERSION_0_2_7) == 0) {
            format = 519L;
        } else if (header.compareTo(VERSION_0_2_6) == 0) {
            format = 518L;
        } else if (header.compareTo(VERSION_0_2_5) == 0) {
            format = 517L;
        } else if (header.compareTo(VERSION_0_2_4) == 0) {
            format = 516L;
        } else if (header.compareTo(VERSION_0_2_3) == 0) {
            format = 515L;
        } else if (header.compareTo(VERSION_0_2_2) == 0) {
            format = 514L;
        } else if (header.compareTo(VERSION_0_2_1) == 0) {
            format = 513L;
        } else if (header.compareTo(VERSION_0_0_13) == 0) {
            format = 13L;
        } else if (header.compareTo(VERSION_0_0_12) == 0) {
            format = 12L;
        } else if (header.compareTo(VERSION_0_0_11) == 0) {
            format = 11L;
        } else if (header.compareTo(VERSION_0_0_10) == 0) {
            format = 10L;
        }

        // Codes 10 to 13 use the legacy layout and codes from 513 up use the current one. The
        // thresholds in readCurrentFormat depend on later versions having larger codes.
        if (format != 0L) {
            if (format < 256L) {
                readLegacyFormat(format, tok);
            } else {
                readCurrentFormat(format, tok);
            }
        }
    }

    /**
     * The legacy layout has no label, blocked flag, timestamps, factory key, account name or
     * extras. Formats 12 and 13 add the last three tokens.
     */
    private void readLegacyFormat(long format, Tokenizer tok) {
        boolean hasExtended = (format >= 12L);

        this.deviceId = tok.nextToken();
        // Two stored tokens have no field in this class and are read only to keep the stream
        // position aligned.
        tok.nextToken();
        tok.nextToken();
        this.token = tok.nextToken();
        this.activationCode = tok.nextToken();
        this.secret = tok.nextToken();
        this.tokenTime = tok.nextLong();
        this.modeFlag = tok.nextLong();
        this.attemptCount = tok.nextLong();
        this.lastOtpTime = tok.nextLong();
        this.previousOtpTime = tok.nextLong();
        this.olderOtpTime = tok.nextLong();
        this.offlineCredit = tok.nextLong();
        this.usedRandomsCsv = tok.nextToken();
        this.recentRandomsCsv = tok.nextToken();
        this.hmacKey = tok.nextToken();

        this.serviceCount = tok.nextLong();
        // The count is read from the stream and cast to int for the array sizes. Each loop then
        // reads five tokens per service, one of which is discarded.
        this.serviceIds = new String[(int) this.serviceCount];
        this.serviceNames = new String[(int) this.serviceCount];
        this.serviceIcons = new String[(int) this.serviceCount];
        this.serviceSecure = new String[(int) this.serviceCount];
        int i = 0;
        while (i < this.serviceCount) {
            this.serviceIds[i] = tok.nextToken();
            this.serviceNames[i] = tok.nextToken();
            tok.nextToken();
            this.serviceIcons[i] = tok.nextToken();
            this.serviceSecure[i] = tok.nextToken();
            i++;
        }

        this.messageCount = tok.nextLong();
        this.messageTime = tok.nextLong();
        this.messageIds = new String[(int) this.messageCount];
        this.messageTitles = new String[(int) this.messageCount];
        this.messageContents = new String[(int) this.messageCount];
        this.messageAcks = new long[(int) this.messageCount];
        int j = 0;
        while (j < this.messageCount) {
            this.messageIds[j] = tok.nextToken();
            this.messageTitles[j] = tok.nextToken();
            this.messageContents[j] = tok.nextToken();
            this.messageAcks[j] = tok.nextLong();
            j++;
        }

        // For formats 10 and 11 the stream ends after the messages, so otpCounter, newVersion and
        // newVersionUrl keep their constructor defaults.
        if (hasExtended) {
            this.otpCounter = tok.nextLong();
            this.newVersion = tok.nextToken();
            this.newVersionUrl = tok.nextToken();
        }

        // When pending is true, serialize returns rawData as given instead of rebuilding the
        // string.
        this.pending = true;
    }

    /**
     * The top-level fields are read in the same order that serialize writes them. Optional tokens
     * are read only when both the format code and the platform flag say that the writer included
     * them.
     */
    private void readCurrentFormat(long format, Tokenizer tok) {
        this.deviceId = tok.nextToken();
        this.deviceLabel = tok.nextToken();
        this.blocked = tok.nextLong();
        // updatedTime is present only from format 519 up. Older headers leave it at 0.
        if (format >= 519L) {
            this.updatedTime = tok.nextLong();
        }
        this.syncTime = tok.nextLong();
        this.factoryKey = tok.nextToken();
        // connectedTime and server are read only when TokenClient.isSupported is true. serialize
        // writes them under the same test.
        if (TokenClient.isSupported()) {
            this.connectedTime = tok.nextLong();
            this.server = tok.nextToken();
        }
        this.token = tok.nextToken();
        this.activationCode = tok.nextToken();
        this.accountName = tok.nextToken();
        this.secret = tok.nextToken();
        this.tokenTime = tok.nextLong();
        this.modeFlag = tok.nextLong();
        this.attemptCount = tok.nextLong();
        this.lastOtpTime = tok.nextLong();
        this.previousOtpTime = tok.nextLong();
        this.olderOtpTime = tok.nextLong();
        this.offlineCredit = tok.nextLong();
        this.usedRandomsCsv = tok.nextToken();
        this.recentRandomsCsv = tok.nextToken();
        this.hmacKey = tok.nextToken();

        this.serviceCount = tok.nextLong();
        this.serviceIds = new String[(int) this.serviceCount];
        this.serviceNames = new String[(int) this.serviceCount];
        this.serviceIcons = new String[(int) this.serviceCount];
        this.serviceUrls = new String[(int) this.serviceCount];
        this.serviceOnlineOtps = new long[(int) this.serviceCount];
        if (TokenClient.isSupported()) {
            this.serviceConnected = new long[(int) this.serviceCount];
        }
        this.serviceSecure = new String[(int) this.serviceCount];
        this.serviceKsc = new String[(int) this.serviceCount];

        // When a URL, online value or ksc token is absent, the array slot still gets "" or 0, so
        // every allocated slot holds a value after the loop.
        for (int i = 0; i < this.serviceCount; i++) {
            this.serviceIds[i] = tok.nextToken();
            this.serviceNames[i] = unescapeAmp(tok.nextToken());
            this.serviceIcons[i] = unescapeAmp(tok.nextToken());
            if (TokenClient.isSupported()) {
                this.serviceConnected[i] = tok.nextLong();
            }
            // URLs exist from format 515 up and online values from format 520 up, and both only
            // when TokenClient.isUnavailable is true. For example, a 0.2.4 header (code 516) gets
            // a URL token but its online value defaults to 0.
            if (format >= 515L && TokenClient.isUnavailable()) {
                this.serviceUrls[i] = unescapeAmp(tok.nextToken());
            } else {
                this.serviceUrls[i] = "";
            }
            if (format >= 520L && TokenClient.isUnavailable()) {
                this.serviceOnlineOtps[i] = tok.nextLong();
            } else {
                this.serviceOnlineOtps[i] = 0L;
            }
            this.serviceSecure[i] = tok.nextToken();
            if (format >= 515L && TokenClient.isSupported()) {
                this.serviceKsc[i] = tok.nextToken();
            } else {
                this.serviceKsc[i] = "";
            }
        }

        // Extra keys and values are stored as raw tokens and are not passed through unescapeAmp.
        this.extraCount = tok.nextLong();
        this.extraKeys = new String[(int) this.extraCount];
        this.extraValues = new String[(int) this.extraCount];
        for (int i = 0; i < this.extraCount; i++) {
            this.extraKeys[i] = tok.nextToken();
            this.extraValues[i] = tok.nextToken();
        }

        this.messageCount = tok.nextLong();
        this.messageTime = tok.nextLong();
        this.messageIds = new String[(int) this.messageCount];
        this.messageTitles = new String[(int) this.messageCount];
        this.messageContents = new String[(int) this.messageCount];
        this.messageAcks = new long[(int) this.messageCount];
        for (int i = 0; i < this.messageCount; i++) {
            this.messageIds[i] = tok.nextToken();
            this.messageTitles[i] = unescapeAmp(tok.nextToken());
            this.messageContents[i] = unescapeAmp(tok.nextToken());
            this.messageAcks[i] = tok.nextLong();
        }

        // Setting pending to false lets serialize rebuild the string from the fields instead of
        // returning rawData.
        this.otpCounter = tok.nextLong();
        this.newVersion = unescapeAmp(tok.nextToken());
        this.newVersionUrl = unescapeAmp(tok.nextToken());
        this.pending = false;
    }

    /**
     * Every "&" becomes "&amp;", so no written free-text value can hold SEPARATOR.
     */
    private static String escapeAmp(String input) {
        return XmlNode.replaceAll(input, "&", "&amp;");
    }

    /**
     * Reverses escapeAmp. For example, "R&amp;D" becomes "R&D". unescapeAmp is applied to the same
     * fields that serialize escapes.
     */
    private static String unescapeAmp(String input) {
        return XmlNode.replaceAll(input, "&amp;", "&");
    }

    /**
     * Builds the current layout by string concatenation, with numbers written in decimal. Names,
     * icons, URLs, message titles and contents, newVersion and newVersionUrl are escaped. The
     * other text fields are written unchanged.
     */
    public final String serialize() {
        if (this.pending) {
            return this.rawData;
        }
        String val;
        String sep = SEPARATOR;
        // updatedTime is always written. The header is the build version, which reads back as
        // format 529, and that code passes the >= 519 test, so the value returns on the next load.
        val = TokenClient.getBuildVersion() + sep + this.deviceId + sep + this.deviceLabel + sep + this.blocked;
        val += sep + this.updatedTime;
        val += sep + this.syncTime + sep + this.factoryKey;
        if (TokenClient.isSupported()) {
            val += sep + this.connectedTime + sep + this.server;
        }
        val += sep + this.token + sep + this.activationCode + sep + this.accountName + sep + this.secret + sep + this.tokenTime;
        val += sep + this.modeFlag + sep + this.attemptCount + sep + this.lastOtpTime + sep + this.previousOtpTime + sep + this.olderOtpTime;
        val += sep + this.offlineCredit + sep + this.usedRandomsCsv + sep + this.recentRandomsCsv + sep + this.hmacKey;

        val += sep + this.serviceCount;
        // The array slots are read up to serviceCount, so each service array must hold at least
        // that many entries before this runs.
        for (int i = 0; i < this.serviceCount; i++) {
            val += sep + this.serviceIds[i] + sep + escapeAmp(this.serviceNames[i]) + sep + escapeAmp(this.serviceIcons[i]);
            if (TokenClient.isUnavailable()) {
                val += sep + escapeAmp(this.serviceUrls[i]);
                val += sep + this.serviceOnlineOtps[i];
            }
            if (TokenClient.isSupported()) {
                val += sep + this.serviceConnected[i];
            }
            val += sep + this.serviceSecure[i];
            if (TokenClient.isSupported()) {
                val += sep + this.serviceKsc[i];
            }
        }

        val += sep + this.extraCount;
        for (int i = 0; i < this.extraCount; i++) {
            val += sep + this.extraKeys[i] + sep + this.extraValues[i];
        }

        val += sep + this.messageCount + sep + this.messageTime;
        for (int i = 0; i < this.messageCount; i++) {
            val += sep + this.messageIds[i] + sep + escapeAmp(this.messageTitles[i]) + sep + escapeAmp(this.messageContents[i]) + sep + this.messageAcks[i];
        }

        // The string ends with a separator after newVersionUrl.
        val += sep + this.otpCounter + sep + escapeAmp(this.newVersion) + sep + escapeAmp(this.newVersionUrl) + sep;
        return val;
    }

    /**
     * A linear scan with equals. A key that is not present returns the literal "none" and not
     * null.
     */
    public final String getExtra(String key) {
        for (int i = 0; i < this.extraCount; i++) {
            if (this.extraKeys[i].equals(key)) {
                return this.extraValues[i];
            }
        }
        return "none";
    }

    /**
     * Each simple value is applied only when its child value is non-empty, so a response that
     * omits a field leaves the stored value in place. The service and message lists are replaced
     * as a whole only when s_n or m_n is present.
     */
    public final void applyServerResponse(TokenClient client, XmlNode root, String deviceKey) {
        XmlNode[] vdata;
        String val = root.getChildValue("id");
        if (val.length() > 0) {
            this.deviceId = val;
        }

        val = root.getChildValue("server");
        if (val.length() > 0) {
            this.server = val;
        }

        val = root.getChildValue("K0");
        if (val.length() > 0) {
            // The account name, secret and HMAC key are passed through CodeUtil.encryptString with
            // deviceKey before storage, and the server and token are stored as received.
            this.accountName = CodeUtil.encryptString(val, deviceKey);
        }

        val = root.getChildValue("K1");
        if (val.length() > 0) {
            this.secret = CodeUtil.encryptString(val, deviceKey);
        }

        // This step runs after K1, so when a response carries both, Crypto.derive works on the
        // newly stored secret joined to the dK1 value by ";".
        val = root.getChildValue("dK1");
        if (val.length() > 0) {
            this.secret = Crypto.derive(this.secret + ";" + val);
        }

        val = root.getChildValue("J");
        if (val.length() > 0) {
            this.token = val;
            // The token time is stored in whole seconds. Resetting client.lastIndex to -1 happens
            // only when a new token arrives.
            this.tokenTime = System.currentTimeMillis() / 1000;
            client.lastIndex = -1L;
        }

        val = root.getChildValue("K");
        if (val.length() > 0) {
            this.activationCode = val;
        }

        val = root.getChildValue("H");
        if (val.length() > 0) {
            this.hmacKey = CodeUtil.encryptString(val, deviceKey);
        }

        val = root.getChildValue("connected");
        if (val.length() > 0) {
            // The response value is an offset added to the current time in seconds. For example,
            // "300" received at second 1000 stores 1300. A value that does not parse adds 0.
            this.connectedTime = CodeUtil.parseLongOrZero(val) + System.currentTimeMillis() / 1000;
        }

        // A new service list resets the mode flag, attempt counter, the three timestamps, offline
        // credit and both CSV lists, and takes syncTime from Tsync.
        if (root.getChildValue("s_n").length() > 0) {
            this.modeFlag = 0L;
            this.attemptCount = 0L;
            this.lastOtpTime = 0L;
            this.previousOtpTime = 0L;
            this.olderOtpTime = 0L;
            this.offlineCredit = 0L;
            this.usedRandomsCsv = "";
            this.recentRandomsCsv = "";
            this.syncTime = root.getChildValueAsLong("Tsync");
            // The count is capped by the number of s_id nodes. Other tag lists that are shorter
            // than the count are padded through valueAt.
            this.serviceCount = boundedCount(root.getChildValueAsLong("s_n"), root.getChildren("s_id"));
            this.serviceIds = new String[(int) this.serviceCount];
            this.serviceNames = new String[(int) this.serviceCount];
            this.serviceIcons = new String[(int) this.serviceCount];
            this.serviceUrls = new String[(int) this.serviceCount];
            this.serviceOnlineOtps = new long[(int) this.serviceCount];
            if (TokenClient.isSupported()) {
                this.serviceConnected = new long[(int) this.serviceCount];
            }
            this.serviceKsc = new String[(int) this.serviceCount];
            this.serviceSecure = new String[(int) this.serviceCount];

            vdata = root.getChildren("s_id");
            for (int i = 0; i < this.serviceCount; i++) {
                this.serviceIds[i] = valueAt(vdata, i);
            }

            vdata = root.getChildren("s_name");
            for (int i = 0; i < this.serviceCount; i++) {
                this.serviceNames[i] = valueAt(vdata, i);
            }

            vdata = root.getChildren("s_icon");
            for (int i = 0; i < this.serviceCount; i++) {
                this.serviceIcons[i] = valueAt(vdata, i);
            }

            if (TokenClient.isUnavailable()) {
                vdata = root.getChildren("s_url");
                XmlNode[] onlineOtpNodes = root.getChildren("s_onlineotp");
                for (int i = 0; i < this.serviceCount; i++) {
                    this.serviceUrls[i] = valueAt(vdata, i);
                    // An s_onlineotp value that does not parse, or one missing from the response,
                    // becomes 0.
                    if (i < onlineOtpNodes.length) {
                        this.serviceOnlineOtps[i] = CodeUtil.parseLongOrZero(onlineOtpNodes[i].getValue());
                    } else {
                        this.serviceOnlineOtps[i] = 0L;
                    }
                }
            } else {
                for (int i = 0; i < this.serviceCount; i++) {
                    this.serviceUrls[i] = "";
                    this.serviceOnlineOtps[i] = 0L;
                }
            }

            // When TokenClient.isSupported is false, serviceConnected is not allocated and every
            // ksc entry is set to "".
            if (TokenClient.isSupported()) {
                vdata = root.getChildren("s_connected");
                for (int i = 0; i < this.serviceCount; i++) {
                    this.serviceConnected[i] = CodeUtil.parseLongOrZero(valueAt(vdata, i));
                }

                vdata = root.getChildren("s_ksc");
                for (int i = 0; i < this.serviceCount; i++) {
                    this.serviceKsc[i] = valueAt(vdata, i);
                }
            } else {
                for (int i = 0; i < this.serviceCount; i++) {
                    this.serviceKsc[i] = "";
                }
            }

            vdata = root.getChildren("s_secure");
            for (int i = 0; i < this.serviceCount; i++) {
                this.serviceSecure[i] = valueAt(vdata, i);
            }

            // Sets client.pendingStatus to 1 whenever a service list is received.
            client.pendingStatus = 1L;
        }

        // messageTime records when the list arrived, in seconds, and does not come from the
        // response.
        if (root.getChildValue("m_n").length() > 0) {
            this.messageTime = System.currentTimeMillis() / 1000;
            this.messageCount = boundedCount(root.getChildValueAsLong("m_n"), root.getChildren("m_id"));
            this.messageIds = new String[(int) this.messageCount];
            this.messageTitles = new String[(int) this.messageCount];
            this.messageContents = new String[(int) this.messageCount];
            this.messageAcks = new long[(int) this.messageCount];

            vdata = root.getChildren("m_id");
            for (int i = 0; i < this.messageCount; i++) {
                this.messageIds[i] = valueAt(vdata, i);
            }

            vdata = root.getChildren("m_title");
            for (int i = 0; i < this.messageCount; i++) {
                this.messageTitles[i] = valueAt(vdata, i);
            }

            vdata = root.getChildren("m_content");
            for (int i = 0; i < this.messageCount; i++) {
                this.messageContents[i] = valueAt(vdata, i);
            }

            vdata = root.getChildren("m_ack");
            for (int i = 0; i < this.messageCount; i++) {
                // A missing m_ack node gives 0, and a present node is converted by
                // XmlNode.getValueAsLong.
                this.messageAcks[i] = (i < vdata.length) ? vdata[i].getValueAsLong() : 0L;
            }
        }

        // dirty is set even when the response carried no usable values.
        this.dirty = 1L;
    }

    /**
     * A negative count gives 0, and any other count is capped at the node count. For example,
     * count 5 with 3 nodes gives 3, which also keeps the int casts at the call sites within range.
     */
    private static long boundedCount(long count, XmlNode[] nodes) {
        if (count < 0L) {
            return 0L;
        }
        return Math.min(count, nodes.length);
    }

    /**
     * Returns "" for an index past the end of the node list.
     */
    private static String valueAt(XmlNode[] nodes, int i) {
        return (i < nodes.length) ? nodes[i].getValue() : "";
    }

    /**
     * Both fields are overwritten with whatever the children hold, with no empty check, unlike
     * applyServerResponse.
     */
    public final void applyVersionInfo(XmlNode root) {
        this.newVersion = root.getChildValue("newversion");
        this.newVersionUrl = root.getChildValue("newversionurl");
        this.dirty = 1L;
    }

    /**
     * An existing key has its value replaced in place. A new key grows both arrays by one and is
     * appended at the end, so earlier entries keep their indices. This works when the arrays are
     * still null, because extraCount is then 0 and the copy loops do not run.
     */
    public final void putExtra(String key, String value) {
        for (int i = 0; i < this.extraCount; i++) {
            if (this.extraKeys[i].equals(key)) {
                this.extraValues[i] = value;
                this.dirty = 1L;
                return;
            }
        }

        int newCount = (int) (this.extraCount + 1);
        String[] keys = new String[newCount];
        String[] values = new String[newCount];

        for (int i = 0; i < this.extraCount; i++) {
            keys[i] = this.extraKeys[i];
        }
        for (int i = 0; i < this.extraCount; i++) {
            values[i] = this.extraValues[i];
        }

        keys[(int) this.extraCount] = key;
        values[(int) this.extraCount] = value;
        this.extraCount = newCount;
        this.extraKeys = keys;
        this.extraValues = values;
        this.dirty = 1L;
    }

    /**
     * Returns the first index whose id equals serviceId, or -1 for null, empty or unknown ids.
     */
    public final int indexOfService(String serviceId) {
        if (serviceId == null || serviceId.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < this.serviceCount; i++) {
            if (this.serviceIds[i].equals(serviceId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs only when TokenClient.isUnavailable is true. It passes each extra value through
     * CodeUtil.encryptString with oldKey, then through CodeUtil.decryptString with newKey, and
     * stores the result. Otherwise the extras and dirty are left untouched.
     */
    public final void rekeyExtras(String oldKey, String newKey) {
        if (TokenClient.isUnavailable()) {
            for (int i = 0; i < this.extraCount; i++) {
                String decrypted = CodeUtil.encryptString(this.extraValues[i], oldKey);
                this.extraValues[i] = CodeUtil.decryptString(decrypted, newKey);
            }
            this.dirty = 1L;
        }
    }

    /**
     * deviceId starts as "" and is replaced only by a reader or by a non-empty id in a server
     * response.
     */
    public final boolean hasDeviceId() {
        return this.deviceId.length() > 0;
    }
}
